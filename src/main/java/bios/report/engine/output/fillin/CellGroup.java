package bios.report.engine.output.fillin;

import java.util.ArrayList;
import java.util.List;

/**
 * The refs of one cell name, in the order they were added.
 */
public class CellGroup {

    private String name;
    private List refs = new ArrayList();

    public CellGroup(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public void addRef(CellRef ref) {
        refs.add(ref);
    }

    public CellRef getRef(int i) {
        return (CellRef) refs.get(i);
    }

    public int getRefCount() {
        return refs.size();
    }

    /**
     * The number of index levels the group's refs carry (0 while it has none).
     */
    public int getIndex() {
        // Read from the first ref only, so all refs of a group are to carry the same number of
        // indices.
        return refs.isEmpty() ? 0 : getRef(0).getIndices().length;
    }
}
