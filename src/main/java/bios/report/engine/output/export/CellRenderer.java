/*
 * Paints report cells onto a Graphics2D. paintCell finds the cell's rectangle from the edge
 * arrays, fills the background, draws content chosen by cell type, and strokes borders last so
 * they sit over the content; drawTransparentImage is a separate path for overlaid images. The
 * private helpers turn the cell's numbered property strings into fonts, colours, alignments and
 * strokes, and decode image bytes with ImageIO.
 */
package bios.report.engine.output.export;

import bios.report.core.model.chart.ChartDef;
import bios.report.core.model.chart.ChartFactory;
import bios.report.core.model.core.BorderPiece;
import bios.report.core.model.core.ICell;
import bios.report.engine.output.ImageUtils;
import bios.report.engine.output.print.layout.block.StyledTextCellRenderer;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingConstants;

/**
 * Paints one report cell in the rectangle that the column edges xo and the row edges yo give:
 * background, borders, then its text, image, chart or diagonal header.
 */
class CellRenderer {

    static void paintCell(Graphics2D g2, ICell cell, int[] xo, int[] yo) {
        // Index k of xo or yo is the leading edge of 1-based column or row k+1; the span's end
        // index is clamped to the last edge, so a span running past the grid stops at its far
        // edge. E.g. col 2, span 3, xo of length 4: end index min(4, 3) = 3, width xo[3] - xo[1].
        int x = xo[cell.getCol() - 1];
        int y = yo[cell.getRow() - 1];
        int w = xo[Math.min(cell.getCol() - 1 + cell.getColSpan(), xo.length - 1)] - x;
        int h = yo[Math.min(cell.getRow() - 1 + cell.getRowSpan(), yo.length - 1)] - y;

        // Property 16 is the background; when it does not parse to a colour the cell stays
        // unfilled.
        Color bg = ImageUtils.parseColor(cell.getPropValue(16));
        if (bg != null) {
            g2.setColor(bg);
            g2.fillRect(x, y, w, h);
        }
        int type = cell.getType();
        // A type 0 cell with property 33 set to "1" is drawn as styled text inside a 2 px
        // horizontal and 1 px vertical inset; other type 0 cells fall through to the image branch.
        if (type == 0 && "1".equals(cell.getPropValue(33))) {
            g2.setFont(createFont(cell));
            g2.setColor(textColor(cell));
            StyledTextCellRenderer.drawText(g2, cell.getView(), x + 2, y + 1, w - 4, h - 2,
                    hAlign(cell.getPropValue(13)), vAlign(cell.getPropValue(14)),
                    "0".equals(cell.getPropValue(15)), "1".equals(cell.getPropValue(17)),
                    "0".equals(cell.getPropValue(11)), "0".equals(cell.getPropValue(12)));
        } else if (type == 0 || (type == 3 && "0".equals(cell.getPropValue(38))) || type == 4 || type == 6) {
            Image image = readImage(cell.getImage());
            if (image != null) {
                // Each side is capped at the cell's size, so a larger image is squeezed into the
                // cell; a smaller one keeps its size and offset places it in the spare space, e.g.
                // 40 px wide and centred in a 100 px cell starts 30 px in.
                int iw = Math.min(image.getWidth(null), w);
                int ih = Math.min(image.getHeight(null), h);
                int ix = x + offset(hAlign(cell.getPropValue(13)), w - iw, SwingConstants.LEFT, SwingConstants.RIGHT);
                int iy = y + offset(vAlign(cell.getPropValue(14)), h - ih, SwingConstants.TOP, SwingConstants.BOTTOM);
                g2.drawImage(image, ix, iy, iw, ih, null);
            }
        } else if (type == 1 && cell.getImage() instanceof ChartDef) {
            g2.drawImage(ChartFactory.createImage((ChartDef) cell.getImage(), w, h), x, y, w, h, null);
        } else if (type == 2) {
            g2.setFont(createFont(cell));
            drawDiagonal(g2, cell, x, y, w, h);
        }

        // Sides 0 to 3 are top, right, bottom and left; only the first border piece of a side sets
        // its colour and stroke, with black when the colour does not parse.
        for (int side = 0; side < 4; side++) {
            List pieces = cell.getBorder(side);
            if (pieces == null || pieces.isEmpty()) {
                continue;
            }
            BorderPiece piece = (BorderPiece) pieces.get(0);
            Color color = ImageUtils.parseColor(piece.getColor());
            g2.setColor(color == null ? Color.BLACK : color);
            g2.setStroke(createStroke(piece.getStyle(), piece.getWidth()));
            if (side == 0) {
                g2.drawLine(x, y, x + w, y);
            } else if (side == 1) {
                g2.drawLine(x + w, y, x + w, y + h);
            } else if (side == 2) {
                g2.drawLine(x, y + h, x + w, y + h);
            } else {
                g2.drawLine(x, y, x, y + h);
            }
        }
        // Resets the stroke so a dashed or wide border does not carry over into whatever is
        // painted next with the same Graphics2D.
        g2.setStroke(new BasicStroke(1));
    }

    /**
     * Draws an image cell that overlays the grid at its natural size from the cell's top-left
     * corner, at 70% opacity.
     */
    static void drawTransparentImage(Graphics2D g2, ICell cell, int[] xo, int[] yo) {
        Image image = readImage(cell.getImage());
        if (image == null) {
            return;
        }
        Composite composite = g2.getComposite();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
        g2.drawImage(image, xo[cell.getCol() - 1], yo[cell.getRow() - 1], null);
        // Restores the previous composite so later painting is opaque again.
        g2.setComposite(composite);
    }

    private static BufferedImage readImage(Object data) {
        if (!(data instanceof byte[])) {
            return null;
        }
        try {
            return ImageIO.read(new ByteArrayInputStream((byte[]) data));
        } catch (Exception e) {
            return null;
        }
    }

    private static Font createFont(ICell cell) {
        int style = Font.PLAIN;
        // Properties 9 and 10 equal to "0" mean bold and italic; any other value leaves that style
        // off.
        if ("0".equals(cell.getPropValue(9))) {
            style |= Font.BOLD;
        }
        if ("0".equals(cell.getPropValue(10))) {
            style |= Font.ITALIC;
        }
        // the size is in points: 4/3 pixels each
        return new Font(cell.getPropValue(6), style, Math.round(4 / 3f * Integer.parseInt(cell.getPropValue(7))));
    }

    private static Color textColor(ICell cell) {
        Color color = ImageUtils.parseColor(cell.getPropValue(8));
        return color == null ? Color.BLACK : color;
    }

    private static int hAlign(String prop) {
        if ("0".equals(prop)) {
            return SwingConstants.LEFT;
        }
        return "2".equals(prop) ? SwingConstants.RIGHT : SwingConstants.CENTER;
    }

    private static int vAlign(String prop) {
        if ("0".equals(prop)) {
            return SwingConstants.TOP;
        }
        return "2".equals(prop) ? SwingConstants.BOTTOM : SwingConstants.CENTER;
    }

    /**
     * Gives where content starts within the spare space: 0 at the start edge, all of it at the end
     * edge, and half for centre.
     */
    private static int offset(int align, int space, int start, int end) {
        if (align == start) {
            return 0;
        }
        return align == end ? space : space / 2;
    }

    /**
     * Style 1 is solid; 2, 3 and 4 are dashed as in the print layout's TableGrid.
     */
    private static BasicStroke createStroke(int style, int width) {
        float[] dash = null;
        if (style == 2) {
            dash = new float[] {12f, 3f};
        } else if (style == 3) {
            dash = new float[] {2f, 2f};
        } else if (style == 4) {
            dash = new float[] {12f, 2f, 3f, 2f, 3f, 2f};
        }
        if (dash == null) {
            return new BasicStroke(width);
        }
        return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 2f, dash, 1f);
    }

    /**
     * Kinds "0" and "2" draw one diagonal with two labels, "1" and "3" two lines with three; the
     * view holds the labels separated by commas.
     */
    private static void drawDiagonal(Graphics2D g2, ICell cell, int x, int y, int w, int h) {
        String kind = cell.getPropValue(18);
        // Appending two commas ensures at least three entries, so labels[1] and labels[2] exist
        // even when the view holds fewer, and the -1 limit keeps empty trailing labels; e.g. "A"
        // gives "A", "", "".
        String[] labels = (cell.getView() + ",,").split(",", -1);
        Color line = ImageUtils.parseColor(cell.getPropValue(19));
        g2.setColor(line == null ? Color.BLACK : line);
        java.awt.FontMetrics fm = g2.getFontMetrics();
        int right = x + w - 2;
        int bottom = y + h - 2;
        if ("0".equals(kind) || "2".equals(kind)) {
            boolean down = "2".equals(kind);
            // Kind 2 runs the line top-left to bottom-right with the first label bottom-left and
            // the second top-right; kind 0 runs bottom-left to top-right with the labels top-left
            // and bottom-right.
            g2.drawLine(x, down ? y : y + h, x + w, down ? y + h : y);
            g2.setColor(textColor(cell));
            g2.drawString(labels[0], x + 2, down ? bottom - fm.getDescent() : y + 2 + fm.getAscent());
            g2.drawString(labels[1], right - fm.stringWidth(labels[1]), down ? y + 2 + fm.getAscent() : bottom - fm.getDescent());
        } else if ("1".equals(kind) || "3".equals(kind)) {
            if ("3".equals(kind)) {
                // For kind 3 both lines end at the bottom-right corner; for kind 1 both start at
                // the top-left corner.
                g2.drawLine(x, y + h * 2 / 5, x + w, y + h);
                g2.drawLine(x + w / 2, y, x + w, y + h);
            } else {
                g2.drawLine(x, y, x + w / 2, y + h);
                g2.drawLine(x, y, x + w, y + h * 3 / 5);
            }
            g2.setColor(textColor(cell));
            g2.drawString(labels[0], x + 2, bottom - fm.getDescent());
            g2.drawString(labels[1], x + 2, y + h * 2 / 5 - fm.getDescent());
            g2.drawString(labels[2], right - fm.stringWidth(labels[2]), y + 2 + fm.getAscent());
        }
    }
}
