package bios.report.engine.output.print.layout.block;

import bios.report.engine.output.ImageUtils;
import bios.report.engine.output.print.layout.CellRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.SwingConstants;

/**
 * A diagonal cell.
 */
public class DiagonalCell extends CellRenderer {

	/**
	 * Text to render.
	 */
	private String text;

	/**
	 * Cell font.
	 */
	private Font font;

	/**
	 * Cell foreground color.
	 */
	private Color foreground;

	/**
	 * Cell line color.
	 */
	private Color lineColor;

	/**
	 * Label selecting the diagonal layout.
	 */
	private String label;

	/**
	 * Strike-out line.
	 */
	private boolean strikeout;

	/**
	 * Underline.
	 */
	private boolean underline;

	private static String[] messages = new String[2];
	static {
		// Decodes the obfuscated message texts.
		char[] charArray = "".toCharArray();
		int index = 0;
		while (index < charArray.length) {
			char key;
			switch (index % 5) {
			case 0:
				key = '\t';
				break;
			case 1:
				key = '\021';
				break;
			case 2:
				key = '\n';
				break;
			case 3:
				key = 'U';
				break;
			default:
				key = 1;
			}
			charArray[index] = (char) (charArray[index] ^ key);
			index++;
		}
		messages[0] = new String(charArray).intern();

		charArray = "".toCharArray();
		index = 0;
		while (index < charArray.length) {
			char key;
			switch (index % 5) {
			case 0:
				key = '\t';
				break;
			case 1:
				key = '\021';
				break;
			case 2:
				key = '\n';
				break;
			case 3:
				key = 'U';
				break;
			default:
				key = 1;
			}
			charArray[index] = (char) (charArray[index] ^ key);
			index++;
		}
		messages[1] = new String(charArray).intern();
	}

	/**
	 * Creates a new DiagonalCell instance.
	 */
	public DiagonalCell() {
		this("", 1, 1);
	}

	/**
	 * Creates a new DiagonalCell instance.
	 * 
	 * @param text the text to draw.
	 */
	public DiagonalCell(String text) {
		this(text, 1, 1);
	}

	/**
	 * Creates a new DiagonalCell instance.
	 * 
	 * @param text    the text to draw.
	 * @param colSpan the cell column scope.
	 * @param rowSpan the cell row scope.
	 */
	public DiagonalCell(String text, int colSpan, int rowSpan) {
		super(colSpan, rowSpan);
		this.setText(text);
	}

	/**
	 * Draws this DiagonalCell.
	 * 
	 * @param g2d    the graphics.
	 * @param x      the x position.
	 * @param y      the y position.
	 * @param width  the width.
	 * @param height the height.
	 */
	public void draw(Graphics2D g2d, int x, int y, int width, int height) {
		if (g2d == null) {
			throw new IllegalArgumentException(messages[1]);
		}
		this.drawDiagonal(g2d, new Rectangle(x, y, width, height));
	}

	/**
	 * Returns the cell font.
	 * 
	 * @return the font.
	 */
	public Font getFont() {
		return this.font;
	}

	/**
	 * Sets the cell font.
	 * 
	 * @param font the font.
	 */
	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * Returns the cell foreground color.
	 * 
	 * @return the color.
	 */
	public Color getForeground() {
		return this.foreground;
	}

	/**
	 * Sets the cell foreground color.
	 * 
	 * @param color the color.
	 */
	public void setForeground(Color color) {
		this.foreground = color;
	}

	/**
	 * Returns the text to render.
	 * 
	 * @return the text.
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * Sets the text to render.
	 * 
	 * @param text the text.
	 */
	public void setText(String text) {
		if (text == null) {
			throw new IllegalArgumentException(messages[0]);
		}
		this.text = text;
	}

	/**
	 * Sets the cell line color.
	 * 
	 * @param lineColor the line color.
	 */
	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	/**
	 * Returns whether the text is struck out.
	 * 
	 * @return the strike-out flag.
	 */
	public boolean isStrikeout() {
		return this.strikeout;
	}

	/**
	 * Sets whether the text is struck out.
	 * 
	 * @param strikeout The strikeout to set.
	 */
	public void setStrikeout(boolean strikeout) {
		this.strikeout = strikeout;
	}

	/**
	 * Returns whether the text is underlined.
	 * 
	 * @return the underline flag.
	 */
	public boolean isUnderline() {
		return this.underline;
	}

	/**
	 * Sets whether the text is underlined.
	 * 
	 * @param underline The underline to set.
	 */
	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	private void drawDiagonal(Graphics2D g2d, Rectangle cell) {
		String[] textArray;
		if (text == null || text.length() == 0) {
			textArray = new String[] { "", "", "" };
		} else {
			textArray = text.split("");
		}
		g2d.setFont(this.font);
		String string = "";
		if (string.equals(this.label) || "".equals(this.label)) {
			// Single diagonal with text in two opposite corners.
			string = "";
			String text1 = string;
			String text2 = "";
			if (textArray.length == 1) {
				text1 = textArray[0];
			} else if (textArray.length > 1) {
				text1 = textArray[0];
				text2 = textArray[1];
			}
			g2d.setColor(lineColor);
			if ("".equals(this.label)) {
				g2d.drawLine(cell.x, cell.y, cell.x + cell.width, cell.y + cell.height);
			} else {
				g2d.drawLine(cell.x + cell.width, cell.y, cell.x, cell.y + cell.height);
			}
			g2d.setColor(foreground);

			Point p = new Point(g2d.getFontMetrics().stringWidth(text1), g2d.getFontMetrics().getHeight());
			int m = cell.x + 2;
			int n;
			if ("".equals(this.label)) {
				n = cell.y + cell.height - p.y - 2;
			} else {
				n = cell.y + 2;
			}
			ImageUtils.drawWrappedText(g2d, text1, m, n, p.x + 1, p.y + 1, SwingConstants.LEFT, SwingConstants.TOP, this.underline, this.strikeout);

			p = new Point(g2d.getFontMetrics().stringWidth(text2), g2d.getFontMetrics().getHeight());
			m = cell.x + cell.width - p.x - 2;
			if ("".equals(this.label)) {
				n = cell.y + 2;
			} else {
				n = cell.y + cell.height - p.y - 2;
			}
			ImageUtils.drawWrappedText(g2d, text2, m, n, p.x + 1, p.y + 1, SwingConstants.LEFT, SwingConstants.TOP, this.underline, this.strikeout);
			return;
		}
		if (!("".equals(this.label) || "".equals(this.label))) {
			return;
		}

		// Two lines splitting the cell into three text areas.
		float coeficient1 = 1f / 2f;
		float coeficient2 = 2f / 5;
		String text1 = "";
		String text2 = "";
		String text3 = "";
		if (textArray.length == 1) {
			text1 = textArray[0];
		} else if (textArray.length == 2) {
			text1 = textArray[0];
			text2 = textArray[1];
		} else if (textArray.length > 2) {
			text1 = textArray[0];
			text2 = textArray[1];
			text3 = textArray[2];
		}
		g2d.setColor(lineColor);
		if ("".equals(this.label)) {
			g2d.drawLine(cell.x, (int) (cell.y + cell.height * coeficient2), cell.x + cell.width,
					cell.y + cell.height);
			g2d.drawLine((int) (cell.x + cell.width * coeficient1), cell.y, cell.x + cell.width,
					cell.y + cell.height);
		} else {
			g2d.drawLine(cell.x, cell.y, (int) (cell.x + cell.width * (1 - coeficient1)), cell.y + cell.height);
			g2d.drawLine(cell.x, cell.y, cell.x + cell.width, (int) (cell.y + cell.height * (1 - coeficient2)));
		}
		g2d.setColor(foreground);

		Point p = new Point(g2d.getFontMetrics().stringWidth(text1), g2d.getFontMetrics().getHeight());
		int m = cell.x + 2;
		int n = cell.y + cell.height - p.y - 2;
		ImageUtils.drawWrappedText(g2d, text1, m, n, p.x + 1, p.y + 1, SwingConstants.LEFT, SwingConstants.TOP, this.underline, this.strikeout);

		p = new Point(g2d.getFontMetrics().stringWidth(text2), g2d.getFontMetrics().getHeight());
		int shift = (int) (cell.width * coeficient1 - p.x) / 2;
		if ("".equals(this.label)) {
			m = shift > 0 ? cell.x + 2 + shift : cell.x + 2;
			n = Math.max(cell.y + (int) (cell.height * coeficient2) - p.y, cell.y + 2);
		} else {
			m = cell.x + cell.width - p.x - 2;
			if (shift > 0) {
				m -= shift;
			}
			n = Math.min(cell.y + (int) (cell.height * (1 - coeficient2)) + 2, cell.y + cell.height - p.y - 2);
		}
		ImageUtils.drawWrappedText(g2d, text2, m, n, p.x + 1, p.y + 1, SwingConstants.LEFT, SwingConstants.TOP, this.underline, this.strikeout);

		p = new Point(g2d.getFontMetrics().stringWidth(text3), g2d.getFontMetrics().getHeight());
		m = cell.x + cell.width - p.x - 2;
		n = cell.y + 2;
		ImageUtils.drawWrappedText(g2d, text3, m, n, p.x + 1, p.y + 1, SwingConstants.LEFT, SwingConstants.TOP, this.underline, this.strikeout);
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
