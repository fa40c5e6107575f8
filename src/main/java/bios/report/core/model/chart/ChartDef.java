package bios.report.core.model.chart;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The chart of a type-1 cell: the numbers it plots, one bar each.
 */
public class ChartDef
    {
    /**
     * Bars take these colours in turn until loadChartColors replaces them.
     */
    private static final Color[] DEFAULT_COLORS = {new Color(79, 129, 189), new Color(192, 80, 77),
        new Color(155, 187, 89), new Color(128, 100, 162)};

    /**
     * Shared by every chart: a load changes the colours of all charts drawn after it.
     */
    private static Color[] colors = DEFAULT_COLORS;

    private double[] values;

    /**
     * The numbers as text, separated by commas.
     */
    public ChartDef(String numbers)
        {
        // Spaces around commas are dropped, so " 3, 5 ,2 " gives {3, 5, 2}. A part that is not a
        // number, or empty text, throws NumberFormatException.
        String[] parts = numbers.trim().split("\\s*,\\s*");
        values = new double[parts.length];
        for (int i = 0; i < parts.length; i++)
            values[i] = Double.parseDouble(parts[i]);
        }

    public double[] getValues()
        {
        return values;
        }

    public static Color[] getColors()
        {
        return colors;
        }

    /**
     * Reads the bar colours, one "r,g,b" a line; lines that are not colours are passed over, and
     * a stream with none keeps the colours as they are.
     */
    public static void loadChartColors(InputStream in)
        {
        // Colours collect here and replace the current ones only if at least one was read.
        List read = new ArrayList();
        try
            {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (String line = reader.readLine(); line != null; line = reader.readLine())
                {
                String[] rgb = line.trim().split("\\s*,\\s*");
                try
                    {
                    // Only three-part lines count. A non-integer part throws NumberFormatException
                    // and a component outside 0 to 255 makes Color throw IllegalArgumentException;
                    // either way the line is skipped.
                    if (rgb.length == 3)
                        read.add(new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2])));
                    }
                catch (IllegalArgumentException notAColor)
                    {
                    }
                }
            }
        catch (Exception e)
            {
            }
        // If reading fails partway, the colours read before the failure still replace the old
        // ones.
        if (read.size() > 0)
            colors = (Color[])read.toArray(new Color[read.size()]);
        }
    }
