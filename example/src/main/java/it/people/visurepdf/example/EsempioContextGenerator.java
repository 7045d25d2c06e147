/*
 * Builds the output context that the sample servlet stores in the session, choosing between two
 * kinds of PDF. The iText branch fills a form template once per requested name and numbers its
 * pages. Every other value of the generator choice, including none, renders one bean through the
 * visura.xsl stylesheet. Either context can carry an attachment upload request when the process
 * asks to save.
 */
package it.people.visurepdf.example;

import it.people.process.AbstractPplProcess;
import it.people.visurepdf.ctx.AllegatiServiceRequest;
import it.people.visurepdf.ctx.IOutputStreamPdfContextGenerator;
import it.people.visurepdf.ctx.OutputStreamPdfContext;
import it.people.visurepdf.exceptions.XSLFileException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpSession;

/**
 * Builds the PDF context of the sample service: a FOP document listing the names, or one copy of
 * the iText form per name.
 */
public class EsempioContextGenerator implements IOutputStreamPdfContextGenerator {

    /**
     * This is the session attribute name, and EsempioServlet also sends it as the id query value,
     * so the two must stay equal.
     */
    public static final String SESSION_KEY = "esempio.pdf";

    public OutputStreamPdfContext generate(AbstractPplProcess processInstance, HttpSession session) throws XSLFileException {
        EsempioProcess process = (EsempioProcess) processInstance;
        OutputStreamPdfContext context;
        // The match ignores case, so "itext" also picks this branch. A null generator makes
        // equalsIgnoreCase return false, which leads to the stylesheet branch.
        if ("iText".equalsIgnoreCase(process.getGenerator())) {
            List<Object> copies = new ArrayList<Object>();
            for (String nome : process.getNomi()) {
                // Each name gives its own bean, and every bean shares the process's commune, so
                // three names give three filled copies.
                copies.add(new EsempioVisura(process.getCommuneId(), nome));
            }
            Properties mapping = new Properties();
            // Each key is a form field and each value is the bean property read into it, so the
            // template field "comune" gets getCommuneId().
            mapping.setProperty("nome", "nome");
            mapping.setProperty("comune", "communeId");
            context = new OutputStreamPdfContext("esempio/modulo.pdf", EsempioVisura.class.getName(), SESSION_KEY,
                    "application/pdf", "modulo.pdf", mapping, copies);
            context.setPageNumberingEnabled(true);
            context.setPageNumbersPrefix("Pagina ");
            context.setPageNumbersOf(" di ");
        } else {
            // The leading slash makes the lookup start at the classpath root rather than at this
            // class's package.
            InputStream xsl = EsempioContextGenerator.class.getResourceAsStream("/esempio/visura.xsl");
            if (xsl == null) {
                throw new XSLFileException("/esempio/visura.xsl not found", null);
            }
            StringBuilder nomi = new StringBuilder();
            for (String nome : process.getNomi()) {
                // A separator goes only between names, so Mario and Luisa become
                // "Mario<br/>Luisa", and a single name gets no tag.
                nomi.append(nomi.length() == 0 ? "" : "<br/>").append(nome);
            }
            context = new OutputStreamPdfContext(new EsempioVisura(process.getCommuneId(), nomi.toString()),
                    "application/pdf", xsl, "visura.pdf");
        }
        // The upload request takes the commune, the session id, the file name already set on the
        // context, and true.
        if (process.isSave()) {
            context.setAllegatiServiceRequest(new AllegatiServiceRequest(process.getCommuneId(), session.getId(),
                    context.getPdfFileName(), true));
        }
        return context;
    }

}
