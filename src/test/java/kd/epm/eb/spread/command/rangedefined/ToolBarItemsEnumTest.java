/*
 * Checks that getValuesNoMerge returns every ToolBarItemsEnum constant except MERGECELLS, in
 * declaration order and as a new list on each call. It also checks that constants carry the
 * expected number keys and display names.
 */
package kd.epm.eb.spread.command.rangedefined;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ToolBarItemsEnumTest {

    @Test
    void valuesWithoutMergeKeepOrderAndNamesAndNumbers() {
        List<ToolBarItemsEnum> expected = new ArrayList<>(Arrays.asList(ToolBarItemsEnum.values()));
        expected.remove(ToolBarItemsEnum.MERGECELLS);
        List<ToolBarItemsEnum> values = ToolBarItemsEnum.getValuesNoMerge();
        assertEquals(expected, values);
        assertEquals(ToolBarItemsEnum.values().length - 1, values.size());
        // The cleared list must not affect the next call, which would fail if getValuesNoMerge
        // handed out one shared list.
        values.clear();
        assertEquals(expected, ToolBarItemsEnum.getValuesNoMerge());

        // getNumber gives the ASCII key, while getName gives the Chinese label shown on the
        // toolbar.
        assertEquals("CellFormat", ToolBarItemsEnum.CELLSFORMAT.getNumber());
        assertEquals("DataValidation_CircleInvaildData", ToolBarItemsEnum.DATAVALIDATION_CIRCLEINVAILDDATA.getNumber());
        assertEquals("单元格格式", ToolBarItemsEnum.CELLSFORMAT.getName());
        assertEquals("查找", ToolBarItemsEnum.FIND.getName());
        assertEquals("检查公式", ToolBarItemsEnum.CHECKFORMULA.getName());
        assertEquals("数据校验", ToolBarItemsEnum.DATAVALIDATION.getName());
        assertEquals("合并单元格", ToolBarItemsEnum.MERGECELLS.getName());
    }
}
