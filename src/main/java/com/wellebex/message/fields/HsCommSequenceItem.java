/*
 * Holds a repeated group of records. Decoding reads an unsigned 32-bit count and then that many
 * records, each built from the shared template and the record decoded before it. Encoding writes
 * the count as a mandatory signed 32-bit item and joins each record's encoding. When a template is
 * set, encoding first pushes it onto every record. addRecord gives each new record the current
 * template, so setTemplate should be called before records are added.
 */
package com.wellebex.message.fields;

import com.wellebex.message.HsCommRecord;
import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldFixedAttr.FieldType;
import com.wellebex.message.template.HsFieldPresence;
import com.wellebex.message.template.HsRecordTemplate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class HsCommSequenceItem extends HsFieldItem {
	ArrayList<HsCommRecord> records;
	private HsRecordTemplate template;

	public HsCommSequenceItem() {
		super();
		this.init();
	}

	public HsCommSequenceItem(byte[] bytes, int pos, HsFieldFixedAttr fixedattr, HsFieldExtAttr extAttr, HsRecordTemplate template) {
		super(bytes, pos, fixedattr, extAttr);
		HsCommRecord pre=null;
		this.init();
		this.template = template;
		hasValue=true;
		HsUint32Item len = new HsUint32Item(bytes, pos, null, null);
		// The count's width is added before the early return, so an empty sequence still reports
		// the bytes it consumed.
		this.size += len.size;
		pos += len.size;
		int count = len.intValue();

		// A zero count returns with no records, but hasValue has already been set to true.
		if (!len.isPresent() || count <= 0) {
			return;
		}

		for (int i = 0; i < count; i++) {
			// Each record receives the record decoded before it; the first receives null.
			pre= new HsCommRecord(bytes, pos, template,pre);
			records.add(pre);
			pos += pre.size;
			this.size += pre.size;
		}

	}

	public HsCommRecord getRecord(int i) {
		// An index out of range returns null instead of throwing.
		return i >= 0 && i < records.size() ? records.get(i) : null;
	}

	public void setTemplate(HsRecordTemplate template) {
		this.template = template;
	}

	@Override
	public byte[] encode(HsFieldPresence presence) {
		if (records != null) {
			HsInt32Item len = new HsInt32Item();
			int size = records.size();
			len.setInt(size);
			byte[] lengthBytes = len.encode(HsFieldPresence.mandatory);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				bos.write(lengthBytes);
				for (int i = 0; i < size; i++) {
					if (this.template != null) {
						records.get(i).setTemplate(this.template);
					}
					bos.write(records.get(i).encode());
				}
				return bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	void init() {
		this.type = FieldType.HSSEQUENCE;
		this.hasValue=false;
		records = new ArrayList<HsCommRecord>();
	}

	/**
	 * Returns the number of records, not the encoded byte width held in the size field.
	 */
	public int size() {
		return records.size();
	}

	public HsCommRecord addRecord() {
		HsCommRecord r = new HsCommRecord();
		r.setTemplate(this.template);
		records.add(r);
		this.setPresent(true);
		return r;
	}

}
