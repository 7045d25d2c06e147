/*
 * Serialises any bean to XML text through Betwixt into a string writer, and puts an XML
 * declaration in front of it.
 */
package it.people.visurepdf.utils;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.io.StringWriter;

import org.apache.commons.betwixt.io.BeanWriter;
import org.xml.sax.SAXException;

public class BetwixtUtils {

    private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";

    /**
     * Writes the bean as XML text. The declaration says ISO-8859-1 because FOPPdfBuilder encodes
     * the text in that charset before parsing it.
     */
    public static String getStringBean(Object bean) throws IOException, SAXException, IntrospectionException {
        StringWriter out = new StringWriter();
        // The declaration is written before the BeanWriter exists, so it ends up as the first text
        // of the result.
        out.write(XML_DECLARATION);
        BeanWriter beanWriter = new BeanWriter(out);
        beanWriter.write(bean);
        // Flushing pushes anything the BeanWriter still holds into "out" before the string is
        // read.
        beanWriter.flush();
        return out.toString();
    }

}
