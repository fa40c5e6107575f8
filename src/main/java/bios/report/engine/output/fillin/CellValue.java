package bios.report.engine.output.fillin;

/**
 * Result of resolving a cell reference during fill-in processing.
 * Package-private: this is an internal struct.
 */
class CellValue {

    Object value;
    boolean valid;
    boolean removed;

    private final FillinBuilder owner; // enclosing builder

    CellValue(FillinBuilder owner) {
        this.owner = owner;
        this.value = null;
        this.valid = true;
        this.removed = false;
    }
}
