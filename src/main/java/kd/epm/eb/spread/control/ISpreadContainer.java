/*
 * Declares the commands that server code issues to a client spreadsheet. Every method returns
 * void, so a call only issues a command. Any value the client produces, such as the sheet JSON,
 * range styles, locked cells, column widths, row heights or outline nodes, can only come back
 * through the callback method whose name is passed in. Regions are given either as CellArea
 * rectangles (start row, start column, row count, column count) or as ECell lists. Many operations
 * come as overloads that add one flag or swap index lists for a start index and a count.
 */
package kd.epm.eb.spread.control;

import java.util.Collection;
import java.util.List;
import java.util.Map;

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

/**
 * Commands a spread container accepts: the client-side spreadsheet operations (values, rows and
 * columns, locks, styles, menus, toolbar, ...). Each method sends or records one command.
 */
public interface ISpreadContainer {

    /**
     * There are two ways to write values: raw key/value maps here, and ECell objects in
     * updateCellValue2.
     */
    void updateCellValue(List<Map<String, Object>> parameters);

    void updateCellValue2(List<ECell> cells);

    void callbackAction(String plugin_methodname);

    void rebuildSpread(String json);

    void appendRowCols(int rows, int cols);

    void deleteRowCol(List<Integer> rowindexs, List<Integer> colindexs);

    /**
     * Unlike the list form above, this removes a contiguous run of count rows or columns starting
     * at index, with isRow choosing which.
     */
    void deleteRowCol(int index, int count, boolean isRow);

    void insertRowCol(List<Integer> rowindexs, List<Integer> colindexs);

    /**
     * Same as the two-list form, but with copyStyle given as an explicit choice.
     */
    void insertRowCol(List<Integer> rowindexs, List<Integer> colindexs, boolean copyStyle);

    void setColumnsWidth(List<Integer> colindexs, int width);

    void setRowsHeight(List<Integer> rowindexs, int height);

    /**
     * Areas and single cells have separate lock commands; unlockCells takes the same CellArea list
     * shape, so a list used to lock can be reused to unlock.
     */
    void lockCells(List<CellArea> paras);

    void lockECells(List<ECell> paras);

    void unlockCells(List<CellArea> paras);

    void lockSheets(List<String> sheetnames);

    void unlockSheets(List<String> sheetnames);

    void setSpan(List<CellArea> areas);

    /**
     * SpreadContainer.packageAreaStyles turns a list of this type into range/style maps, keeping
     * only the style fields that are set.
     */
    void setCellStyle(List<AreasStyle> areasStyles);

    void fieldInsertRowCol(CellArea range, int index, int count, int styleIndex, boolean isrow, boolean allowSize);

    /**
     * Same as the six-argument form, without allowSize.
     */
    void fieldInsertRowCol(CellArea range, int index, int count, int styleIndex, boolean isrow);

    void fieldDeleteRowCol(CellArea range, int index, int count, boolean isrow);

    void setFListCells(List<ECell> cells, boolean fuzzyQuery, boolean combobox);

    /**
     * The setFListCells overloads grow by trailing flags: quickAddNew here, and
     * showAddBtnWhenNoData plus lockClickable in the five-flag form further down.
     */
    void setFListCells(List<ECell> cells, boolean fuzzyQuery, boolean combobox, boolean quickAddNew);

    void setFListCellArea(List<CellArea> cellAreas, boolean fuzzyQuery, boolean combobox);

    void setComboCell(List<ComboboxCell> comboboxCells);

    void setBtnCell(List<ButtonCell> buttonCells);

    void setCustomBtnCell(List<ButtonCell> buttonCells);

    void setCellTag(List<RedPointCell> redPointCells);

    /**
     * Clears tags on count rows starting at rowIndex, between startCol and endCol;
     * clearColCellTags3 does the same with rows and columns swapped.
     */
    void clearRowCellTags3(int rowIndex, int count, int startCol, int endCol);

    void clearColCellTags3(int colIndex, int count, int startRow, int endRow);

    void resetCell(List<CellArea> areas);

    /**
     * Returns nothing itself, so the spreadsheet JSON can only reach the server through the named
     * callback; the same holds for the getters that follow.
     */
    void getSpreadJson(String callBack_MethodName);

    void getRangeStyles(List<Object> area, String si, String callBack_MethodName);

    void getLockedCells(boolean compression, String si, String callBack_MethodName);

    void setLookupData(ECell cell, Object data);

    void setCustomFormulaCell(List<ECell> cells);

    void setAllCustomFormulaCell();

    void registerCustomFormula(List<CustomFormula> customFormulas);

    void setFormula(List<FormulaCell> formulaCells);

    void setSelections(CellArea cellArea, boolean triggerSel);

    /**
     * Same as the two-argument form, without triggerSel.
     */
    void setSelections(CellArea cellArea);

    void exportExcelFile(String fileName);

    /**
     * Locks and unlocks toolbar items in one call, with one list for each; the three-argument form
     * adds enableHideBoolean.
     */
    void lockToolbarItems(List<ToolBarItemsEnum> lockItems, List<ToolBarItemsEnum> unlockItems);

    void lockToolbarItems(List<ToolBarItemsEnum> lockItems, List<ToolBarItemsEnum> unlockItems, boolean enableHideBoolean);

    /**
     * Context menu items can be hidden or shown by enum here, by string key in the next method, or
     * by MenuItem in hideShowContextMenuItems.
     */
    void hideContextMenuItems(List<ContextMenuItemsEnum> hideItems, List<ContextMenuItemsEnum> showItems);

    void hideContextMenuItemsByKey(List<String> hideItems, List<String> showItems);

    void addContextMenuItems(String callBackMethod, String title, ContextMenuWorkArea contextMenuWorkArea);

    void deleteContextMenuItems(String[] name);

    void setDisplayLeftText(String text);

    void setDisplayCenterText(String text);

    void clearCellsStyle(List<CellArea> cellAreas);

    void controlToolbarItems(List<ToolBarItemsEnum> needControl, List<ToolBarItemsEnum> notneedControl);

    void closeToolbar();

    /**
     * The Boolean overload also carries the visibility of the toolbar's expand button, which
     * setToolbarExpandBtnVisible sets on its own.
     */
    void closeToolbar(Boolean showExpandBtnVisible);

    void setToolbarExpandBtnVisible(Boolean visible);

    void frozenSheet(SheetFrozenInfo frozenInfo);

    void setRowsAutoFit(List<Integer> rows);

    void setColsAutoFit(List<Integer> cols);

    void setShortcutKey(Shortcut shortcut);

    void setWorkbookOptions(WorkbookOptions workbookOptions);

    void setDisplayContent(String status, String cellMsg, String convertStatus);

    void setDisplayContent(String attachement,String status, String cellMsg, String convertStatus,String unit);

    void getColumnsWidth(Integer[] cols, String callBackMethodName);

    /**
     * Array and list forms of the same request; the widths arrive only through the named callback,
     * as do the row heights below.
     */
    void getColumnsWidth(List<Integer> cols, String callBackMethodName);

    void getRowsHeight(Integer[] rows, String callBackMethodName);

    void getRowsHeight(List<Integer> rows, String callBackMethodName);

    void setOutlineColumn(int col, Boolean showCheckBox, Integer maxLevel, boolean default_collapsed);

    /**
     * The other overload applies one default_collapsed flag to every node; this one takes a
     * collapsed flag per Integer key.
     */
    void setOutlineColumn(int col, Boolean showCheckBox, Integer maxLevel, Map<Integer, Boolean> collapsedFlags);

    void getOutlineColumnNode(int si, String callbackMethod);

    void setVirtualMode(String callbackMethod, boolean isopen);

    /**
     * Adds a nullable delay to the two-argument form.
     */
    void setVirtualMode(String callbackMethod, boolean isopen, Integer delay);

    void addSheets(int index, String name, int rc, int cc);

    void updateCellValueAddSheet(List<Map<String, Object>> parameters, int si);

    void setColumnsWidthAddSheet(Map<String, Object> parasmap);

    void appendRowColsAddSheet(int rows, int cols, int si);

    void setCol0rRowGroupbyOnesheet(int count, int index, int si, boolean isRow);

    void expandRowOrColOutlines(int maxlevels, boolean expand, int si, boolean isRow);

    void insertRowColAddSheet(List<Integer> rowindexs, List<Integer> colindexs, int si);

    void setCellStyleAddSheet(List<AreasStyle> areasStyles, int si);

    void setCellTags(List<Map<String, Object>> cellTags);

    void setComment(List<Map<String, Object>> data, int si);

    void addContextMenuItems(String callBackMethod, String title, List<Map<String, Object>> subMenus, ContextMenuWorkArea contextMenuWorkArea);

    void addContextMenuItems(List<MenuItem> menuItems, ContextMenuWorkArea contextMenuWorkArea);

    void hideShowContextMenuItems(List<MenuItem> hideItems, List<MenuItem> showItems);

    void insertRowsBelow(List<Integer> rowindexs, boolean copyStyle);

    /**
     * Inserts count rows below rowIndex, whereas the list form above takes each index separately.
     */
    void insertRowsBelow(int rowIndex, int count, boolean copyStyle);

    void insertColsAfter(int colIndex, int count, boolean copyStyle);

    void setRowsVisible(List<Integer> rowindexs, boolean isVisible);

    void setColumnsVisible(List<Integer> colindexs, boolean isVisible);

    void setFListCells(List<ECell> cells, boolean fuzzyQuery, boolean combobox, boolean showAddBtnWhenNoData, boolean lockClickable);

    void setFListCellArea(List<CellArea> cellAreas, boolean fuzzyQuery, boolean combobox, boolean showAddBtnWhenNoData, boolean lockClickable);

    void setGroupColNode(Collection<CellGroupNodeInfo> cellGroupNodeInfos);

    void setStatusBarVisible(Boolean visible);

    void endProxy();
}
