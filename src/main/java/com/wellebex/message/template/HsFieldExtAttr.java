package com.wellebex.message.template;

/**
 * Field extension properties
 */
public class HsFieldExtAttr {
    private HsFieldOperation operation = HsFieldOperation.none;
    private HsFieldPresence presence = HsFieldPresence.mandatory;
    private String fieldName;
    private HsRecordTemplate subTemplate;
    private HsFieldFixedAttr fixedAttr;
    public byte flags;

	/**
     * Get the field presence
     * @return HsFieldPresence
     */
    public HsFieldPresence getPresence() {
		return presence;
	}
    /**
     * set flags
     * 	
     * @param flags flags
     */
    public void setFlags(byte flags) {
		this.flags = flags;
	}
    /**
     * set fixed attribute
     * @param fixedAttr HsFieldFixedAttr 
     */
    public void setFixedAttr(HsFieldFixedAttr fixedAttr) {
		this.fixedAttr = fixedAttr;
	}
    /**
     * set operation
     * @param operation HsFieldOperation
     */
    public void setOperation(HsFieldOperation operation) {
		this.operation = operation;
	}
    /**
     * set presence
     * @param presence HsFieldPresence
     */
    public void setPresence(HsFieldPresence presence) {
		this.presence = presence;
	}
    /**
     * Set the sub template of the field
     * @param subTemplate sub template
     */
    public void setSubTemplate(HsRecordTemplate subTemplate)
    {
    	this.subTemplate = subTemplate;
    }
    
    /**
     * set field name
     * @param fieldName field name
     */
    public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
    /**
     * Get the field operation
     * @return HsFieldOperation field operation
     */
    public HsFieldOperation getOperation()
    {
    	return operation;
    }
    /**
     * Get the sub template of the field
     * @return HsRecordTemplate 
     */
    public HsRecordTemplate getSubTemplate()
    {
    	return subTemplate;
    }
    /**
     * Whether there is subtemplate
     * @return boolean 
     */
    public boolean hasSubTemplate()
    {
    	return subTemplate != null;
    }
    /**
     * get field fixed attribute
     * @return HsFieldFixedAttr
     */
    public HsFieldFixedAttr getFixedAttr()
    {
    	return fixedAttr;
    }
    /**
     * get flags
     * @return  flags
     */
    public byte getFlags() {
		return flags;
	}
    /**
     * get field name
     * @return field name
     */
    public String getFieldName() {
		return fieldName;
	}
    
    /**
     * get field id
     * @return field id
     */
    public int getFieldId(){
    	return fixedAttr.getFieldId();
    }
}
