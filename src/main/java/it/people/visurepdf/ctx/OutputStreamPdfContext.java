/*
 * Bundles what a PDF generator needs for one document: the objects to render, the MIME type, the
 * output file name, an optional AllegatiServiceRequest, and the settings for one of two
 * generators. The FOP constructors fill the XSL stream and set generatorType to FOP, while the
 * iText constructors fill the template name, model class, session key and mapping properties and
 * set it to iText, leaving the other family's fields null. No constructor takes the page numbering
 * or session-cleanup options, so those must be set through setters afterwards.
 */
package it.people.visurepdf.ctx;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class OutputStreamPdfContext implements Serializable {
	
    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = -6576158416009151716L;
   
    /**
     * Single-object constructors wrap the object in a fresh one-element list, and a null object
     * still gives a list of size one. List constructors keep the caller's list itself, so later
     * changes by either side are shared.
     */
    private List<Object> objectsToWrite;
   
    private String mimeType;
   
    /**
     * The stream is held, not read, so whoever builds the PDF consumes it.
     */
    private InputStream transformationXsl;

    private String pdfFileName;

    /**
     * Stays null unless passed to a constructor or set later through the public setter.
     */
    private AllegatiServiceRequest allegatiServiceRequest = null;

    // PDF iText Generator Parameters
    
    private String generatorType; // FOP or iText
    /**
     * Filled only by the iText constructors, as are modelMappingProperties, modelClass and
     * modelObjectSessionKey; the FOP constructors leave all four null.
     */
    private String pdfTemplateFileName;
    private Properties modelMappingProperties;
    private String modelClass;
    private String modelObjectSessionKey;
    
    /**
     * The page numbering flags and texts default to false and null, and no constructor sets them.
     */
    private boolean pageNumberingEnabled;
    private boolean pageNumbersCopyBased;
    private String pageNumbersPrefix;
    private String pageNumbersOf;
    private String pageNumbersSuffix;
    
    /**
     * Defaults to false; only setRemoveModelObjectFromSession changes it.
     */
    private boolean removeModelObjectFromSession;

    /* Constructors for FOP Generation:
     * 
     * - one single objectToWrite
     * - OutputStreamPdfContext(Object objectToWrite, String mimeType, InputStream transformationXsl, String pdfFileName, AllegatiServiceRequest allegatiServiceRequest)
     * - OutputStreamPdfContext(Object objectToWrite, String mimeType, InputStream transformationXsl, String pdfFileName)
     * 
     */
    public OutputStreamPdfContext(Object objectToWrite, String mimeType, InputStream transformationXsl, String pdfFileName) {
        super();
        // A fresh list lets callers of the getter add more objects without affecting anything
        // outside this context.
        this.setObjectsToWrite(new ArrayList<Object>());
        this.getObjectsToWrite().add(objectToWrite);
        this.setMimeType(mimeType);
        this.setTransformationXsl(transformationXsl);
        this.setPdfFileName(pdfFileName);
        // The FOP label is fixed here but can be overwritten later through the public
        // setGeneratorType.
        this.setGeneratorType("FOP");
    }

    /**
     * Same as the four-argument FOP constructor, plus the AllegatiServiceRequest to keep.
     */
    public OutputStreamPdfContext(Object objectToWrite, String mimeType, InputStream transformationXsl, String pdfFileName, AllegatiServiceRequest allegatiServiceRequest) {
        super();
        this.setObjectsToWrite(new ArrayList<Object>());
        this.getObjectsToWrite().add(objectToWrite);
        this.setMimeType(mimeType);
        this.setTransformationXsl(transformationXsl);
        this.setPdfFileName(pdfFileName);
        this.setAllegatiServiceRequest(allegatiServiceRequest);
        this.setGeneratorType("FOP");
    }

    /* Constructors for iText Generation:
     * 
     * - one single objectToWrite
     * - OutputStreamPdfContext(String pdfFileTemplate, String modelClass, String modelObjectSessionKey, String mimeType, String pdfFileName, Properties modelMappingProperties, Object objectToWrite)
     * - OutputStreamPdfContext(String pdfFileTemplate, String modelClass, String modelObjectSessionKey, String mimeType, String pdfFileName, Properties modelMappingProperties, Object objectToWrite, AllegatiServiceRequest allegatiServiceRequest)
     * 
     * - a list of objectToWrite:
     * - OutputStreamPdfContext(String pdfFileTemplate, String modelClass, String modelObjectSessionKey, String mimeType, String pdfFileName, Properties modelMappingProperties, List<Object> objectsToWrite)
     * - OutputStreamPdfContext(String pdfFileTemplate, String modelClass, String modelObjectSessionKey, String mimeType, String pdfFileName, Properties modelMappingProperties, List<Object> objectsToWrite, AllegatiServiceRequest allegatiServiceRequest)
     */
    public OutputStreamPdfContext(String pdfFileTemplate, String modelClass, String modelObjectSessionKey, String mimeType, String pdfFileName, Properties modelMappingProperties, Object objectToWrite) {
        // transformationXsl is left null for iText contexts.
        super();
        this.setPdfTemplateFileName(pdfFileTemplate);
        this.setModelClass(modelClass);
        this.setModelObjectSessionKey(modelObjectSessionKey);
        this.setMimeType(mimeType);
        this.setPdfFileName(pdfFileName);
        this.setModelMappingProperties(modelMappingProperties);
        this.setObjectsToWrite(new ArrayList<Object>());
        this.getObjectsToWrite().add(objectToWrite);
        this.setGeneratorType("iText");
    }

    public OutputStreamPdfContext(String pdfFileTemplate, String modelClass, String modelObjectSessionKey, String mimeType, String pdfFileName, Properties modelMappingProperties, List<Object> objectsToWrite) {
        super();
        this.setPdfTemplateFileName(pdfFileTemplate);
        this.setModelClass(modelClass);
        this.setModelObjectSessionKey(modelObjectSessionKey);
        this.setMimeType(mimeType);
        this.setPdfFileName(pdfFileName);
        this.setModelMappingProperties(modelMappingProperties);
        // The caller's list is stored as-is without copying, so a null list leaves
        // getObjectsToWrite returning null.
        this.setObjectsToWrite(objectsToWrite);
        this.setGeneratorType("iText");
    }

    /**
     * Identical to the single-object iText constructor, except that it also stores the
     * AllegatiServiceRequest.
     */
    public OutputStreamPdfContext(String pdfFileTemplate, String modelClass, String modelObjectSessionKey, String mimeType, String pdfFileName, Properties modelMappingProperties, Object objectToWrite, AllegatiServiceRequest allegatiServiceRequest) {
        super();
        this.setPdfTemplateFileName(pdfFileTemplate);
        this.setModelClass(modelClass);
        this.setModelObjectSessionKey(modelObjectSessionKey);
        this.setMimeType(mimeType);
        this.setPdfFileName(pdfFileName);
        this.setModelMappingProperties(modelMappingProperties);
        this.setAllegatiServiceRequest(allegatiServiceRequest);
        this.setObjectsToWrite(new ArrayList<Object>());
        this.getObjectsToWrite().add(objectToWrite);
        this.setGeneratorType("iText");
    }

    /**
     * Combines the list-based iText constructor with an AllegatiServiceRequest; the list is stored
     * without copying.
     */
    public OutputStreamPdfContext(String pdfFileTemplate, String modelClass, String modelObjectSessionKey, String mimeType, String pdfFileName, Properties modelMappingProperties, List<Object> objectsToWrite, AllegatiServiceRequest allegatiServiceRequest) {
        super();
        this.setPdfTemplateFileName(pdfFileTemplate);
        this.setModelClass(modelClass);
        this.setModelObjectSessionKey(modelObjectSessionKey);
        this.setMimeType(mimeType);
        this.setPdfFileName(pdfFileName);
        this.setModelMappingProperties(modelMappingProperties);
        this.setAllegatiServiceRequest(allegatiServiceRequest);
        this.setObjectsToWrite(objectsToWrite);
        this.setGeneratorType("iText");
    }
    
    private void setObjectsToWrite(List<Object> objectsToWrite) {
        this.objectsToWrite = objectsToWrite;
    }

    private void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
    
    private void setTransformationXsl(InputStream transformationXsl) {
        this.transformationXsl = transformationXsl;
    }

    private void setPdfFileName(String pdfFileName) {
        this.pdfFileName = pdfFileName;
    }
    
    public void setAllegatiServiceRequest(AllegatiServiceRequest allegatiServiceRequest) {
        this.allegatiServiceRequest = allegatiServiceRequest;
    }
    
    /**
     * Returns the internal list, not a copy, so callers can add or remove objects to write.
     */
    public final List<Object> getObjectsToWrite() {
        return this.objectsToWrite;
    }
    
    public final String getMimeType() {
        return this.mimeType;
    }
    
    /**
     * Returns the held stream itself, so reading it advances the position for every other holder
     * of this context.
     */
    public final InputStream getTransformationXsl() {
        return this.transformationXsl;
    }
    
    public final String getPdfFileName() {
        return this.pdfFileName;
    }
    
    public final AllegatiServiceRequest getAllegatiServiceRequest() {
        return this.allegatiServiceRequest;
    }

	public final String getGeneratorType() {
		return generatorType;
	}

	/**
	 * Public and unvalidated, so any string can replace the FOP or iText value set by the
	 * constructor.
	 */
	public final void setGeneratorType(String generatorType) {
		this.generatorType = generatorType;
	}

	public final Properties getModelMappingProperties() {
		return modelMappingProperties;
	}

	public final void setModelMappingProperties(Properties modelMappingProperties) {
		this.modelMappingProperties = modelMappingProperties;
	}

	public final String getModelClass() {
		return modelClass;
	}

	public final void setModelClass(String modelClass) {
		this.modelClass = modelClass;
	}

	public final String getModelObjectSessionKey() {
		return modelObjectSessionKey;
	}

	public final void setModelObjectSessionKey(String modelObjectSessionKey) {
		this.modelObjectSessionKey = modelObjectSessionKey;
	}

	public final String getPdfTemplateFileName() {
		return pdfTemplateFileName;
	}

	public final void setPdfTemplateFileName(String pdfTemplateFileName) {
		this.pdfTemplateFileName = pdfTemplateFileName;
	}

	public final boolean isPageNumberingEnabled() {
		return pageNumberingEnabled;
	}

	public final void setPageNumberingEnabled(boolean pageNumberingEnabled) {
		this.pageNumberingEnabled = pageNumberingEnabled;
	}

	public final boolean isPageNumbersCopyBased() {
		return pageNumbersCopyBased;
	}

	public final void setPageNumbersCopyBased(boolean pageNumbersCopyBased) {
		this.pageNumbersCopyBased = pageNumbersCopyBased;
	}

	public final String getPageNumbersPrefix() {
		// A null prefix reads as the empty string, so concatenation by callers gives "" + "3" =
		// "3" rather than "null3".
		return pageNumbersPrefix == null ? "" : pageNumbersPrefix;
	}

	public final void setPageNumbersPrefix(String pageNumbersPrefix) {
		this.pageNumbersPrefix = pageNumbersPrefix;
	}

	public final String getPageNumbersOf() {
		// Same null-to-empty rule as the prefix.
		return pageNumbersOf == null ? "" : pageNumbersOf;
	}

	public final void setPageNumbersOf(String pageNumbersOf) {
		this.pageNumbersOf = pageNumbersOf;
	}

	public final String getPageNumbersSuffix() {
		// Same null-to-empty rule, while the stored field itself keeps null.
		return pageNumbersSuffix == null ? "" : pageNumbersSuffix;
	}

	public final void setPageNumbersSuffix(String pageNumbersSuffix) {
		this.pageNumbersSuffix = pageNumbersSuffix;
	}

	public final boolean isRemoveModelObjectFromSession() {
		return removeModelObjectFromSession;
	}

	public final void setRemoveModelObjectFromSession(boolean removeModelObjectFromSession) {
		this.removeModelObjectFromSession = removeModelObjectFromSession;
	}
	
}
