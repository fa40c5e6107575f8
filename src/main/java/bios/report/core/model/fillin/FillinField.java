package bios.report.core.model.fillin;

/**
 * One field of a fill-in operation: the database field it writes, the cell or expression its value
 * comes from and the cells the expression refers to.
 */
public class FillinField
    {
    private String dbField;
    private String cell;
    private String[] refCells;

    /**
     * The array is stored as given, not copied, so later changes to it show through getRefCells.
     */
    public FillinField(String dbField, String cell, String[] refCells)
        {
        this.dbField = dbField;
        this.cell = cell;
        this.refCells = refCells;
        }

    public String getDbField()
        {
        return dbField;
        }

    public String getCell()
        {
        return cell;
        }

    public String[] getRefCells()
        {
        return refCells;
        }
    }
