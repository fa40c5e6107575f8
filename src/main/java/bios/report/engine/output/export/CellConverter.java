/*
 * Converts report grid cells into iText RTF table cells. toRtfCell is the entry point and picks a
 * path by cell type. Text cells are built from createFont and createParagraph, image cells from
 * loadImage, and chart cells from a rendered JPEG chart. Type 2 cells come from createImage, which
 * paints diagonal-split headers into a JPEG. Every path then gets spans and borders from
 * createBorders. Cell properties are read as strings by numeric index, and methods share index
 * meanings: 6 to 8 for font family, size and colour, 13 and 14 for alignment, and 16 for
 * background.
 */
package bios.report.engine.output.export;

import bios.report.core.model.chart.ChartDef;
import bios.report.core.model.chart.ChartFactory;
import bios.report.core.model.core.BorderPiece;
import bios.report.core.model.core.ICell;
import bios.report.engine.output.ImageUtils;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.rtf.table.RtfBorderGroup;
import com.lowagie.text.rtf.table.RtfCell;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import javax.swing.SwingConstants;

class CellConverter {
    /**
     * Multiplier applied to the font size in createFont; at 1 it leaves the size unchanged before
     * the one-point reduction.
     */
    private static final float scale = 1;
    private static HashMap fontCache = new HashMap();

    /**
     * Builds the iText font from the family (property 6), size (property 7) and colour (property
     * 8). ExportFlags.branchFlag selects between two behaviours. With the flag at 0, property 9
     * equal to "0" adds bold, property 10 equal to "0" adds italic, a missing colour becomes black
     * and the size is raised to at least 2. With any other flag value, property 9 alone decides
     * italic, and no bold, colour default or size floor is applied.
     */
    private static Font createFont(ICell cell) {
        int flag = ExportFlags.branchFlag;
        String family = cell.getPropValue(6);
        int code = 0;
        // A property value of "0" switches a style on; styleSet is reused, first for bold and then
        // for italic.
        boolean styleSet = "0".equals(cell.getPropValue(9));
        if (flag == 0) {
            if (styleSet) {
                code |= Font.BOLD;
            }
            styleSet = "0".equals(cell.getPropValue(10));
        }
        if (styleSet) {
            code |= Font.ITALIC;
        }
        Color color = ImageUtils.parseColor(cell.getPropValue(8));
        if (flag == 0 && color == null) {
            color = new Color(0, 0, 0);
        }
        // Rounds the scaled size and subtracts one, so "12" gives 11 and "2" gives 1, which the
        // flag-0 branch then lifts to 2; a non-numeric value throws NumberFormatException.
        int size = Math.round(scale * Integer.parseInt(cell.getPropValue(7))) - 1;
        if (flag == 0 && size < 2) {
            size = 2;
        }
        return FontFactory.getFont(family, size, code, color);
    }

    /**
     * Takes only the first BorderPiece from each side's list and maps grid sides 2, 0, 3 and 1 to
     * the iText side values 2, 1, 4 and 8 in that order. A side with no list, or a null first
     * entry, gets a white border of width 1 instead, so unset sides blend into a white page.
     * Colours come from the local parseColor, so a piece whose colour is not an "r,g,b" string
     * draws black.
     */
    private static RtfBorderGroup createBorders(ICell cell) {
        RtfBorderGroup borders = new RtfBorderGroup();

        BorderPiece bp = null;
        if (cell.getBorder(2) != null) {
            bp = (BorderPiece) cell.getBorder(2).get(0);
        }
        if (bp == null) {
            borders.addBorder(2, 1, 1, new Color(255, 255, 255));
        } else {
            borders.addBorder(2, 1, bp.getWidth(), parseColor(bp.getColor()));
        }
        bp = null;
        if (cell.getBorder(0) != null) {
            bp = (BorderPiece) cell.getBorder(0).get(0);
        }
        if (bp == null)
            borders.addBorder(1, 1, 1, new Color(255, 255, 255));
        else {
            borders.addBorder(1, 1, bp.getWidth(), parseColor(bp.getColor()));
        }
        bp = null;
        if (cell.getBorder(3) != null) {
            bp = (BorderPiece) cell.getBorder(3).get(0);
        }
        if (bp == null) {
            borders.addBorder(4, 1, 1, new Color(255, 255, 255));
        } else {
            borders.addBorder(4, 1, bp.getWidth(), parseColor(bp.getColor()));
        }
        bp = null;
        if (cell.getBorder(1) != null) {
            bp = (BorderPiece) cell.getBorder(1).get(0);
        }
        if (bp == null) {
            borders.addBorder(8, 1, 1, new Color(255, 255, 255));
        } else {
            borders.addBorder(8, 1, bp.getWidth(), parseColor(bp.getColor()));
        }
        return borders;
    }

    /**
     * Maps type codes 2, 3 and 4 to 5, 4 and 8; every other code, including 1, maps to 1.
     */
    private static int toRtfBorderType(int type) {
        int r = 1;
        if (type == 2) {
            r = 5;
        } else if (type == 3) {
            r = 4;
        } else if (type == 4) {
            r = 8;
        }
        return r;
    }

    /**
     * Parses an "r,g,b" string such as "255,0,0" into red. A string needs a comma after its first
     * character; otherwise, including on null, the result is black. Non-numeric parts or fewer
     * than three parts throw at runtime.
     */
    private static Color parseColor(String str) {
        if (str != null && str.indexOf(",") > 0) {
            String[] rgb = str.split(",");
            Color color = new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
            return color;
        } else {
            return new Color(0, 0, 0);
        }
    }
    
    /**
     * Starts from a blank RtfCell so that unknown types, failed image loads and failed renders
     * still yield a cell. Type 0 is text or image depending on property 33. Type 1 is a chart, and
     * type 2 is a rendered diagonal header. Types 4 and 6 are loaded images, and type 3 is a
     * loaded image only when property 38 is "0". Other type 3 cells stay blank here.
     */
    public static Cell toRtfCell(ICell cell) throws BadElementException {
        Font rtfFont = createFont(cell);
        RtfCell rtfCell = new RtfCell();
        if (cell.getType() == 0) {
            // Property 33 equal to "1" marks a text cell; any other value, including null, treats
            // the type-0 cell as an image.
            if ("1".equals(cell.getPropValue(33))) {// 文字型
                rtfCell = new RtfCell(createParagraph(cell, rtfFont));
                // Property 13 maps "0" to left and "2" to right, with anything else centred.
                // Property 14 maps "1" to middle and "0" to top, with anything else bottom;
                // createImageCell repeats the same mapping.
                if ("0".equals(cell.getPropValue(13))) {
                    rtfCell.setHorizontalAlignment(Cell.ALIGN_LEFT);
                } else if ("2".equals(cell.getPropValue(13))) {
                    rtfCell.setHorizontalAlignment(Cell.ALIGN_RIGHT);
                } else {
                    rtfCell.setHorizontalAlignment(Cell.ALIGN_CENTER);
                }
                if ("1".equals(cell.getPropValue(14))) {
                    rtfCell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
                } else if ("0".equals(cell.getPropValue(14))) {
                    rtfCell.setVerticalAlignment(Cell.ALIGN_TOP);
                } else {
                    rtfCell.setVerticalAlignment(Cell.ALIGN_BOTTOM);
                }
                // Property 16 holds the background colour, parsed by ImageUtils rather than the
                // local parseColor.
                rtfCell.setBackgroundColor(ImageUtils.parseColor(cell.getPropValue(16)));
            } else {// 图像型
                rtfCell = createImageCell(cell);
            }
        } else if (cell.getType() == 2) {
            // When createImage returns null the blank cell from the start of the method is kept.
            if (createImage(cell) != null) {
                rtfCell = new RtfCell(createImage(cell));
            }
        } else if (1 == cell.getType()) {// 图表
            // The chart is drawn at the cell's pixel size and scaled to 75 percent.
            rtfCell = new RtfCell(createChartImage(cell));
        } else if((3 == cell.getType() && "0".equals(cell.getPropValue(38))) || 
		  				4 == cell.getType() || 6 == cell.getType()){
            rtfCell = createImageCell(cell);
        }
        // Spans and borders are applied on every path, including blank cells, so merged regions
        // keep their shape even when content could not be produced.
        rtfCell.setRowspan(cell.getRowSpan());
        rtfCell.setColspan(cell.getColSpan());

        rtfCell.setBorders(createBorders(cell));// 设置边框

        return rtfCell;
    }

    private static Paragraph createParagraph(ICell cell, Font rtfFont) {
        return new Paragraph(cell.getView(), rtfFont);
    }

    private static Image createImage(ICell cell) {
        // The canvas is 2 pixels narrower and shorter than the cell; a cell under 3 pixels on
        // either axis gives a non-positive size, which BufferedImage rejects with
        // IllegalArgumentException.
        java.awt.Rectangle viewRect = new java.awt.Rectangle(0, 0, cell.getWidth() - 2, cell.getHeight() - 2);
        BufferedImage image = new BufferedImage(viewRect.width, viewRect.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        // fill background
        g2.setColor(ImageUtils.parseColor(cell.getPropValue(16)));
        g2.fill(viewRect);
        // set the drawing font
        int code = 0;
        if ("0".equals(cell.getPropValue(9)))
            code |= Font.BOLD;
        if ("0".equals(cell.getPropValue(10)))
            code |= Font.ITALIC;
        // 1.3333334 is 96/72, turning the point size into pixels at 96 dpi, so a 9-point size
        // becomes 12 pixels.
        g2.setFont(new java.awt.Font(cell.getPropValue(6), code, Math.round(1.3333334F
                * Integer.parseInt(cell.getPropValue(7)))));
        Color textColor = ImageUtils.parseColor(cell.getPropValue(8));
        Color lineColor = ImageUtils.parseColor(cell.getPropValue(19));// 线条颜色
        String diagonalKind = cell.getPropValue(18);// 线条类型
        boolean strikeout = "0".equals(cell.getPropValue(12));
        boolean underline = "0".equals(cell.getPropValue(11));
        // The view text is comma-separated, one segment per label area of the split header;
        // missing segments stay empty strings.
        String[] parsedView = cell.getView().split(",");
        // Kinds "2" and "0" draw a single diagonal with two labels; kinds "3" and "1" draw two
        // lines with three labels; any other kind leaves only the background.
        if ("2".equals(diagonalKind) || "0".equals(diagonalKind)){
            String leftTop = "";
            String rightTop = "";
            if (parsedView.length == 1) {
                leftTop = parsedView[0];
            } else if (parsedView.length > 1) {
                leftTop = parsedView[0];
                rightTop = parsedView[1];
            }
            // draw line
            g2.setColor(lineColor);
            // Kind "2" runs from top-left to bottom-right, while kind "0" runs from top-right to
            // bottom-left.
            if ("2".equals(diagonalKind)) {
                g2.drawLine(viewRect.x, viewRect.y, viewRect.x + viewRect.width, viewRect.y + viewRect.height);
            } else{
                g2.drawLine(viewRect.x + viewRect.width, viewRect.y, viewRect.x, viewRect.y + viewRect.height);
            }
            // draw string
            g2.setColor(textColor);
            // p holds the label's pixel width and line height, used to pin the label against a
            // corner with 2 pixels of padding.
            Point p = new Point(g2.getFontMetrics().stringWidth(leftTop), g2.getFontMetrics().getHeight());
            int x = 0;
            int y = 0;
            // For kind "2" the first label sits in the bottom-left triangle; for kind "0" it sits
            // at the top-left.
            if ("2".equals(diagonalKind)) {
                x = viewRect.x + 2;
                y = viewRect.y + viewRect.height - p.y - 2;
            } else{
                x = viewRect.x + 2;
                y = viewRect.y + 2;
            }
            // The box passed is the measured text size plus one pixel on each axis.
            ImageUtils.drawWrappedText(g2, leftTop, x, y, p.x + 1, p.y + 1, SwingConstants.LEFT,
                    SwingConstants.TOP, underline, strikeout);
            p = new Point(g2.getFontMetrics().stringWidth(rightTop), g2.getFontMetrics().getHeight());
            // The second label takes the opposite corner: top-right for kind "2", bottom-right for
            // kind "0".
            if ("2".equals(diagonalKind)) {
                x = viewRect.x + viewRect.width - p.x - 2;
                y = viewRect.y + 2;
            } else{
                x = viewRect.x + viewRect.width - p.x - 2;
                y = viewRect.y + viewRect.height - p.y - 2;
            }
            ImageUtils.drawWrappedText(g2, rightTop, x, y, p.x + 1, p.y + 1, SwingConstants.LEFT,
                    SwingConstants.TOP, underline, strikeout);
        } else if ("3".equals(diagonalKind) || "1".equals(diagonalKind)){
            // leftRate is a fraction of the width and rightRate a fraction of the height, marking
            // where the two lines meet the edges.
            float leftRate = 0.5f;
            float rightRate = 0.4f;
            String top = "";
            String left = "";
            String right = "";
            if (parsedView.length == 1) {
                top = parsedView[0];
            } else if (parsedView.length == 2) {
                top = parsedView[0];
                left = parsedView[1];
            } else if (parsedView.length > 2) {
                top = parsedView[0];
                left = parsedView[1];
                right = parsedView[2];
            }
            // draw lines
            g2.setColor(lineColor);
            // For kind "3" both lines end at the bottom-right corner, starting from the left edge
            // at 40 percent height and the top edge at half width. For kind "1" both start at the
            // top-left corner, ending on the bottom edge at half width and on the right edge at 60
            // percent height.
            if("3".equals(diagonalKind)){
                g2.drawLine(viewRect.x, (int) (viewRect.y + viewRect.height * rightRate), viewRect.x + viewRect.width,
                        viewRect.y + viewRect.height);
                g2.drawLine((int) (viewRect.x + viewRect.width * leftRate), viewRect.y, viewRect.x + viewRect.width,
                        viewRect.y + viewRect.height);
            } else{
                g2.drawLine(viewRect.x, viewRect.y, (int) (viewRect.x + viewRect.width * (1 - leftRate)), viewRect.y
                        + viewRect.height);
                g2.drawLine(viewRect.x, viewRect.y, viewRect.x + viewRect.width, (int) (viewRect.y + viewRect.height
                        * (1 - rightRate)));
            }
            // draw string
            g2.setColor(textColor);
            Point p = new Point(g2.getFontMetrics().stringWidth(top), g2.getFontMetrics().getHeight());
            // The first segment is always anchored at the bottom-left, whichever of the two kinds
            // is drawn.
            ImageUtils.drawWrappedText(g2, top, viewRect.x + 2, viewRect.y + viewRect.height - p.y - 2, p.x + 1, p.y + 1, SwingConstants.LEFT,
                    SwingConstants.TOP, underline, strikeout);
            p = new Point(g2.getFontMetrics().stringWidth(left), g2.getFontMetrics().getHeight());
            // Centring offset inside the half-width band; for a 100-pixel canvas and a 30-pixel
            // label it is (50 - 30) / 2 = 10, and it goes negative when the label is wider than
            // the band.
            int xo = (int) (viewRect.width * leftRate - p.x) /2;
            int x = 0;
            int y = 0;
            if("3".equals(diagonalKind)){
                // Kind "3" uses the left band: with the offset 10 above, x becomes 12. Its y sits
                // just above the 40 percent line but never closer than 2 pixels to the top.
                x = xo > 0 ? viewRect.x + 2 + xo : viewRect.x + 2;
                y = Math.max(viewRect.y + (int) (viewRect.height * rightRate) - p.y, viewRect.y + 2);
            } else{
                // Kind "1" mirrors this to the right edge, pulling left by the offset, with y just
                // below the 60 percent line but kept inside the bottom padding.
                x = viewRect.x + viewRect.width - p.x - 2;
                if (xo > 0) {
                    x -= xo;
                }
                y = Math.min(viewRect.y + (int) (viewRect.height * (1 - rightRate)) + 2, viewRect.y + viewRect.height - p.y - 2);
            }
            ImageUtils.drawWrappedText(g2, left, x, y, p.x + 1, p.y + 1, SwingConstants.LEFT,
                    SwingConstants.TOP, underline, strikeout);
            p = new Point(g2.getFontMetrics().stringWidth(right), g2.getFontMetrics().getHeight());
            // The third segment is always anchored at the top-right corner.
            ImageUtils.drawWrappedText(g2, right, viewRect.x + viewRect.width - p.x - 2, viewRect.y + 2, p.x + 1, p.y + 1, SwingConstants.LEFT,
                    SwingConstants.TOP, underline, strikeout);
        }
        // The canvas is encoded as a JPEG at full quality so the header is embedded as a picture
        // rather than as text.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        JPEGImageEncoder enc = JPEGCodec.createJPEGEncoder(baos);
        JPEGEncodeParam jep = enc.getDefaultJPEGEncodeParam(image);
        jep.setDensityUnit(JPEGEncodeParam.DENSITY_UNIT_DOTS_INCH);
        jep.setQuality(1f, true);
        try {
            enc.encode(image, jep);
            byte[] bs = baos.toByteArray();
            baos.close();
            Image rtfImage = Image.getInstance(bs);
           // Converts pixels to points with 72/96 using integer arithmetic and adds 10 points to
           // the width; a 98-pixel canvas becomes 73 + 10 = 83 points wide.
           rtfImage.scaleAbsolute(10 + viewRect.width * 72 / 96, viewRect.height * 72 / 96);
            return rtfImage;
        } catch (Exception e) {
        }
        // Any encoding or image failure is swallowed and yields null, which toRtfCell treats as a
        // blank cell.
        return null;
    }

    /**
     * Wraps the loaded image and applies the same alignment mapping as text cells; when no image
     * is available it returns an empty cell rather than null.
     */
    private static RtfCell createImageCell(ICell cell) throws BadElementException {
        Image image = loadImage(cell);
        if (image != null) {
            RtfCell rtfCell = new RtfCell(image);
            if ("0".equals(cell.getPropValue(13))) {
                rtfCell.setHorizontalAlignment(Cell.ALIGN_LEFT);
            } else if ("2".equals(cell.getPropValue(13))) {
                rtfCell.setHorizontalAlignment(Cell.ALIGN_RIGHT);
            } else {
                rtfCell.setHorizontalAlignment(Cell.ALIGN_CENTER);
            }
            if ("1".equals(cell.getPropValue(14))) {
                rtfCell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
            } else if ("0".equals(cell.getPropValue(14))) {
                rtfCell.setVerticalAlignment(Cell.ALIGN_TOP);
            } else {
                rtfCell.setVerticalAlignment(Cell.ALIGN_BOTTOM);
            }
            return rtfCell;
        } else
            return new RtfCell();
    }

    /**
     * Only a byte array from getImage is decoded; any other object, or a decoding error, leaves
     * the result null after the stack trace is printed.
     */
    private static Image loadImage(ICell cell) {
        Image image = null;
        Object obj = cell.getImage();
        if (obj instanceof byte[]) {
             try {
                         image = Image.getInstance((byte[]) obj);
                 // 75 percent is 72/96, so the image's pixel size is shown at the same physical
                 // size in points.
                 image.scalePercent(75);
                 } catch (BadElementException e) {
                         e.printStackTrace();
                     } catch (MalformedURLException e) {
                             e.printStackTrace();
                     } catch (IOException e) {
                     e.printStackTrace();
             }
        }
        return image;
    }
    /**
     * getImage must hold a ChartDef here; the cast sits outside the try, so a different object
     * throws ClassCastException to the caller.
     */
    private static Image createChartImage(ICell cell) {
        ChartDef chart = (ChartDef) cell.getImage();
		    try {
		    	// The chart is rendered at the full cell size in pixels and then scaled to 75
		    	// percent to convert to points; on failure null is returned.
		    	Image image = Image.getInstance(ChartFactory.createJpegChart(chart, cell.getWidth(), cell.getHeight()));
                image.scalePercent(75);
                return image;
		    } catch (BadElementException e) {
		        e.printStackTrace();
		    } catch (MalformedURLException e) {
		        e.printStackTrace();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
        return null;
    }
}
