/*
 * Unsigned 32-bit field that reuses the signed item's storage and setters but decodes and encodes
 * without sign handling. No padding byte is added, whatever the top group holds.
 */
package com.wellebex.message.fields;

import com.wellebex.message.Utils;
import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldFixedAttr.FieldType;
import com.wellebex.message.template.HsFieldPresence;

public class HsUint32Item extends HsInt32Item {
	public HsUint32Item() {
		super();
		type = FieldType.UINT32;
	}

	public HsUint32Item(byte[] bytes, int pos, HsFieldFixedAttr fixedattr, HsFieldExtAttr extAttr) {
		super(bytes, pos, fixedattr, extAttr);
	}

	@Override
	public byte[] encode(HsFieldPresence presence) {
		long v = this.value;

		// Optional values are sent one higher, e.g. 0 goes out as 1.
		if (presence == HsFieldPresence.optional) {
			v += 1;
		}
		int i;
		int len = Utils.sizeOfUint32Value(v);
		byte[] b = new byte[len];
		i = len;
		// The i > 0 check stops writing at the start of the buffer, so the length from the utility
		// caps the output. For example, 300 yields 0x02 0xAC.
		do {
			--i;
			b[i] = (byte) (v & 0x7F);
			v >>= 7;

		} while (v != 0 && i > 0);
		b[len - 1] = (byte) (b[len - 1] | 0x80);
		return b;
	}

	@Override
	protected void parse(byte[] bytes, int pos, HsFieldFixedAttr fixedattr, HsFieldExtAttr extAttr) {
		HsFieldPresence presence = HsFieldPresence.mandatory;
		if (fixedattr == null) {
			type = FieldType.UINT32;
		} else {
			presence = extAttr.getPresence();
		}
		Utils.decodeUint32Field(bytes, pos, presence, this);
	}

}
