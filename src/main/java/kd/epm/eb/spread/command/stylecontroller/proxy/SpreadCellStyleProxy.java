/*
 * Buffers lock and style commands for one spread control and sends them to the client in batches.
 * proxyCommand sorts each parameter by type: cell areas and single cells update a row-to-columns
 * lock map under the lock or unlock key. Area styles are expanded into a per-style row-to-columns
 * map, and they also lock their cells when the style carries the lock flag. executeCommand then
 * flushes locks first and styles second, turning both maps back into rectangles. An unlock is the
 * exception and reaches the client at once.
 */
package kd.epm.eb.spread.command.stylecontroller.proxy;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.form.IClientViewProxy;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellStyleInfo;
import kd.epm.eb.spread.control.SpreadContainer;
import kd.epm.eb.spread.control.proxy.ISpreadProxy;
import kd.epm.eb.spread.domain.view.js.SpreadProperties;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.utils.SpreadStyleHelper;

/**
 * 解析样式相关命令
 */

public class SpreadCellStyleProxy implements ISpreadProxy {

    /**
     * Command keys compared against the incoming commandKey; a CellArea or ECell under any other
     * key changes nothing, while an AreasStyle is merged whatever the key.
     */
    public final static String LOCK_KEY = "L";

    public static final String UNLOCK_KEY = "U";

    public static final String STYLE_KEY = "S";

    /**
     * 当前控件key
     */
    private final String key;

    /**
     * 原视图
     */
    private final IClientViewProxy clientViewProxy;

    public SpreadCellStyleProxy(final String key, final IClientViewProxy clientViewProxy) {
        this.key = key;
        this.clientViewProxy = clientViewProxy;
    }

    /**
     * 需要锁定的区域
     */
    //key 行，Set<Integer> 列
    private final Map<Integer, Set<Integer>> locks = Maps.newLinkedHashMap();

    /**
     * 需要处理样式的区域
     */
    //Map key 为 样式，value 区域
    private final Map<CellStyleInfo, Map<Integer, Set<Integer>>> styles = Maps.newLinkedHashMap();

    private Map<Integer, Set<Integer>> getLocks() {
        return locks;
    }

    private Map<CellStyleInfo, Map<Integer, Set<Integer>>> getStyles() {
        return styles;
    }

    @Override
    public void proxyCommand(final String commandKey, final Object params) {
        // A list may mix CellArea, ECell and AreasStyle items, each merged in order; a lone ECell
        // is also accepted, but any other single object is only passed on by the unlock call
        // below.
        if (params instanceof List) {
            @SuppressWarnings("unchecked")
            List<Object> _params = (List<Object>)params;
            for (Object param : _params) {
                if (param instanceof CellArea) {
                    mergeCellArea(commandKey, (CellArea)param);
                } else if (param instanceof ECell) {
                    //锁定命令参数
                    mergeCellArea(commandKey, (ECell)param);
                } else if (param instanceof AreasStyle) {
                    mergeCellStyleArea(commandKey, (AreasStyle)param);
                }
            }
        } else if (params instanceof ECell) {
            mergeCellArea(commandKey, (ECell)params);
        }
        // The merges above only remove cells from the pending lock map; the unlock itself is sent
        // to the control right away with the params exactly as passed, not at executeCommand.
        if (StringUtils.equals(UNLOCK_KEY, commandKey)) {
            //如果是解锁命令，需要立即执行解锁
            clientViewProxy.invokeControlMethod(key, SpreadProperties.UnlockCellMethod.UNLOACKCELL.k(),
                    new Object[]{params});
        }
    }

    /**
     * 插入锁定区域
     */
    protected void mergeCellArea(final String key, final CellArea cellArea) {
        if (cellArea == null) {
            return;
        }
        // Expands the area into explicit indexes, columns c to c+cc-1 and rows r to r+rc-1, e.g.
        // r=2, c=3, rc=2, cc=2 puts columns {3,4} under rows 2 and 3; a count of zero or less adds
        // nothing.
        Set<Integer> colRange = Sets.newLinkedHashSet();
        int col = cellArea.getC();
        int maxCol = col + cellArea.getCc();
        while (col < maxCol) {
            colRange.add(col);
            col++;
        }
        int row = cellArea.getR();
        int maxRow = row + cellArea.getRc();
        //合并相同行的列
        if (StringUtils.equals(LOCK_KEY, key)) {
            while (row < maxRow) {
                Set<Integer> cols = getLocks().computeIfAbsent(row, f -> Sets.newLinkedHashSet());
                cols.addAll(colRange);
                row++;
            }
        } else if (StringUtils.equals(UNLOCK_KEY, key)) {
            // Unlock removes columns from pending rows only; a row left with an empty set stays in
            // the map, and rows never locked are skipped.
            while (row < maxRow) {
                Set<Integer> cols = getLocks().get(row);
                if (cols != null) {
                    cols.removeAll(colRange);
                }
                row++;
            }
        }

    }

    /**
     * 插入锁定区域
     */
    protected void mergeCellArea(final String key, final ECell cell) {
        if (cell == null) {
            return;
        }
        //合并相同行的列
        if (StringUtils.equals(LOCK_KEY, key)) {
                // Same as the area version for one cell, e.g. row 4, column 7 adds 7 to row 4's
                // set; adding it twice changes nothing since the set ignores duplicates.
                Set<Integer> cols = getLocks().computeIfAbsent(cell.getRow(), f -> Sets.newLinkedHashSet());
                cols.add(cell.getCol());
        } else if (StringUtils.equals(UNLOCK_KEY, key)) {
                Set<Integer> cols = getLocks().get(cell.getRow());
                if (cols != null) {
                    cols.remove(cell.getCol());
                }
        }

    }

    /**
     * 插入样式区域
     */
    protected void mergeCellStyleArea(final String key, final AreasStyle cellArea) {
        if (cellArea == null || cellArea.getStyle() == null || CollectionUtils.isEmpty(cellArea.getRange())) {
            return;
        }
        //存在锁定的需要添加到锁定的集合中锁定起来
        if (cellArea.getStyle().isL()) {
            for (CellArea area : cellArea.getRange()) {
                mergeCellArea(LOCK_KEY, area);
            }
        }
        Map<Integer, Set<Integer>> ranges = getStyles().computeIfAbsent(cellArea.getStyle(), f -> Maps.newLinkedHashMap());
        for (CellArea area : cellArea.getRange()) {
            Set<Integer> colRange = Sets.newLinkedHashSet();
            int col = area.getC();
            int maxCol = col + area.getCc();
            while (col < maxCol) {
                colRange.add(col);
                col++;
            }
            int row = area.getR();
            int maxRow = row + area.getRc();
            while (row < maxRow) {
                Set<Integer> cols = ranges.computeIfAbsent(row, f -> Sets.newLinkedHashSet());
                cols.addAll(colRange);
                row++;
            }
        }
    }

    /**
     * 获取样式区域
     */
    protected List<AreasStyle> getStyleArea() {
        if (getStyles().isEmpty()) {
            return Collections.emptyList();
        }
        List<AreasStyle> _styles = Lists.newArrayListWithExpectedSize(getStyles().size());
        for (Map.Entry<CellStyleInfo, Map<Integer, Set<Integer>>> entry : getStyles().entrySet()) {
            // The helpers turn the row-to-columns map into rectangles read below as {firstRow,
            // lastRow, firstCol, lastCol}, both ends inclusive.
            List<int[]> regionList = CollectionUtils.mergeContinuousRegions(entry.getValue(), true, false);
            regionList = CollectionUtils.mergeRowAreas(regionList);

            List<CellArea> ranges = Lists.newArrayListWithExpectedSize(regionList.size());
            for (int[] region : regionList) {
                int firstRow = region[0];
                int lastRow = region[1];

                int firstCol = region[2];
                int lastCol = region[3];
                // Converts inclusive ends to counts, e.g. {2, 3, 3, 4} becomes CellArea(2, 3, 2,
                // 2), rows 2 and 3 by columns 3 and 4.
                ranges.add(new CellArea(firstRow, firstCol, lastRow + 1 - firstRow, lastCol + 1 - firstCol));
            }
            if (!ranges.isEmpty()) {
                // The flag is cleared on the style object that is also the map key, since locking
                // for it already went through the lock map.
                if (entry.getKey().isL()) {
                    //不需要执行解锁,样式中只需要处理样式不需要处理锁
                    entry.getKey().setL(null);
                }
                _styles.add(new AreasStyle(ranges, entry.getKey()));
            }

        }
        return _styles;
    }

    @Override
    public void executeCommand() {
        // Locks are sent before styles. The finally block empties the lock map even when the
        // client call throws; when no areas come back, nothing is sent and the map is kept.
        List<CellArea> cellAreas = SpreadStyleHelper.getLockAndUnLockArea(getLocks(), true, false);
        if(!cellAreas.isEmpty()){
            try{
                clientViewProxy.invokeControlMethod(key, SpreadProperties.LockCellMethod.LOACKCELL.k(), new Object[]{cellAreas});
            } finally {
                getLocks().clear();
            }
        }
        List<AreasStyle> _styles = getStyleArea();
        if( !_styles.isEmpty() ) {
            //样式条件组装
            Object paras = SpreadContainer.packageAreaStyles(_styles);
            // If packageAreaStyles returns null, nothing is sent and the style map is kept for the
            // next flush; otherwise it is cleared even if the call throws.
            if( paras != null ) {
                try{
                    clientViewProxy.invokeControlMethod(key, SpreadProperties.SetCellStyleMethod.SETCELLSTYLE.k(),
                            new Object[]{paras});
                } finally {
                    getStyles().clear();
                }

            }
        }
    }
}
