/*
 * Tests FOPPdfBuilder, built with an empty first argument and the servlet's XSL base, through
 * several calls: a bean to a returned stream, a bean to the caller's stream, an XML string, and a
 * text output. The last test loads the builder afresh from a folder whose path contains a space.
 * PDF results are checked through the text of their first page as PdfText extracts it.
 */
package it.people.visurepdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import it.people.visurepdf.web.servlet.PDFGeneratorServlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.fop.apps.MimeConstants;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FOPPdfBuilderTest {

    /**
     * Richiesta has only a getNome and does not extend AbstractVisuraPDF. The first test expects
     * its commune line to read "Comune none".
     */
    public static class Richiesta {
        public String getNome() {
            return "Anna";
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new test instance for each method, so each test gets its own builder.
     */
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
        // The five-argument VisuraBean passes these date and time patterns on. The quotes make
        // "ore" literal text in the time pattern, which is why the test expects "ore " after
        // today's date.
        builder.buildOutputStreamPdfFile(new VisuraBean("A123", "Mario", "", "yyyy/MM/dd", "'ore' HH"), out,
                MimeConstants.MIME_PDF, getClass().getResourceAsStream("/visura.xsl"));
        String text = text(out.toByteArray());
        assertTrue(text, text.contains("Nome Mario"));
        assertTrue(text, text.contains("Stampa " + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + " ore "));
    }

    @Test
    public void xmlStringToCallersStreamTurnsBrIntoLineFeed() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The br tag arrives escaped, so the stylesheet receives it as text inside the note. The
        // test expects it to become a line break in the extracted text.
        builder.buildOutputStreamPdfFile("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
                + "<v><nome>Città</nome><note>prima&lt;br/&gt;seconda</note></v>", out, MimeConstants.MIME_PDF,
                getClass().getResourceAsStream("/visura.xsl"));
        String text = text(out.toByteArray());
        assertTrue(text, text.contains("Nome Città"));
        assertTrue(text, text.contains("prima\nseconda"));
    }

    @Test
    public void rendersOtherFopOutputs() throws Exception {
        // A text output is not a PDF, so its bytes are decoded directly rather than through
        // PdfText.
        String text = builder.buildOutputStreamPdfFile(new Richiesta(), MimeConstants.MIME_PLAIN_TEXT,
                getClass().getResourceAsStream("/visura.xsl")).toString("ISO-8859-1");
        assertTrue(text, text.contains("Nome Anna"));
    }

    @Test
    public void configurationUrlThatIsNoUriFailsWithItsCause() throws Exception {
        // A deployment folder with a space, given to the class loader as it is.
        File classes = folder.newFolder("web app");
        File xconf = new File(classes, "it/people/visurepdf/ctx/fop.xconf");
        xconf.getParentFile().mkdirs();
        // A minimal configuration file sits in the new folder at the package path this test places
        // it under.
        Files.write(xconf.toPath(), "<fop version=\"1.0\"/>".getBytes("ISO-8859-1"));
        String[] classpath = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[classpath.length + 1];
        // Building the URL from the raw path keeps the space unescaped, unlike File.toURI, which
        // the other entries use.
        urls[0] = new URL("file:" + classes.getPath() + "/");
        for (int i = 0; i < classpath.length; i++) {
            urls[i + 1] = new File(classpath[i]).toURI().toURL();
        }
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        // The parent is the system loader's parent, so application classes are not delegated and
        // FOPPdfBuilder is loaded again through these URLs, with the new folder first.
        try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent())) {
            Thread.currentThread().setContextClassLoader(loader);
            // Reflection is needed because this loader's FOPPdfBuilder is a different class from
            // the test's own and cannot be cast to it.
            Object deployed = loader.loadClass(FOPPdfBuilder.class.getName()).getConstructor(String.class, String.class)
                    .newInstance("", PDFGeneratorServlet.PEOPLE_XSL_BASE);
            deployed.getClass().getMethod("buildOutputStreamPdfFile", Object.class, String.class, InputStream.class)
                    .invoke(deployed, "", MimeConstants.MIME_PDF, getClass().getResourceAsStream("/visura.xsl"));
        } catch (InvocationTargetException e) {
            // The test expects the raw URL's space to surface as a URISyntaxException wrapped in
            // an IOException, which the reflective call wraps once more.
            assertEquals(IOException.class, e.getCause().getClass());
            assertEquals(URISyntaxException.class, e.getCause().getCause().getClass());
            return;
        } finally {
            Thread.currentThread().setContextClassLoader(context);
        }
        // This line is reached only when the call returned without throwing.
        throw new AssertionError("no exception");
    }

}
