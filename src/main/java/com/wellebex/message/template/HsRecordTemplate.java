package com.wellebex.message.template;

import java.util.ArrayList;

/**
 * Record template
 */
public class HsRecordTemplate {
    private String name;
    private String displayName;
    private String description;
    private String bizType;
    private int functionId;
    private int packetType;
    public short fieldCount;
    private ArrayList<HsFieldExtAttr> fieldList = new ArrayList<HsFieldExtAttr>(); // 此为有效字段列表

    /**
     * get bitmap length
     * @return bitmap length
     */
    public int getBitmapLength() {
        int ret = this.fieldCount / 7;
        if (this.fieldCount % 7 != 0) {
            ret += 1;
        }
        return ret;
    }
    /**
     * add field
     * @param ext  field attribute
     */
    public void addField(HsFieldExtAttr ext){
        fieldList.add(ext);
    }
    /**
     * set model name
     * @param name name
     */
    public void setName(String name){
    	this.name = name;
    }
    /**
     * set function id of the model
     * @param functionId functionId
     */
    public void setFunctionId(int functionId){
    	this.functionId = functionId;
    }
    /**
     * set field count
     * @param fieldCount field count
     */
    public void setFieldCount(short fieldCount)
    {
    	this.fieldCount = fieldCount;
    }
    /**
     *Function id of the model
     * @return function id
     */
    public int getFunctionId(){
        return functionId;
    }
    /**
     * set packet type 
     * @param packetType  packet type
     */
    public void setPacketType(int packetType) {
		this.packetType = packetType;
	}
    /**
     * set description
     * @param description description
     */
    public void setDescription(String description) {
		this.description = description;
	}
    /**
     * Query extension properties of the field
     * @param key Query key
     * @return querykey an element corresponding to an extension properties of field
     */
    public HsFieldExtAttr getField(int key){
        return fieldList.get(key);
    }
    
    /**
     * get name of the model
     * @return name of the model
     */
    public String getName() {
		return name;
	}
    /**
     * set display name
     * @param displayName displayName
     */
    public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
    /**
     * Record field id corresponding to query subscript
     * @param index field subscript
     * @return field id corresponding to query subscript
     */
    public int getFieldId(int index){
        if (fieldList.size() > index && index >= 0) {
                return fieldList.get(index).getFixedAttr().getFieldId();
        }
        return -1;
    }
    /**
     * get description
     * @return description
     */
    public String getDescription() {
		return description;
	}
    /**
     * set biz type
     * @param bizType  biz type
     */
    public void setBizType(String bizType) {
		this.bizType = bizType;
	}
    /**
     * get packet type
     * @return packet type
     */
    public int getPacketType() {
		return packetType;
	}
    /**
     * get field num
     * @return field num
     */
    public int getFieldNum() {
        return fieldList.size();
    }
    /**
     * get field count
     * @return field count
     */
    public short getFieldCount()
    {
    	return fieldCount;
    }
    /**
     * Showname of the model
     * @return Showname of the model
     */
    public String getDisplayName() {
        return displayName;
    }
    /**
     * get biz type
     * @return biz type
     */
    public String getBizType() {
		return bizType;
	}
}
