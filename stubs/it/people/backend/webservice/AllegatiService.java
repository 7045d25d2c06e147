/*
 * Serves every path on localhost through one handler, which parses the body with namespaces on,
 * takes the first putFile in the binding's namespace and finds its children by local name in any
 * namespace; any exception there yields a Client fault with status 500 rather than an empty
 * putFileResponse with 200.
 */
package it.people.backend.webservice;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the People platform's attachments web service, which can't be had here. It answers
 * the SOAP putFile sent by AllegatiServiceSoapBindingStub by decoding the file and storing it as
 * folder/codiceComune/idPratica/nomeFile, and answers a SOAP fault to a request it can't read.
 * Started with: java -cp target/classes it.people.backend.webservice.AllegatiService PORT FOLDER
 */
public class AllegatiService implements HttpHandler {

    private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>%s"
            + "</soapenv:Body></soapenv:Envelope>";

    private File folder;

    public AllegatiService(File folder) {
        this.folder = folder;
    }

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new AllegatiService(folder));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Attachments service on port " + server.getAddress().getPort() + ", storing under " + args[1]);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String answer;
        int status;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element putFile = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS(AllegatiServiceSoapBindingStub.NAMESPACE, "putFile").item(0);
            File file = new File(this.folder, text(putFile, "codiceComune") + File.separator + text(putFile, "idPratica")
                    + File.separator + text(putFile, "nomeFile"));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), Base64.getMimeDecoder().decode(text(putFile, "file")));
            answer = "<ns:putFileResponse xmlns:ns=\"" + AllegatiServiceSoapBindingStub.NAMESPACE + "\"/>";
            status = 200;
        } catch (Exception e) {
            answer = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>Unreadable putFile request: "
                    + e.getClass().getName() + "</faultstring></soapenv:Fault>";
            status = 500;
        }
        byte[] body = String.format(ENVELOPE, answer).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String text(Element parent, String name) {
        return parent.getElementsByTagNameNS("*", name).item(0).getTextContent();
    }

}
