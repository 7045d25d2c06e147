/*
 * Checked exception that carries a message and a cause and adds no state of its own.
 */
package it.people.visurepdf.exceptions;

public class SurveyException extends Exception {

    private static final long serialVersionUID = 1L;

    public SurveyException(String message, Throwable cause) {
        super(message, cause);
    }

}
