/*
 * Extracts text with PDFBox one page at a time by narrowing the stripper's range to a single page;
 * index 0 holds page 1.
 */
package it.people.visurepdf;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Test helper: the text of each page of a PDF.
 */
public class PdfText {

    public static String[] pages(byte[] pdf) throws IOException {
        PDDocument document = PDDocument.load(pdf);
        try {
            String[] pages = new String[document.getNumberOfPages()];
            PDFTextStripper stripper = new PDFTextStripper();
            // The stripper's page numbers start at 1, and the array index is the page number minus
            // one.
            for (int page = 1; page <= pages.length; page++) {
                stripper.setStartPage(page);
                stripper.setEndPage(page);
                pages[page - 1] = stripper.getText(document);
            }
            return pages;
        } finally {
            // The document is closed even when extraction throws.
            document.close();
        }
    }

}
