/*
 * Produces a merged PDF in two passes. The first pass stamps the form once per object, flattens
 * each copy and appends its pages to one PdfCopy output. The second pass, run only when the
 * context enables numbering, re-reads the merged bytes and stamps a centred page label onto every
 * page. The template's page count is carried from the first pass to the second so that labels can
 * be counted per copy.
 */
package it.people.visurepdf.itext;

import it.people.visurepdf.ctx.OutputStreamPdfContext;

import java.util.List;
import java.util.Properties;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.log4j.Logger;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

/**
 * Fills one copy of a PDF form template per object to write and joins the copies in one PDF.
 */
public class ITextGenerator {

    /**
     * This is the distance in points from the page's bottom edge to the label's baseline.
     */
    private static final float PAGE_NUMBER_BOTTOM_MARGIN = 20;

    Logger logger = Logger.getLogger(ITextGenerator.class);

    /**
     * The template is read from a file path, a URL or a classpath resource. Each key of the
     * mapping properties is a form field, its value the (nested) property of the object written
     * into it. Returns null when there is no object to write.
     */
    public ByteArrayOutputStream buildOutputStreamPdfFile(OutputStreamPdfContext pdfContext) throws Exception {
        List<Object> objectsToWrite = pdfContext.getObjectsToWrite();
        if (objectsToWrite == null || objectsToWrite.isEmpty()) {
            logger.info("No object to write.");
            return null;
        }
        Properties mapping = pdfContext.getModelMappingProperties();
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        Document document = new Document();
        // PdfCopy writes into result, and the document must be open before any page is added.
        PdfCopy copy = new PdfCopy(document, result);
        document.open();
        PdfReader template = new PdfReader(pdfContext.getPdfTemplateFileName());
        int pagesPerCopy = template.getNumberOfPages();
        for (Object objectToWrite : objectsToWrite) {
            ByteArrayOutputStream filled = new ByteArrayOutputStream();
            // A new reader copied from the template is made for each object, because the stamper
            // changes the reader it is given.
            PdfStamper stamper = new PdfStamper(new PdfReader(template), filled);
            AcroFields fields = stamper.getAcroFields();
            for (String field : mapping.stringPropertyNames()) {
                // PropertyUtils also follows dotted nested paths, and it throws when the property
                // is missing. A null value writes an empty field.
                Object value = PropertyUtils.getProperty(objectToWrite, mapping.getProperty(field));
                fields.setField(field, value == null ? "" : value.toString());
            }
            // Flattening turns the field values into plain page content, so the copied pages hold
            // no live fields that share names.
            stamper.setFormFlattening(true);
            // Closing the stamper completes the filled copy in "filled", and that has to happen
            // before its bytes are read back.
            stamper.close();
            PdfReader filledReader = new PdfReader(filled.toByteArray());
            for (int page = 1; page <= pagesPerCopy; page++) {
                copy.addPage(copy.getImportedPage(filledReader, page));
            }
        }
        // The merged PDF is complete only after close, which is why numbering runs afterwards on
        // the finished bytes.
        document.close();
        if (pdfContext.isPageNumberingEnabled()) {
            result = this.numberPages(result, pdfContext, pagesPerCopy);
        }
        return result;
    }

    /**
     * Writes "prefix n of total suffix" at the bottom of each page, counted within each copy or
     * across the whole document.
     */
    private ByteArrayOutputStream numberPages(ByteArrayOutputStream pdf, OutputStreamPdfContext pdfContext, int pagesPerCopy) throws Exception {
        // The total page count is known only once the copies are merged, which is why numbering
        // takes a separate stamping pass.
        PdfReader reader = new PdfReader(pdf.toByteArray());
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        PdfStamper stamper = new PdfStamper(reader, result);
        int totalPages = reader.getNumberOfPages();
        for (int page = 1; page <= totalPages; page++) {
            // With 2 copies of a 3-page template, page 5 is labelled 2 of 3 when counting per copy
            // and 5 of 6 when counting across the document.
            int number = pdfContext.isPageNumbersCopyBased() ? (page - 1) % pagesPerCopy + 1 : page;
            int total = pdfContext.isPageNumbersCopyBased() ? pagesPerCopy : totalPages;
            String text = pdfContext.getPageNumbersPrefix() + number + pdfContext.getPageNumbersOf() + total
                    + pdfContext.getPageNumbersSuffix();
            Rectangle size = reader.getPageSizeWithRotation(page);
            // The x position is the horizontal centre of the rotated page size, and the text
            // itself is not rotated.
            ColumnText.showTextAligned(stamper.getOverContent(page), Element.ALIGN_CENTER, new Phrase(text),
                    (size.getLeft() + size.getRight()) / 2, size.getBottom() + PAGE_NUMBER_BOTTOM_MARGIN, 0);
        }
        stamper.close();
        return result;
    }

}
