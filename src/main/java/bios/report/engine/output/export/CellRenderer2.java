package bios.report.engine.output.export;

import bios.report.core.model.core.ICell;

import java.util.ArrayList;
import java.util.List;

/**
 * A cell's box on a text page, handed out one line a getText() call. The box covers the text
 * lines and characters of the rows and columns the cell spans; its last character and last line
 * hold the right and bottom border, and a cell of the first row or column also holds the top or
 * left border in its first line or character, as TextGridRenderer counts them.
 */
class CellRenderer2 {
    private List lines = new ArrayList();
    private int next;
    private int width;

    /**
     * The offsets are only tested for 0: a cell at the page's first row or column also carries the
     * top or left border.
     */
    CellRenderer2(ICell cell, int rowOffset, int colOffset, TextGridRenderer owner) {
        int firstRow = cell.getRow() - 1;
        int firstCol = cell.getCol() - 1;
        int height = 0;
        // Spans that run past the grid are cut at its last row or column.
        for (int r = firstRow; r < Math.min(firstRow + cell.getRowSpan(), owner.rowHeights.length); r++) {
            height += owner.rowHeights[r];
        }
        for (int c = firstCol; c < Math.min(firstCol + cell.getColSpan(), owner.colWidths.length); c++) {
            width += owner.colWidths[c];
        }
        boolean top = rowOffset == 0;
        boolean left = colOffset == 0;
        if (left) {
            // The left border takes one character beyond the columns, e.g. widths 5 and 3 give 9.
            width++;
        }
        int textLeft = left ? 1 : 0;
        // The text keeps clear of both border characters and never goes below zero width.
        int textWidth = Math.max(width - textLeft - 1, 0);
        int textTop = top ? 1 : 0;
        int textHeight = Math.max(height - textTop - 1, 0);

        List text = wrap(cell.getView(), textWidth);
        int first = textTop;
        // "1" or no value centres the text vertically, "2" puts it at the bottom, anything else at
        // the top; lines beyond the box are cut.
        if ("1".equals(cell.getPropValue(14)) || cell.getPropValue(14) == null) {
            first += Math.max(textHeight - text.size(), 0) / 2;
        } else if ("2".equals(cell.getPropValue(14))) {
            first += Math.max(textHeight - text.size(), 0);
        }
        for (int i = 0; i < height; i++) {
            StringBuffer line = new StringBuffer();
            // Border lines are drawn in '-' with '+' at the corners, other lines in blanks with
            // '|' at the sides.
            boolean border = (i == 0 && top && has(cell, 0)) || (i == height - 1 && has(cell, 2));
            char fill = border ? '-' : ' ';
            for (int k = 0; k < width; k++) {
                line.append(fill);
            }
            if (left && has(cell, 3)) {
                line.setCharAt(0, border ? '+' : '|');
            }
            // Checking width > 0 keeps setCharAt off an empty line.
            if (width > 0 && has(cell, 1)) {
                line.setCharAt(width - 1, border ? '+' : '|');
            }
            int t = i - first;
            // Text is only placed inside the text area, so it never overwrites a border line.
            if (t >= 0 && t < text.size() && i >= textTop && i < textTop + textHeight) {
                String s = (String) text.get(t);
                int space = textWidth - s.length();
                // "0" is left, "2" right, anything else centres; e.g. 3 chars in a width of 10
                // centred start 3 in.
                int pad = "0".equals(cell.getPropValue(13)) ? 0 : "2".equals(cell.getPropValue(13)) ? space : space / 2;
                line.replace(textLeft + pad, textLeft + pad + s.length(), s);
            }
            lines.add(line.toString());
        }
    }

    private static boolean has(ICell cell, int side) {
        return cell.getBorder(side) != null && !cell.getBorder(side).isEmpty();
    }

    /**
     * The text's lines, each broken into pieces of at most the width.
     */
    private static List wrap(String text, int width) {
        List out = new ArrayList();
        // A zero width yields no lines, which also keeps the loop below from stepping by 0.
        if (width == 0 || text == null || text.length() == 0) {
            return out;
        }
        // Lines break at \n or \r\n; an empty line gives no pieces and so disappears.
        String[] paragraphs = text.split("\r?\n");
        for (int i = 0; i < paragraphs.length; i++) {
            for (int k = 0; k < paragraphs[i].length(); k += width) {
                out.add(paragraphs[i].substring(k, Math.min(k + width, paragraphs[i].length())));
            }
        }
        return out;
    }

    /**
     * The box's next line; blanks once every line was given.
     */
    String getText() {
        if (next < lines.size()) {
            return (String) lines.get(next++);
        }
        StringBuffer blank = new StringBuffer();
        for (int k = 0; k < width; k++) {
            blank.append(' ');
        }
        return blank.toString();
    }
}
