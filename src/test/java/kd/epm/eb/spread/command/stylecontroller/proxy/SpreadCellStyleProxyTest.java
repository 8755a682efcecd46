/*
 * Tests SpreadCellStyleProxy, which collects lock, unlock and style commands for one spread key
 * and sends them through a ClientViewProxy. An unlock is sent at once and removes its cells from
 * the locks still pending. Locks and styles wait for executeCommand, which merges them into
 * rectangles and sends one lockCell action followed by one setCellStyle action. Everything sent is
 * cleared, so a second executeCommand adds nothing. Each recorded action is an Object[] of spread
 * key, method name and argument array.
 */
package kd.epm.eb.spread.command.stylecontroller.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.ClientViewProxy;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellStyleInfo;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;

import org.junit.jupiter.api.Test;

class SpreadCellStyleProxyTest {

    /** The areas of a lock command or a style payload entry as "r,c,rc,cc" texts. */
    @SuppressWarnings("unchecked")
    private static List<String> areas(Object areas) {
        List<String> texts = new ArrayList<>();
        for (Object area : (List<Object>) areas) {
            // Lock commands hold CellArea objects, while the style payload holds maps. r and c are
            // the top-left cell and rc and cc are row and column counts, as CellArea(0,0,2,2)
            // covering rows 0-1 and columns 0-1 shows.
            if (area instanceof CellArea) {
                CellArea a = (CellArea) area;
                texts.add(a.getR() + "," + a.getC() + "," + a.getRc() + "," + a.getCc());
            } else {
                Map<String, Object> a = (Map<String, Object>) area;
                texts.add(a.get("r") + "," + a.get("c") + "," + a.get("rc") + "," + a.get("cc"));
            }
        }
        return texts;
    }

    @Test
    @SuppressWarnings("unchecked")
    void locksUnlocksAndStylesAreMergedAndSent() {
        // The view records each call in getActions in call order, which the indexes below rely on.
        ClientViewProxy view = new ClientViewProxy();
        SpreadCellStyleProxy proxy = new SpreadCellStyleProxy("report", view);

        // overlapping locks: rows 0-1 x cols 0-1 and rows 1-2 x cols 1-2, plus cell (3,0)
        proxy.proxyCommand(SpreadCellStyleProxy.LOCK_KEY, List.of(new CellArea(0, 0, 2, 2), new CellArea(1, 1, 2, 2), new ECell(3, 0)));
        // unlocking (2,2) and (3,0) is sent at once and drops them from the pending locks
        List<Object> unlock = List.of(new ECell(2, 2), new CellArea(3, 0, 1, 1));
        proxy.proxyCommand(SpreadCellStyleProxy.UNLOCK_KEY, unlock);
        assertEquals(1, view.getActions().size());
        assertEquals("report", view.getActions().get(0)[0]);
        assertEquals("unlockCell", view.getActions().get(0)[1]);
        // assertSame shows the unlock list is passed on as the first argument as it is, not merged
        // with anything.
        assertSame(unlock, ((Object[]) view.getActions().get(0)[2])[0]);

        // equal styles over two touching areas become one rectangle; a locking style also locks its area
        CellStyleInfo red = new CellStyleInfo().ofBkc("#FF0000");
        CellStyleInfo lockedBlue = new CellStyleInfo().ofFrc("#0000FF");
        lockedBlue.setL(true);
        proxy.proxyCommand(SpreadCellStyleProxy.STYLE_KEY, List.of(new AreasStyle(List.of(new CellArea(5, 0, 2, 2)), red),
                new AreasStyle(List.of(new CellArea(5, 2, 2, 1)), new CellStyleInfo().ofBkc("#FF0000")),
                new AreasStyle(List.of(new CellArea(8, 1, 1, 2)), lockedBlue)));
        proxy.executeCommand();

        List<Object[]> actions = view.getActions();
        assertEquals(3, actions.size());
        assertEquals("lockCell", actions.get(1)[1]);
        // Trace: the two lock areas cover (0,0),(0,1),(1,0),(1,1),(1,2),(2,1),(2,2), with (1,1)
        // counted once, and the ECell adds (3,0). Unlocking removes (2,2) and (3,0). Merging row
        // by row gives "0,0,1,2", "1,0,1,3" and "2,1,1,1". lockedBlue's area "8,1,1,2" is added
        // because setL(true).
        assertEquals(List.of("0,0,1,2", "1,0,1,3", "2,1,1,1", "8,1,1,2"), areas(((Object[]) actions.get(1)[2])[0]));

        assertEquals("setCellStyle", actions.get(2)[1]);
        List<Map<String, Object>> payload = (List<Map<String, Object>>) ((Object[]) actions.get(2)[2])[0];
        assertEquals(2, payload.size());
        // The red areas (5,0,2,2) and (5,2,2,1) span the same rows 5-6 and meet at column 2. Their
        // styles are separate objects but equal in value, so they become one rectangle (5,0,2,3).
        assertEquals(List.of("5,0,2,3"), areas(payload.get(0).get("range")));
        assertEquals(Map.of("bkc", "#FF0000"), payload.get(0).get("style"));
        assertEquals(List.of("8,1,1,2"), areas(payload.get(1).get("range")));
        // The sent style holds only frc. The lock flag does not appear here; it shows up in the
        // lockCell action instead.
        assertEquals(Map.of("frc", "#0000FF"), payload.get(1).get("style"));

        // everything was sent: nothing is sent again
        proxy.executeCommand();
        // A second executeCommand finds nothing pending, so the action count stays at 3.
        assertEquals(3, view.getActions().size());
    }
}
