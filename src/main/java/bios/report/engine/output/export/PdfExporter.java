/*
 * Renders a paged report to PDF by painting each page's grid through a Java2D context taken from
 * the PDF content stream. The constructor converts the page's millimetre size and margins to 96
 * dpi pixels. Unless a document is supplied, it sizes a new document in those pixel units.
 * exportPdf sets optional encryption and places each report page as a tile in an h by v
 * arrangement on a sheet. It then calls drawGrid to compute cell offsets, shrink the grid to fit
 * and paint cells through CellRenderer. exportPdf opens the document itself and closes it in its
 * finally block.
 */
package bios.report.engine.output.export;

import bios.report.core.model.core.ExportConfig;
import bios.report.core.model.core.ICell;
import bios.report.core.model.core.IGrid;
import bios.report.engine.ExtGrid;
import bios.report.engine.ReportDocument;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.OutputStream;
import java.util.ArrayList;

public class PdfExporter {

    private ReportDocument report;
    private Document pdfDocument;
    private double pageWidthPx;
    private double pageHeightPx;
    private int marginLeftPx;
    private int marginRightPx;
    private int marginTopPx;
    private int marginBottomPx;
    private int tileRow;
    private int tileCol;

    /**
     * Creates its own document and starts at tile 0, 0.
     */
    public PdfExporter(ReportDocument report) {
        this(report, null, 0, 0);
    }

    public PdfExporter(ReportDocument report, Document pdfDocument, int tileRow,
            int tileCol) {
        this.report = report;
        // millimetres to pixels at 96 dpi
        this.pageWidthPx = this.report.getPage().getWidth() * 96.0
                / 25.4;
        this.pageHeightPx = this.report.getPage().getHeight() * 96.0
                / 25.4;
        // Margin indexes 7 to 10 are left, right, top and bottom, converted to pixels and
        // truncated; a 10 mm margin becomes 37 pixels.
        this.marginLeftPx = (int) (this.report.getPage()
                .getMargin(7) * 96.0
                / 25.4);
        this.marginRightPx = (int) (this.report.getPage()
                .getMargin(8) * 96.0
                / 25.4);
        this.marginTopPx = (int) (this.report.getPage()
                .getMargin(9) * 96.0
                / 25.4);
        this.marginBottomPx = (int) (this.report.getPage().getMargin(
                10)
                * 96.0 / 25.4);
        this.pdfDocument = pdfDocument;
        if (this.pdfDocument == null) {
        	// The page rectangle uses pixel values as its units, so a 210 mm width gives about
        	// 793.7.
        	Rectangle rect = new Rectangle(0, 0, (float)(pageWidthPx), (float)(pageHeightPx));
        	this.pdfDocument = new Document(rect);
        }
        this.tileRow = tileRow;
        this.tileCol = tileCol;
    }

    /**
     * Computes pixel offsets for every column and row edge, shifted by the tile position. It
     * shrinks the drawing when the grid exceeds the printable area and paints each merged region
     * once. Overlay images are painted after all cells so they sit on top.
     */
    private void drawGrid(IGrid grid, PdfContentByte pcb, int tileRow,
            int tileCol, int vGap, int hGap) {

        ((ExtGrid) grid).adjustCells();
        int colCount = grid.getColCount();
        int rowCount = grid.getRowCount();

        // Rows and columns are 1-based, so xo[i-1] and xo[i] are the left and right edges of
        // column i.
        int[] xo = new int[colCount + 1];
        // Tile origin: column tile 1 of a 500-pixel grid with a 37-pixel margin and a 10-pixel gap
        // starts at 500 + 37 + 10 = 547.
        int x = tileCol * grid.getWidth() + this.marginLeftPx + tileCol * hGap;
        xo[0] = x;
        for (int i = 1; i < colCount + 1; i++) {
            x += grid.getCol(i).getColWidth();
            xo[i] = x;
        }
        xo[colCount] = x;

        int[] yo = new int[rowCount + 1];
        int y = tileRow * grid.getHeight() + this.marginTopPx + tileRow * vGap;
        yo[0] = y;
        for (int i = 1; i < rowCount + 1; i++) {
            y += grid.getRow(i).getRowHeight();
            yo[i] = y;
        }
        yo[rowCount] = y;

        // The graphics context covers the whole page in the same pixel units as the document size.
        Graphics2D g2 = pcb.createGraphicsShapes((float) pageWidthPx,
                (float) pageHeightPx);
        // Ratio of printable area to grid size; with 700 pixels available and an 875-pixel grid it
        // is 0.8. Scaling is applied only below 1, so grids are never enlarged.
        double dw = (pageWidthPx - this.marginLeftPx - this.marginRightPx)
                / grid.getWidth();
        double dh = (pageHeightPx - this.marginBottomPx - this.marginTopPx)
                / grid.getHeight();
        if (dw < 1 || dh < 1) {
            String fits = this.report.getPage().getPropValue(16);
            // Page property 16 selects the fit: "2" scales to width and "1" scales to height.
            // Otherwise, or when the chosen axis already fits, the smaller ratio keeps both axes
            // inside the page.
            if ("2".equals(fits) && dw < 1) {
                g2.scale(dw, dw);
            } else if ("1".equals(fits) && dh < 1) {
                g2.scale(dh, dh);
            } else {
                double rate = Math.min(dw, dh);
                g2.scale(rate, rate);
            }
        }
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_PURE);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2.setRenderingHint(RenderingHints.KEY_DITHERING,
                RenderingHints.VALUE_DITHER_ENABLE);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

        ArrayList<ICell> overlayImages = new ArrayList<ICell>();
        for (int r = 1; r < rowCount + 1; r++) {
            for (int c = 1; c < colCount + 1; c++) {
                // Painting only at a merged region's top-left cell draws each spanned cell once.
                if (grid.isTopLeft(r, c)) {
                    ICell cell = grid.getCell(r, c);
                    CellRenderer.paintCell(g2, cell, xo, yo);
                    // Type 3 cells whose property 38 is not "0" are collected for a second pass.
                    if (cell.getType() == 3 && !"0".equals(cell.getPropValue(38))) {
                        overlayImages.add(cell);
                    }
                }
            }
        }

        // Overlay images are drawn after every cell so that later cell backgrounds cannot cover
        // them.
        for (int i = 0; i < overlayImages.size(); i++) {
        	CellRenderer.drawTransparentImage(g2, overlayImages.get(i), xo, yo);
        }
        // Disposing writes the painted shapes into the content stream, so it must happen before
        // the next tile or page.
        g2.dispose();
    }

    /**
     * Wraps DocumentException in a RuntimeException. The finally block closes the document
     * whenever it was opened, even after an error.
     */
    public void exportPdf(OutputStream os) {
        try {
            PdfWriter writer = PdfWriter.getInstance(this.pdfDocument, os);
            // Grid property 11 carries the serialized export configuration; when it is null or
            // empty, no encryption is applied.
            String binary = this.report.getGrid().getPropValue(11);
            if (binary != null && binary.length() > 0) {

                ExportConfig config = new ExportConfig(binary);
                if (config.getPdfMainPsd().length() > 0
                        || config.getPdfPsd().length() > 0) {

                	byte[] mp = null;
                    // Each password is converted to bytes with the platform default charset; an
                    // empty password stays null.
                    if (config.getPdfMainPsd().length() > 0) {
                        mp = config.getPdfMainPsd().getBytes();
                    }

                    byte[] cp = null;
                    if (config.getPdfPsd().length() > 0) {
                        cp = config.getPdfPsd().getBytes();
                    }
                    
                    int perm = 0;
                    // printing permission bits
                    if ((config.getPdfPermissions() & 0x2) > 0)
                        perm |= PdfWriter.ALLOW_PRINTING;
                    // copy permission bit
                    if ((config.getPdfPermissions() & 0x1) > 0)
                        perm |= PdfWriter.ALLOW_COPY;
                    // The PDF user password comes from getPdfPsd and the owner password from
                    // getPdfMainPsd, with AES-128 encryption.
                    writer.setEncryption(cp, mp, perm, PdfWriter.ENCRYPTION_AES_128);
                }
            }
            // Encryption has to be set on the writer before the document is opened, which is why
            // opening happens only here.
            this.pdfDocument.open();
            PdfContentByte pcb = writer.getDirectContent();
            pcb.getRootOutline();

            // Page property 13 is the number of tiles across, 14 the number down, and 15 the fill
            // order.
            String sort = this.report.getPage().getPropValue(15);
            int h = Integer.parseInt(this.report.getPage().getPropValue(13));
            int v = Integer.parseInt(this.report.getPage().getPropValue(14));
            int pageCount = this.report.getPageCount(0);
            for (int p = 1; p <= pageCount; p++) {
                // Position of page p within its sheet, from 1 to h*v; with h = 2 and v = 2, page 3
                // is position 3 and page 4 is position 4, not 0.
                double tempPageIdx = p % (h * v) == 0 ? h * v : p
                        % (h * v);
                int r = 1;
                int c = 1;
                // Row-first order for position 3 with h = 2 gives row ceil(3/2) = 2 and column 1.
                // Column-first order with v = 2 gives column 2 and row 1.
                if (sort.equals("0")) {// 横向优先
                    r = (int) Math.ceil(tempPageIdx / h);
                    c = (int) (tempPageIdx % h == 0 ? h : tempPageIdx % h);
                } else {// 纵向优先
                    c = (int) Math.ceil(tempPageIdx / v);
                    r = (int) (tempPageIdx % v == 0 ? v : tempPageIdx % v);
                }
                // A new PDF page is started only when a sheet's first tile is reached, so the
                // remaining tiles share that page.
                if (tempPageIdx == 1) {
                    this.pdfDocument.newPage();
                }
                IGrid grid = this.report.getPagedGrid(0, p);
                // Spare space divided among the gaps between tiles. With a single tile across, the
                // float division by zero yields a gap that is multiplied by tile index 0 in
                // drawGrid and so has no effect.
                int hgap = (int) ((this.pdfDocument.getPageSize().getWidth() - h
                        * grid.getWidth()) / (h - 1));
                int vgap = (int) ((this.pdfDocument.getPageSize().getHeight() - v
                        * grid.getHeight()) / (v - 1));
                // Tile indices become 0-based, and only a third of each computed gap is used
                // between tiles.
                drawGrid(grid, pcb, r - 1, c - 1,
                        vgap / 3,
                        hgap / 3);
            }
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        } finally {
            if (this.pdfDocument.isOpen()) {
                this.pdfDocument.close();
            }
        }
    }
}
