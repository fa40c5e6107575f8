package bios.report.core.model.core;

/**
 * One border line of a cell side: width in pixels, colour as "r,g,b", style 1 solid and 2 to 4
 * dashed.
 */
public class BorderPiece
    {
    private int width;
    private String color;
    private int style;

    /**
     * Nothing is checked here: any width, colour text or style number is kept as given.
     */
    public BorderPiece(int width, String color, int style)
        {
        this.width = width;
        this.color = color;
        this.style = style;
        }

    public int getWidth()
        {
        return width;
        }

    public String getColor()
        {
        return color;
        }

    public int getStyle()
        {
        return style;
        }
    }
