/*
 * Holds a name, a label and a row and column count as plain mutable values. The constructor sets
 * only the two counts, so name and label stay null until their setters are called.
 */
package bios.report.engine.output.fillin;

public class Bounds {

    private String name;

    private String label;

    private int rows;

    private int columns;

    public Bounds(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }

    public int getRows() { return rows; }
    public void setRows(int rows) { this.rows = rows; }

    public int getColumns() { return columns; }
    public void setColumns(int columns) { this.columns = columns; }
}
