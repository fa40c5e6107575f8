package bios.report.engine;

import bios.report.core.model.core.IPage;

import java.util.HashMap;
import java.util.Map;

/**
 * The page as read from the report file. Unset margins (properties 7 to 10) read "10" mm, pages
 * across and down (13, 14) "1" and the page order (15) "0"; other unset properties read as null.
 */
public class ExtPage implements IPage
    {
    private static final Map DEFAULTS = new HashMap();
    static
        {
        // Left, right, top and bottom margins default to 10 mm.
        for (int i = 7; i <= 10; i++)
            DEFAULTS.put(Integer.valueOf(i), "10");
        DEFAULTS.put(Integer.valueOf(13), "1");
        DEFAULTS.put(Integer.valueOf(14), "1");
        DEFAULTS.put(Integer.valueOf(15), "0");
        }

    private float width;
    private float height;
    /**
     * Package-visible so that ReportDocument can fill it while reading the file.
     */
    Props props = new Props(DEFAULTS);

    public ExtPage(float width, float height)
        {
        this.width = width;
        this.height = height;
        }

    public float getWidth()
        {
        return width;
        }

    public float getHeight()
        {
        return height;
        }

    public float getMargin(int i)
        {
        // Parsed on every call. Text that is not a number throws NumberFormatException, and an
        // unset property without a default throws NullPointerException.
        return Float.parseFloat(getPropValue(i));
        }

    public String getPropValue(int prop)
        {
        return props.get(prop);
        }
    }
