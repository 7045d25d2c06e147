/*
 * Drives PDFGeneratorServlet through ServletHarness with contexts of both kinds. It checks the
 * download headers and body text, page numbering, and when the session entry "key" is removed. It
 * also checks refused configurations and requests.
 */
package it.people.visurepdf.web.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import it.people.visurepdf.PdfText;
import it.people.visurepdf.VisuraBean;
import it.people.visurepdf.ctx.OutputStreamPdfContext;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;

import org.junit.Test;

public class PDFGeneratorServletTest {

    /**
     * The harness template has one page, so two beans give two pages. The numbers then read
     * "Pagina 1 di 2" and "Pagina 2 di 2" across the document, or "Pagina 1 di 1" on both when
     * counted per copy. No suffix is set.
     */
    private static OutputStreamPdfContext iTextContext(boolean copyBased) throws Exception {
        List<Object> beans = new ArrayList<Object>(Arrays.asList(new VisuraBean("A123", "Mario", null),
                new VisuraBean("B456", "Luisa", null)));
        OutputStreamPdfContext context = new OutputStreamPdfContext(ServletHarness.formTemplate(),
                VisuraBean.class.getName(), "key", "application/pdf", "modulo.pdf", ServletHarness.mapping(), beans);
        context.setPageNumberingEnabled(true);
        context.setPageNumbersCopyBased(copyBased);
        context.setPageNumbersPrefix("Pagina ");
        context.setPageNumbersOf(" di ");
        return context;
    }

    @Test
    public void fopDownloadIsTheRenderedBeanAndLeavesTheSession() throws Exception {
        PDFGeneratorServlet servlet = ServletHarness.init("visure", null);
        // The pattern given to init is kept statically and read back through getFixedURLPattern.
        assertEquals("visure", PDFGeneratorServlet.getFixedURLPattern());
        OutputStreamPdfContext context = new OutputStreamPdfContext(new VisuraBean("A123", "Mario", "riga1<br/>riga2"),
                "application/pdf", getClass().getResourceAsStream("/visura.xsl"), "visura.pdf");
        // The URI carries an escaped space and the query carries another parameter first. The test
        // expects the header file name to be decoded and the id to be found anyway.
        ServletHarness get = new ServletHarness().get(servlet, "/ctx/visure/Visura%20Mario.pdf", "x=1&id=key", context);

        verify(get.response).setContentType("application/octet-stream");
        verify(get.response).setHeader("Content-Disposition", "attachment;filename=\"Visura Mario.pdf\"");
        verify(get.response).setContentLength(get.body.size());
        String text = PdfText.pages(get.body.toByteArray())[0];
        assertTrue(text, text.contains("Visura People"));
        assertTrue(text, text.contains("Comune _A123"));
        assertTrue(text, text.contains("Nome Mario"));
        // The br tag in the note is expected to appear as a line break in the extracted text.
        assertTrue(text, text.contains("riga1\nriga2"));
        // The three-argument bean is expected to print today's date as dd.MM.yyyy.
        assertTrue(text, text.contains("Stampa " + new SimpleDateFormat("dd.MM.yyyy").format(new Date())));
        // A stylesheet-based context is expected to be removed from the session after it is
        // served.
        verify(get.session).removeAttribute("key");
    }

    @Test
    public void fopContextLeavesTheSessionOnFailureToo() throws Exception {
        OutputStreamPdfContext context = new OutputStreamPdfContext(new VisuraBean("A123", "Mario", ""),
                "application/pdf", new ByteArrayInputStream("<not-a-stylesheet/>".getBytes()), "visura.pdf");
        ServletHarness get = new ServletHarness();
        try {
            get.get(ServletHarness.init("pdfgs", null), "/ctx/pdfgs/visura.pdf", "id=key", context);
            fail();
        } catch (ServletException expected) {
            verify(get.session).removeAttribute("key");
        }
    }

    @Test
    public void iTextDownloadFillsOneCopyPerObjectNumberedAcrossTheDocument() throws Exception {
        ServletHarness get = new ServletHarness().get(ServletHarness.init("pdfgs", null), "/ctx/pdfgs/modulo.pdf",
                "id=key", iTextContext(false));

        verify(get.response).setContentLength(get.body.size());
        String[] pages = PdfText.pages(get.body.toByteArray());
        assertEquals(2, pages.length);
        assertTrue(pages[0], pages[0].contains("Mario") && pages[0].contains("A123") && pages[0].contains("Pagina 1 di 2"));
        assertTrue(pages[1], pages[1].contains("Luisa") && pages[1].contains("B456") && pages[1].contains("Pagina 2 di 2"));
        // An iText context stays in the session unless it asks for removal.
        verify(get.session, never()).removeAttribute(anyString());
    }

    @Test
    public void iTextCopyBasedNumbersAndRemovalOnRequest() throws Exception {
        OutputStreamPdfContext context = iTextContext(true);
        // This flag is what makes the servlet remove an iText context.
        context.setRemoveModelObjectFromSession(true);
        ServletHarness get = new ServletHarness().get(ServletHarness.init("pdfgs", null), "/ctx/pdfgs/modulo.pdf",
                "id=key", context);

        String[] pages = PdfText.pages(get.body.toByteArray());
        assertTrue(pages[0], pages[0].contains("Pagina 1 di 1"));
        assertTrue(pages[1], pages[1].contains("Pagina 1 di 1"));
        verify(get.session).removeAttribute("key");
    }

    @Test
    public void iTextContextWithNoObjectsSendsNoBody() throws Exception {
        // An empty object list makes ITextGenerator return null, and the test expects an empty
        // response body.
        OutputStreamPdfContext context = new OutputStreamPdfContext(ServletHarness.formTemplate(), null, "key",
                "application/pdf", "modulo.pdf", ServletHarness.mapping(), new ArrayList<Object>());
        ServletHarness get = new ServletHarness().get(ServletHarness.init("pdfgs", null), "/ctx/pdfgs/modulo.pdf",
                "id=key", context);
        assertArrayEquals(new byte[0], get.body.toByteArray());
    }

    @Test
    public void wrongRequestsAndConfigurationsAreRefused() throws Exception {
        // A null or empty fixed pattern is expected to make init fail.
        for (String pattern : new String[] { null, "" }) {
            try {
                ServletHarness.init(pattern, null);
                fail();
            } catch (ServletException expected) {
            }
        }
        try {
            // The session mock answers only "key", so id=other finds nothing, and the test expects
            // a ServletException.
            new ServletHarness().get(ServletHarness.init("pdfgs", null), "/ctx/pdfgs/visura.pdf", "id=other", null);
            fail();
        } catch (ServletException expected) {
        }
    }

}
