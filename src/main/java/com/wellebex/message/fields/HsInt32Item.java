/*
 * Holds a signed integer field coded seven bits per byte, most significant group first, with the
 * high bit set on the last byte to end the value. Decoding is delegated to a shared utility that
 * fills this item. The value is kept as a long, so the 64-bit and unsigned subclasses reuse its
 * storage, setters and copy logic and replace only parse and encode.
 */
package com.wellebex.message.fields;

import com.wellebex.message.Utils;
import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldFixedAttr.FieldType;
import com.wellebex.message.template.HsFieldPresence;

public class HsInt32Item extends HsFieldItem {
	protected long value;

	public HsInt32Item() {
		super();
		type = FieldType.INT32;
	}

	public HsInt32Item(byte[] bytes, int pos, HsFieldFixedAttr fixedattr, HsFieldExtAttr extAttr) {
		super(bytes, pos, fixedattr, extAttr);
		this.parse(bytes, pos, fixedattr, extAttr);
	}

	@Override
	public void setLong(long value) {
		this.value = value;
		super.setLong(value);
	}

	@Override
	public void setString(String value) {
		if (!Utils.isEmpty(value)) {
			// Empty text leaves the value and the presence flag unchanged, and non-numeric text
			// throws NumberFormatException.
			this.value = Long.parseLong(value);
			super.setLong(this.value);
		}
	}

	protected void parse(byte[] bytes, int pos, HsFieldFixedAttr fixedattr, HsFieldExtAttr extAttr) {
		HsFieldPresence presence = HsFieldPresence.mandatory;
		// Null attributes mean a standalone value read as mandatory, such as a length or count
		// prefix.
		if (fixedattr == null) {
			type = FieldType.INT32;
		} else {
			// extAttr must not be null whenever fixedattr is given.
			presence = extAttr.getPresence();
		}
		Utils.decodeInt32Field(bytes, pos, presence, this);
	}

	@Override
	public byte[] encode(HsFieldPresence presence) {
		long value = this.value;
		int i;
		byte[] b = null;
		// A negative value is shifted arithmetically until only sign bits remain, e.g. -1 writes
		// 0x7F into the last slot and stops at once. If bit 0x40 of the top group is clear, a 0x7F
		// byte goes in front so the value decodes as negative.
		if (value < 0) {
			int len = Utils.sizeOfSignedInt32((int) value);
			b = new byte[len];
			i = len;
			do {
				--i;
				b[i] = (byte) (value & 0x7F);
				value >>= 7;
			} while (value != -1);
			if ((b[i] & 0x40) == 0) {
				--i;
				b[i] = (byte) 0x7F;
			}
			b[len - 1] = (byte) (b[len - 1] | 0x80);

		} else {

			// Optional non-negative values are sent one higher, e.g. 5 goes out as 6. The largest
			// int would no longer fit an int after that, so it returns null instead.
			if (value == 0x7FFFFFFF && presence == HsFieldPresence.optional) {
				return null;
			}
			if (presence == HsFieldPresence.optional) {
				value += 1;
			}
			int len = Utils.sizeOfUint32((int) value);
			b = new byte[len];
			i = len;
			do {
				--i;
				b[i] = (byte) (value & 0x7F);
				value >>= 7;
			} while (value != 0);
			// When the top group has bit 0x40 set, a 0x00 byte goes in front so the value is not
			// read back as negative, e.g. 64 gets a leading 0x00.
			if ((b[i] & 0x40) != 0) {
				--i;
				b[i] = (byte) 0x00;
			}
			b[len - 1] = (byte) (b[len - 1] | 0x80);
		}
		return b;

	}

	@Override
	public String asString() {
		return String.valueOf(value);
	}

	@Override
	public void setInt(int value) {
		super.setInt(value);
		this.value = value;
	}

	@Override
	public HsFieldItem copy() {
		return copyInt32();
	}

	/**
	 * Adds to the value without touching hasValue, so an absent item stays absent.
	 */
	public void addValue(long value) {
		this.value += value;
	}

	public HsInt32Item copyInt32() {
		// The copy keeps the item's class, so it encodes as the same field type.
		HsInt32Item item = this instanceof HsUint64Item ? new HsUint64Item()
				: this instanceof HsInt64Item ? new HsInt64Item()
				: this instanceof HsUint32Item ? new HsUint32Item()
				: new HsInt32Item();
		item.type = this.type;
		item.hasValue=this.hasValue;
		item.value = this.value;
		item.size = this.size;
		return item;
	}

	@Override
	public int intValue() {
		// For the 64-bit subclasses, this keeps only the low 32 bits.
		return (int) this.value;
	}

	@Override
	public long toLong() {
		return this.value;
	}

	@Override
	public long toRawLong() {
		return this.value;
	}

}
