/*
 * Streams a PDF built from a context object that a caller placed in the HTTP session. On each GET,
 * the download file name comes from the last path segment ending in ".pdf", and the session
 * attribute key comes from the text after "id=" in the query string. The session value must be an
 * OutputStreamPdfContext; its generator type picks FOPPdfBuilder or ITextGenerator. The bytes go
 * to the response as an attachment and, when init configured an attachments service URL and the
 * context's AllegatiServiceRequest asks for it, are also sent Base64-encoded over SOAP.
 * Configuration lives in static fields, so all instances share it.
 */
package it.people.visurepdf.web.servlet;

import it.people.backend.webservice.AllegatiServiceSoapBindingStub;
import it.people.visurepdf.FOPPdfBuilder;
import it.people.visurepdf.ctx.AllegatiServiceRequest;
import it.people.visurepdf.ctx.OutputStreamPdfContext;
import it.people.visurepdf.itext.ITextGenerator;
import it.people.visurepdf.utils.StringUtils;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.TransformerException;

import org.apache.axis.AxisFault;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class PDFGeneratorServlet extends HttpServlet
{
	Logger logger = Logger.getLogger(PDFGeneratorServlet.class);
	
	private static final long serialVersionUID = -7678309215931536023L;

	private static final String APPLICATION_CONTENT_TYPE = "application/octet-stream";

	private static final String CONTENT_DISPOSITION_HEADER_NAME = "Content-Disposition";

	private static final String CONTENT_DISPOSITION_HEADER_PREFIX = "attachment;filename=";

	private static final String REQUEST_URI_PDF_FILE_EXTENSION =  ".pdf";

	private static final char REQUEST_URI_CHAR_PATH_SEPARATOR = '/';

	public static final String QUERY_STRING_PREFIX = "id=";

	public static final String PEOPLE_XSL_BASE = "/it/people/fsl/servizi";

	private static final String FIXED_URL_PATTERN = "it.people.visurepdf.web.servlet.FIXED_URL_PATTERN";

	private static final String ATTACHMENTS_SERVICE_URL = "it.people.visurepdf.web.servlet.ATTACHMENTS_SERVICE_URL";

	public static final String DEFAULT_URL_PATTERN = "pdfgs";

	/**
	 * Static and null until init calls setFixedURLPattern; getFixedURLPattern substitutes
	 * DEFAULT_URL_PATTERN while it is null.
	 */
	private static String fixedURLPattern = null;

	private static String attachmentsServiceUrl = null;
	
	/**
	 * Only init sets this, to true, when ATTACHMENTS_SERVICE_URL is non-empty; no shown code sets
	 * it back to false.
	 */
	private static boolean isValidAttachmentsService = false;

	@Override 
	public void init(ServletConfig config) throws ServletException
	{
		logger.info("Initializing PDFGeneratorServlet...");

		super.init(config);
			
		// The local variable shadows the static field, which changes only through
		// setFixedURLPattern; a missing or empty parameter makes init throw, so deployment of the
		// servlet fails.
		String fixedURLPattern = config.getInitParameter(FIXED_URL_PATTERN);
		if(fixedURLPattern == null || fixedURLPattern.length() == 0)
			throw new ServletException(FIXED_URL_PATTERN + " cannot be null or an empty string.");
			
		logger.info("PDFGeneratorServlet fixedURLPattern = " + fixedURLPattern);
		setFixedURLPattern(fixedURLPattern);

		//
		//	ATTACHMENTS TO MYPAGE(optional)
		//
		if(! StringUtils.isEmptyValue(config.getInitParameter(ATTACHMENTS_SERVICE_URL)) )
		{
			// Optional setting; when it is absent, isValidAttachmentsService stays false and doGet
			// never calls saveToMyPage.
			String attachmentsServiceUrl = config.getInitParameter(ATTACHMENTS_SERVICE_URL);
			logger.info("PDFGeneratorServlet attachmentsServiceUrl = " + attachmentsServiceUrl);
			setAttachmentsServiceUrl(attachmentsServiceUrl); 
			setValidAttachmentsService(true);
		}
		else
		{
			logger.info("PDFGeneratorServlet attachmentsServiceUrl not configured.");
		}
			
		if(fixedURLPattern == null || fixedURLPattern.length() == 0)
			throw new ServletException(FIXED_URL_PATTERN + " cannot be null or an empty string.");
			
		logger.info("PDFGeneratorServlet fixedURLPattern = " + fixedURLPattern);
		setFixedURLPattern(fixedURLPattern);
		
		logger.info("PDFGeneratorServlet succesfully initialized.");
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
						throws ServletException, IOException
	{
		logger.info("Starting PDF generation.");
		
		if(logger.isDebugEnabled())
		{
			logger.debug("Serving request resource: " + request.getRequestURI());
			logger.debug("Request resource query string: " + request.getQueryString());
		}

		//
		//	GET PDF FILE TO BE GENERATED NAME
		//
		String pdfFileName = getPdfFileName(request.getRequestURI());
		
		//
		//	GET SESSION PDF OBJECT
		//
		String pdfSessionId = getPdfSessionId(request.getQueryString());

		if(logger.isDebugEnabled())
		{
			logger.debug("Pdf to generate file name: '" + pdfFileName + "'.");
			logger.debug("Pdf data session id: '" + pdfSessionId + "'.");
		}

		//
		//	GET PDF DATA MODEL FROM SESSION (nb: if data is not found in session no pdf is generated)
		//
		Object pdfContextObject = request.getSession().getAttribute(pdfSessionId);
		// A missing attribute is null and fails instanceof, so an unknown or empty id ends with a
		// bare ServletException and no body; getSession() creates a session if none exists.
		if( !(pdfContextObject instanceof OutputStreamPdfContext) )
		{
			logger.fatal("Session PDF context object not instance of OutputStreamPdfContext.");
			throw new ServletException();
		}

		//
		//	REPLACE ENCODED SPACES IN FILENAME
		//
		final String pdfFileName_ = pdfFileName.replace("%20", " ");
		
		//
		//	SETUP HTTP RESPONSE OBJECT
		//
		response.setContentType(APPLICATION_CONTENT_TYPE);
		// The URI "/app/pdfgs/My%20Report.pdf" yields attachment;filename="My Report.pdf"; only
		// %20 is decoded, and a URI not ending in ".pdf" gives an empty quoted name.
		response.setHeader(CONTENT_DISPOSITION_HEADER_NAME, 
								CONTENT_DISPOSITION_HEADER_PREFIX + "\"" + pdfFileName_ + "\"");

		//
		//	BUILD PDF FILE
		//
		OutputStreamPdfContext pdfContext = (OutputStreamPdfContext) pdfContextObject;
		// Matching ignores case, so "fop" and "itext" also work; any other type writes no body and
		// leaves the session attribute in place, and a null type throws NullPointerException here.
		if(pdfContext.getGeneratorType().equalsIgnoreCase("FOP"))
		{
			// The builder receives this web application's absolute base URL and the
			// PEOPLE_XSL_BASE path.
			FOPPdfBuilder pdfBuilder = new FOPPdfBuilder(getPeopleBaseURL(request), getPeopleXslBase());
			try
			{
				// Only the first element of getObjectsToWrite is rendered; an empty list throws
				// IndexOutOfBoundsException, which is not caught here.
				ByteArrayOutputStream output = pdfBuilder.buildOutputStreamPdfFile(
		    			pdfContext.getObjectsToWrite().get(0), pdfContext.getMimeType(),
		    			pdfContext.getTransformationXsl());
		    	// The whole PDF is buffered in memory, so the exact Content-Length is known before
		    	// any byte is written.
		    	response.setContentLength(output.size());
				response.getOutputStream().write(output.toByteArray());
				response.getOutputStream().flush();
				
				// The upload runs after the response is flushed, and saveToMyPage only logs its
				// errors, so an upload failure never changes what the client received.
				if(pdfContext.getAllegatiServiceRequest() != null &&
						isValidAttachmentsService() &&
						pdfContext.getAllegatiServiceRequest().isSaveToMypage())
				{
					if(logger.isDebugEnabled())
						logger.debug("Saving to MyPage...");
					
					saveToMyPage(output, pdfContext.getAllegatiServiceRequest());
				}
				else
				{
					if(logger.isDebugEnabled())
					{
						logger.debug("pdfContext.getAllegatiServiceRequest() is null = " + ( pdfContext.getAllegatiServiceRequest() == null ? "true" : "false"));
						logger.debug("isValidAttachmentsService() = " + isValidAttachmentsService());
						logger.debug("Saving to MyPage disabled.");
					}
				}
			}
			catch(SAXException e)
			{
				throw new ServletException(e);
			}
			catch(IntrospectionException e)
			{
				throw new ServletException(e);
			}
			catch(TransformerException e)
			{
				throw new ServletException(e);
			}
			finally
			{
				// clean session pdf object
				logger.info("Cleaning session pdf object.");
				// The FOP branch always removes the attribute, even on failure, so repeating a
				// request with the same id then fails the instanceof check.
				request.getSession().removeAttribute(pdfSessionId);
			}
		}
		else if(pdfContext.getGeneratorType().equalsIgnoreCase("iText"))
		{
			try
			{
				ITextGenerator iTextGenerator = new ITextGenerator();
				ByteArrayOutputStream output = iTextGenerator.buildOutputStreamPdfFile(pdfContext);
				// A null result sends an empty body and skips the upload.
				if(output != null)
				{
					response.setContentLength(output.size());
					response.getOutputStream().write(output.toByteArray());
					response.getOutputStream().flush();
					
					if(pdfContext.getAllegatiServiceRequest() != null &&
							isValidAttachmentsService() &&
							pdfContext.getAllegatiServiceRequest().isSaveToMypage())
					{
						if(logger.isDebugEnabled())
							logger.debug("Saving to MyPage...");
						
						saveToMyPage(output, pdfContext.getAllegatiServiceRequest());
					}
					else
					{
						if(logger.isDebugEnabled())
						{
							logger.debug("pdfContext.getAllegatiServiceRequest() is null = " + ( pdfContext.getAllegatiServiceRequest() == null ? "true" : "false"));
							logger.debug("isValidAttachmentsService() = " + isValidAttachmentsService());
							logger.debug("Saving to MyPage disabled.");
						}
					}
				}
			}
			catch(Exception e)
			{
				// Any failure is wrapped, including IOException from the response stream, which
				// the FOP branch instead lets through unwrapped.
				throw new ServletException(e);
			}
			finally
			{
				// clean session pdf object
				if(pdfContext.isRemoveModelObjectFromSession())
				{
					// Unlike the FOP branch, removal depends on the context's flag, so the same id
					// can serve repeated downloads when isRemoveModelObjectFromSession is false.
					logger.info("Cleaning session pdf object.");
					request.getSession().removeAttribute(pdfSessionId);
				}
			}
		}
	}

	/**
	 * Returns the text after the last '/' only when the URI ends with ".pdf" (case-sensitive) and
	 * that slash is past index 0: "/ctx/pdfgs/a.pdf" gives "a.pdf", "/a.pdf" gives "" and
	 * "/ctx/a.PDF" gives "".
	 */
	protected String getPdfFileName(String requestURI)
	{
		String result = "";
		if(requestURI.endsWith(REQUEST_URI_PDF_FILE_EXTENSION)
				&& requestURI.lastIndexOf(REQUEST_URI_CHAR_PATH_SEPARATOR) > 0)
			result = requestURI.substring(requestURI.lastIndexOf(REQUEST_URI_CHAR_PATH_SEPARATOR) + 1);

		return result;
	}

	/**
	 * Returns everything after the first "id=", later parameters included: "id=abc&x=1" gives
	 * "abc&x=1", and "uid=7" gives "7" because indexOf also matches inside a longer name; a null
	 * query gives "".
	 */
	protected String getPdfSessionId(String requestQueryString)
	{
		String result = "";
		if(requestQueryString != null && requestQueryString.indexOf(QUERY_STRING_PREFIX) >= 0)
			result = requestQueryString.substring(requestQueryString.indexOf(QUERY_STRING_PREFIX) + QUERY_STRING_PREFIX.length());

		return result;
	}
	
	/**
	 * Base64-encodes the PDF, turns it into a string and sends it with the request's
	 * getCodiceComune, getIdPratica and getNomeFile values through putFile; errors are logged and
	 * swallowed, so the caller's response is unaffected.
	 */
	private void saveToMyPage(ByteArrayOutputStream pdf, AllegatiServiceRequest allegatiServiceRequest)
	{
		try
		{
			// doGet calls this only when isValidAttachmentsService is true, so the URL set in init
			// is present.
			URL endpointURL = new URL(getAttachmentsServiceUrl());
			AllegatiServiceSoapBindingStub attachmentsService = new AllegatiServiceSoapBindingStub(endpointURL, null);
			
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// Base64 maps each 3 bytes to 4 ASCII characters, so a 300-byte PDF becomes 400
			// characters, and decoding them as UTF-8 loses nothing.
			byte[] out = Base64.encodeBase64(pdf.toByteArray());
			byteArrayOutputStream.write(out);
			byteArrayOutputStream.flush();
			
			String encodedPdf = byteArrayOutputStream.toString("UTF-8");
			byteArrayOutputStream.close();
			
			attachmentsService.putFile(
					allegatiServiceRequest.getCodiceComune(),
					allegatiServiceRequest.getIdPratica(),
					allegatiServiceRequest.getNomeFile(),
					encodedPdf,
					false);			
		}
		catch(MalformedURLException e)
		{
			logger.error("Invalid MyPage URL.", e);
		}
		catch(AxisFault e)
		{
			logger.error("Axis fault while saving pdf to MyPage.", e);
		}
		catch(IOException e)
		{
			logger.error("IO exception fault while saving pdf to MyPage.", e);
		}
	}

	private String getPeopleBaseURL(HttpServletRequest request)
	{
		return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + 
				request.getContextPath() + "/"; 
	}

	/**
	 * Get default People xsl base
	 * 
	 * @return People xsl base path
	 */
	private String getPeopleXslBase()
	{
		return PEOPLE_XSL_BASE;
	}

	/**
	 * Get pdf virtual service path.
	 * If no value found, return default value.
	 * 
	 * @return Pdf virtual service path
	 */
	public static String getFixedURLPattern()
	{
		return (fixedURLPattern == null ? DEFAULT_URL_PATTERN : fixedURLPattern);
	}

	/**
	 * Set pdf virtual service path
	 */
	private static void setFixedURLPattern(String fixedURLPattern)
	{
		PDFGeneratorServlet.fixedURLPattern = fixedURLPattern;
	}
	
	/**
	 * Returns null when ATTACHMENTS_SERVICE_URL was not configured or init has not yet run.
	 */
	public static final String getAttachmentsServiceUrl()
	{
		return attachmentsServiceUrl;
	}
	
	private static void setAttachmentsServiceUrl(String attachmentsServiceUrl)
	{
		PDFGeneratorServlet.attachmentsServiceUrl = attachmentsServiceUrl;
	}
	
	private static boolean isValidAttachmentsService()
	{
		return isValidAttachmentsService;
	}
	
	private static void setValidAttachmentsService(boolean isValidAttachmentsService)
	{
		PDFGeneratorServlet.isValidAttachmentsService = isValidAttachmentsService;
	}
}
