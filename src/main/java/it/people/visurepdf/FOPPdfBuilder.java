/*
 * Renders documents through Apache FOP by running an XSL stylesheet over XML and streaming the
 * transformer's output into a FOP handler for the requested MIME type. Each of the three overloads
 * repeats the same setup: load the classpath FOP configuration into the shared FopFactory, build a
 * user agent with the optional base URL, bind a Fop to an output stream, and compile the
 * stylesheet with a resolver built from the xsl base. They differ in where the XML comes from (a
 * bean serialized by BetwixtUtils or a ready XML string) and where the bytes go (a returned
 * in-memory buffer or a caller stream).
 */
package it.people.visurepdf;

import it.people.visurepdf.utils.BetwixtUtils;
import it.people.visurepdf.utils.FOPURIResolver;
import it.people.visurepdf.utils.StringUtils;

import java.beans.IntrospectionException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FOPPdfBuilder {

    private static final String FOP_XCONF = "it/people/visurepdf/ctx/fop.xconf";

    Logger logger = Logger.getLogger(FOPPdfBuilder.class);

    /**
     * Created once per builder and reused by every call; each build may overwrite its user
     * configuration, so concurrent builds on one instance share that state.
     */
    private FopFactory fopFactory;

    /**
     * Base URL handed to the FOUserAgent, which FOP uses to resolve relative references such as
     * images; it is skipped when StringUtils reports it empty.
     */
    private String baseUrl;
    
    /**
     * Passed to FOPURIResolver, which the TransformerFactory consults for xsl:import, xsl:include
     * and document() references in the stylesheet.
     */
    private String xslBase;

    public FOPPdfBuilder() {
        super();
        this.fopFactory = FopFactory.newInstance();
        this.baseUrl = "";
        this.xslBase = "";
    }

    public FOPPdfBuilder(String baseUrl, String xslBase) {
        super();
        this.fopFactory = FopFactory.newInstance();
        this.setBaseUrl(baseUrl);
        this.setXslBase(xslBase);        
    }

    /**
     * Buffers the whole output in memory and returns it after the transform completes; when the
     * bean is an AbstractVisuraPDF it also passes the commune id to the stylesheet.
     */
    public ByteArrayOutputStream buildOutputStreamPdfFile(Object beanToWrite, String mimeType, InputStream transformationXsl) throws SAXException, IOException, IntrospectionException, TransformerException {
        
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        ClassLoader classLoader = this.getClass().getClassLoader();
        
        Fop fop = null;
        FOUserAgent foUserAgent = null;
        // The configuration is optional: a missing fop.xconf leaves the factory's settings
        // untouched, while a URL that cannot become a URI aborts the build with IOException.
        URL fopXConfFileURL = classLoader.getResource(FOP_XCONF);
        URI fopXConfFileURI = null;
        
        if (fopXConfFileURL != null) {
            try {
                fopXConfFileURI = fopXConfFileURL.toURI();
            } catch (URISyntaxException e) {
                throw new IOException("Invalid " + FOP_XCONF + " URL: " + fopXConfFileURL, e);
            }
            fopFactory.setUserConfig(fopXConfFileURI.toString());
        }
        foUserAgent = fopFactory.newFOUserAgent();
        if (!StringUtils.isEmptyValue(this.getBaseUrl())) {
            foUserAgent.setBaseURL(this.getBaseUrl());
        }
        // The Fop writes into result as SAX events arrive, so result holds the rendered document
        // only after transformer.transform returns.
        fop = fopFactory.newFop(mimeType, foUserAgent, result);

        TransformerFactory factory = TransformerFactory.newInstance();
        factory.setURIResolver(new FOPURIResolver(this.getXslBase()));
        
        Transformer transformer = factory.newTransformer(new StreamSource(transformationXsl));
        
        Source src = this.getSAXSource(beanToWrite);
        // Transformer output goes as SAX events straight into FOP's handler, so no intermediate FO
        // file is written.
        Result res = new SAXResult(fop.getDefaultHandler());
       
        AbstractVisuraPDF obj = null;
        if (beanToWrite instanceof AbstractVisuraPDF) {
        	obj = (AbstractVisuraPDF) beanToWrite;
        	logger.debug("setting xsl parameter : "+obj.getCommuneId());
        	// The id is prefixed with an underscore, so commune id A123 reaches the stylesheet as
        	// parameter commune_id with value _A123, and a null id becomes _null through string
        	// concatenation.
        	transformer.setParameter("commune_id", "_"+obj.getCommuneId());
        } else {
        	logger.debug("xsl parameter not setting");
        }
        
        transformer.transform(src, res);
        
        return result;
    }
    
    /**
     * Streams output into the caller's stream and leaves it open, and unlike the buffered overload
     * it sets no commune_id parameter. Overloads are chosen by static type, so a String declared
     * as Object lands here and is serialized as a bean.
     */
    public void buildOutputStreamPdfFile(Object beanToWrite, OutputStream out, String mimeType, InputStream transformationXsl) throws SAXException, IOException, IntrospectionException, TransformerException {
        
        ClassLoader classLoader = this.getClass().getClassLoader();
        
        Fop fop = null;
        FOUserAgent foUserAgent = null;
        URL fopXConfFileURL = classLoader.getResource(FOP_XCONF);
        URI fopXConfFileURI = null;
        
        if (fopXConfFileURL != null) {
            try {
                fopXConfFileURI = fopXConfFileURL.toURI();
            } catch (URISyntaxException e) {
                throw new IOException("Invalid " + FOP_XCONF + " URL: " + fopXConfFileURL, e);
            }
            fopFactory.setUserConfig(fopXConfFileURI.toString());
        }
        foUserAgent = fopFactory.newFOUserAgent();
        if (!StringUtils.isEmptyValue(this.getBaseUrl())) {
            foUserAgent.setBaseURL(this.getBaseUrl());
        }
        fop = fopFactory.newFop(mimeType, foUserAgent, out);

        TransformerFactory factory = TransformerFactory.newInstance();
        factory.setURIResolver(new FOPURIResolver(this.getXslBase()));
        Transformer transformer = factory.newTransformer(new StreamSource(transformationXsl));
        
        Source src = this.getSAXSource(beanToWrite);
        Result res = new SAXResult(fop.getDefaultHandler());
        
        transformer.transform(src, res);
    }

    /**
     * Treats beanToWrite as finished XML text, skipping bean serialization but still converting
     * escaped br tags to line feeds.
     */
    public void buildOutputStreamPdfFile(String beanToWrite, OutputStream out, String mimeType, InputStream transformationXsl) throws SAXException, IOException, IntrospectionException, TransformerException {
        
        ClassLoader classLoader = this.getClass().getClassLoader();
        
        Fop fop = null;
        FOUserAgent foUserAgent = null;
        URL fopXConfFileURL = classLoader.getResource(FOP_XCONF);
        URI fopXConfFileURI = null;
        
        if (fopXConfFileURL != null) {
            try {
                fopXConfFileURI = fopXConfFileURL.toURI();
            } catch (URISyntaxException e) {
                throw new IOException("Invalid " + FOP_XCONF + " URL: " + fopXConfFileURL, e);
            }
            fopFactory.setUserConfig(fopXConfFileURI.toString());
        }
        foUserAgent = fopFactory.newFOUserAgent();
        if (!StringUtils.isEmptyValue(this.getBaseUrl())) {
            foUserAgent.setBaseURL(this.getBaseUrl());
        }
        fop = fopFactory.newFop(mimeType, foUserAgent, out);

        TransformerFactory factory = TransformerFactory.newInstance();
        factory.setURIResolver(new FOPURIResolver(this.getXslBase()));
        Transformer transformer = factory.newTransformer(new StreamSource(transformationXsl));
        // Encoding to ISO-8859-1 turns characters outside that set into question marks, and the
        // InputSource carries no encoding, so the parser relies on the XML declaration or its own
        // default.
        ByteArrayInputStream bais = new ByteArrayInputStream(this.replaceHtmlNewLines(beanToWrite).getBytes("iso-8859-1"));
        InputSource is = new InputSource(bais);
        Source src = new SAXSource(is);
        Result res = new SAXResult(fop.getDefaultHandler());
        
        transformer.transform(src, res);
    }

    /**
     * Serializes the bean to an XML string via BetwixtUtils and wraps it as a SAX source, applying
     * the same line-feed conversion and Latin-1 encoding as the string overload.
     */
    private SAXSource getSAXSource(Object beanToWrite) throws IOException, SAXException, IntrospectionException {
    	InputSource is = null;
        if(logger.isDebugEnabled()){
        	logger.debug("getSAXSource ->");
        }
        String stringBean = BetwixtUtils.getStringBean(beanToWrite);
        if(logger.isDebugEnabled()){ 
        	// The full XML is logged at debug level, so large beans produce large log entries.
        	logger.debug("getSAXSource:: stringBean = "+stringBean);
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(this.replaceHtmlNewLines(stringBean).getBytes("iso-8859-1"));
        is = new InputSource(bais);
        if(logger.isDebugEnabled()){ logger.debug("getSAXSource <-"); }
        return new SAXSource(is);
    }

    // Turns escaped <br/> tags into XML line feed entities
    private String replaceHtmlNewLines(String value) {
        // "&" is escaped in both the pattern and the replacement. For example, "a&lt;br/&gt;b"
        // becomes "a&#xA;b", which the parser reads as a newline. Only this exact lowercase form
        // without a space matches, so "&lt;br /&gt;" is left unchanged. A null value throws
        // NullPointerException.
        return value.replaceAll("\\&lt;br/\\&gt;", "\\&#xA;");
    }

	private String getBaseUrl() {
		return baseUrl;
	}

	private void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	private String getXslBase() {
		return xslBase;
	}

	private void setXslBase(String xslBase) {
		this.xslBase = xslBase;
	}

}
