/*
 * Stands in for the servlet container. init builds PDFGeneratorServlet from a mocked config
 * holding the fixed pattern and the service URL. get feeds the servlet a mocked GET whose session
 * answers "key" with the given value. Tests then check the mocks and the collected body, and
 * formTemplate and mapping supply a one-page form with a matching field mapping.
 */
package it.people.visurepdf.web.servlet;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;

/**
 * Test helper: drives PDFGeneratorServlet as a container would, with mocked request, response
 * and session.
 */
public class ServletHarness {

    /**
     * The session and the response are fields, so tests can check calls on them after get returns.
     * Each harness instance should serve only one request.
     */
    public final HttpSession session = mock(HttpSession.class);

    public final HttpServletResponse response = mock(HttpServletResponse.class);

    public final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public static PDFGeneratorServlet init(String fixedUrlPattern, String attachmentsServiceUrl) throws Exception {
        ServletConfig config = mock(ServletConfig.class);
        when(config.getInitParameter("it.people.visurepdf.web.servlet.FIXED_URL_PATTERN")).thenReturn(fixedUrlPattern);
        when(config.getInitParameter("it.people.visurepdf.web.servlet.ATTACHMENTS_SERVICE_URL")).thenReturn(attachmentsServiceUrl);
        PDFGeneratorServlet servlet = new PDFGeneratorServlet();
        servlet.init(config);
        return servlet;
    }

    /**
     * Only "key" is stubbed on the session, so Mockito's default answer gives null for any other
     * attribute. get returns the harness itself so that calls can be chained.
     */
    public ServletHarness get(PDFGeneratorServlet servlet, String uri, String query, Object sessionValue) throws Exception {
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getRequestURI()).thenReturn(uri);
        when(request.getQueryString()).thenReturn(query);
        when(request.getScheme()).thenReturn("http");
        when(request.getServerName()).thenReturn("localhost");
        when(request.getServerPort()).thenReturn(8080);
        when(request.getContextPath()).thenReturn("/ctx");
        when(request.getSession()).thenReturn(session);
        when(session.getAttribute("key")).thenReturn(sessionValue);
        // Every byte the servlet writes is copied into body.
        when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
            public void write(int b) {
                body.write(b);
            }
        });
        // The harness shares PDFGeneratorServlet's package, which allows it to call the protected
        // doGet directly.
        servlet.doGet(request, response);
        return this;
    }

    /**
     * A one-page PDF form with the text fields "nome" and "comune".
     */
    public static String formTemplate() throws Exception {
        // Each call writes a new temporary file, which is deleted when the JVM exits.
        File template = File.createTempFile("modulo", ".pdf");
        template.deleteOnExit();
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(template));
        document.open();
        String[] names = { "nome", "comune" };
        for (int i = 0; i < names.length; i++) {
            // For i = 0 the field spans y 700 to 720, and for i = 1 it spans y 660 to 680. The
            // fields are 20 points high and 40 points apart, and both run from x 100 to 400.
            TextField field = new TextField(writer, new Rectangle(100, 700 - 40 * i, 400, 720 - 40 * i), names[i]);
            writer.addAnnotation(field.getTextField());
        }
        document.close();
        return template.getPath();
    }

    /**
     * The keys are the template's field names and the values are VisuraBean property names, as
     * ITextGenerator reads them.
     */
    public static Properties mapping() {
        Properties mapping = new Properties();
        mapping.setProperty("nome", "nome");
        mapping.setProperty("comune", "communeId");
        return mapping;
    }

}
