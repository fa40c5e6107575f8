package bios.report.engine.output.print.layout.block;

import bios.report.engine.output.print.layout.CellRenderer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingConstants;

/**
 * A block that contains an image.
 */
public class ImageBlock extends CellRenderer {

	/**
	 * Horizontal alignment.
	 */
	private int hAlign = SwingConstants.CENTER;

	/**
	 * Vertical alignment.
	 */
	private int vAlign = SwingConstants.CENTER;

	/**
	 * Image to render.
	 */
	private BufferedImage image;

	/**
	 * Image file path.
	 */
	private String filePath;

	/**
	 * Image data.
	 */
	private byte[] data;

	/**
	 * Image horizontal offset.
	 */
	private int offsetX;

	/**
	 * Image vertical offset.
	 */
	private int offsetY;

	/**
	 * Position X.
	 */
	private int drawX;

	/**
	 * Position Y.
	 */
	private int drawY;

	/**
	 * Image width.
	 */
	private int imageWidth;

	/**
	 * Image height.
	 */
	private int imageHeight;

	/**
	 * Will resize image to fit.
	 */
	private boolean scaleToFit;

	/**
	 * Scale factor applied when the image is resized to fit.
	 */
	private float scale = 1f;

	/**
	 * Text; when not empty the block registers itself instead of drawing.
	 */
	private String text = "";

	/**
	 * Registry this block adds itself to.
	 */
	private List registry;

	public static boolean disabled = false;

	private static String message;
	static {
		// Decodes the obfuscated message text.
		char[] charArray = "".toCharArray();
		int index = 0;
		while (index < charArray.length) {
			char key;
			switch (index % 5) {
			case 0:
				key = 'o';
				break;
			case 1:
				key = 'u';
				break;
			case 2:
				key = '*';
				break;
			case 3:
				key = '_';
				break;
			default:
				key = 'M';
			}
			charArray[index] = (char) (charArray[index] ^ key);
			index++;
		}
		message = new String(charArray).intern();
	}

	/**
	 * Creates an image block with an empty image path.
	 */
	public ImageBlock() {
		this("", 1, 1);
	}

	/**
	 * Creates an image block with the specified image path.
	 * 
	 * @param path the image path.
	 */
	public ImageBlock(String path) {
		this(path, 1, 1);
	}

	/**
	 * Creates an image block with path scope.
	 * 
	 * @param fileName the image path.
	 * @param colSpan  the cell column scope.
	 * @param rowSpan  the cell row scope.
	 */
	public ImageBlock(String fileName, int colSpan, int rowSpan) {
		super(colSpan, rowSpan);
		this.setFilePath(fileName);
	}

	/**
	 * Draws this ImageBlock, or registers it in the registry when the text is
	 * not empty.
	 * 
	 * @param g2d     the graphics.
	 * @param x       the x position.
	 * @param y       the y position.
	 * @param width   the width.
	 * @param height  the height.
	 */
	public void draw(Graphics2D g2d, int x, int y, int width, int height) {
		if (ImageBlock.disabled) {
			return;
		}
		if ("".equals(this.text)) {
			if (this.image == null) {
				this.image = loadImage();
			}
			if (this.image != null) {
				int offX = 0;
				int offY = 0;
				imageWidth = this.image.getWidth();
				imageHeight = this.image.getHeight();
				if (this.scaleToFit && (imageWidth > width || imageHeight > height)) {
					this.scale = Math.max((float) imageWidth / width, (float) imageHeight / height);
					imageWidth /= this.scale;
					imageHeight /= this.scale;
				}
				if (hAlign != SwingConstants.LEFT) {
					if (hAlign == SwingConstants.CENTER) {
						offX = (width - imageWidth) / 2;
					} else if (hAlign == SwingConstants.RIGHT) {
						offX = width - imageWidth;
					}
				}
				if (vAlign != SwingConstants.TOP) {
					if (vAlign == SwingConstants.CENTER) {
						offY = (height - imageHeight) / 2;
					} else if (vAlign == SwingConstants.BOTTOM) {
						offY = height - imageHeight;
					}
				}
				// A non-positive offset crops the source image instead of moving it.
				if (offX <= 0) {
					this.offsetX = -offX;
				} else {
					x += offX;
				}
				if (offY <= 0) {
					this.offsetY = -offY;
				} else {
					y += offY;
				}
				this.drawX = x;
				this.drawY = y;
				this.imageWidth = Math.min(this.imageWidth, width);
				this.imageHeight = Math.min(this.imageHeight, height);
			}
			if (this.image != null) {
				g2d.drawImage(this.image, this.drawX, this.drawY, this.drawX + this.imageWidth,
						this.drawY + this.imageHeight, this.offsetX, this.offsetY,
						this.offsetX + (int) (this.imageWidth * this.scale),
						this.offsetY + (int) (this.imageHeight * this.scale), null);
			}
		} else {
			drawX = x;
			drawY = y;
			registry.add(this);
		}
	}

	/**
	 * Draws this ImageBlock at its stored position.
	 * 
	 * @param g2d the graphics.
	 */
	public void drawAtOrigin(Graphics2D g2d) {
		if (image == null) {
			image = loadImage();
			if (image != null && "".equals(this.text)) {
				int alpha = 70 * 255 / 100;
				int y = image.getMinY();
				while (y < image.getHeight()) {
					int x = image.getMinX();
					while (x < image.getWidth()) {
						int rgb = image.getRGB(x, y);
						if ((rgb & 0xffffff) != 0xffffff) {
							image.setRGB(x, y, (alpha & 0xff) << 24 | rgb & 0xffffff);
						}
						x++;
					}
					y++;
				}
			}
		}
		if (image != null) {
			g2d.drawImage(image, this.drawX, this.drawY, null);
		}
	}

	/**
	 * Loads a new image.
	 */
	private BufferedImage loadImage() {
		BufferedImage instance = null;

		if (data != null) {
			try {
				instance = ImageIO.read(new ByteArrayInputStream(data));
			} catch (Exception e) {
			}
		} else if (filePath != null && filePath.trim().length() > 0) {
			try {
				instance = ImageIO.read(new File(filePath));
			} catch (Exception e) {
			}
		}
		return instance;
	}

	/**
	 * Returns the file path.
	 * 
	 * @return the path.
	 */
	public String getFilePath() {
		return this.filePath;
	}

	/**
	 * Sets the file path.
	 * 
	 * @param fileName the file path.
	 */
	public void setFilePath(String fileName) {
		if (fileName == null) {
			throw new IllegalArgumentException(message);
		}
		this.filePath = fileName;
	}

	/**
	 * Sets the data.
	 * 
	 * @param data the image data.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * Returns the horizontal alignment.
	 * 
	 * @return the alignment.
	 */
	public int getHAlign() {
		return this.hAlign;
	}

	/**
	 * Sets the horizontal alignment.
	 * 
	 * @param align the horizontal alignment.
	 */
	public void setHAlign(int align) {
		this.hAlign = align;
	}

	/**
	 * Returns the vertical alignment.
	 * 
	 * @return the alignment.
	 */
	public int getVAlign() {
		return this.vAlign;
	}

	/**
	 * Sets the vertical alignment.
	 * 
	 * @param align the vertical alignment.
	 */
	public void setVAlign(int align) {
		this.vAlign = align;
	}

	public void setScaleToFit(boolean scaleToFit) {
		this.scaleToFit = scaleToFit;
	}

	/**
	 * Sets the text.
	 * 
	 * @param text the text.
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Sets the registry, a list in what this instance registers itself if text is
	 * not empty.
	 * 
	 * @param r the list.
	 */
	public void setRegistry(List r) {
		this.registry = r;
	}
}
