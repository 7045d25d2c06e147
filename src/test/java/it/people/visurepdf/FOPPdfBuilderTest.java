package it.people.visurepdf;

import static org.junit.Assert.assertTrue;
import it.people.visurepdf.web.servlet.PDFGeneratorServlet;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.fop.apps.MimeConstants;
import org.junit.Test;

public class FOPPdfBuilderTest {

    public static class Richiesta {
        public String getNome() {
            return "Anna";
        }
    }

    private final FOPPdfBuilder builder = new FOPPdfBuilder("", PDFGeneratorServlet.PEOPLE_XSL_BASE);

    private static String text(byte[] pdf) throws Exception {
        return PdfText.pages(pdf)[0];
    }

    @Test
    public void beanNotExtendingAbstractVisuraPDFGetsNoCommuneId() throws Exception {
        byte[] pdf = builder.buildOutputStreamPdfFile(new Richiesta(), MimeConstants.MIME_PDF,
                getClass().getResourceAsStream("/visura.xsl")).toByteArray();
        String text = text(pdf);
        assertTrue(text, text.contains("Visura People"));
        assertTrue(text, text.contains("Nome Anna"));
        assertTrue(text, text.contains("Comune none"));
    }

    @Test
    public void beanToCallersStreamPrintsDateInGivenPattern() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        builder.buildOutputStreamPdfFile(new VisuraBean("A123", "Mario", "", "yyyy/MM/dd", "'ore' HH"), out,
                MimeConstants.MIME_PDF, getClass().getResourceAsStream("/visura.xsl"));
        String text = text(out.toByteArray());
        assertTrue(text, text.contains("Nome Mario"));
        assertTrue(text, text.contains("Stampa " + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + " ore "));
    }

    @Test
    public void xmlStringToCallersStreamTurnsBrIntoLineFeed() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        builder.buildOutputStreamPdfFile("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
                + "<v><nome>Città</nome><note>prima&lt;br/&gt;seconda</note></v>", out, MimeConstants.MIME_PDF,
                getClass().getResourceAsStream("/visura.xsl"));
        String text = text(out.toByteArray());
        assertTrue(text, text.contains("Nome Città"));
        assertTrue(text, text.contains("prima\nseconda"));
    }

    @Test
    public void rendersOtherFopOutputs() throws Exception {
        String text = builder.buildOutputStreamPdfFile(new Richiesta(), MimeConstants.MIME_PLAIN_TEXT,
                getClass().getResourceAsStream("/visura.xsl")).toString("ISO-8859-1");
        assertTrue(text, text.contains("Nome Anna"));
    }

}
