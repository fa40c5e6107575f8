package bios.report.engine.output.print.layout.block;

import bios.report.engine.output.print.layout.CellRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;

/**
 * A cell of text in its font and colour, aligned, underlined and struck out as asked. Auto-fit
 * shrinks the font until the text fits the cell; wrap mode 0 breaks a long text into lines at the
 * cell's width.
 */
public class StyledTextCellRenderer extends CellRenderer {

	private String text;

	private Font font;

	private Color textColor = Color.BLACK;

	private int hAlign = SwingConstants.CENTER;

	private int vAlign = SwingConstants.CENTER;

	/**
	 * Only mode 0 wraps. The default 1, and any other value, keep each paragraph on one line.
	 */
	private int wrapMode = 1;

	private boolean autoFit;

	private boolean underline;

	private boolean strikeout;

	public StyledTextCellRenderer() {
		this("");
	}

	public StyledTextCellRenderer(String text) {
		super(1, 1);
		// A null text is stored as empty, so drawing it paints nothing.
		this.text = text == null ? "" : text;
	}

	public void draw(Graphics2D g2d, int x, int y, int width, int height) {
		// Without a font of its own, the cell draws in whatever font the graphics already holds.
		if (font != null) {
			g2d.setFont(font);
		}
		g2d.setColor(textColor);
		// A 2 px inset on each side keeps the text off the borders, so the box is 4 px narrower
		// than the cell.
		drawText(g2d, text, x + 2, y, width - 4, height, hAlign, vAlign, wrapMode == 0, autoFit, underline, strikeout);
	}

	/**
	 * Draws the text in the graphics' font and colour inside the box, clipped to it. Alignments
	 * are SwingConstants values.
	 */
	public static void drawText(Graphics2D g2d, String text, int x, int y, int width, int height, int hAlign,
			int vAlign, boolean wrap, boolean autoFit, boolean underline, boolean strikeout) {
		if (text == null || text.length() == 0) {
			return;
		}
		// The caller's font is restored at the end because auto-fit may shrink it.
		Font original = g2d.getFont();
		List lines = breakLines(g2d.getFontMetrics(), text, width, wrap);
		// Auto-fit lowers the size one point at a time and breaks the lines again at each size. It
		// stops at a size of 1 or below even if the text still does not fit.
		while (autoFit && g2d.getFont().getSize2D() > 1 && !fits(g2d.getFontMetrics(), lines, width, height)) {
			g2d.setFont(g2d.getFont().deriveFont(g2d.getFont().getSize2D() - 1));
			lines = breakLines(g2d.getFontMetrics(), text, width, wrap);
		}
		FontMetrics fm = g2d.getFontMetrics();
		int lineHeight = fm.getHeight();
		int top = y;
		// The offset can go negative when the text is taller than the box, and the clip then cuts
		// it. For height 30 and two 12 px lines, the text moves down 3.
		if (vAlign == SwingConstants.CENTER) {
			top += (height - lineHeight * lines.size()) / 2;
		} else if (vAlign == SwingConstants.BOTTOM) {
			top += height - lineHeight * lines.size();
		}
		Shape clip = g2d.getClip();
		// clipRect intersects the existing clip, and the old clip is set back after the lines.
		g2d.clipRect(x, y, width, height);
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			int lineWidth = fm.stringWidth(line);
			int left = x;
			if (hAlign == SwingConstants.CENTER) {
				left += (width - lineWidth) / 2;
			} else if (hAlign == SwingConstants.RIGHT) {
				left += width - lineWidth;
			}
			int baseline = top + lineHeight * i + fm.getAscent();
			g2d.drawString(line, left, baseline);
			if (underline) {
				g2d.drawLine(left, baseline + 1, left + lineWidth, baseline + 1);
			}
			if (strikeout) {
				// The strike sits a third of the ascent above the baseline, so an ascent of 12
				// puts it 4 px up.
				int middle = baseline - fm.getAscent() / 3;
				g2d.drawLine(left, middle, left + lineWidth, middle);
			}
		}
		g2d.setClip(clip);
		g2d.setFont(original);
	}

	private static boolean fits(FontMetrics fm, List lines, int width, int height) {
		if (fm.getHeight() * lines.size() > height) {
			return false;
		}
		for (int i = 0; i < lines.size(); i++) {
			if (fm.stringWidth((String) lines.get(i)) > width) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The text's lines: each line break starts one and, when wrapping, a line that is wider than
	 * the width breaks at its last space that fits, or within a word that is wider on its own.
	 */
	private static List breakLines(FontMetrics fm, String text, int width, boolean wrap) {
		List lines = new ArrayList();
		// The -1 limit keeps trailing empty paragraphs, so a text ending in a line break still
		// gets its last empty line. Both \n and \r\n break lines.
		String[] paragraphs = text.split("\r?\n", -1);
		for (int i = 0; i < paragraphs.length; i++) {
			String rest = paragraphs[i];
			// A single character is never broken, so the loop ends even when one character is
			// wider than the box.
			while (wrap && rest.length() > 1 && fm.stringWidth(rest) > width) {
				int end = 1;
				// end is the longest prefix that fits, at least one character, so every pass
				// shortens rest.
				while (end < rest.length() && fm.stringWidth(rest.substring(0, end + 1)) <= width) {
					end++;
				}
				// Searching from end lets a space just past the fitting prefix count. A space at
				// index 0 is ignored so no line comes out empty.
				int space = rest.lastIndexOf(' ', end);
				if (space > 0) {
					end = space;
				}
				lines.add(rest.substring(0, end));
				rest = rest.substring(end).trim();
			}
			lines.add(rest);
		}
		return lines;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}

	public void setHorizontalAlignment(int hAlign) {
		this.hAlign = hAlign;
	}

	public void setVerticalAlignment(int vAlign) {
		this.vAlign = vAlign;
	}

	public void setWrapMode(int wrapMode) {
		this.wrapMode = wrapMode;
	}

	public void setAutoFit(boolean autoFit) {
		this.autoFit = autoFit;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public void setStrikeout(boolean strikeout) {
		this.strikeout = strikeout;
	}
}
