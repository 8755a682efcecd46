package kd.epm.eb.spread.template.spreadmanager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;

/**
 * The manager of a difference-analysis report: model context, the row, column and common
 * dimensions, the member behind every row and column, and the workbook.
 */
public class DiffAnalyzeSpreadManager implements IDiffAnalyzeSpreadManager {

    private static final long serialVersionUID = 3512779468530937066L;

    private long modelid;

    private long datasetid;

    private long busmodelid;

    private boolean hideEmptyRows;

    private String dataUnit;

    private int memberDisplayType;

    private Map<String, Long> dimemsionViews = new HashMap<>(16);

    private Dimension rowDimension;

    private Dimension colDimension;

    private List<Dimension> commonDimension;

    /**
     * Indexed by sheet row; null where a row has no member.
     */
    private List<DiffCellDimMember> rowCellDimMembers;

    /**
     * Indexed by sheet column; null where a column has no member.
     */
    private List<DiffCellDimMember> colCellDimMembers;

    private IEBook ebook;

    public void setModelid(long modelid) {
        this.modelid = modelid;
    }

    public void setDatasetid(long datasetid) {
        this.datasetid = datasetid;
    }

    public void setBusmodelid(long busmodelid) {
        this.busmodelid = busmodelid;
    }

    public void setHideEmptyRows(boolean hideEmptyRows) {
        this.hideEmptyRows = hideEmptyRows;
    }

    public void setDataUnit(String dataUnit) {
        this.dataUnit = dataUnit;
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

    public void setRowDimension(Dimension rowDimension) {
        this.rowDimension = rowDimension;
    }

    public void setColDimension(Dimension colDimension) {
        this.colDimension = colDimension;
    }

    public void setCommonDimension(List<Dimension> commonDimension) {
        this.commonDimension = commonDimension;
    }

    public void setRowCellDimMembers(List<DiffCellDimMember> rowCellDimMembers) {
        this.rowCellDimMembers = rowCellDimMembers;
    }

    public void setColCellDimMembers(List<DiffCellDimMember> colCellDimMembers) {
        this.colCellDimMembers = colCellDimMembers;
    }

    @Override
    public void setEbook(IEBook ebook) {
        this.ebook = ebook;
    }
}
