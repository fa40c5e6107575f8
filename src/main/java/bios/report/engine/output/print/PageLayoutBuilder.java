/*
 * Turns one printed page of a report document into a PreviewRenderer that can be previewed or
 * printed. buildDocument reads the page settings from page 0: alignment, margins, the pages-across
 * and pages-down grid, paper and header. It can also add a background image or a rendered
 * watermark from grid 0. It then builds one TableGrid per paged grid that falls on the requested
 * page, using buildTable. buildTable picks a renderer for each cell by cell type and copies fonts,
 * alignment, colours, borders and spans onto it. Fonts come from a static cache shared by all
 * calls, and watermarks are drawn with Java2D and returned as JPEG bytes.
 */
package bios.report.engine.output.print;

import bios.report.core.model.chart.ChartDef;
import bios.report.core.model.core.BorderPiece;
import bios.report.core.model.core.ICell;
import bios.report.core.model.core.IGrid;
import bios.report.core.model.core.IPage;
import bios.report.core.model.core.PageHeader;
import bios.report.engine.ExtGrid;
import bios.report.engine.ReportDocument;
import bios.report.engine.output.ImageUtils;
import bios.report.engine.output.print.layout.grid.ColumnSpec;
import bios.report.engine.output.print.layout.TableGrid;
import bios.report.engine.output.print.layout.PreviewRenderer;
import bios.report.engine.output.print.layout.CellRenderer;
import bios.report.engine.output.print.layout.block.ChartBlock;
import bios.report.engine.output.print.layout.block.ImageBlock;
import bios.report.engine.output.print.layout.block.DiagonalCell;
import bios.report.engine.output.print.layout.block.StyledTextCellRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingConstants;

public class PageLayoutBuilder
{

    /**
     * Multiplies a stored size before it becomes a Font size; for example 12 becomes
     * Math.round(16.0f) = 16.
     */
    private static final float PX_TO_PT = 4/3f;

    // separates the fields of a watermark definition
    private static final String FIELD_SEPARATOR = decode("");

    /**
     * Builds the renderer for printed page number page, counted from 1. Every setting comes from
     * page 0, grid 0 and the paged grids of index 0 of doc. Numeric properties go through
     * Integer.parseInt, so a missing or non-numeric value throws NumberFormatException.
     */
    @SuppressWarnings("unchecked")
    public static PreviewRenderer buildDocument(ReportDocument doc, int page, double zoom, boolean printBg)
    {
        PreviewRenderer res = new PreviewRenderer();
        IPage rawPage = doc.getPage(0);
        // Values "1", "0" and "2" select left, centre and right; any other value leaves the
        // renderer's own default alignment.
        if ("1".equals(rawPage.getPropValue(11)))
            res.setAlignment(SwingConstants.LEFT);
        else if ("0".equals(rawPage.getPropValue(11)))
            res.setAlignment(SwingConstants.CENTER);
        else if ("2".equals(rawPage.getPropValue(11)))
            res.setAlignment(SwingConstants.RIGHT);
        res.setLeftMargin(rawPage.getMargin(7));
        res.setRightMargin(rawPage.getMargin(8));
        res.setTopMargin(rawPage.getMargin(9));
        res.setBottomMargin(rawPage.getMargin(10));
        res.setPagesAcross(Integer.parseInt(rawPage.getPropValue(13)));
        res.setPagesDown(Integer.parseInt(rawPage.getPropValue(14)));
        res.setHorizontalOrder("0".equals(rawPage.getPropValue(15)));
        res.setPaperName(rawPage.getPropValue(20));
        res.setPageHeader(new PageHeader(rawPage.getPropValue(17)));
        // The background is added when printBg is true, and also when page property 18 is "0"
        // whatever printBg is.
        if ( printBg || "0".equals(rawPage.getPropValue(18)) )
        {
            IGrid grid = doc.getGrid(0);
            if ("1".equals(grid.getPropValue(0))) // background image
            {
                res.setBackgroundImage((byte[]) grid.getBgImg());
            }
            else if ("2".equals(grid.getPropValue(0))) // watermark text
            {
                // createWatermark returns null for blank watermark text, so the renderer then
                // receives a null watermark.
                res.setWatermarkImage( createWatermark(grid.getPropValue(2), rawPage) );
            }
        }
         // lay out the paged grids that belong to the requested sheet
         int pageSize = Integer.parseInt(rawPage.getPropValue(13)) * 
                        Integer.parseInt(rawPage.getPropValue(14));
         int lastPage = doc.getPageCount(0);
         // One printed page holds pagesAcross * pagesDown paged grids. Example: 2 across and 3
         // down give pageSize 6, so page 2 covers grids 7 to 12, clipped to the last grid; with 10
         // grids it covers 7 to 10.
         int first = (page-1)*pageSize + 1;
         int last;
         last = first + pageSize-1 < lastPage ? first + pageSize-1 : lastPage; 
         // A page number past the end adds no tables, but page number, page count and zoom are
         // still set.
         if (first <= lastPage) {
           for (int i=first; i <= last; i++) {
               IGrid g = doc.getPagedGrid(0, i);
               res.addTable(buildTable(g, rawPage));
           }
         }
         res.setPageNumber(page);
         res.setPageCount(PrintApp.getPrintPageCount(doc));
         res.setZoom(zoom);
         return res;
    }

    /**
     * Converts one paged grid into a TableGrid. The grid uses 1-based row, column and cell indices
     * while the TableGrid is 0-based, hence the i+1 and the i-1, j-1 shifts. The cast requires an
     * ExtGrid, and adjustCells runs before any size or cell is read.
     */
    private static TableGrid buildTable(IGrid grid, IPage rawPage)
    {
        ((ExtGrid)grid).adjustCells();
        ColumnSpec []cols = new ColumnSpec[grid.getColCount()];
        for (int i=0; i<cols.length; i++) {
            cols[i] = new ColumnSpec();
            cols[i].setWidth(grid.getCol(i+1).getColWidth());
        }
        int []rows = new int[grid.getRowCount()];
        for (int i=0; i<rows.length; i++) {
            rows[i] = grid.getRow(i+1).getRowHeight();
        }
        TableGrid table = new TableGrid(cols, rows);
        for (int i=1; i<=grid.getRowCount(); i++) {
            // Only positions where isTopLeft is true get a renderer; its row and column spans are
            // copied from the cell at the end of this block.
            for (int j=1; j<=table.getLineCount(); j++) {
                if (grid.isTopLeft(i, j)) {
                    ICell cell = grid.getCell(i, j);
                    CellRenderer cellRenderer;
                    // The cell type selects the renderer. Type 0 gives styled text when property
                    // 33 is "1" and an image otherwise. Type 1 gives a chart, type 2 a diagonal
                    // cell, and types 3, 4 and 6 an image with optional text. Any other type gives
                    // an unconfigured text renderer.
                    switch(cell.getType()) {
                      case 0:
                        if ("1".equals(cell.getPropValue(33))) {
                            cellRenderer = new StyledTextCellRenderer(cell.getView());
                            // Bold and italic are on when properties 9 and 10 are "0"; the same
                            // rule, "0" means on, applies to strikeout (12) and underline (11).
                            int fontStyle = Font.PLAIN;
                            if ("0".equals(cell.getPropValue(9)))
                                fontStyle |= Font.BOLD;
                            if ("0".equals(cell.getPropValue(10)))
                                fontStyle |= Font.ITALIC;
                            Font font = getFont(cell.getPropValue(6),
                                            fontStyle, Math.round(PX_TO_PT*Integer.parseInt(cell.getPropValue(7))));
                            ((StyledTextCellRenderer) cellRenderer).setFont( font );
                            ((StyledTextCellRenderer) cellRenderer).setAutoFit( "1".equals( cell.getPropValue(17) ) );
                            ((StyledTextCellRenderer) cellRenderer).setStrikeout( "0".equals( cell.getPropValue(12) ) );
                            ((StyledTextCellRenderer) cellRenderer).setUnderline( "0".equals( cell.getPropValue(11) ) );

                            int hAlign;
                            // Values "0", "1" and "2" map to left, centre and right; anything
                            // else, including null, falls back to centre. Vertical alignment below
                            // follows the same pattern with top, centre and bottom.
                            if ("0".equals( cell.getPropValue(13) ))
                                hAlign = SwingConstants.LEFT;
                            else if ("1".equals( cell.getPropValue(13) ))
                                hAlign = SwingConstants.CENTER;
                            else if ("2".equals( cell.getPropValue(13) ))
                                hAlign = SwingConstants.RIGHT;
                            else
                                hAlign = SwingConstants.CENTER;
                            ((StyledTextCellRenderer) cellRenderer).setHorizontalAlignment( hAlign );

                            int vAlign;
                            if ("0".equals( cell.getPropValue(14) ))
                                vAlign = SwingConstants.TOP;
                            else if ("1".equals( cell.getPropValue(14) ))
                                vAlign = SwingConstants.CENTER;
                            else if ("2".equals( cell.getPropValue(14) ))
                                vAlign = SwingConstants.BOTTOM;
                            else
                                vAlign = SwingConstants.CENTER;
                            ((StyledTextCellRenderer) cellRenderer).setVerticalAlignment( vAlign );

                            ((StyledTextCellRenderer) cellRenderer).setWrapMode( Integer.parseInt(
                                    cell.getPropValue(15)) );

                            // The text colour is set only when the parsed colour is not null;
                            // otherwise the renderer keeps its default.
                            Color fontColor = ImageUtils.parseColor( cell.getPropValue(8));
                            if (fontColor != null)
                                ((StyledTextCellRenderer) cellRenderer).setTextColor(fontColor);
                        } else {
                            cellRenderer = new ImageBlock();
                            Object value = cell.getImage();
                            // Only byte[] values are passed on; any other image value leaves the
                            // block without data.
                            if (value instanceof byte[])
                                ((ImageBlock)cellRenderer).setData((byte[]) value);
                        }
                        break;
                      case 1:
                        // The cast requires a type 1 cell's image to be a ChartDef or null; any
                        // other object throws ClassCastException.
                        cellRenderer = new ChartBlock((ChartDef) cell.getImage());
                        break;
                      case 2: {
                        cellRenderer = new DiagonalCell(cell.getView());
                        int fontStyle = Font.PLAIN;
                        if ("0".equals(cell.getPropValue(9)))
                            fontStyle |= Font.BOLD;
                        if ("0".equals(cell.getPropValue(10)))
                            fontStyle |= Font.ITALIC;
                        Font font = getFont(cell.getPropValue(6),
                                        fontStyle, Math.round(PX_TO_PT*Integer.parseInt(cell.getPropValue(7))));

                        ((DiagonalCell)cellRenderer).setFont(font);
                        ((DiagonalCell)cellRenderer).setStrikeout("0".equals(cell.getPropValue(12)));
                        ((DiagonalCell)cellRenderer).setUnderline("0".equals(cell.getPropValue(11)));
                        ((DiagonalCell)cellRenderer).setForeground(ImageUtils.parseColor(cell.getPropValue(8)));
                        ((DiagonalCell)cellRenderer).setLineColor(ImageUtils.parseColor(cell.getPropValue(19)));
                        ((DiagonalCell)cellRenderer).setLabel(cell.getPropValue(18));
                        break;
                      }
                      case 3:
                      case 4:
                      case 6: {
                        cellRenderer = new ImageBlock();
                        Object value = cell.getImage(); 
                        boolean singleImage = value instanceof byte[];
                        if (singleImage)
                            ((ImageBlock)cellRenderer).setData((byte[]) value);

                        ((ImageBlock)cellRenderer).setText( "0".equals( cell.getPropValue(38) ) ? "" : cell.getPropValue(38) );
                        // A property 38 value of "0" means no text: the block gets an empty string
                        // and no overlay registry. Any other value becomes the text, and the block
                        // is linked to the table's overlays.
                        if (!"0".equals( cell.getPropValue(38) ))
                            ((ImageBlock)cellRenderer).setRegistry( table.getOverlays() );

                        int hAlign;
                        if ("0".equals( cell.getPropValue(13) ))
                            hAlign = SwingConstants.LEFT;
                        else if ("1".equals( cell.getPropValue(13) ))
                            hAlign = SwingConstants.CENTER;
                        else if ("2".equals( cell.getPropValue(13) ))
                            hAlign = SwingConstants.RIGHT;
                        else
                            hAlign = SwingConstants.CENTER;
                        ((ImageBlock)cellRenderer).setHAlign( hAlign );

                        int vAlign;
                        if ("0".equals( cell.getPropValue(14) ))
                            vAlign = SwingConstants.TOP;
                        else if ("1".equals( cell.getPropValue(14) ))
                            vAlign = SwingConstants.CENTER;
                        else if ("2".equals( cell.getPropValue(14) ))
                            vAlign = SwingConstants.BOTTOM;
                        else
                            vAlign = SwingConstants.CENTER;
                        ((ImageBlock)cellRenderer).setVAlign( vAlign );
                        break;
                      }
                      default:
                        // This renderer has no content or style of its own; the background,
                        // borders and spans below still apply.
                        cellRenderer = new StyledTextCellRenderer();
                    }

                    Color bg = ImageUtils.parseColor(cell.getPropValue(16));
                    cellRenderer.getFormat().setBackground( bg );

                    // Border lists are indexed 0 top, 1 right, 2 bottom, 3 left. Only the first
                    // piece of a non-empty list is used, and null lists, null pieces and indices
                    // above 3 are skipped.
                    List[] borders = cell.getSelfBorders();
                    for (int k=0; k < borders.length; k++) {
                        if (borders[k] != null && borders[k].size() >0) {
                            BorderPiece piece = (BorderPiece) borders[k].get(0);
                            if (piece != null)
                                switch (k) {
                                case 0:
                                    cellRenderer.getFormat().setTopBorder(true);
                                    cellRenderer.getFormat().setTopBorderWidth( piece.getWidth() );
                                    cellRenderer.getFormat().setTopBorderColor( ImageUtils.parseColor(piece.getColor()) );
                                    cellRenderer.getFormat().setTopBorderStyle( piece.getStyle() );
                                    break;
                                case 1:
                                    cellRenderer.getFormat().setRightBorder(true);
                                    cellRenderer.getFormat().setRightBorderWidth( piece.getWidth() );
                                    cellRenderer.getFormat().setRightBorderColor( ImageUtils.parseColor(piece.getColor()) );
                                    cellRenderer.getFormat().setRightBorderStyle( piece.getStyle() );
                                    break;
                                case 2:
                                    cellRenderer.getFormat().setBottomBorder(true);
                                    cellRenderer.getFormat().setBottomBorderWidth( piece.getWidth() );
                                    cellRenderer.getFormat().setBottomBorderColor( ImageUtils.parseColor(piece.getColor()) );
                                    cellRenderer.getFormat().setBottomBorderStyle( piece.getStyle() );
                                    break;
                                case 3:
                                    cellRenderer.getFormat().setLeftBorder(true);
                                    cellRenderer.getFormat().setLeftBorderWidth( piece.getWidth() );
                                    cellRenderer.getFormat().setLeftBorderColor( ImageUtils.parseColor(piece.getColor()) );
                                    cellRenderer.getFormat().setLeftBorderStyle( piece.getStyle() );
                                    break;
                                default: ;
                                }
                        }
                    }
                    cellRenderer.setColSpan( cell.getColSpan() );
                    cellRenderer.setRowSpan( cell.getRowSpan() );
                    table.addCell( cellRenderer, i-1, j-1);
                }
            }
        }

        // The table's overall size comes from the grid, not from summing the column widths and row
        // heights.
        table.setHeight(grid.getHeight());
        table.setWidth(grid.getWidth());
        return table;
    }

	/**
	 * Shared by all calls and keyed by the string concatenation of style, name and size. For
	 * example, Font.BOLD (1), "Serif" and 16 give the key "1Serif16". Entries are never removed.
	 */
	private static HashMap fontCache = new HashMap();
	private static Font getFont(String fontName, int fontStyle, int fontSize) {
		Font result = (Font) fontCache.get(fontStyle + fontName + fontSize);
		if (result == null) {
			result = new Font(fontName, fontStyle, fontSize);
			fontCache.put(fontStyle + fontName + fontSize, result);
		}
		return result;
	}

    /**
     * Renders the watermark text described by the given definition onto a
     * page-sized image. The definition holds the font name, font size, color,
     * orientation, transparency and text; a font size of 0 scales the text to
     * the printable area.
     */
    private static byte[] createWatermark(String spec, IPage page)
    {
        // The limit of 6 keeps any separators after the fifth field inside the text. A spec with
        // fewer than six fields makes parts[5] throw ArrayIndexOutOfBoundsException.
        String[] parts = spec.split(FIELD_SEPARATOR, 6);
        // Blank or whitespace-only text produces no image, and the method returns null.
        if (parts[5] != null && parts[5].trim().length() != 0) {
            // Page size and margins are converted to pixels at 96 dots per inch, so the image
            // matches a 96 DPI page.
            int pageWidth = ImageUtils.toPixels(page.getWidth(), 96);
            int pageHeight = ImageUtils.toPixels(page.getHeight(), 96);
            int leftMargin = ImageUtils.toPixels(page.getMargin(7), 96);
            int rightMargin = ImageUtils.toPixels(page.getMargin(8), 96);
            int topMargin = ImageUtils.toPixels(page.getMargin(9), 96);
            int bottomMargin = ImageUtils.toPixels(page.getMargin(10), 96);
            // TYPE_INT_RGB has no alpha channel, so the image is filled white first; the
            // translucent colour below then blends with white.
            BufferedImage image = new BufferedImage(pageWidth, pageHeight, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2d = image.createGraphics();
            g2d.setColor(Color.WHITE);
            g2d.fillRect(0, 0, pageWidth, pageHeight);
            int fontSize = Integer.parseInt(parts[1]);
            boolean fitToPage = false;
            if (fontSize == 0) {
                fontSize = 80;
                fitToPage = true;
            }
            // A size of 0 falls back to 80 and marks fit-to-page, where a later scale factor sets
            // the final size; 80 becomes round(106.67) = 107.
            int scaledSize = Math.round(PX_TO_PT * fontSize);
            g2d.setFont(new Font(parts[0], Font.PLAIN, scaledSize));
            FontMetrics fontMetrics = g2d.getFontMetrics();
            // Only the ascent is used as the text height, so descenders are ignored when centring.
            Point textSize = new Point(fontMetrics.stringWidth(parts[5]), fontMetrics.getAscent());
            if ("0".equals(parts[3])) {
                // diagonal text, rotated by 45 degrees
                double sin = Math.sin(Math.PI / 4);
                // Side of the square that the 45-degree line of text fills: (width + ascent) * sin
                // 45. For text 300 wide with ascent 60 this is (int)(360 * 0.7071) = 254.
                int diagonal = (int) ((textSize.x + textSize.y) * sin);
                float scale = 1.0F;
                int originX;
                int originY;
                if (fitToPage) {
                    // The scaled square must fit the smaller printable side. With a printable area
                    // of 600 by 900 and a diagonal of 254, available is 600 and scale is about
                    // 2.36.
                    int available = Math.min(pageWidth - leftMargin - rightMargin, pageHeight - topMargin - bottomMargin);
                    scale = (float) available / diagonal;
                    int left = leftMargin + (pageWidth - leftMargin - rightMargin - available) / 2;
                    int top = topMargin + (pageHeight - topMargin - bottomMargin) / 2 + available / 2
                            - (int) (textSize.y * scale * sin);
                    int shift = (int) (textSize.y * scale * sin);
                    // Adding shift undoes the subtraction in top, so the origin lands at the
                    // bottom edge of the centred square, printable centre plus half the square in
                    // y. The text rises to the upper right from there.
                    originX = left + shift;
                    originY = top + shift;
                } else {
                    int left = leftMargin + (pageWidth - leftMargin - rightMargin - diagonal) / 2;
                    int top = topMargin + (pageHeight - topMargin - bottomMargin) / 2 + diagonal / 2
                            - (int) (textSize.y * sin);
                    int shift = (int) (textSize.y * sin);
                    originX = left + shift;
                    originY = top + shift;
                }
                // These transforms act on the drawing in reverse order: the text is first rotated
                // about the origin, then scaled, then moved to the origin point.
                g2d.translate(originX, originY);
                g2d.scale(scale, scale);
                // A negative angle turns the baseline upward to the right in Java2D's y-down
                // coordinates.
                g2d.rotate(-Math.PI / 4);
            } else {
                // horizontal text
                float scale = 1.0F;
                int originX;
                int originY;
                if (fitToPage) {
                    // Fit-to-page stretches the text width to the printable width and starts at
                    // the left margin; the scaled ascent is used to centre it vertically.
                    scale = (float) (pageWidth - leftMargin - rightMargin) / textSize.x;
                    originX = leftMargin;
                    originY = topMargin + (pageHeight - topMargin - bottomMargin) / 2 + (int) (textSize.y * scale) / 2;
                } else {
                    originX = leftMargin + (pageWidth - leftMargin - rightMargin - textSize.x) / 2;
                    // The baseline sits half an ascent below the printable centre and the glyph
                    // tops half an ascent above it, so the text is centred vertically.
                    originY = topMargin + (pageHeight - topMargin - bottomMargin) / 2 + textSize.y / 2;
                }
                g2d.translate(originX, originY);
                g2d.scale(scale, scale);
            }
            Color color = ImageUtils.parseColor(parts[2]);
            // Value "0" uses alpha 127 out of 255; any other value draws opaque.
            if ("0".equals(parts[4])) {
                // semi-transparent
                g2d.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 127));
            } else {
                g2d.setColor(color);
            }
            // drawString puts the baseline at the transformed origin set up above.
            g2d.drawString(parts[5], 0, 0);
            g2d.dispose();
            return ImageUtils.encodeJpeg(image);
        }
        return null;
    }

    // strings are stored XOR-masked with a repeating five-step key
    private static String decode(String masked)
    {
        // Each character is XORed with the key for its position modulo 5, so applying the method
        // twice returns its input.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
    
}
