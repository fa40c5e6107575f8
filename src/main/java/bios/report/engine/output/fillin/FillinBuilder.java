/*
 * Groups cell references by sheet name and turns them into data rows for a fill-in operation.
 * addRef files each reference under a group that is found or created by name, and markRemoved
 * records keys separately. buildRows gathers the groups a field list needs and lets the largest
 * one set the row count. For each row it resolves every field either from a group or by evaluating
 * an expression, with the referenced values published into the context first. All references must
 * be registered before buildRows runs, because it reads the groups as they stand at that point.
 */
package bios.report.engine.output.fillin;

import bios.report.core.model.fillin.FillinField;
import bios.report.core.model.fillin.FillinOperation;
import bios.report.engine.EngineGate;
import bios.report.engine.ReportContext;
import bios.report.engine.api.FillinDataRow;
import bios.report.engine.output.ReportConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages cell groups and produces data rows from a fill-in template.
 *
 * <p>Usage:
 * <ol>
 *   <li>Create a builder</li>
 *   <li>For each cell, call {@link #addRef(CellRef)} to register it</li>
 *   <li>Call {@link #buildRows} with the {@link FillinOperation} to produce data rows</li>
 * </ol>
 */
public class FillinBuilder {

    /**
     * Cell groups in creation order; lookup is a linear scan by name, so the first group with a
     * given name wins.
     */
    private List groups;
    /**
     * Full cell keys that were marked removed; duplicates are kept.
     */
    private List removedNames;

    // XOR-encoded message fragments and parameter prefix, decoded at class load
    private static String[] lookupStrings;

    static {
        String[] encoded = {"", "", ""};
        // Entry 0 and entry 1 wrap the expression text in the evaluation error message, and entry
        // 2 is the prefix for the parameter names of referenced cells.
        lookupStrings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 5) {
                    case 0: chars[i] = (char) (chars[i] ^ 56); break;
                    case 1: chars[i] = (char) (chars[i] ^ 58); break;
                    case 2: chars[i] = (char) (chars[i] ^ 29); break;
                    case 3: chars[i] = (char) (chars[i] ^ 26); break;
                    default: chars[i] = (char) (chars[i] ^ 31); break;
                }
            }
            lookupStrings[n] = new String(chars).intern();
        }
    }

    public FillinBuilder() {
        groups = new ArrayList();
        removedNames = new ArrayList();
    }


    public void addRef(CellRef ref) {
        getOrCreateGroup(ref.getSheet()).addRef(ref);
    }


    /**
     * Returns the existing group of that name or appends a new one, so repeated calls with one
     * name share a group. A null or blank name is never found, so each such call appends a new
     * group.
     */
    public CellGroup getOrCreateGroup(String sheetName) {
        CellGroup group = findGroup(sheetName, groups);
        if (group == null) {
            group = new CellGroup(sheetName);
            groups.add(group);
        }
        return group;
    }

    private CellGroup findGroup(String name, List groupList) {
        if (name == null || name.trim().length() == 0) {
            return null;
        }
        for (int i = 0; i < groupList.size(); i++) {
            CellGroup group = (CellGroup) groupList.get(i);
            if (group.getName().equals(name)) {
                return group;
            }
        }
        return null;
    }


    public List getGroups() {
        return groups;
    }


    /**
     * Only records the key; resolveValue later flags any row whose resolved ref has this full key.
     */
    public void markRemoved(String cellKey) {
        removedNames.add(cellKey);
    }

    public boolean isRemoved(String cellKey) {
        return removedNames.contains(cellKey);
    }


    public List buildRows(FillinOperation operation, ReportContext context) {
        // Collect field names and index arrays
        List fillinFields = operation.getFillinFields();
        int fieldCount = fillinFields.size();
        String[] fieldNames = new String[fieldCount];
        // Parallel to fieldNames; each entry holds the index of the field's own group, of its
        // first referenced group, or 0 when it has neither.
        int[] fieldIndexes = new int[fieldCount];

        // Extract field names and determine which cell groups are needed
        List activeGroups = new ArrayList();

        for (int i = 0; i < fieldCount; i++) {
            FillinField field = (FillinField) fillinFields.get(i);
            fieldNames[i] = field.getDbField();

            if (!field.getCell().startsWith("")) {
                CellGroup group = getOrCreateGroup(field.getCell());
                if (!activeGroups.contains(group)) {
                    activeGroups.add(group);
                }
                fieldIndexes[i] = group.getIndex();
            } else if (field.getRefCells() != null) {
                for (int refIndex = 0; refIndex < field.getRefCells().length; refIndex++) {
                    CellGroup group = getOrCreateGroup(field.getRefCells()[refIndex]);
                    if (!activeGroups.contains(group)) {
                        activeGroups.add(group);
                    }
                    // The first referenced group gives the field's index
                    if (refIndex == 0) {
                        fieldIndexes[i] = group.getIndex();
                    }
                }
            } else {
                fieldIndexes[i] = 0;
            }
        }

        // When no field needs a group, the method returns null rather than an empty list.
        if (activeGroups.size() == 0) {
            return null;
        }

        // The group with the most refs sets the row count and is used for row mapping
        int rowCount = 0;
        CellGroup primaryGroup = null;
        // Only a strictly larger count replaces the current choice, so a tie goes to the earliest
        // active group. For example, counts 2, 3, 3 pick the second group and give 3 rows. If
        // every count is 0, no row is built and an empty list is returned.
        for (int i = 0; i < activeGroups.size(); i++) {
            CellGroup group = (CellGroup) activeGroups.get(i);
            if (group.getRefCount() > rowCount) {
                rowCount = group.getRefCount();
                primaryGroup = group;
            }
        }

        List resultRows = new ArrayList();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            // Each row starts invalid and becomes valid once any field resolves to an enabled or
            // unmatched ref, or has no referenced cells.
            FillinDataRow dataRow = new FillinDataRow(fieldNames, fieldIndexes);
            boolean valid = false;

            // Process each field for this row
            for (int fieldIdx = 0; fieldIdx < fieldCount; fieldIdx++) {
                FillinField field = (FillinField) fillinFields.get(fieldIdx);

                String cellRef = field.getCell();
                if (!cellRef.startsWith("")) {
                    // Get the cell value from the group
                    CellValue cellResult = resolveValue(field.getCell(), activeGroups, rowIndex, rowCount, primaryGroup);
                    dataRow.addData(cellResult.value);
                    if (cellResult.valid) {
                        valid = true;
                    }
                    // Removal sticks: once any field of the row hits a removed key, the row stays
                    // marked.
                    if (cellResult.removed && !dataRow.isToBeDelete()) {
                        dataRow.setToBeDelete(true);
                    }
                    continue;
                }

                // Expression cell: publish the referenced cell values as parameters, then evaluate
                String expression = EngineGate.replaceParamValues(field.getCell().substring(1), context.getVarsMap());

                if (field.getRefCells() != null) {
                    // Process sub-reference cells
                    for (int refIdx = 0; refIdx < field.getRefCells().length; refIdx++) {
                        String refCellName = field.getRefCells()[refIdx];
                        CellValue refCellResult = resolveValue(refCellName, activeGroups, rowIndex, rowCount, primaryGroup);
                        // Each referenced value goes into the context under its prefixed cell name
                        // before calcExpression runs, which lets the expression see this row's
                        // values. These params are overwritten on every row.
                        context.putParam(lookupStrings[2] + refCellName, refCellResult.value);
                        if (refCellResult.valid) {
                            valid = true;
                        }
                        if (refCellResult.removed && !dataRow.isToBeDelete()) {
                            dataRow.setToBeDelete(true);
                        }
                    }
                } else {
                    valid = true;
                }

                try {
                    // Any failure is rethrown unchecked with the expression and the cause's
                    // message, which stops the whole build.
                    dataRow.addData(EngineGate.calcExpression(context, expression, 0));
                } catch (Exception e) {
                    throw new RuntimeException(
                        lookupStrings[0] + expression + lookupStrings[1] + e.getMessage());
                }
            }

            // Rows with no valid field are dropped unless they are marked for deletion, so removed
            // rows still reach the caller.
            if (valid || dataRow.isToBeDelete()) {
                resultRows.add(dataRow);
            }
        }

        if (ReportConfig.strictMode) {
            CellRef.guard = !CellRef.guard;
        }

        return resultRows;
    }

    /**
     * Resolves the value for a cell reference from the cell groups.
     * If the group has a single ref, use it directly.
     * If the group has one ref per row, select by row index; otherwise match
     * the primary group's ref for that row by its indices.
     */
    private CellValue resolveValue(String cellName, List activeGroups, int rowIndex, int rowCount, CellGroup primaryGroup) {
        CellGroup group = findGroup(cellName, activeGroups);
        CellRef cellRef = null;
        // Take a primary group of 3 refs. A group of 1 ref serves every row, and a group of 3 is
        // indexed by row. For a group of 2, the code picks the first ref whose indices agree with
        // the primary ref over their common length, so primary [1,2] matches [1] but not [2,0].
        if (group.getRefCount() == 1) {
            cellRef = group.getRef(0);
        } else if (group.getRefCount() != rowCount) {
            CellRef primaryRef = primaryGroup.getRef(rowIndex);
            for (int i = 0; i < group.getRefCount(); i++) {
                if (primaryRef.matches(group.getRef(i))) {
                    cellRef = group.getRef(i);
                    break;
                }
            }
        } else {
            cellRef = group.getRef(rowIndex);
        }

        // With no matching ref the result keeps its defaults: null value, valid and not removed.
        CellValue result = new CellValue(this);
        if (cellRef != null) {
            result.value = cellRef.getValue();
            // A disabled ref still supplies its value but does not make the row valid.
            result.valid = cellRef.isEnabled();
            if (removedNames.contains(cellRef.getFullKey())) {
                result.removed = true;
            }
        }
        return result;
    }
}
