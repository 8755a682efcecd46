/*
 * Exposes a report's built workbook together with the context it was built in, so other code can
 * find the model, dataset, views and members behind each cell. buildReportManager fills this
 * context from a template. An implementation that already holds a model entry with an id keeps
 * that entry, as FixSpreadManager shows. The map getters are live, so changes made through them
 * alter the manager's own state. Header members are looked up per sheet row or column and keyed by
 * dimension number. The two axis lists give the order of those dimensions.
 */
package kd.epm.eb.spread.template.spreadmanager;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.permission.IMemberPermCache;
import kd.epm.eb.spread.template.IBaseEntry;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;

/**
 * A report manager: the workbook built from a template together with the model context it was
 * built in (model, dataset, views, process, permissions) and the members behind every header row
 * and column.
 */
public interface IEbSpreadManager extends Serializable {

    /**
     * Builds the report sheet from the template.
     */
    void buildReportManager(ITemplateModel templateModel);

    /**
     * The model entry (id, number, name); null before it is initialised.
     */
    IBaseEntry getModelobj();

    /**
     * Replaces the model entry. A builder that finds an entry with a non-empty id uses it instead
     * of initialising one from the template.
     */
    void setModelobj(IBaseEntry modelobj);

    /**
     * The report-process id; null or 0 when the report is not opened in a process.
     */
    Long getProcessId();

    /**
     * The process type number (see ProcessTypeEnum).
     */
    String getProcessType();

    /**
     * The model cache of the model entry; null while no model is known.
     */
    IModelCacheHelper getModelCacheHelper();

    /**
     * Live map of view ids: key dimension number, dimNumber_part or dimNumber_areaStart.
     */
    Map<String, Long> getDimemsionViews();

    /**
     * Business model id. This interface declares no getter for it.
     */
    void setBusModelid(Long busModelid);

    void setDatasetid(Long datasetid);

    Long getDatasetid();

    /**
     * Default display type for dimension members, held as an Integer code.
     */
    void setDimMemDefaultDisplayType(Integer dimMemDefaultDisplayType);

    /**
     * Live map: dimension number to the selected member numbers.
     */
    Map<String, Set<String>> getAlldimensionWithMembers();

    /**
     * Live map: dimension number to its fixed page member (hidden dimensions included).
     */
    Map<String, PageViewDimMember> getPageViewDims();

    /**
     * Whether member permissions must be checked. It is read together with getMemberPerm, which
     * returns the member permission cache.
     */
    boolean isNeedCheckPerm();

    IMemberPermCache getMemberPerm();

    /**
     * Dimension number to the member ids of the approval bill; null when there is no bill.
     */
    Map<String, List<Long>> getApproveBillDimMembers();

    /**
     * Dimension numbers on the column axis, in axis order.
     */
    List<String> getColpartitionDims();

    /**
     * Dimension numbers on the row axis, in axis order.
     */
    List<String> getRowpartitionDims();

    /**
     * The workbook; sheet 0 is the report sheet.
     */
    IEBook getEbook();

    /**
     * Whether dimension-property cells are shown.
     */
    boolean isShowProperty();

    /**
     * Dimension number to the values of the system "current" variable.
     */
    Map<String, Set<String>> getSysCurVarValueMap();

    /**
     * View ids of the system "current" variable values.
     */
    Map<String, Long> getSysCurVarViewMap();

    /**
     * Dimension number to the header member of one sheet row; empty when the row has none.
     */
    Map<String, CellDimMember> getRowpartitionDimMemsByRow(int row);

    /**
     * Dimension number to the header member of one sheet column; empty when the column has none.
     */
    Map<String, CellDimMember> getColpartitionDimMemsByCol(int col);

    /**
     * The area managers of a fixed (multi-area) template; null when there are none.
     */
    List<MultiAreaManager> getMultiAreaManager();
}
