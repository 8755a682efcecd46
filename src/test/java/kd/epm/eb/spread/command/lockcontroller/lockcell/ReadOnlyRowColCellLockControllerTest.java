/*
 * Checks that ReadOnlyRowColCellLockController adds the value cells of read-only rows and columns
 * to a SpreadLockContext's lock map, which is keyed by row with a set of columns per row. The
 * manager and template come from the template and settings stored by
 * TemplateRowColReadOnlyHelperTest. The controller then runs on three fresh contexts: once loading
 * the settings itself, once with a setting map already on the context, and once with an empty map.
 */
package kd.epm.eb.spread.command.lockcontroller.lockcell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.spread.command.lockcontroller.SpreadLockContext;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateModelHelper;
import kd.epm.eb.spread.template.TemplateRowColReadOnlyHelperTest;
import kd.epm.eb.spread.template.spreadmanager.dynamic.EbSpreadManagerV2;

import org.junit.jupiter.api.Test;

class ReadOnlyRowColCellLockControllerTest {

    @Test
    void locksTheValueCellsOfReadOnlyRowsAndColumns() {
        TemplateRowColReadOnlyHelperTest.storeTemplateAndSettings();
        // in the report process A12 and P2 are hidden: rows A1, A11, A2 from row 2; columns Period, P1 from col 2
        EbSpreadManagerV2 manager = TemplateRowColReadOnlyHelperTest.build(true);
        ITemplateModel template = TemplateModelHelper.getTemplateModel(String.valueOf(TemplateRowColReadOnlyHelperTest.TEMPLATE)).getLeft();
        SpreadLockContext context = new SpreadLockContext(manager, template);
        // This lock at (2,9) is already there before the controller runs. The expected row 2 is
        // {3, 9}, so the controller adds to the existing sets rather than replacing them.
        context.getLockCells().put(2, new java.util.HashSet<>(Set.of(9)));
        // Trace: rows 3 and 4 (A11, A2) are locked in both value columns 2 and 3. Column 3 (P1) is
        // locked in every value row. Row 2 (A1) therefore gains only column 3 next to its earlier
        // 9.
        new ReadOnlyRowColCellLockController().control(context);
        // A11 (r0: Entity E1 is not on the row), A2 (r1, no type), P1 (c0, variable @VQ)
        assertEquals(Map.of(2, Set.of(3, 9), 3, Set.of(2, 3), 4, Set.of(2, 3)), context.getLockCells());

        // settings the context already holds are used; an empty map locks nothing
        context = new SpreadLockContext(manager, template);
        // Only c0's Period setting is given, so only column 2 is locked, in value rows 2 to 4. The
        // stored settings for rows r0 and r1 and for P1 are not applied.
        context.setRowColReadOnlySettingMap(Map.of("c0", List.of(Map.of("Period", Set.of("Period")))));
        new ReadOnlyRowColCellLockController().control(context);
        assertEquals(Map.of(2, Set.of(2), 3, Set.of(2), 4, Set.of(2)), context.getLockCells());
        context = new SpreadLockContext(manager, template);
        context.setRowColReadOnlySettingMap(new HashMap<>());
        new ReadOnlyRowColCellLockController().control(context);
        assertTrue(context.getLockCells().isEmpty());
    }
}
