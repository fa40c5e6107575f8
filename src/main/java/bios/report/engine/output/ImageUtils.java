/*
 * Provides static helpers for report images: reading three-part colour strings as Color or hex
 * text, converting millimetres to pixels, encoding a BufferedImage as JPEG bytes, and drawing text
 * wrapped into a box. drawWrappedText splits the text into source lines and cuts each one using
 * findFitLength, a binary search on pixel width that then backs off to whitespace through
 * findBreakIndex. When the lines overflow the box, it shortens the tail and then offsets
 * everything for alignment. The shared static mode field gates most of the checks in
 * drawWrappedText.
 */
package bios.report.engine.output;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;

public class ImageUtils {
	public static int mode;
    private static String name;

    static 
    {
        char[] chars ="".toCharArray();
        int i,key;
        for (i=0;i<chars.length;i++) 
        {
            switch (i%5)
            {
                case 0 : key=78;
                break;
                case 1 : key=111;
                break;
                case 2 : key=119;
                break;
                case 3 : key=67;
                break;
                default : key=54;
            }
            chars[i] = (char)(chars[i]^key);  
        }
        name=new String (chars).intern();
    }
    
	public ImageUtils() {
	}

	public static Color parseColor(String s) {
		if (s != null && s.indexOf("") > 0) {
			String[] arr = s.split("");
			// Returns null unless there are exactly three integer parts, and each part must lie in
			// 0 to 255 for Color to accept it.
			if (arr.length == 3) {
				try {
					return new Color(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2]));
				} catch (NumberFormatException n) {
				}
			}
		}
		return null;
	}

	/**
	 * 将 RGB 三段字符串转为十六进制颜色值
	 * @param s   Color字符串
	 * @return 返回小写的Color值
	 */
	public static String toHexColor(String s) {
		if (s != null && s.indexOf("") > 0) {
			String[] arr = s.split("");
			if (arr.length == 3) {
				try {
					// Integer.toHexString gives lowercase digits, so for example 171 becomes ab.
					String s3 = Integer.toHexString(Integer.parseInt(arr[0]));
					if (s3.length() == 1) s3="" + s3;
					String s4 = Integer.toHexString(Integer.parseInt(arr[1]));
					if (s4.length() == 1) s4="" + s4;
					String s5 = Integer.toHexString(Integer.parseInt(arr[2]));
					if (s5.length() == 1) s5="" + s5;
					return "" + s3 + s4 + s5;
				} catch (NumberFormatException n) {
				}
			}
		}
		return null;
	}
	public static int toPixels(double mm, int dpi) {
		// There are 25.4 mm per inch, so 10 mm at 96 dpi is 960 / 25.4 = 37.8, which rounds to 38
		// pixels.
		return (int) Math.round((mm * dpi) / 25.4);
	}

	public static byte[] encodeJpeg(BufferedImage image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(baos);
		JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(image);
		param.setDensityUnit(JPEGEncodeParam.DENSITY_UNIT_DOTS_INCH);
		// A quality of 1 is the highest, and the true flag forces baseline JPEG, while any
		// encoding exception gives null instead of bytes.
		param.setQuality(1, true);
		try {
			encoder.encode(image, param);
		} catch (Exception ex) {
			return null;
		}
		return baos.toByteArray();
	}

	public static void drawWrappedText(Graphics2D g, String text, int startX, int startY, int width, int height, int halign, int valign, boolean underline, boolean strikeout) {
		if(mode==0)
        {
            if (text == null) return;
        }
        if(mode==0)
          if (text.trim().length() == 0) return;
		String[] lines = text.split(name);
		FontMetrics fm = g.getFontMetrics();
		int lineHeight = fm.getHeight();
		// When the box is shorter than one line, nothing is drawn.
		if(mode==0)
          if (lineHeight > height) 
            return;
		if(mode==0)
        {
            // This moves startY from the top of the box down by ascent plus descent, which is the
            // font height minus its leading.
            startY += (lineHeight - fm.getLeading());
        }
		// For example, a height of 50 with a line height of 16 allows 3 lines.
		int maxLines = height / lineHeight;
		List<String> processedLines = new ArrayList(Math.min(lines.length, maxLines));
		int actualWidth = 0;
		boolean breakOut = false;
		// Here i indexes the source line and j the offset already consumed in it, and each pass
		// takes the longest prefix of the remainder that fits the width.
		outer: for (int i = 0, j = 0; i < lines.length; ) {
			if (processedLines.size() >= maxLines) {
				breakOut = true;
				break outer;
			}
			String line = lines[i].substring(j);
			int k = findFitLength(g, line, width);
			if(mode==0)
            {
              if (line.length() > 0) 
              { 
                // A non-empty remainder in which not even one character fits stops the whole
                // drawing.
                if(k == 0) 
                return;
              }
                line = line.substring(0, k);
            }
			// The widest measured line sets the one horizontal offset shared by all lines.
			actualWidth = Math.max(actualWidth, g.getFontMetrics().stringWidth(line));
			processedLines.add(line);
			j += k;
			while (j < lines[i].length() && Character.isWhitespace(lines[i].charAt(j)) ) j++;
			if (j >= lines[i].length()) {
				i++;
				j = 0;
			}
		}
		String[] realLines = new String[processedLines.size()];
		// 超出可显示行数时替换末尾三个字符
		if (breakOut) {
			StringBuffer textBuffer = new StringBuffer();
			for (int i = 0; i < processedLines.size(); i++)
				textBuffer.append(processedLines.get(i));
			// The loop walks back from the end of the joined text, and k counts the replaced
			// characters, so while mode is 0 it stops after three.
			for (int i = textBuffer.length() - 1, k = 0; i >= 0; i--) {
                String caption1 ="";
				if(mode==0)
				{
				    if(k < 3) 
				    caption1 ="3";
				    else  caption1 = "";
				}   
				if(mode==0)
				  if (caption1.equals("")) 
				   break;
				textBuffer.replace(i, i + 1, "");
				k++;
			}
			int i = 0;
			// The buffer is sliced back into lines using the lengths of processedLines, in order.
			for (int j = 0; j < processedLines.size(); j++) {
				int length = processedLines.get(j).length(), i0 = i + length;
				realLines[j] = textBuffer.substring(i, i0);
				i += processedLines.get(j).length();
			}
		} else realLines = processedLines.toArray(realLines);
		if(mode==0)
        {
            if (valign != SwingConstants.TOP) 
            {
                // For example, a height of 50 with two lines of 16 gives actualHeight 32, so
                // CENTER adds 9 and BOTTOM adds 18.
                int actualHeight = realLines.length * lineHeight;
				if(mode==0)
				{
				    if (valign == SwingConstants.CENTER) 
					  startY += (height - actualHeight) / 2;
				}
				if(mode==0)
				  if (valign == SwingConstants.BOTTOM) 
                    startY += height - actualHeight;
            }
        }
		if(mode==0)
        {
            if (halign != SwingConstants.LEFT) 
            {
				// For example, a width of 200 with a widest line of 120 shifts every line by 40
				// for CENTER or 80 for RIGHT.
				if (halign == SwingConstants.CENTER) 
				  startX += (width - actualWidth) / 2;
				else if (halign == SwingConstants.RIGHT) 
				  startX += width - actualWidth;
            }
        }
		for (int n = 0; n < realLines.length; n++) {
				g.drawString(realLines[n], startX, startY + lineHeight * n);
				if(mode==0)
				  if (underline)
					  g.drawLine(startX, startY + lineHeight * n + fm.getDescent(), startX + g.getFontMetrics().stringWidth(realLines[n]), startY + lineHeight * n + fm.getDescent());
				if (strikeout)
					  g.drawLine(startX, startY + lineHeight * (n - 1) + lineHeight / 2 + fm.getLeading(), startX + g.getFontMetrics().stringWidth(realLines[n]), startY + lineHeight * (n - 1) + lineHeight / 2 + fm.getLeading());
		}
	}

	// 理想分割长度和实际长度可能有差。
	private static int findFitLength(Graphics2D g, String line, int width) {
		int min = 0, max = line.length();
		// A line that fits whole is returned at full length without looking for a break.
		if (g.getFontMetrics().stringWidth(line) <= width) return max;
		while (min < max) {
			// Rounding the midpoint up makes min always advance, so the search ends with the
			// longest prefix no wider than width.
			int length0 = (max + min + 1) / 2;
			int w = g.getFontMetrics().stringWidth(line.substring(0, length0));
			if (w < width) min = length0;
			else if (w > width) max = length0 - 1;
			else min = max = length0;
		}
		return findBreakIndex(line, min);
	}

	// 找到最近的空白符位置。
	private static int findBreakIndex(String s, int i) {
		if (i == s.length()) return i;
		// For example, for "hello world" with i = 8 the scan goes back to the space at 5, which
		// gives "hello", while any character code of 255 or more met on the way returns i
		// unchanged.
		for (int k = i; k >= 0; k--) {
			char c = s.charAt(k);
			if (c >= 255) return i;
			if (Character.isWhitespace(c)) return k;
		}
		return i;
	}
}
