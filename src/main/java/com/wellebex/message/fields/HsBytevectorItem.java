/*
 * Holds a length-prefixed byte field. Decoding reads an unsigned 32-bit length and then copies
 * that many bytes. Encoding writes the length as a mandatory signed 32-bit item followed by the
 * bytes. An empty string or array marks the item absent and stores an empty array, and string
 * input is stored as its UTF-8 bytes.
 */
package com.wellebex.message.fields;

import com.wellebex.message.Utils;
import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldFixedAttr.FieldType;
import com.wellebex.message.template.HsFieldPresence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class HsBytevectorItem extends HsFieldItem {
	protected byte[] data;

	public HsBytevectorItem() {
		super();
		type = FieldType.BYTEVECTOR;
	}

	public HsBytevectorItem(byte[] bytes, int pos, HsFieldFixedAttr fixedattr, HsFieldExtAttr extAttr) {
		super(bytes, pos, fixedattr, extAttr);
		// The length is decoded with null attributes, so it is read as mandatory. When it is
		// absent, data stays null and size is not set.
		HsInt32Item len = new HsUint32Item(bytes, pos, null, null);
		if (len.isPresent()) {
			hasValue=true;
			pos += len.size;
			data = new byte[len.intValue()];
			System.arraycopy(bytes, pos, data, 0, len.intValue());
			// Size includes the length prefix, e.g. a one-byte length of 5 gives a size of 6.
			this.size = len.intValue() + len.size;
		}
	}

	@Override
	public void setString(String value) {
		if (Utils.isEmpty(value)) {
			super.setPresent(false);
			data=new byte[0];
			return;
		}
		super.setString(value);
		data = value.getBytes(Charset.forName("UTF-8"));
	}

	@Override
	public void setBytes(byte[] value) {
		if (value == null || value.length == 0) {
			super.setPresent(false);
			data=new byte[0];
			return;
		}
		super.setPresent(true);
		// The caller's array is held rather than copied, so later changes to that array show up in
		// the encoded output.
		data = value;
	}

	@Override
	public byte[] encode(HsFieldPresence presence) {
		if (data != null) {
			HsInt32Item len = new HsInt32Item();
			len.setInt(data.length);
			byte[] lengthBytes = len.encode(HsFieldPresence.mandatory);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				bos.write(lengthBytes);
				bos.write(data);
				return bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null data encodes as zero bytes, not as a length of zero.
		return new byte[0];
	}

	@Override
	public String asString() {
		// An absent item reads as null even when data holds an empty array.
		return this.hasValue?new String(data, Charset.forName("UTF-8")):null;
	}

	@Override
	public byte[] asBytes() {
		return this.data;
	}

	@Override
	public HsFieldItem copy() {
		HsBytevectorItem item = new HsBytevectorItem();
		item.type = this.type;
		item.hasValue=this.hasValue;
		if(data!=null){
			// Cloning keeps the copy from sharing its byte array with this item.
			item.data=this.data.clone();
		}
		item.size = this.size;
		return item;
	}

}
