/*
 * Holds one key and one value as plain Objects. getValue casts the value unchecked to the type the
 * caller's argument fixes, so a type mismatch fails at the caller.
 */
package com.talrivex.magnifier.h5;

public class DataCenterMessage {
     private Object key;// 消息键
     private Object value;// 消息值
    
    /** 获取Key */
    public Object getKey() {
        return key;
    }
    
    /** 设置Key */
    public void setKey(Object key) {
        this.key = key;
    }
    
    /** 获取值 */
    @SuppressWarnings("unchecked")
    public <T> T getValue(T t) {
        return (T) value;
    }
    
    /** 设置值 */
    public void setValue(Object value) {
        this.value = value;
    }
}
