/*
 * Checked exception with a message and cause; EsempioContextGenerator throws it when the
 * stylesheet resource is missing.
 */
package it.people.visurepdf.exceptions;

public class XSLFileException extends Exception {

    private static final long serialVersionUID = 1L;

    public XSLFileException(String message, Throwable cause) {
        super(message, cause);
    }

}
