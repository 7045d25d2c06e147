/*
 * Declares one factory method that builds an OutputStreamPdfContext from a process instance and
 * its HTTP session, which may throw XSLFileException or SurveyException.
 */
package it.people.visurepdf.ctx;

import it.people.process.AbstractPplProcess;
import it.people.visurepdf.exceptions.SurveyException;
import it.people.visurepdf.exceptions.XSLFileException;

import javax.servlet.http.HttpSession;

public interface IOutputStreamPdfContextGenerator {
	
    public OutputStreamPdfContext generate(AbstractPplProcess processInstance, HttpSession session) throws XSLFileException, SurveyException;

}
