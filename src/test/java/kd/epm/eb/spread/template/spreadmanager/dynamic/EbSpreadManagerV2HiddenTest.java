/*
 * Checks that a report process leaves hidden rows and columns out of the built sheet, while a
 * build outside a process keeps them. The template and its hidden settings come from
 * TemplateRowColReadOnlyHelperTest, and the test reads the header texts of the first sheet.
 */
package kd.epm.eb.spread.template.spreadmanager.dynamic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.spread.template.TemplateRowColReadOnlyHelperTest;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

import org.junit.jupiter.api.Test;

class EbSpreadManagerV2HiddenTest {

    /**
     * Reads header texts from index 2 onward: column 1 down the rows, or row 1 across the columns,
     * with null where no cell exists.
     */
    private static List<Object> texts(ISheet sheet, boolean rows) {
        List<Object> texts = new ArrayList<>();
        int max = rows ? sheet.getRealMaxRows() : sheet.getRealMaxCols();
        for (int i = 2; i < max; i++) {
            ECell cell = rows ? sheet.getECellNotAdd(i, 1) : sheet.getECellNotAdd(1, i);
            texts.add(cell == null ? null : cell.getValue());
        }
        return texts;
    }

    @Test
    void reportProcessLeavesOutHiddenRowsAndColumns() {
        TemplateRowColReadOnlyHelperTest.storeTemplateAndSettings();
        ISheet inProcess = TemplateRowColReadOnlyHelperTest.build(true).getEbook().getSheet(0);
        // r0 hides A12; c0 hides variable @VP, P2 in the process
        assertEquals(List.of("A1 name", "A11 name", "A2 name"), texts(inProcess, true));
        assertEquals(List.of("Period name", "P1 name"), texts(inProcess, false));

        // Outside a process nothing is hidden, so A12 and P2 return.
        ISheet outside = TemplateRowColReadOnlyHelperTest.build(false).getEbook().getSheet(0);
        assertEquals(List.of("A1 name", "A11 name", "A12 name", "A2 name"), texts(outside, true));
        assertEquals(List.of("Period name", "P1 name", "P2 name"), texts(outside, false));
    }
}
