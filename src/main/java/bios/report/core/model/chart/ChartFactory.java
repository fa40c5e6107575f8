/*
 * Draws a bar chart for a ChartDef into an RGB image and can hand that image to ImageUtils as JPEG
 * bytes; bar colours come from ChartDef's shared colour list.
 */
package bios.report.core.model.chart;

import bios.report.engine.output.ImageUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Draws charts: one bar for each number, scaled to the largest, on a white ground.
 */
public class ChartFactory
    {
    public static Image createImage(ChartDef chart, int width, int height)
        {
        BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        double[] values = chart.getValues();
        double max = 0;
        for (int i = 0; i < values.length; i++)
            max = Math.max(max, values[i]);
        Color[] colors = ChartDef.getColors();
        int pad = 4;
        // Each value gets an equal slot of the inner width: width 208, pad 4 and 4 values give 50
        // px slots, and each bar is 38 px wide, starting 6 px in.
        int slot = (width - 2 * pad) / Math.max(values.length, 1);
        // With no positive value, max stays 0, so no bars are drawn and the division below is
        // never by zero.
        for (int i = 0; i < values.length && max > 0; i++)
            {
            // Negative values draw as 0; a height of 100 leaves 92 px, so 3 against a max of 6
            // gives a 46 px bar.
            int bar = (int)Math.round((height - 2 * pad) * Math.max(values[i], 0) / max);
            g.setColor(colors[i % colors.length]);
            g.fillRect(pad + i * slot + slot / 8, height - pad - bar, slot - slot / 4, bar);
            }
        g.setColor(Color.GRAY);
        g.drawLine(pad, height - pad, width - pad, height - pad);
        g.dispose();
        return image;
        }

    public static byte[] createJpegChart(ChartDef chart, int width, int height)
        {
        return ImageUtils.encodeJpeg((BufferedImage)createImage(chart, width, height));
        }
    }
