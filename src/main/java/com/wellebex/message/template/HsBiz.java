package com.wellebex.message.template;

import java.util.HashMap;

public class HsBiz {
    private HashMap<String,HsFieldFixedAttr> fieldFixedAttrs = new HashMap<String,HsFieldFixedAttr>();
    private HashMap<String, HsRecordTemplate> recordTemplates = new HashMap<String, HsRecordTemplate>();
    private String bizName;
    private int bizId;
    
    /**
     * get biz id 
     * 
     * @return biz id
     */
    public int getBizId() {
		return bizId;
	}
    
	/**
     * get record template
     * 
     * @param functionId function id
     * @param pktype  packet type
     * @return HsRecordTemplate 
     */
    public HsRecordTemplate getRecordTemplate(int functionId, int pktype) {
        return recordTemplates.get(functionId+""+pktype);
    }
    /**
     * remove record template
     * 
     * @param functionId function id
     * @param packetType packet type
     * @return HsRecordTemplate 
     */
    public HsRecordTemplate removeRecordTemplate(String functionId, int packetType){
        String key = functionId+""+packetType;
        return recordTemplates.containsKey(key) ? recordTemplates.remove(key):null;
    }
    /**
     * set bizid
     * @param bizId bizId
     */
    public void setBizId(int bizId) {
		this.bizId = bizId;
	}
    /**
     * set biz name
     * @param bizName bizName
     */
    public void setBizName(String bizName) {
		this.bizName = bizName;
	}
    /**
     * Put field fixed attributes with fieldid as key and stored in fieldFixedAttrs
     * @param fieldId field id
     * @param attribute field fixed attribute
     */
    public void putFieldFixedAttr(String fieldId, HsFieldFixedAttr attribute)
    {
    	fieldFixedAttrs.put(fieldId, attribute);
    }
    /**
     * put record template
     * @param functionId function id
     * @param recordTemplate Record template object
     * @param packetType packet type
     */
    public void putRecordTemplate(String functionId, HsRecordTemplate recordTemplate, int packetType)
    {
    	recordTemplates.put(functionId+""+packetType, recordTemplate);
    }
    /**
     * Use fieldid to query fixed attributes
     * @param key fieldid
     * @return field fixed attribute
     */
    public HsFieldFixedAttr getFieldFixedAttr(String key)
    {
    	return fieldFixedAttrs.get(key);
    }
    /**
     * get biz name
     * @return biz name
     */
    public String getBizName() {
		return bizName;
	}
    /**
     * remove field fixed attribute
     * @param key key
     * @return field fixed attribute
     */
    public HsFieldFixedAttr removeFieldFixedAttr(String key){
        return fieldFixedAttrs.containsKey(key)? fieldFixedAttrs.remove(key) : null;
    }
}
