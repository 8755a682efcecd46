/*
 * Tests ECell behaviour: whether setValue reports a change, how values print, Excel-style
 * addresses, formula and span handling, and user objects including dimension members. A serialized
 * user-object map can be restored into a fresh cell. A clone keeps its value, float flag and user
 * objects independently of the source, but drops the formula.
 */
package kd.epm.eb.spread.template.spreadmanager.sheet;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.ebSpread.model.IDimMember;
import kd.epm.eb.ebSpread.model.IDimension;
import kd.epm.eb.spread.template.spreadmanager.hander.ESpanInfo;

import org.junit.jupiter.api.Test;

class ECellTest {

    /**
     * A minimal IDimMember whose dimension's name is its number plus "Name". This gives
     * displayDimMsg predictable text.
     */
    static class Mem implements IDimMember {
        private final String number;
        private final String name;
        private final IDimension dim;

        Mem(String dimNumber, String number, String name) {
            this.dim = new IDimension() {
                public String getNumber() {
                    return dimNumber;
                }

                public String getName() {
                    return dimNumber + "Name";
                }
            };
            this.number = number;
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public String getName() {
            return name;
        }

        public IDimension getDimension() {
            return dim;
        }
    }

    @Test
    void setValueDetectsChanges() {
        ECell cell = new ECell(2, 1);
        // On an empty cell, null and empty string count as no change, so "" is treated like null.
        assertFalse(cell.setValue(null));
        assertFalse(cell.setValue(""));
        assertNull(cell.getValue());
        // An integer is stored as BigDecimal 5. Both 5.0 and 5.00 compare equal numerically, so
        // they report no change.
        assertTrue(cell.setValue(5));
        assertEquals(new BigDecimal("5"), cell.getValue());
        assertFalse(cell.setValue(5.0));
        assertFalse(cell.setValue(new BigDecimal("5.00")));
        // isChangeVal is false here even though setValue reported a change. A value given to the
        // constructor sets it to true, as the last line shows.
        assertFalse(cell.isChangeVal());
        // 0.1 is kept as BigDecimal 0.1, not its binary double expansion.
        assertTrue(cell.setValue(0.1));
        assertEquals(new BigDecimal("0.1"), cell.getVariant().getValue());
        assertTrue(cell.setValue("abc"));
        assertFalse(cell.setValue("abc"));
        assertTrue(cell.setValue("abd"));
        assertTrue(cell.setValue(null));
        assertNull(cell.getValue());
        assertTrue(new ECell(0, 0, "v").isChangeVal());
    }

    @Test
    void valueToStringAndExcelAxis() {
        ECell cell = new ECell(2, 1);
        assertEquals("", cell.valueToString());
        // A number in exponent form prints as plain digits: 1E+3 gives 1000.
        cell.setValue(new BigDecimal("1E+3"));
        assertEquals("1000", cell.valueToString());
        Date date = new Date(1_000_000L);
        cell.setValue(date);
        assertEquals(date.toString(), cell.valueToString());
        cell.setValue("text");
        assertEquals("text", cell.valueToString());
        // The constructor takes (row, col). Column 1 maps to letter B and row 2 to row number 3,
        // giving B3. Column 27 gives AB (0–25 are A–Z, 26 is AA) and row 11 gives 12.
        assertEquals("B3", cell.getExcelAxis());
        assertEquals("AB12", new ECell(11, 27).getExcelAxis());
    }

    @Test
    void formulaAndSpan() {
        ECell cell = new ECell();
        assertFalse(cell.hasFormula());
        cell.setFormula("=A1+1");
        assertTrue(cell.hasFormula());
        cell.setSpanInfo(new ESpanInfo(2, 1));
        cell.setSpanInfo(new ESpanInfo(1, 1)); // 1x1 is ignored
        // The 2x1 span survived the ignored 1x1 call. Setting null then clears it.
        assertEquals(2, cell.getSpanInfo().getRowcount());
        cell.setSpanInfo(null);
        assertNull(cell.getSpanInfo());
    }

    @Test
    void userObjectsAndDimensionMembers() {
        ECell cell = new ECell(0, 0, 7);
        assertFalse(cell.hasUserObject());
        cell.setUserObject("k", "v");
        cell.addDim2UserObject(new Mem("Entity", "E1", "Entity one"));
        cell.addDim2UserObject(new Mem("Account", "A1", "Cash"));
        cell.addDim2UserObject(new Mem("Entity", "E2", "Entity two")); // replaces E1
        // Members print as dimensionName!memberName|number, joined by ';' in insertion order.
        // Entity keeps its first slot after E2 replaces E1.
        assertEquals("[EntityName!Entity two|E2;AccountName!Cash|A1]", cell.displayDimMsg());
        assertEquals("", ECell.formatDimMsg(List.of()));

        ECell rebuilt = new ECell();
        // Restoring the serialized user-object map brings back both the plain entry and the member
        // list, with Account at index 1.
        rebuilt.setUserObjectStr(ObjectSerialUtil.toByteSerialized(cell.getUserObject()));
        assertEquals("v", rebuilt.getUserObject("k"));
        assertEquals("A1", rebuilt.getMemberFromUserObject().get(1).getNumber());
        assertEquals("d", rebuilt.getUserObject("missing", "d"));
        rebuilt.removeUserObject("k");
        assertNull(rebuilt.getUserObject("k"));
        ECell single = new ECell();
        // The string here holds a serialized cell, the value setUserObject returns, instead of the
        // bare map. Key removal still works on the result.
        single.setUserObjectStr(ObjectSerialUtil.toByteSerialized(new ECell(0, 0).setUserObject("k", "v")));
        single.removeUserObject("k");
        assertNull(single.getUserObject("k"));
        rebuilt.clearAllUserObject();
        assertFalse(rebuilt.hasUserObject());

        cell.setFormula("=1");
        cell.setFloatCell(true);
        // The clone copies value, float flag and user objects but not the formula. Its user
        // objects are separate, so writing "w" to the clone leaves the source's "v".
        ECell clone = ECell.cloneECell(cell);
        assertEquals(new BigDecimal("7"), clone.getValue());
        assertTrue(clone.isFloatCell());
        assertNull(clone.getFormula());
        assertEquals("v", clone.getUserObject("k"));
        clone.setUserObject("k", "w");
        assertEquals("v", cell.getUserObject("k"));
        assertNull(ECell.cloneECell(null));
    }
}
