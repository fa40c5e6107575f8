/*
 * Writes a paged report to RTF through iText, one document page per paged grid of report 0, each
 * added as a table sized from the grid's column and row counts. The constructor converts the page
 * size from millimetres to points; exportRtf opens the document, writes the pages and closes it.
 */
package bios.report.engine.output.export;

import bios.report.core.model.core.IGrid;
import bios.report.engine.ReportDocument;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.rtf.RtfWriter2;

import java.io.OutputStream;

public class RtfExporter {
    private ReportDocument report;
    private double pageWidth;
    private double pageHeight;

    public RtfExporter(ReportDocument report) {
        this.report = report;
        // the page's size in millimetres, in points
        this.pageWidth = report.getPage().getWidth() * 72 / 25.4;
        this.pageHeight = report.getPage().getHeight() * 72 / 25.4;
    }

    /**
     * With ExportFlags.branchFlag at 0 every paged grid is written on its own page. With any other
     * value the method returns after the first page, before reaching close.
     */
    public void exportRtf(OutputStream os) {
        int flag = ExportFlags.branchFlag;
        Document doc = new Document(new Rectangle(0, 0, (float)(this.pageWidth), (float)(this.pageHeight)));
        RtfWriter2.getInstance(doc, os);
        doc.open();

        for (int i = 1; i <= this.report.getPageCount(0); i++) {
            doc.newPage();
            IGrid grid = this.report.getPagedGrid(0, i);

            writeGrid(doc, grid);
            
            if (flag != 0) {
                return;
            }
        }
        if (flag != 0 || doc.isOpen()) {
            doc.close();
        }
    }

    /**
     * Builds a table with one blank cell per grid position and sets column widths from the grid's
     * pixel column widths. Element or document errors are printed, and the page is then left
     * without the table.
     */
    private void writeGrid(Document doc, IGrid grid) {
        int colCount = grid.getColCount();
        int rowCount = grid.getRowCount();
        Table table;
        try {
            table = new Table(colCount, rowCount);
            
            int[] cWidth = new int[colCount];
            for (int i = 1; i <= colCount; i++) {
                cWidth[i-1] = grid.getCol(i).getColWidth();
                for (int j = 1; j <= rowCount; j++) {
                    Cell cell = new Cell();
                    table.addCell(cell);
                }
                table.setWidths(cWidth);
            }

            doc.add(table);
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }

    }
}
