/*
 * Keeps spread cell values in memory instead of driving a live spreadsheet, and accepts every
 * other container operation without doing anything. Both update methods normalize each value and
 * put it into one map under a key made of the row index, '#', and the column converted by
 * ExcelUtils.int2pos. When a key is written again, the later value replaces the earlier one.
 * Callers read the results through getDataMap. The static OADate helpers turn "/OADate(n)/" text
 * into a Date and serve the text branch of updateCellValue.
 */
package kd.epm.eb.spread.control;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.utils.ExcelUtils;
import kd.epm.eb.spread.command.rangedefined.ButtonCell;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.rangedefined.ComboboxCell;
import kd.epm.eb.spread.command.rangedefined.ContextMenuItemsEnum;
import kd.epm.eb.spread.command.rangedefined.CustomFormula;
import kd.epm.eb.spread.command.rangedefined.FormulaCell;
import kd.epm.eb.spread.command.rangedefined.RedPointCell;
import kd.epm.eb.spread.command.rangedefined.SheetFrozenInfo;
import kd.epm.eb.spread.command.rangedefined.Shortcut;
import kd.epm.eb.spread.command.rangedefined.ToolBarItemsEnum;
import kd.epm.eb.spread.command.rangedefined.WorkbookOptions;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellGroupNodeInfo;
import kd.epm.eb.spread.command.style.ContextMenuWorkArea;
import kd.epm.eb.spread.model.MenuItem;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description 数据容器
 */
public class DataSpreadContainer implements ISpreadContainer {

    protected static final Log log = LogFactory.getLog(DataSpreadContainer.class);

    /**
     * Holds every stored cell value keyed as "row#" plus ExcelUtils.int2pos(column). Both update
     * methods write here, and nothing in this class removes entries.
     */
    private final Map<String,Object> dataMap = new HashMap<>(1000);

    /**
     * Returns the field itself rather than a copy, so callers see later updates and can change the
     * stored entries.
     */
    public Map<String, Object> getDataMap() {
        return dataMap;
    }

    /**
     * @param parameters {"r":0, "c":4, "v":...}
     */
    @Override
    public void updateCellValue(List<Map<String, Object>> parameters) {
        // A null or empty list leaves the map unchanged.
        if (CollectionUtils.isEmpty(parameters)) {
            return;
        }
        for (Map<String, Object> map : parameters) {
            if (map == null) {
                continue;
            }
            // Row and column must be Integer instances; any other type throws ClassCastException,
            // which stops the loop after the earlier entries have already been stored.
            Integer r = (Integer) map.get("r");
            Integer c = (Integer) map.get("c");
            Object value = map.get("v");
            // An entry missing its row, column or value is skipped, so a null value never clears a
            // cell that was stored before.
            if (r == null || c == null || value == null ){
                continue;
            }

            Object v;
            if(value instanceof BigDecimal){
                // The BigDecimal is rebuilt from its text and narrowed to double, so digits beyond
                // double precision are lost; for example, 0.1 becomes the nearest double.
                BigDecimal bigDecimal = new BigDecimal(String.valueOf(value));
                v = bigDecimal.doubleValue();
            }else if(value instanceof Number){
                // Other numeric types are widened the same way, so Integer 5 is stored as Double
                // 5.0 and every number in this method ends up as a Double.
                v=((Number) value).doubleValue();
            }else if(value instanceof Date){
                // A Date is stored as its yyyy-MM-dd text in the default time zone.
                v=new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
            }else{
                // All other values become text. "/OADate(n)/" text becomes a yyyy-MM-dd
                // string; anything else is stored as String.valueOf of the value, so a Boolean
                // becomes "true" or "false".
                v=getDateFromStr(value);
            }

            // Reaching this line requires a non-null row, column and value; a second entry for the
            // same row and column overwrites the first.
            String rowColKey =  r +"#"+ ExcelUtils.int2pos(c);
            dataMap.put(rowColKey,v);
        }
    }

    /**
     * 数据参数
     * @param cells
     */
    @Override
    public void updateCellValue2(List<ECell> cells) {
        // The list and every element must be non-null, because there is no guard here as there is
        // in updateCellValue.
        for (ECell c : cells) {
            Object value = c.getValue();
            // Cells without a value are skipped, and any earlier entry under their key is kept.
            if (value == null){
                continue;
            }
            Object v;
            // Only BigDecimal is narrowed to double here; other number types keep their own type,
            // so Integer 5 stays Integer here while updateCellValue would store 5.0.
            if(value instanceof BigDecimal){
                BigDecimal bigDecimal = new BigDecimal(String.valueOf(value));
                v = bigDecimal.doubleValue();
            }else if(value instanceof Date){
                // A Date is stored as its yyyy-MM-dd text in the default time zone.
                v=new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
            }else{
                // Strings are stored as they are, without the OADate conversion that
                // updateCellValue applies.
                v=value;
            }
            // The key format matches updateCellValue, so both methods read and overwrite the same
            // entries.
            String rowColKey =  c.getRow()+"#"+ ExcelUtils.int2pos(c.getCol());
            dataMap.put(rowColKey,v);
        }
    }

    /**
     * Each of the following interface operations has an empty body, so calls are accepted but
     * change nothing and store nothing; only the update methods and getDataMap affect state.
     */
    @Override
    public void callbackAction(String plugin_methodname) {

    }

    @Override
    public void rebuildSpread(String json) {

    }

    @Override
    public void appendRowCols(int rows, int cols) {

    }

    @Override
    public void deleteRowCol(List<Integer> rowindexs, List<Integer> colindexs) {

    }

    @Override
    public void deleteRowCol(int index, int count, boolean isRow) {

    }

    @Override
    public void insertRowCol(List<Integer> rowindexs, List<Integer> colindexs) {

    }

    @Override
    public void insertRowCol(List<Integer> rowindexs, List<Integer> colindexs, boolean copyStyle) {

    }

    @Override
    public void setColumnsWidth(List<Integer> colindexs, int width) {

    }

    @Override
    public void setRowsHeight(List<Integer> rowindexs, int height) {

    }

    @Override
    public void lockCells(List<CellArea> paras) {

    }

    @Override
    public void lockECells(List<ECell> paras) {

    }

    @Override
    public void unlockCells(List<CellArea> paras) {

    }

    @Override
    public void lockSheets(List<String> sheetnames) {

    }

    @Override
    public void unlockSheets(List<String> sheetnames) {

    }

    @Override
    public void setSpan(List<CellArea> areas) {

    }

    @Override
    public void setCellStyle(List<AreasStyle> areasStyles) {

    }

    @Override
    public void fieldInsertRowCol(CellArea range, int index, int count, int styleIndex, boolean isrow, boolean allowSize) {

    }

    @Override
    public void fieldInsertRowCol(CellArea range, int index, int count, int styleIndex, boolean isrow) {

    }

    @Override
    public void fieldDeleteRowCol(CellArea range, int index, int count, boolean isrow) {

    }

    @Override
    public void setFListCells(List<ECell> cells, boolean fuzzyQuery, boolean combobox) {

    }

    @Override
    public void setFListCells(List<ECell> cells, boolean fuzzyQuery, boolean combobox, boolean quickAddNew) {

    }

    @Override
    public void setFListCellArea(List<CellArea> cellAreas, boolean fuzzyQuery, boolean combobox) {

    }

    @Override
    public void setComboCell(List<ComboboxCell> comboboxCells) {

    }

    @Override
    public void setBtnCell(List<ButtonCell> buttonCells) {

    }

    @Override
    public void setCustomBtnCell(List<ButtonCell> buttonCells) {

    }

    @Override
    public void setCellTag(List<RedPointCell> redPointCells) {

    }

    @Override
    public void clearRowCellTags3(int rowIndex, int count, int startCol, int endCol) {

    }

    @Override
    public void clearColCellTags3(int colIndex, int count, int startRow, int endRow) {

    }

    @Override
    public void resetCell(List<CellArea> areas) {

    }

    @Override
    public void getSpreadJson(String callBack_MethodName) {

    }

    @Override
    public void getRangeStyles(List<Object> area, String si, String callBack_MethodName) {

    }

    @Override
    public void getLockedCells(boolean compression, String si, String callBack_MethodName) {

    }

    @Override
    public void setLookupData(ECell cell, Object data) {

    }

    @Override
    public void setCustomFormulaCell(List<ECell> cells) {

    }

    @Override
    public void setAllCustomFormulaCell() {

    }

    @Override
    public void registerCustomFormula(List<CustomFormula> customFormulas) {

    }

    @Override
    public void setFormula(List<FormulaCell> formulaCells) {

    }

    @Override
    public void setSelections(CellArea cellArea, boolean triggerSel) {

    }

    @Override
    public void setSelections(CellArea cellArea) {

    }

    @Override
    public void exportExcelFile(String fileName) {

    }

    @Override
    public void lockToolbarItems(List<ToolBarItemsEnum> lockItems, List<ToolBarItemsEnum> unlockItems) {

    }

    @Override
    public void lockToolbarItems(List<ToolBarItemsEnum> lockItems, List<ToolBarItemsEnum> unlockItems, boolean enableHideBoolean) {

    }

    @Override
    public void hideContextMenuItems(List<ContextMenuItemsEnum> hideItems, List<ContextMenuItemsEnum> showItems) {

    }

    @Override
    public void hideContextMenuItemsByKey(List<String> hideItems, List<String> showItems) {

    }

    @Override
    public void addContextMenuItems(String callBackMethod, String title, ContextMenuWorkArea contextMenuWorkArea) {

    }

    @Override
    public void deleteContextMenuItems(String[] name) {

    }

    @Override
    public void setDisplayLeftText(String text) {

    }

    @Override
    public void setDisplayCenterText(String text) {

    }

    @Override
    public void clearCellsStyle(List<CellArea> cellAreas) {

    }

    @Override
    public void controlToolbarItems(List<ToolBarItemsEnum> needControl, List<ToolBarItemsEnum> notneedControl) {

    }

    @Override
    public void closeToolbar() {

    }

    @Override
    public void closeToolbar(Boolean showExpandBtnVisible) {

    }

    @Override
    public void setToolbarExpandBtnVisible(Boolean visible) {

    }

    @Override
    public void frozenSheet(SheetFrozenInfo frozenInfo) {

    }

    @Override
    public void setRowsAutoFit(List<Integer> rows) {

    }

    @Override
    public void setColsAutoFit(List<Integer> cols) {

    }

    @Override
    public void setShortcutKey(Shortcut shortcut) {

    }

    @Override
    public void setWorkbookOptions(WorkbookOptions workbookOptions) {

    }

    @Override
    public void setDisplayContent(String status, String cellMsg, String convertStatus) {

    }

    @Override
    public void setDisplayContent(String attachement,String status, String cellMsg, String convertStatus,String unit) {

    }

    @Override
    public void getColumnsWidth(Integer[] cols, String callBackMethodName) {

    }

    @Override
    public void getColumnsWidth(List<Integer> cols, String callBackMethodName) {

    }

    @Override
    public void getRowsHeight(Integer[] rows, String callBackMethodName) {

    }

    @Override
    public void getRowsHeight(List<Integer> rows, String callBackMethodName) {

    }

    @Override
    public void setOutlineColumn(int col, Boolean showCheckBox, Integer maxLevel, boolean default_collapsed) {

    }

    @Override
    public void setOutlineColumn(int col, Boolean showCheckBox, Integer maxLevel, Map<Integer, Boolean> collapsedFlags) {

    }

    @Override
    public void getOutlineColumnNode(int si, String callbackMethod) {

    }

    @Override
    public void setVirtualMode(String callbackMethod, boolean isopen) {

    }

    @Override
    public void setVirtualMode(String callbackMethod, boolean isopen, Integer delay) {

    }

    @Override
    public void addSheets(int index, String name, int rc, int cc) {

    }

    @Override
    public void updateCellValueAddSheet(List<Map<String, Object>> parameters, int si) {

    }

    @Override
    public void setColumnsWidthAddSheet(Map<String, Object> parasmap) {

    }

    @Override
    public void appendRowColsAddSheet(int rows, int cols, int si) {

    }

    @Override
    public void setCol0rRowGroupbyOnesheet(int count, int index, int si, boolean isRow) {

    }

    @Override
    public void expandRowOrColOutlines(int maxlevels, boolean expand, int si, boolean isRow) {

    }

    @Override
    public void insertRowColAddSheet(List<Integer> rowindexs, List<Integer> colindexs, int si) {

    }

    @Override
    public void setCellStyleAddSheet(List<AreasStyle> areasStyles, int si) {

    }

    @Override
    public void setCellTags(List<Map<String, Object>> cellTags) {

    }

    @Override
    public void setComment(List<Map<String, Object>> data, int si) {

    }

    @Override
    public void addContextMenuItems(String callBackMethod, String title, List<Map<String, Object>> subMenus, ContextMenuWorkArea contextMenuWorkArea) {

    }

    @Override
    public void addContextMenuItems(List<MenuItem> menuItems, ContextMenuWorkArea contextMenuWorkArea) {

    }

    @Override
    public void hideShowContextMenuItems(List<MenuItem> hideItems, List<MenuItem> showItems) {

    }

    @Override
    public void insertRowsBelow(List<Integer> rowindexs, boolean copyStyle) {

    }

    @Override
    public void insertRowsBelow(int rowIndex, int count, boolean copyStyle) {

    }

    @Override
    public void insertColsAfter(int colIndex, int count, boolean copyStyle) {

    }

    @Override
    public void setRowsVisible(List<Integer> rowindexs, boolean isVisible) {

    }

    @Override
    public void setColumnsVisible(List<Integer> colindexs, boolean isVisible) {

    }

    @Override
    public void setFListCells(List<ECell> cells, boolean fuzzyQuery, boolean combobox, boolean showAddBtnWhenNoData, boolean lockClickable) {

    }

    @Override
    public void setFListCellArea(List<CellArea> cellAreas, boolean fuzzyQuery, boolean combobox, boolean showAddBtnWhenNoData, boolean lockClickable) {

    }

    @Override
    public void setGroupColNode(Collection<CellGroupNodeInfo> cellGroupNodeInfos) {

    }

    @Override
    public void setStatusBarVisible(Boolean visible) {

    }


    /**
     * Any exception from the OADate parsing is swallowed. For example, "abc" has no OADate match,
     * so a null string reaches the BigDecimal constructor, the exception is caught, and "abc" is
     * returned unchanged.
     */
    private String getDateFromStr(Object value){
        try{
            // A successful parse is formatted in the default time zone, so only the calendar day
            // is kept and the time of day is dropped.
            return new SimpleDateFormat("yyyy-MM-dd").format(oaDateToDate(String.valueOf(value)));
        }catch (Exception exception){
            // not an OADate value: keep the raw text
        }
        return String.valueOf(value);
    }

    /**
     * Returns null only for null input. Text without an "/OADate(…)/" part makes getOADate return
     * null, and the BigDecimal constructor then throws; text inside the parentheses that is not a
     * number throws NumberFormatException.
     */
    public static  Date oaDateToDate(String date) {
        if (date == null) return null;
        String oaData = getOADate(date);
        // BigDecimal keeps fractional days; for example, "1.5" gives 1.5 × 86,400,000 =
        // 129,600,000 ms before the offset is added.
        BigDecimal time = new BigDecimal(oaData);
        // 24 × 3600 × 1000 = 86,400,000 ms per day, which fits in an int before it is wrapped in
        // BigDecimal.
        time = time.multiply(new BigDecimal(24 * 3600 * 1000));
        // The fixed millisecond offset is added after scaling; for example, n = 2 gives
        // 172,800,000 − 2,209,190,400,000 = −2,209,017,600,000 ms.
        time = time.add(new BigDecimal("-2209190400000"));
        // longValue drops any fraction of a millisecond, truncating toward zero.
        return new Date(time.longValue());
    }

    /**
     * Returns the text between "/OADate(" and the nearest following ")/" at its first occurrence
     * anywhere in the input, or null when there is none; for example, "x/OADate(45000.5)/y" gives
     * "45000.5". The pattern is compiled again on every call.
     */
    public static  String getOADate(String date){
        if (date == null) return null;
        String rgex="(?<=\\/OADate\\().*?(?=\\)/)";
        Pattern pattern = Pattern.compile(rgex);
        Matcher matcher = pattern.matcher(date);
        String time = null;
        // Only the first match is used, and the lazy ".*?" stops at the earliest ")/", so
        // "/OADate(1)/OADate(2)/" yields "1".
        if (matcher.find()){
            time = matcher.group();
        }
        return time;
    }

    @Override
    public void endProxy() {

    }
}
