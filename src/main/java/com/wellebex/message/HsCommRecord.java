/*
 * Holds one record's field values, keyed by field id, and converts them to and from bytes with a
 * record template. decode walks the template's fields in order: it reads a field when it is
 * unflagged or its presence bit is set, and otherwise fills it from the field's operator and the
 * previous record. encode walks the same order, coerces each stored item to the template's type,
 * sets presence bits and fails on a missing mandatory field. Values put before a template is known
 * are converted at encode time, so setTemplate or decode must run before encode.
 */
package com.wellebex.message;

import com.wellebex.message.fields.HsArrayItem;
import com.wellebex.message.fields.HsBytevectorItem;
import com.wellebex.message.fields.HsCommSequenceItem;
import com.wellebex.message.fields.HsFieldItem;
import com.wellebex.message.fields.HsInt32Item;
import com.wellebex.message.fields.HsInt64Item;
import com.wellebex.message.fields.HsStringItem;
import com.wellebex.message.fields.HsUint32Item;
import com.wellebex.message.fields.HsUint64Item;
import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr.FieldType;
import com.wellebex.message.template.HsFieldOperation;
import com.wellebex.message.template.HsRecordTemplate;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * One record: field id to item, encoded and decoded with a record template.
 * <p>
 * Wire form: a presence map, then the present fields in template order, each in its item's
 * encoding. The presence map has one bit per template field that is optional or has an operator
 * (HsFieldExtAttr.flags 0x80), 7 bits a byte, the last byte marked with the stop bit 0x80; it is
 * left out when the template has no such field. Mandatory fields without an operator are always
 * written and have no bit.
 */
public class HsCommRecord {
    /** Bytes taken by the record when it was decoded. */
    public int size;

    /**
     * Set by decode or setTemplate; encode reads it, so it must be set first.
     */
    protected HsRecordTemplate template;

    /**
     * Only present items are kept: decode and putItem leave absent ones out, except an empty
     * sequence from putSequence.
     */
    private final HashMap<Integer, HsFieldItem> items = new HashMap<Integer, HsFieldItem>();

    public HsCommRecord() {
    }

    public HsCommRecord(byte[] data, int offset, HsRecordTemplate template) {
        this(data, offset, template, null);
    }

    /**
     * previous supplies the values for absent fields whose operator is copy or increment; it may
     * be null.
     */
    public HsCommRecord(byte[] data, int offset, HsRecordTemplate template, HsCommRecord previous) {
        decode(data, offset, template, previous);
    }

    public void setTemplate(HsRecordTemplate template) {
        this.template = template;
    }

    protected void decode(byte[] data, int offset, HsRecordTemplate template, HsCommRecord previous) {
        this.template = template;
        // Cleared first so decoding into a reused record keeps nothing from an earlier message.
        items.clear();
        int pos = offset;
        int pmapLength = 0;
        if (template.getBitmapLength() > 0) {
            pmapLength = Utils.varintLength(data, pos);
            pos += pmapLength;
        }
        int bit = 0;
        for (int i = 0; i < template.getFieldNum(); i++) {
            HsFieldExtAttr ext = template.getField(i);
            boolean present = true;
            if ((ext.flags & 0x80) != 0) {
                // A bit past the map's 7 bits per byte reads as absent; for example, with a
                // one-byte map the eighth flagged field (bit 7) is absent. Bits are counted from
                // offset, the start of the map.
                present = bit < pmapLength * 7 && Utils.testPresenceBit(data, bit, offset);
                // The counter moves for every flagged field, present or not, so bit n belongs to
                // the n-th flagged field in template order.
                bit++;
            }
            HsFieldItem item;
            if (present) {
                item = decodeItem(data, pos, ext);
                pos += item.size;
            } else {
                item = fromOperator(ext, previous);
            }
            if (item != null && item.isPresent()) {
                items.put(ext.getFieldId(), item);
            }
        }
        // Example: a two-byte map followed by ten field bytes gives size 12.
        size = pos - offset;
    }

    public byte[] toBytes() {
        return encode();
    }

    public byte[] encode() {
        // All bits start clear; with a bitmap length of 0 no map is written, which decode likewise
        // skips.
        byte[] pmap = new byte[template.getBitmapLength()];
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        int bit = 0;
        for (int i = 0; i < template.getFieldNum(); i++) {
            HsFieldExtAttr ext = template.getField(i);
            HsFieldItem item = typed(ext, items.get(ext.getFieldId()));
            byte[] bytes = item != null && item.isPresent() ? item.encode(ext.getPresence()) : null;
            // As in decode, the bit index advances for each flagged field, and the bit is set only
            // when the field has bytes.
            if ((ext.flags & 0x80) != 0) {
                if (bytes != null) {
                    Utils.setPresenceBit(pmap, bit);
                }
                bit++;
            } else if (bytes == null) {
                // An unflagged field has no bit to mark it missing, so it must have a value.
                throw new IllegalStateException("mandatory field " + ext.getFieldId() + " has no value");
            }
            if (bytes != null) {
                fields.write(bytes, 0, bytes.length);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (pmap.length > 0) {
            // The last map byte gets the stop bit 0x80 that ends the map when decoding.
            pmap[pmap.length - 1] |= (byte) 0x80;
            out.write(pmap, 0, pmap.length);
        }
        byte[] body = fields.toByteArray();
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    /** A null or empty value leaves the field absent. */
    public void put(int fieldId, String value) {
        HsStringItem item = new HsStringItem();
        item.setString(value);
        putItem(fieldId, item);
    }

    /** A null or empty value leaves the field absent. */
    public void put(int fieldId, byte[] value) {
        HsBytevectorItem item = new HsBytevectorItem();
        item.setBytes(value);
        putItem(fieldId, item);
    }

    public void put(int fieldId, int value) {
        HsInt32Item item = new HsInt32Item();
        item.setInt(value);
        putItem(fieldId, item);
    }

    /** A sequence field, filled with its addRecord(); it stays absent while it has no record. */
    public HsCommSequenceItem putSequence(int fieldId) {
        HsCommSequenceItem item = new HsCommSequenceItem();
        // Stored even while empty; encode still skips it while isPresent is false.
        items.put(fieldId, item);
        return item;
    }

    /** null when absent or not a sequence. */
    public HsCommSequenceItem getSequence(int fieldId) {
        HsFieldItem item = items.get(fieldId);
        return item instanceof HsCommSequenceItem ? (HsCommSequenceItem) item : null;
    }

    /**
     * An absent value removes any earlier value for that id, so putting null clears a field.
     */
    private void putItem(int fieldId, HsFieldItem item) {
        if (item.isPresent()) {
            items.put(fieldId, item);
        } else {
            items.remove(fieldId);
        }
    }

    /** null when absent. */
    public byte[] getBytes(int fieldId) {
        HsFieldItem item = items.get(fieldId);
        return item == null ? null : item.asBytes();
    }

    /** null when absent. */
    public String getString(int fieldId) {
        HsFieldItem item = items.get(fieldId);
        return item == null ? null : item.asString();
    }

    /** 0 when absent. */
    public int getInt(int fieldId) {
        HsFieldItem item = items.get(fieldId);
        // An absent field and a stored 0 cannot be told apart here.
        return item == null ? 0 : item.intValue();
    }

    private static HsFieldItem decodeItem(byte[] data, int pos, HsFieldExtAttr ext) {
        // Signed 8, 16 and 32 bit types share HsInt32Item, and the unsigned ones share
        // HsUint32Item.
        switch (typeOf(ext)) {
            case INT8:
            case INT16:
            case INT32:
                return new HsInt32Item(data, pos, ext.getFixedAttr(), ext);
            case UINT8:
            case UINT16:
            case UINT32:
                return new HsUint32Item(data, pos, ext.getFixedAttr(), ext);
            case INT64:
                return new HsInt64Item(data, pos, ext.getFixedAttr(), ext);
            case UINT64:
                return new HsUint64Item(data, pos, ext.getFixedAttr(), ext);
            case STRING:
                return new HsStringItem(data, pos, ext.getFixedAttr(), ext);
            case ARRAY:
                return new HsArrayItem(data, pos, ext.getFixedAttr(), ext);
            case HSSEQUENCE:
                return new HsCommSequenceItem(data, pos, ext.getFixedAttr(), ext, ext.getSubTemplate());
            default: // BYTEVECTOR, RAWDATA, IPV4, IPV6, MAC: length and bytes
                return new HsBytevectorItem(data, pos, ext.getFixedAttr(), ext);
        }
    }

    private static FieldType typeOf(HsFieldExtAttr ext) {
        // A sub-template makes the field a sequence whatever its fixed type says.
        return ext.hasSubTemplate() ? FieldType.HSSEQUENCE : ext.getFixedAttr().getType();
    }

    private static HsFieldItem newItem(FieldType type) {
        switch (type) {
            case INT8:
            case INT16:
            case INT32:
                return new HsInt32Item();
            case UINT8:
            case UINT16:
            case UINT32:
                return new HsUint32Item();
            case INT64:
                return new HsInt64Item();
            case UINT64:
                return new HsUint64Item();
            case STRING:
                return new HsStringItem();
            case ARRAY:
                return new HsArrayItem();
            case HSSEQUENCE:
                return new HsCommSequenceItem();
            default:
                return new HsBytevectorItem();
        }
    }

    /** The value of an absent field from its operator, or null. */
    private static HsFieldItem fromOperator(HsFieldExtAttr ext, HsCommRecord previous) {
        HsFieldOperation op = ext.getOperation();
        // The Default operator needs no previous record: the new item gets ext.getFieldName() as
        // its string value.
        if (op == HsFieldOperation.Default && ext.getFieldName() != null) {
            HsFieldItem item = newItem(typeOf(ext));
            item.setString(ext.getFieldName());
            return item;
        }
        HsFieldItem before = previous == null ? null : previous.items.get(ext.getFieldId());
        // With no previous record, or no previous value for this id, the field stays absent.
        if (before == null) {
            return null;
        }
        if (op == HsFieldOperation.copy) {
            return before.copy();
        }
        // Increment applies only to HsInt32Item values: for example, a previous 41 gives 42; other
        // types give null and the field stays absent.
        if (op == HsFieldOperation.increment && before instanceof HsInt32Item) {
            HsInt32Item item = ((HsInt32Item) before).copyInt32();
            item.addValue(1);
            return item;
        }
        return null;
    }

    /** The item as the template's field type wants it (values put before the template is known). */
    private static HsFieldItem typed(HsFieldExtAttr ext, HsFieldItem item) {
        if (item == null) {
            return null;
        }
        FieldType type = typeOf(ext);
        // The stored sequence item itself gets the field's sub-template, whether or not it is
        // returned unchanged.
        if (item instanceof HsCommSequenceItem) {
            ((HsCommSequenceItem) item).setTemplate(ext.getSubTemplate());
        }
        HsFieldItem target = newItem(type);
        // Matching class: the stored item is used directly, with no copy.
        if (target.getClass() == item.getClass()) {
            return item;
        }
        if (target instanceof HsBytevectorItem) {
            byte[] bytes = item.asBytes();
            // Bytes are taken as they are; an item without bytes gives its string in UTF-8, so
            // "AB" becomes 0x41 0x42.
            target.setBytes(bytes != null ? bytes : item.asString().getBytes(Charset.forName("UTF-8")));
        } else if (target instanceof HsInt32Item && item instanceof HsInt32Item) {
            // Two different HsInt32Item classes pass the raw long value across.
            target.setLong(item.toRawLong());
        } else {
            // Any other pair goes through text, with byte items read as UTF-8.
            target.setString(item instanceof HsBytevectorItem ? new String(item.asBytes(), Charset.forName("UTF-8")) : item.asString());
        }
        return target;
    }
}
