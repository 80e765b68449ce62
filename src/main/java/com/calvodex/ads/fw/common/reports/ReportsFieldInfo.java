/*
 * Mutable holder of one report field's settings, with a getter and a setter per property and no
 * logic of its own. Every property is a wrapper type, so each stays null until set, and a caller
 * that unboxes an unset flag or id gets a NullPointerException.
 */
package com.calvodex.ads.fw.common.reports;

/**
 * A field of a report or report view, as FieldsUtil reads it.
 */
public class ReportsFieldInfo {

    private Long fieldId;
    private String fieldKey;
    private String displayName;
    private String aggregationType;
    private String fieldType;
    private String runTimeType;
    /**
     * Integer rather than int, so an unset client id stays distinct from zero.
     */
    private Integer fieldTypeClientID;
    private Integer runTimeTypeClientID;
    private String customExpression;
    /**
     * The flags are three-valued: true, false, or null for never set.
     */
    private Boolean predefined;
    private Boolean enabled;
    private Boolean excludedInExport;
    private Boolean mandatory;
    private Boolean filterable;
    private Boolean searchable;

    public Long getFieldId() { return fieldId; }
    public void setFieldId(Long fieldId) { this.fieldId = fieldId; }
    public String getFieldKey() { return fieldKey; }
    public void setFieldKey(String fieldKey) { this.fieldKey = fieldKey; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getAggregationType() { return aggregationType; }
    public void setAggregationType(String aggregationType) { this.aggregationType = aggregationType; }
    public String getFieldType() { return fieldType; }
    public void setFieldType(String fieldType) { this.fieldType = fieldType; }
    public String getRunTimeType() { return runTimeType; }
    public void setRunTimeType(String runTimeType) { this.runTimeType = runTimeType; }
    public Integer getFieldTypeClientID() { return fieldTypeClientID; }
    public void setFieldTypeClientID(Integer fieldTypeClientID) { this.fieldTypeClientID = fieldTypeClientID; }
    public Integer getRunTimeTypeClientID() { return runTimeTypeClientID; }
    public void setRunTimeTypeClientID(Integer runTimeTypeClientID) { this.runTimeTypeClientID = runTimeTypeClientID; }
    public String getCustomExpression() { return customExpression; }
    public void setCustomExpression(String customExpression) { this.customExpression = customExpression; }
    /**
     * These getters use the is prefix but return Boolean; JavaBeans introspection accepts is only
     * for a primitive boolean, so bean-based tools look for a get method and may not see these
     * properties.
     */
    public Boolean isPredefined() { return predefined; }
    public void setPredefined(Boolean predefined) { this.predefined = predefined; }
    public Boolean isEnabled() { return enabled; }
    public void setEnabled(Boolean enabled) { this.enabled = enabled; }
    public Boolean isExcludedInExport() { return excludedInExport; }
    public void setExcludedInExport(Boolean excludedInExport) { this.excludedInExport = excludedInExport; }
    public Boolean isMandatory() { return mandatory; }
    public void setMandatory(Boolean mandatory) { this.mandatory = mandatory; }
    public Boolean isFilterable() { return filterable; }
    public void setFilterable(Boolean filterable) { this.filterable = filterable; }
    public Boolean isSearchable() { return searchable; }
    public void setSearchable(Boolean searchable) { this.searchable = searchable; }
}
