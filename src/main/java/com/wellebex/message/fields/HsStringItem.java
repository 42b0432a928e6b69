/*
 * Holds a text field whose bytes run until one with the high bit set, which marks the last
 * character. Decoding scans for that byte, clears its high bit and decodes the bytes as GBK unless
 * another charset is passed. Encoding sets the bit on the last byte of the string. Empty or null
 * text marks the item absent.
 */
package com.wellebex.message.fields;

import com.wellebex.message.Utils;
import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldFixedAttr.FieldType;
import com.wellebex.message.template.HsFieldPresence;

import java.nio.charset.Charset;

public class HsStringItem extends HsFieldItem {
	private String value;

	public HsStringItem() {
		super();
		this.type = FieldType.STRING;
	}

	public HsStringItem(byte[] bytes, int pos, HsFieldFixedAttr fixedattr, HsFieldExtAttr extAttr) {
		this(bytes, pos, fixedattr, extAttr, Charset.forName("GBK"));
	}

	public HsStringItem(byte[] bytes, int pos, HsFieldFixedAttr fixedattr, HsFieldExtAttr extAttr, Charset cs) {
		super(bytes, pos, fixedattr, extAttr);

		// the last byte of the string carries the stop bit 0x80
		int i = 0;
		// If no stop bit appears, the scan stops at the end of the buffer and takes every
		// remaining byte.
		for (int j = pos; j < bytes.length; j++) {
			i++;
			if ((bytes[j] & 0x80) == 0x80) {
				break;
			}
		}
		byte[] buf = new byte[i];
		System.arraycopy(bytes, pos, buf, 0, i);
		if (i > 0) {
			buf[i - 1] = (byte) (buf[i - 1] & 0x7f);
		}
		value = new String(buf, cs);
		// Size is the number of bytes consumed, including the stop byte.
		this.size = i;
		hasValue=true;
	}

	@Override
	public void setString(String value) {
		if (Utils.isEmpty(value)) {
			super.setPresent(false);
			this.value=null;
			return;
		}
		super.setString(value);
		this.value = value;
	}

	@Override
	public byte[] encode(HsFieldPresence presence) {
		byte[] data;
		if (value != null && value.length() > 0) {
			// getBytes with no argument uses the platform default charset.
			data = value.getBytes();
			// Sets the stop bit on the final byte, e.g. "AB" becomes 0x41 0xC2.
			data[data.length - 1] = (byte) (data[data.length - 1] | 0x80);
		} else {
			data = null;
		}
		return data;
	}

	@Override
	public String asString() {
		// An absent item reads as null.
		return this.hasValue?value:null;
	}

	@Override
	public HsFieldItem copy() {
		HsStringItem item = new HsStringItem();
		item.type = this.type;
		item.hasValue=this.hasValue;
		item.value = this.value;
		item.size = this.size;
		return item;
	}

}
