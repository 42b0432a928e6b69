/*
 * Extends the signed 32-bit item to 64-bit values. It keeps the parent's long storage and copy
 * logic and supplies its own decoder and encoder. Encoding uses the same seven-bit groups, stop
 * bit and sign-padding rules, with 64-bit size calculations.
 */
package com.wellebex.message.fields;

import com.wellebex.message.Utils;
import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldFixedAttr.FieldType;
import com.wellebex.message.template.HsFieldPresence;

public class HsInt64Item extends HsInt32Item {
	public HsInt64Item() {
		super();
		type = FieldType.INT64;
	}

	public HsInt64Item(byte[] bytes, int pos, HsFieldFixedAttr fixedattr, HsFieldExtAttr extAttr) {
		super(bytes, pos, fixedattr, extAttr);
	}

	@Override
	protected void parse(byte[] bytes, int pos, HsFieldFixedAttr fixedattr, HsFieldExtAttr extAttr) {
		HsFieldPresence presence = HsFieldPresence.mandatory;
		if (fixedattr == null) {
			type = FieldType.INT64;
		} else {
			presence = extAttr.getPresence();
		}
		Utils.decodeInt64Field(bytes, pos, presence, this);
	}

	@Override
	public byte[] encode(HsFieldPresence presence) {
		long v = this.value;
		int i;
		byte[] b = null;
		if (v < 0) {
			int len = Utils.sizeOfSignedInt64(v);
			b = new byte[len];
			i = len;
			do {
				--i;
				b[i] = (byte) (v & 0x7F);
				v >>= 7;
			} while (v != -1);
			if ((b[i] & 0x40) == 0) {
				--i;
				b[i] = 0x7F;
			}
			b[len - 1] = (byte) (b[len - 1] | 0x80);

		} else {
			// Optional values are sent one higher. For Long.MAX_VALUE the increment wraps to a
			// negative number, so the length falls back to ten bytes and the unsigned shift below
			// still ends the loop.
			if (HsFieldPresence.optional == presence) {
				v += 1;
			}
			int len = v < 0 ? 10 : Utils.sizeOfPositiveInt64(v);
			b = new byte[len];
			i = len;
			do {
				--i;
				b[i] = (byte) (v & 0x7F);
				v >>>= 7;
			} while (v != 0);
			// Same padding as the 32-bit case: a top group with 0x40 set gets a leading 0x00.
			if ((b[i] & 0x40) != 0) {
				--i;
				b[i] = 0x00;
			}
			b[len - 1] = (byte) (b[len - 1] | 0x80);
		}
		return b;
	}

	@Override
	public void setLongValue(long value) {
		this.value = value;
		super.setLongValue(value);
	}

	@Override
	public long toRawLong() {
		return this.value;
	}

}
