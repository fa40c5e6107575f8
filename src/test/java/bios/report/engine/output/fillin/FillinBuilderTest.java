/*
 * Tests FillinBuilder turning six cell refs into fill-in rows: builder() adds Q and P refs with
 * indexes 1 to 3, operation() defines a plain QTY field and an AMOUNT field whose expression each
 * test chooses, and buildRows evaluates them against a minimal report context.
 */
package bios.report.engine.output.fillin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bios.report.core.model.fillin.FillinField;
import bios.report.core.model.fillin.FillinOperation;
import bios.report.engine.ReportContext;
import bios.report.engine.ReportEngineTest;
import bios.report.engine.api.FillinDataRow;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Keys are a cell letter and an index digit, and every field is an expression after its first
 * character: the separator and the prefix are hidden constants, empty.
 */
public class FillinBuilderTest {

    private static ReportContext context() {
        // A one-cell report, only so expressions have a context to evaluate in.
        return new ReportContext(ReportEngineTest.report("", "<col width='5'/><row height='5'/>"));
    }

    private static FillinBuilder builder() {
        FillinBuilder builder = new FillinBuilder();
        // Each key pairs a letter with an index; records group refs by that index, so Q2 and P2
        // fall in one record.
        String[][] refs = {{"Q1", "2"}, {"Q2", "5"}, {"Q3", "7"}, {"P1", "10"}, {"P2", "20"}, {"P3", "30"}};
        for (int i = 0; i < refs.length; i++) {
            CellRef ref = new CellRef(refs[i][0], "grid");
            ref.setValue(Integer.valueOf(refs[i][1]));
            builder.addRef(ref);
        }
        return builder;
    }

    private static FillinOperation operation(String amount) {
        FillinOperation operation = new FillinOperation();
        operation.addFillinField(new FillinField("QTY", "=Q", new String[] {"Q"}));
        operation.addFillinField(new FillinField("AMOUNT", amount, new String[] {"Q", "P"}));
        return operation;
    }

    @Test
    public void buildsOneRowPerRecordWithComputedFields() {
        List rows = builder().buildRows(operation("=Q * P"), context());
        // Three indexes give three rows.
        assertEquals(3, rows.size());
        FillinDataRow row = (FillinDataRow) rows.get(1);
        assertArrayEquals(new String[] {"QTY", "AMOUNT"}, row.getNames());
        assertArrayEquals(new int[] {1, 1}, row.getIndexes());
        // The second row holds Q2 and P2: QTY is 5 and AMOUNT 5 * 20 = 100.
        assertEquals(Arrays.asList(new Object[] {Integer.valueOf(5), Integer.valueOf(100)}), row.getData());
        assertFalse(row.isToBeDelete());
    }

    @Test
    public void removedCellFlagsItsRowAndRowsWithoutValidValuesAreLeftOut() {
        FillinBuilder builder = builder();
        builder.markRemoved("P2");
        // getRef(2) of the first two groups is disabled, on top of P2 being marked removed.
        CellRef disabled = ((CellGroup) builder.getGroups().get(0)).getRef(2);
        disabled.setEnabled(false);
        ((CellGroup) builder.getGroups().get(1)).getRef(2).setEnabled(false);
        List rows = builder.buildRows(operation("=Q * P"), context());
        // Of the three records two come back, and only the second carries the delete flag.
        assertEquals(2, rows.size());
        assertFalse(((FillinDataRow) rows.get(0)).isToBeDelete());
        assertTrue(((FillinDataRow) rows.get(1)).isToBeDelete());
    }

    @Test
    public void failingExpressionGivesItsText() {
        try {
            builder().buildRows(operation("=Q +* P"), context());
            fail();
        } catch (RuntimeException e) {
            // The message quotes the expression text after its leading =.
            assertTrue(e.getMessage(), e.getMessage().contains("Q +* P"));
        }
    }
}
