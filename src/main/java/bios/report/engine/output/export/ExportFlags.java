package bios.report.engine.output.export;

/**
 * Switches the exporters read; both are 0, the normal way.
 */
public class ExportFlags {
    /**
     * Static and mutable, so a change affects every exporter in the class loader.
     */
    public static int branchFlag = 0;
    public static int STRICTMODE = 0;
}
