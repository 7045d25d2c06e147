/*
 * Turns a GET request into an EsempioProcess and has the shared generator build the context. It
 * stores the context under SESSION_KEY and then redirects. The browser's second request reaches
 * PDFGeneratorServlet, which finds the context through the id value.
 */
package it.people.visurepdf.example;

import it.people.visurepdf.ctx.OutputStreamPdfContext;
import it.people.visurepdf.web.servlet.PDFGeneratorServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service's part: builds the PDF context from the request, stores it in the session and
 * sends the browser to PDFGeneratorServlet, e.g. /esempio?generator=iText&amp;nome=Mario&amp;nome=Luisa&amp;comune=A123
 */
public class EsempioServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /**
     * One generator instance serves all requests; it keeps no per-request state.
     */
    private final EsempioContextGenerator generator = new EsempioContextGenerator();

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String[] nomi = request.getParameterValues("nome");
        // Without any "nome" parameter, a single empty name is used, so both branches still get
        // one entry. A missing "save" parameter parses as false.
        EsempioProcess process = new EsempioProcess(request.getParameter("generator"),
                nomi == null ? new String[] { "" } : nomi, request.getParameter("comune"),
                Boolean.parseBoolean(request.getParameter("save")));
        try {
            OutputStreamPdfContext context = this.generator.generate(process, request.getSession());
            request.getSession().setAttribute(EsempioContextGenerator.SESSION_KEY, context);
            // The path puts together the context path, the servlet's fixed pattern and the PDF
            // file name. With the pattern "pdfgs" and the iText branch, the browser goes to
            // /ctx/pdfgs/modulo.pdf?id=esempio.pdf.
            response.sendRedirect(request.getContextPath() + "/" + PDFGeneratorServlet.getFixedURLPattern() + "/"
                    + context.getPdfFileName() + "?id=" + EsempioContextGenerator.SESSION_KEY);
        } catch (Exception e) {
            // Any failure, including a missing stylesheet, reaches the container as a
            // ServletException.
            throw new ServletException(e);
        }
    }

}
