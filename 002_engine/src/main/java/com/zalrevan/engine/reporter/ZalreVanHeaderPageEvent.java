/*
 * Draws a running header and footer onto finished PDF pages through iText's page-event callback.
 * The constructor scales the logo once; onEndPage then builds two fixed-width tables per page and
 * writes them to the page's direct content at absolute positions, outside the normal document
 * flow.
 */
package com.zalrevan.engine.reporter;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

/**
 * This class adds header and footer to each page after the first.
 */
public class ZalreVanHeaderPageEvent extends PdfPageEventHelper {
	
    private final Image        logoImg;
    private final String       reportName;
    private final Font         font;
    
    public ZalreVanHeaderPageEvent(        
            final Image logoImg,
            final String reportName,
            final Font font
    ) 
    {
    	super();
        this.logoImg = logoImg;
        // Scales the caller's Image in place to fit 1000 by 19 points, so height is the limit; a
        // null logo throws NullPointerException here.
        logoImg.scaleToFit(1000F, 19F);
        this.reportName = reportName;
        this.font = font;
    }

    public void onEndPage(final PdfWriter writer, final Document document) {
    	if (document.getPageNumber() > 1) {
	    	PdfPTable headerTable = new PdfPTable(1);
	    	
	    	try {
	            headerTable.setWidths(new int[]{100});
	            // Width is the page's right edge minus 68, and the table is written at x = 34,
	            // leaving 34 points each side; locking makes the table use this absolute width.
	            headerTable.setTotalWidth(document.getPageSize().getRight() - 68);
	            headerTable.setLockedWidth(true);
	            
	            PdfPCell cell = new PdfPCell(new Phrase("ZalreVan Report: " + reportName, font));
	            cell.setFixedHeight(20.0f);
	            cell.setBorder(Rectangle.BOTTOM);
	            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	            headerTable.addCell(cell);

	            // Rows 0 to -1 writes all rows, with the top 30 points below the page's top edge.
	            headerTable.writeSelectedRows(0, -1, 34, document.getPageSize().getTop() - 30, writer.getDirectContent());
	        } catch(DocumentException de) {
	            // onEndPage cannot throw a checked DocumentException, so it is rethrown inside
	            // iText's unchecked ExceptionConverter.
	            throw new ExceptionConverter(de);
	        }
	    	
	    	PdfPTable footerTable = new PdfPTable(2);
	    	
	    	try {
	    		footerTable.setWidths(new int[]{50, 50});
	    		footerTable.setTotalWidth(document.getPageSize().getRight() - 68);
	    		footerTable.setLockedWidth(true);
	        	
	    		PdfPCell cell = new PdfPCell(logoImg);
	            cell.setFixedHeight(26F);
	            cell.setBorder(Rectangle.TOP);
	            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	            cell.setPaddingTop(1F);
	            footerTable.addCell(cell);

	            // Right cell shows the writer's current page number.
	            cell = new PdfPCell(new Phrase(String.format("%d", writer.getPageNumber()), font));
	            cell.setFixedHeight(26F);
	            cell.setBorder(Rectangle.TOP);
	            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	            footerTable.addCell(cell);

	            footerTable.writeSelectedRows(0, -1, 34, document.getPageSize().getBottom() + 36, writer.getDirectContent());
	        } catch(DocumentException de) {
	            throw new ExceptionConverter(de);
	        }
    	}
    }
}
