/*
 * Checks the attachment upload that follows a download. AllegatiService runs on a free local port
 * and stores into a temporary folder. Stored files are compared byte for byte with the body the
 * servlet sent.
 */
package it.people.visurepdf.web.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import it.people.backend.webservice.AllegatiService;
import it.people.visurepdf.PdfText;
import it.people.visurepdf.VisuraBean;
import it.people.visurepdf.ctx.AllegatiServiceRequest;
import it.people.visurepdf.ctx.OutputStreamPdfContext;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/**
 * The servlet keeps the service URL in static fields that init never clears, so the case with no
 * URL configured runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveToMyPageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private OutputStreamPdfContext fopContext(boolean save) {
        // Judging by the paths checked below, the request's commune, second argument and file name
        // become the stored path folder/A123/P1/visura.pdf.
        return new OutputStreamPdfContext(new VisuraBean("A123", "Mario", ""), "application/pdf",
                getClass().getResourceAsStream("/visura.xsl"), "visura.pdf",
                new AllegatiServiceRequest("A123", "P1", "visura.pdf", save));
    }

    @Test
    public void aDownloadIsSavedOnlyWhenConfiguredAndAsked() throws Exception {
        File folder = tmp.newFolder();
        HttpServer service = AllegatiService.start(0, folder);
        try {
            // The servlet has no service URL yet, so nothing is stored even with save set.
            new ServletHarness().get(ServletHarness.init("pdfgs", null), "/ctx/pdfgs/visura.pdf", "id=key", fopContext(true));
            PDFGeneratorServlet servlet = ServletHarness.init("pdfgs", "http://localhost:" + service.getAddress().getPort() + "/");
            new ServletHarness().get(servlet, "/ctx/pdfgs/visura.pdf", "id=key", fopContext(false));
            // An empty folder shows that neither the unconfigured call nor the one with save set
            // to false uploaded anything.
            assertEquals(0, folder.list().length);

            ServletHarness fop = new ServletHarness().get(servlet, "/ctx/pdfgs/visura.pdf", "id=key", fopContext(true));
            assertArrayEquals(fop.body.toByteArray(), Files.readAllBytes(new File(folder, "A123/P1/visura.pdf").toPath()));

            // This constructor takes a single bean instead of a list and stores it under
            // B456/P2/modulo.pdf.
            OutputStreamPdfContext iText = new OutputStreamPdfContext(ServletHarness.formTemplate(), null, "key",
                    "application/pdf", "modulo.pdf", ServletHarness.mapping(), new VisuraBean("B456", "Luisa", null),
                    new AllegatiServiceRequest("B456", "P2", "modulo.pdf", true));
            ServletHarness get = new ServletHarness().get(servlet, "/ctx/pdfgs/modulo.pdf", "id=key", iText);
            assertArrayEquals(get.body.toByteArray(), Files.readAllBytes(new File(folder, "B456/P2/modulo.pdf").toPath()));
        } finally {
            service.stop(0);
        }
    }

    @Test
    public void aServiceThatDoesNotAnswerLeavesTheDownloadWhole() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        // Closing the socket right away frees a port that very likely has no listener, so the
        // upload fails to connect. The test expects the download to still hold a page of text.
        closed.close();
        PDFGeneratorServlet servlet = ServletHarness.init("pdfgs", "http://localhost:" + closed.getLocalPort() + "/");
        ServletHarness get = new ServletHarness().get(servlet, "/ctx/pdfgs/visura.pdf", "id=key", fopContext(true));
        assertFalse(PdfText.pages(get.body.toByteArray())[0].isEmpty());
    }

}
