/*
 * Holds the base record of a budget template: identity, catalog and dataset links, the serialized
 * sheet data and display and behaviour flags. It is a plain bean read through
 * ITemplateModel.getTemplateBaseInfo, whose default getTemplateIdLong and getDatasetIdLong read
 * getId and getDatasetID from it. Its only logic is in getStatus, which fills in a default on
 * first read.
 */
package kd.epm.eb.spread.template;

import java.util.List;

import kd.epm.eb.common.enums.TemplateStatus;
import kd.sdk.annotation.SdkDeprecated;

public class BgTemplate implements IBaseEntry {
	private static final long serialVersionUID = -4874224819715764389L;
	private String name;
	private String number;
	/**
	 * Catalog, model, dataset and id all start at 0L, not null, so a fresh instance reports 0 for
	 * each until a setter runs.
	 */
	private Long catalog = 0L;
	private Long modelID = 0L;
	private Long datasetID = 0L;
	private String data;
	private Long id = 0L;
	/**
	 * Starts as the non-null string "0", so callers reading it before a set get that value rather
	 * than null.
	 */
	private String dataunit = "0";
	private int templatetype;
	/**
	 * Starts at 1 and is handed out boxed as an Integer by its getter.
	 */
	private int dimMemDefaultDisplayType = 1;
	/**
	 * Read and written only through getVarBase and setVarBase, whose names differ from this
	 * field's.
	 */
	private String varbaseforeb;
	private String spreadType;
	private String taskDimMap;
	private String sysDimMap;
	/**
	 * Stays null until set or until getStatus first runs, which then stores the interim status
	 * here.
	 */
	private String status;
	private Long bizModel;
	private String isDimRelation;
	private String isReadOnly;
	private List<Long> dimRelations;
	private String floatcalculate;
	private String localName;
	/**
	 * Boxed flags start as null, meaning never set, which differs from false; code that unboxes
	 * them must check for null first.
	 */
	private Boolean runRuleWhenOpenBoolean;

	private Boolean runExamineWhenOpenBoolean;
	private Boolean rptReadOnly;
	//是否开启虚拟模式
	private boolean virtualModeSwitch;
	private String tempversionString;
	private boolean syncCalcRule;
	// 是否融合单元格
	private Boolean isMergeCell = true;

	/**
	 * Returns the boxed field, which the default and the primitive setter keep non-null.
	 */
	public Boolean isMergeCell() {
		return isMergeCell;
	}
	public void setMergeCell(boolean isMergeCell) {
		this.isMergeCell = isMergeCell;
	}
	public String getFloatcalculate() {
		return floatcalculate;
	}

	public void setFloatcalculate(String floatcalculate) {
		this.floatcalculate = floatcalculate;
	}

	public String getSpreadType() {
		return spreadType;
	}

	public void setSpreadType(String spreadType) {
		this.spreadType = spreadType;
	}

	public void setVarBase(String varbase){
		this.varbaseforeb = varbase;
	}

	public String getVarBase(){
		return varbaseforeb;
	}

	public String getTaskDimMap() {
		return taskDimMap;
	}

	public void setTaskDimMap(String taskDimMap) {
		this.taskDimMap = taskDimMap;
	}

	public String getSysDimMap() {
		return sysDimMap;
	}

	public void setSysDimMap(String sysDimMap) {
		this.sysDimMap = sysDimMap;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public Long getCatalog() {
		return catalog;
	}

	public void setCatalog(Long catalog) {
		this.catalog = catalog;
	}

	/**
	 * Only the getter carries the SDK deprecation mark; setModelID is still plain.
	 */
	@SdkDeprecated
	public Long getModelID() {
		return modelID;
	}

	public void setModelID(Long modelID) {
		this.modelID = modelID;
	}

	public Long getDatasetID() {
		return datasetID;
	}

	public void setDatasetID(Long datasetID) {
		this.datasetID = datasetID;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDataunit() {
		return dataunit;
	}

	public void setDataunit(String dataunit) {
		this.dataunit = dataunit;
	}

	public int getTemplatetype() {
		return templatetype;
	}

	public void setTemplatetype(int templatetype) {
		this.templatetype = templatetype;
	}

	/**
	 * Reading changes state: a null status is replaced by the interim value and kept, so after
	 * setStatus(null) the next call stores and returns interim again.
	 */
	public String getStatus() {
		if (status == null) {
			status = TemplateStatus.INTERIM.getValue();
		}

		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Long getBizModel() {
		return bizModel;
	}

	public void setBizModel(Long bizModel) {
		this.bizModel = bizModel;
	}

	public String getIsDimRelation() {
		return isDimRelation;
	}

	public void setIsDimRelation(String isDimRelation) {
		this.isDimRelation = isDimRelation;
	}

	/**
	 * The stored int is boxed on return, so the result is never null.
	 */
	public Integer getDimMemDefaultDisplayType() {
		return dimMemDefaultDisplayType;
	}

	public void setDimMemDefaultDisplayType(int dimMemDefaultDisplayType) {
		this.dimMemDefaultDisplayType = dimMemDefaultDisplayType;
	}

	/**
	 * The list passed to setDimRelations is stored and returned as the same reference, with no
	 * copy, so changes made through either side show in the other.
	 */
	public List<Long> getDimRelations() {
		return dimRelations;
	}

	public void setDimRelations(List<Long> dimRelations) {
		this.dimRelations = dimRelations;
	}

	public String getIsReadOnly() {
		return isReadOnly;
	}

	public void setIsReadOnly(String isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	public Boolean getRunRuleWhenOpenBoolean() {
		return runRuleWhenOpenBoolean;
	}

	/**
	 * Returns this so calls can be chained, as do setRunExamineWhenOpenBoolean and
	 * setTempversionString; the other setters return nothing.
	 */
	public BgTemplate setRunRuleWhenOpenBoolean(Boolean runRuleWhenOpenBoolean) {
		this.runRuleWhenOpenBoolean = runRuleWhenOpenBoolean;
		return this;
	}

	public Boolean getRunExamineWhenOpenBoolean() {
		return runExamineWhenOpenBoolean;
	}

	public BgTemplate setRunExamineWhenOpenBoolean(Boolean runExamineWhenOpenBoolean) {
		this.runExamineWhenOpenBoolean = runExamineWhenOpenBoolean;
		return this;
	}

	public Boolean getRptReadOnly() {
		return rptReadOnly;
	}

	public void setRptReadOnly(Boolean rptReadOnly) {
		this.rptReadOnly = rptReadOnly;
	}

    public boolean getVirtualModeSwitch() {
        return virtualModeSwitch;
    }

    public void setVirtualModeSwitch(boolean virtualModeSwitch) {
        this.virtualModeSwitch = virtualModeSwitch;
    }

	public String getTempversionString() {
		return tempversionString;
	}

	public BgTemplate setTempversionString(String tempversionString) {
		this.tempversionString = tempversionString;
		return this;
	}

	public boolean isSyncCalcRule() {
		return syncCalcRule;
	}

	public void setSyncCalcRule(boolean syncCalcRule) {
		this.syncCalcRule = syncCalcRule;
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}
}
