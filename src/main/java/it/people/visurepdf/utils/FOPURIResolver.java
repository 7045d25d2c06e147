/*
 * Maps each href onto a resource path under the configured base and ignores the base argument the
 * processor passes in.
 */
package it.people.visurepdf.utils;

import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * Resolves stylesheet includes and imports to classpath resources under the xsl base. Where no
 * such resource exists it returns null, and the processor resolves the href as usual.
 */
public class FOPURIResolver implements URIResolver {

    private String xslBase;

    public FOPURIResolver(String xslBase) {
        super();
        this.xslBase = xslBase;
    }

    public Source resolve(String href, String base) throws TransformerException {
        // With xslBase "/xsl" and href "common.xsl", the path looked up is "/xsl/common.xsl". A
        // base without a leading slash makes Class.getResource look relative to this class's
        // package instead.
        URL resource = FOPURIResolver.class.getResource(this.xslBase + "/" + href);
        return resource == null ? null : new StreamSource(resource.toExternalForm());
    }

}
