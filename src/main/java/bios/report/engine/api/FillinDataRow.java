package bios.report.engine.api;

import java.util.ArrayList;
import java.util.List;

/**
 * One record built from filled-in cells: the field names, their indexes, the values in field
 * order and whether the record is to be deleted.
 */
public class FillinDataRow
    {
    private String[] names;
    private int[] indexes;
    /**
     * Holds the values in the order of names: the n-th value belongs to names[n].
     */
    private List data = new ArrayList();
    private boolean toBeDelete;

    public FillinDataRow(String[] names, int[] indexes)
        {
        this.names = names;
        this.indexes = indexes;
        }

    /**
     * Values must be added in the order of names; nothing checks the count against it.
     */
    public void addData(Object value)
        {
        data.add(value);
        }

    public String[] getNames()
        {
        return names;
        }

    public int[] getIndexes()
        {
        return indexes;
        }

    /**
     * The row's own list rather than a copy, so changes to it show in the row.
     */
    public List getData()
        {
        return data;
        }

    public boolean isToBeDelete()
        {
        return toBeDelete;
        }

    public void setToBeDelete(boolean toBeDelete)
        {
        this.toBeDelete = toBeDelete;
        }
    }
