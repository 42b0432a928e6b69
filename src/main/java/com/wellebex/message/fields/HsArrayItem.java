/*
 * Decodes an array field from a byte buffer. The buffer holds a count, read as an unsigned 32-bit
 * item, followed by that many element items laid end to end. Each element's type comes from the
 * per-index type list when that list covers the index, and from the shared element type otherwise;
 * createItem maps the type to a decoder. The item's size adds the count's width to every element's
 * width, so a caller can step past the whole array. Encoding returns null.
 */
package com.wellebex.message.fields;

import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldFixedAttr.FieldType;
import com.wellebex.message.template.HsFieldPresence;

public class HsArrayItem extends HsFieldItem {
	private HsFieldItem[] items;

	public HsArrayItem() {

	}

	public HsArrayItem(byte[] data, int pos, HsFieldFixedAttr fixedattr, HsFieldExtAttr extAttr) {
		super(data, pos, fixedattr, extAttr);
		hasValue=true;
		HsUint32Item len = new HsUint32Item(data, pos, null, null);
		pos += len.size;
		int count = len.intValue();
		this.size = len.size;

		items = new HsFieldItem[count];

		FieldType elementType = fixedattr.getElementType();

		FieldType[] elementstype = fixedattr.getElementTypes();

		for (int i = 0; i < count; i++) {
			// Per-index types are used for the first entries and later indexes fall back to the
			// shared type, e.g. two listed types and a count of 3 decode element 2 with the shared
			// type.
			if (elementstype != null && elementstype.length > i)
				items[i] = createItem(data, pos, elementstype[i]);
			else
				items[i] = createItem(data, pos, elementType);
			pos = pos + items[i].size;
			size += items[i].size;
		}

	}

	private HsFieldItem createItem(byte[] data, int pos, FieldType e) {
		// Types not listed in the switch leave the shared empty placeholder in the slot.
		HsFieldItem item = HsNullItem.EMPTY;
		switch (e) {
		// Signed 8-bit and 16-bit elements go through the signed 32-bit reader, and the narrow
		// unsigned types go through the unsigned 32-bit reader.
		case INT8:
		case INT16:
		case INT32:
			item = new HsInt32Item(data, pos, null, null);
			break;
		case UINT8:
		case UINT16:
		case UINT32:
			item = new HsUint32Item(data, pos, null, null);
			break;
		case INT64:
			item = new HsInt64Item(data, pos, null, null);
			break;
		case UINT64:
			item = new HsUint64Item(data, pos, null, null);
			break;
		case STRING:
			item = new HsStringItem(data, pos, null, null);
			break;
		case BYTEVECTOR:
			item = new HsBytevectorItem(data, pos, null, null);
			break;
		// Raw data is read like a byte vector: a length, then that many bytes.
		case RAWDATA:
			item = new HsBytevectorItem(data, pos, null, null);
			break;
		}
		return item;
	}

	@Override
	public byte[] encode(HsFieldPresence presence) {
		return null;
	}
}
