/*
 * Holds one cell read from the report file: its position, spans, type, numbered properties, raw
 * value and computed view, image or chart object, and one border list per side. ReportDocument
 * fills it, ExtGrid sets its size and copies it when cutting pages, and ReportEngine overwrites
 * the view of expression cells after setValue has reset it.
 */
package bios.report.engine;

import bios.report.core.model.core.ICell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A cell as read from the report file. Property 7 (font size) reads "12" and property 15 (wrap
 * mode) "0" when unset; other unset properties read as null.
 */
public class ExtCell implements ICell
    {
    /**
     * Every cell's Props uses this one map for its defaults, so a change here would reach all
     * cells.
     */
    private static final Map DEFAULTS = new HashMap();
    static
        {
        DEFAULTS.put(Integer.valueOf(7), "12");
        DEFAULTS.put(Integer.valueOf(15), "0");
        }

    private int row;
    private int col;
    private int rowSpan = 1;
    private int colSpan = 1;
    private int type;
    Props props = new Props(DEFAULTS);
    private String value = "";
    private String view = "";
    private Object image;
    private List[] borders = new List[4];
    private int width;
    private int height;

    public ExtCell(int row, int col, int rowSpan, int colSpan, int type)
        {
        this.row = row;
        this.col = col;
        // Spans below 1 become 1, so a cell covers at least its own position.
        this.rowSpan = Math.max(rowSpan, 1);
        this.colSpan = Math.max(colSpan, 1);
        this.type = type;
        }

    /**
     * A copy placed at another row with another row span, sharing what it holds.
     */
    ExtCell copy(int newRow, int newRowSpan)
        {
        // Only the row and row span change; props, borders and image are the same objects, so a
        // change to a copy's props or borders also shows in the original.
        ExtCell c = new ExtCell(newRow, col, newRowSpan, colSpan, type);
        c.props = props;
        c.value = value;
        c.view = view;
        c.image = image;
        c.borders = borders;
        return c;
        }

    public int getRow()
        {
        return row;
        }

    public int getCol()
        {
        return col;
        }

    public int getType()
        {
        return type;
        }

    public String getPropValue(int prop)
        {
        return props.get(prop);
        }

    /**
     * The cell's text as written in the file; one that starts with '=' is an expression.
     */
    public String getValue()
        {
        return value;
        }

    public void setValue(String value)
        {
        this.value = value == null ? "" : value;
        // The view is reset to the raw value, so a computed view has to be set after the value.
        this.view = this.value;
        }

    public String getView()
        {
        return view;
        }

    public void setView(String view)
        {
        this.view = view == null ? "" : view;
        }

    public Object getImage()
        {
        return image;
        }

    public void setImage(Object image)
        {
        this.image = image;
        }

    public int getWidth()
        {
        return width;
        }

    public int getHeight()
        {
        return height;
        }

    void setSize(int width, int height)
        {
        this.width = width;
        this.height = height;
        }

    public int getRowSpan()
        {
        return rowSpan;
        }

    public int getColSpan()
        {
        return colSpan;
        }

    public void addBorder(int side, Object piece)
        {
        // A side's list is created with its first piece, so getBorder returns null for a side that
        // has none.
        if (borders[side] == null)
            borders[side] = new ArrayList();
        borders[side].add(piece);
        }

    public List getBorder(int side)
        {
        return borders[side];
        }

    public List[] getSelfBorders()
        {
        return borders;
        }
    }
