/*
 * Holds the shared input and output of a style-control pass: the spread manager given at
 * construction, a template model and form view set afterwards, and lists that collect area styles,
 * auto-fit rows and columns, row heights, column widths, enumerated cells and the frozen line
 * color. The getters hand out the live lists, so controllers add to them in place. The add methods
 * append rather than replace, so repeated calls pile up and keep duplicates. Controllers that read
 * the template model or form view, such as the alignment and font controller, need those set
 * before they run.
 */
package kd.epm.eb.spread.command.stylecontroller;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;

public class SpreadStyleControlContext {

    /**
     * Only this field is set by the constructor; the others start empty or null until filled.
     */
    private IEbSpreadManager ebSpreadManager;

    // 用来设置样式模板
    private IFormView formView;

    /**
     * Has no adder for area styles; callers append through getAreasStyles(), as
     * AlignAndFontController does with one entry per styled block.
     */
    private ITemplateModel templateModel;
    // 样式集合
    private List<AreasStyle> areasStyles = new ArrayList<AreasStyle>();
    // 行自适应
    private List<Integer> autofitrows = new ArrayList<Integer>();
    // 列自适应
    private List<Integer> autofitcols = new ArrayList<Integer>();

    // 单元格行高
    private List<RowColsWidth> rowsheigths = new ArrayList<RowColsWidth>();
    // 列宽
    private List<RowColsWidth> colsWidths = new ArrayList<RowColsWidth>();
    //行枚举
    private final List<ECell> rowEnumCells = new ArrayList<>(16);
    //列枚举
    private final List<ECell> colEnumCells = new ArrayList<>(16);
    //行枚举F7
    private final List<ECell> rowF7EnumCells = new ArrayList<>(16);
    //列枚举F7
    private final List<ECell> colF7EnumCells = new ArrayList<>(16);

    //冻结线的颜色
    private String frozenLineColor;

    public SpreadStyleControlContext(final IEbSpreadManager ebSpreadManager){
        this.ebSpreadManager = ebSpreadManager;
    }

    public IEbSpreadManager getEbSpreadManager() {
        return ebSpreadManager;
    }

    public void setEbSpreadManager(final IEbSpreadManager ebSpreadManager) {
        this.ebSpreadManager = ebSpreadManager;
    }

    public List<Integer> getAutofitrows() {
        return autofitrows;
    }

    /**
     * Appends every given index to the running list; a null argument throws from addAll, and
     * repeated indexes are kept.
     */
    public void addAutofitrows(final List<Integer> autofitrows) {
        this.autofitrows.addAll(autofitrows);
    }

    public List<Integer> getAutofitcols() {
        return autofitcols;
    }

    public void addAutofitcols(final List<Integer> autofitcols) {
        this.autofitcols.addAll(autofitcols);
    }

    public List<RowColsWidth> getRowsheigths() {
        return rowsheigths;
    }

    public void addRowsheigths(final List<RowColsWidth> rowsheigths) {
        this.rowsheigths.addAll(rowsheigths);
    }


    public List<RowColsWidth> getColsWidths() {
        return colsWidths;
    }

    public void addColsWidths(final List<RowColsWidth> colsWidths) {
        this.colsWidths.addAll(colsWidths);
    }

    public ITemplateModel getTemplateModel() {
        return templateModel;
    }

    public void setTemplateModel(final ITemplateModel templateModel) {
        this.templateModel = templateModel;
    }

    public List<AreasStyle> getAreasStyles() {
        return areasStyles;
    }

    public List<ECell> getRowEnumCells() {
        return rowEnumCells;
    }

    public List<ECell> getColEnumCells() {
        return colEnumCells;
    }

    public List<ECell> getRowF7EnumCells() {
        return rowF7EnumCells;
    }

    public List<ECell> getColF7EnumCells() {
        return colF7EnumCells;
    }

    /**
     * Pairs one size with the row or column indexes it applies to; rowsheigths holds it for
     * heights and colsWidths for widths, both read through getWidth().
     */
    public static class RowColsWidth {
        private List<Integer> rowcols = new ArrayList<Integer>();
        private int width;

        /**
         * Keeps the caller's list itself rather than a copy, so later changes to that list show
         * here; the field's own empty list is replaced by both constructors.
         */
        public RowColsWidth(final List<Integer> rowcols, final int width) {
            this.rowcols = rowcols;
            this.width=width;
        }

        /**
         * Wraps a single index in a new mutable list, e.g. (5, 40) gives rowcols [5] with width
         * 40.
         */
        public RowColsWidth(final Integer rowcol, final int width) {
            rowcols = Lists.newArrayList(rowcol);
            this.width=width;
        }

        public List<Integer> getRowcols() {
            return rowcols;
        }

        public int getWidth() {
            return width;
        }
    }

    public IFormView getFormView() {
        return formView;
    }

    public void setFormView(IFormView formView) {
        this.formView = formView;
    }

    public String getFrozenLineColor() {
        return frozenLineColor;
    }

    /**
     * 设置冻结线颜色
     */
    public void setFrozenLineColor(String frozenLineColor) {
        this.frozenLineColor = frozenLineColor;
    }
}
