/*
 * Serializable record of one read-only or hidden setting for one template partition, as loaded by
 * TemplateProcessHelper. It links a model id and a partition key to the per-dimension member
 * conditions that pick the affected rows or columns. Setters store the given objects and getters
 * return them live, so the map and its lists are shared with whoever built them.
 */
package kd.epm.eb.common.template.pojo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.enums.template.MemberSettingTypeEnum;
import kd.epm.eb.common.f7.MemberCondition;

/**
 * One read-only or hidden setting of one partition of a template: per dimension, the member conditions that
 * select the rows or columns it applies to.
 */
public class TemplateRowColReadOnlySettingPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long modelId;

    /** Partition key, e.g. "r0" (row partition 0) or "c1" (column partition 1). */
    private String partNumber;

    /** READONLY or HIDDEN; null counts as READONLY. */
    private MemberSettingTypeEnum settingType;

    /** Dimension number → member conditions. */
    private Map<String, List<MemberCondition>> readOnlyInfoMap = new LinkedHashMap<>();

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    /**
     * Callers must handle null here; a switch on a null result throws NullPointerException.
     */
    public MemberSettingTypeEnum getSettingType() {
        return settingType;
    }

    public void setSettingType(MemberSettingTypeEnum settingType) {
        this.settingType = settingType;
    }

    /**
     * @return the live map (its lists may be changed in place)
     */
    public Map<String, List<MemberCondition>> getReadOnlyInfoMap() {
        return readOnlyInfoMap;
    }

    /**
     * Passing null replaces the default empty map, and getReadOnlyInfoMap then returns null.
     */
    public void setReadOnlyInfoMap(Map<String, List<MemberCondition>> readOnlyInfoMap) {
        this.readOnlyInfoMap = readOnlyInfoMap;
    }
}
