package com.wellebex.message.template;

/**
 * Field fixed attribute
 */
public class HsFieldFixedAttr {
    public static enum FieldType {
	    INT8,			
	    UINT8,		
	    INT16,			
	    UINT16,			
	    INT32,			
	    UINT32,		
	    INT64,			
	    UINT64,			
	    STRING,			
	    BYTEVECTOR,	
	    RAWDATA,
	    IPV4,	
	    IPV6,	
	    MAC,  
	    ARRAY,
	    HSSEQUENCE
	}
    private int fieldId;
    private FieldType type;
    private String fieldName;
    private short[] enumValues;
    private FieldType[] elementTypes;
    private FieldType elementType;
    /**
     * get field id 
     * 
     * @return field id
     */
    public int getFieldId() {
		return fieldId;
	}
    /**
     * set field id 
     * 
     * @param fieldId fieldId
     */
    public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}
    /**
     * Set the data field type
     * @param type Data type
     */
    public void setType(FieldType type) {
		this.type = type;
	}
    /**
     * set field name 
     * 
     * @param fieldName fieldName
     */
    public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
    /**
     * set element types
     * @param elementTypes element type
     */
    public void setElementTypes(FieldType[] elementTypes) {
		this.elementTypes = elementTypes;
	}
    /**
     * set enum values 
     * 
     * @param enumValues enumValues
     */
    public void setEnumValues(short[] enumValues) {
		this.enumValues = enumValues;
	}
    /**
     *  get field name
     * 
     * @return fieldName
     */
    public String getFieldName() {
		return fieldName;
	}
    /**
     * set element type
     * 
     * @param elementType elementType
     */
    public void setElementType(FieldType elementType) {
		this.elementType = elementType;
	}
    /**
     *  get field type 
     * 
     * @return FieldType type
     */
    public FieldType getType()
    {
    	return type;
    }
    /**
     *  get enumValues
     * 
     * @return short[] enumValues
     */
    public short[] getEnumValues()
    {
    	return enumValues;
    }
    /**
     * get element types
     * 
     * @return FieldType[] element types
     */
    public FieldType[] getElementTypes()
    {
    	return elementTypes;
    }
    
    /**
     * get element type
     * 
     * @return FieldType element type
     */
    public FieldType getElementType()
    {
    	return elementType;
    }
}
