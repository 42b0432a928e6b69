/*
 * Base class for message field items. Subclasses set hasValue when a value is stored or parsed,
 * record their encoded width in size, and override the setters and accessors they support.
 * Accessors that are not overridden return null or zero, and copy returns the shared empty
 * placeholder.
 */
package com.wellebex.message.fields;

import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldFixedAttr.FieldType;
import com.wellebex.message.template.HsFieldPresence;

public abstract class HsFieldItem {
	protected boolean hasValue;
	public FieldType type;
	public int size;

	public HsFieldItem() {

	}

	/**
	 * The type is taken from the template attributes when they are given; with null attributes,
	 * each subclass sets the type itself.
	 */
	public HsFieldItem(byte[] data, int pos, HsFieldFixedAttr fixedattr, HsFieldExtAttr extAttr) {
		if (fixedattr != null) {
			type = fixedattr.getType();
		}
	}

	public void setLong(long value) {
		this.hasValue=true;
	}

	public void setString(String value) {
		this.hasValue=true;
	}
	
	/**
	 * This is the only setter here that can clear the flag; the other setters always set it to
	 * true, whatever the value.
	 */
	public void setPresent(boolean isPresent){
		this.hasValue=isPresent;
	}

	public void setBytes(byte[] value) {
		this.hasValue=true;
	}

	public abstract byte[] encode(HsFieldPresence presence);

	public String asString() {
		return null;
	}

	public void setInt(int value) {
		this.hasValue=true;
	}

	public void setLongValue(long value) {
		this.hasValue=true;
	}

	public byte[] asBytes() {
		return null;
	}

	public HsFieldItem copy() {
		return HsNullItem.EMPTY;
	}
	public boolean isPresent(){
		return this.hasValue;
	}

	public int intValue() {
		return 0;
	}

	public long toLong() {
		return 0;
	}

	public long toRawLong() {
		return 0;
	}

}
