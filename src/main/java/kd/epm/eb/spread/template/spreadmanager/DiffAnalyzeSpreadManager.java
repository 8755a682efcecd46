/*
 * Holds the state of a difference-analysis report: the model, dataset and business-model ids,
 * display options, view ids per dimension, the row, column and common dimensions, the
 * DiffCellDimMember behind each sheet row and column, and the workbook. It has no build logic of
 * its own. Callers fill it through the setters and read it back through the getters. Jackson reads
 * it through DiffAnalyzeSpreadManagerDeserializer, as the annotation names, rather than through
 * its bean properties.
 */
package kd.epm.eb.spread.template.spreadmanager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;
import kd.epm.eb.spread.template.spreadmanager.serializer.DiffAnalyzeSpreadManagerDeserializer;

/**
 * The manager of a difference-analysis report: model context, the row, column and common
 * dimensions, the member behind every row and column, and the workbook.
 */
@JsonDeserialize(using = DiffAnalyzeSpreadManagerDeserializer.class)
public class DiffAnalyzeSpreadManager implements IDiffAnalyzeSpreadManager {

    private static final long serialVersionUID = 3512779468530937066L;

    /**
     * The ids are primitive longs, so an id that was never set reads as 0 rather than null.
     */
    private long modelid;

    private long datasetid;

    private long busmodelid;

    /**
     * Plain flag, false until set; this class does nothing with it beyond storing it.
     */
    private boolean hideEmptyRows;

    private String dataUnit;

    /**
     * Plain int that is 0 until set; nothing here maps it to a display mode.
     */
    private int memberDisplayType;

    /**
     * No setter exists, so this map instance stays fixed for the manager's lifetime and views are
     * added through the getter.
     */
    private Map<String, Long> dimemsionViews = new HashMap<>(16);

    private Dimension rowDimension;

    private Dimension colDimension;

    /**
     * Null until set; unlike dimemsionViews it has no empty default, so readers must handle null.
     */
    private List<Dimension> commonDimension;

    /**
     * Indexed by sheet row; null where a row has no member.
     */
    private List<DiffCellDimMember> rowCellDimMembers;

    /**
     * Indexed by sheet column; null where a column has no member.
     */
    private List<DiffCellDimMember> colCellDimMembers;

    /**
     * Null until setEbook runs; unlike EbSpreadManager there is no default workbook.
     */
    private IEBook ebook;

    public long getModelid() {
        return modelid;
    }

    public void setModelid(long modelid) {
        this.modelid = modelid;
    }

    public long getDatasetid() {
        return datasetid;
    }

    public void setDatasetid(long datasetid) {
        this.datasetid = datasetid;
    }

    public long getBusmodelid() {
        return busmodelid;
    }

    public void setBusmodelid(long busmodelid) {
        this.busmodelid = busmodelid;
    }

    public boolean isHideEmptyRows() {
        return hideEmptyRows;
    }

    public void setHideEmptyRows(boolean hideEmptyRows) {
        this.hideEmptyRows = hideEmptyRows;
    }

    public String getDataUnit() {
        return dataUnit;
    }

    public void setDataUnit(String dataUnit) {
        this.dataUnit = dataUnit;
    }

    public int getMemberDisplayType() {
        return memberDisplayType;
    }

    public void setMemberDisplayType(int memberDisplayType) {
        this.memberDisplayType = memberDisplayType;
    }

    /**
     * Live, mutable map of view ids.
     */
    public Map<String, Long> getDimemsionViews() {
        return dimemsionViews;
    }

    public Dimension getRowDimension() {
        return rowDimension;
    }

    public void setRowDimension(Dimension rowDimension) {
        this.rowDimension = rowDimension;
    }

    public Dimension getColDimension() {
        return colDimension;
    }

    public void setColDimension(Dimension colDimension) {
        this.colDimension = colDimension;
    }

    public List<Dimension> getCommonDimension() {
        return commonDimension;
    }

    public void setCommonDimension(List<Dimension> commonDimension) {
        this.commonDimension = commonDimension;
    }

    public List<DiffCellDimMember> getRowCellDimMembers() {
        return rowCellDimMembers;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list show through
     * the getter.
     */
    public void setRowCellDimMembers(List<DiffCellDimMember> rowCellDimMembers) {
        this.rowCellDimMembers = rowCellDimMembers;
    }

    public List<DiffCellDimMember> getColCellDimMembers() {
        return colCellDimMembers;
    }

    public void setColCellDimMembers(List<DiffCellDimMember> colCellDimMembers) {
        // Same rule as the row list: the reference is kept, not copied, and null is accepted.
        this.colCellDimMembers = colCellDimMembers;
    }

    public IEBook getEbook() {
        return ebook;
    }

    @Override
    public void setEbook(IEBook ebook) {
        this.ebook = ebook;
    }
}
