/*
 * Tests of record encoding rules against a small inline template for system 9, function 50. The
 * function has int fields 4 and 5, string 3 with default SH, and an optional sequence 10 whose
 * field 4 uses copy and field 6 uses increment. The template is loaded once per class through
 * TemplateXmlLoader from a deflated temp file. roundTrip encodes a record with it, decodes the
 * bytes and checks that the decoder consumed exactly what was written. Other tests cover sequence
 * copy and increment, the copy of a 64-bit item, and the 15-byte protocol header.
 */
package com.wellebex.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.wellebex.message.fields.HsCommSequenceItem;
import com.wellebex.message.fields.HsUint64Item;
import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldPresence;
import com.wellebex.message.template.HsRecordTemplate;
import com.wellebex.message.template.TemplateXmlLoader;
import com.wellebex.message.utils.ByteUtils;

import org.junit.BeforeClass;
import org.junit.Test;

/** Presence map, optional/mandatory fields, operators and the frame header's byte order. */
public class RecordRulesTest {
    /**
     * The function's fields come in the order 4, 5, 3, 10. Those positions are what index-based
     * lookups such as template.getField(3) refer to.
     */
    private static final String XML = "<hssystem id='9'><hsfields>"
            + "<int32 fieldid='4'/><int32 fieldid='5'/><string fieldid='3'/><uint32 fieldid='6'/>"
            + "<hssequence fieldid='10'/></hsfields>"
            + "<hsfunction functionid='50'>"
            + "<field fieldid='4'/><field fieldid='5' presence='optional'/>"
            + "<field fieldid='3' op='default' value='SH'/>"
            + "<hssequence fieldid='10' presence='optional'>"
            + "<field fieldid='4' op='copy'/><field fieldid='6' op='increment'/></hssequence>"
            + "</hsfunction></hssystem>";
    private static HsRecordTemplate template;

    @BeforeClass
    public static void load() throws Exception {
        // Looks up function 50, sub-id 0, under system "9"; the biz map is keyed by the id
        // attribute as a string.
        template = new TemplateXmlLoader(Templates.file(XML)).getBizMap().get("9").getRecordTemplate(50, 0);
    }

    /**
     * Sets the template before encoding, since the encoding follows it. A decoded size equal to
     * the byte count shows that no bytes are left over or missing.
     */
    private static HsCommRecord roundTrip(HsCommRecord record) {
        record.setTemplate(template);
        byte[] bytes = record.toBytes();
        HsCommRecord decoded = new HsCommRecord(bytes, 0, template);
        assertEquals(bytes.length, decoded.size);
        return decoded;
    }

    @Test
    public void presenceMapOptionalAndMandatoryFields() {
        HsCommRecord record = new HsCommRecord();
        record.put(4, -65); // mandatory, no presence bit; negative needs its sign byte
        record.put(5, 0);   // optional zero: present, encoded as 0 + 1
        record.setTemplate(template);
        // pmap: bit 0 (field 5) set, bit 1 (field 3) and bit 2 (sequence 10) clear, stop bit
        assertArrayEquals(new byte[]{(byte) 0xC0, 0x7f, (byte) 0xbf, (byte) 0x81}, record.toBytes());
        HsCommRecord decoded = roundTrip(record);
        assertEquals(-65, decoded.getInt(4));
        assertEquals("0", decoded.getString(5));
        assertEquals("SH", decoded.getString(3)); // absent with op default: the template's value

        // A record without field 5 must decode it as null, and an explicit field 3 value overrides
        // the template default.
        HsCommRecord withoutOptional = new HsCommRecord();
        withoutOptional.put(4, 1);
        withoutOptional.put(3, "SZ");
        HsCommRecord decoded2 = roundTrip(withoutOptional);
        assertNull(decoded2.getString(5));
        assertEquals("SZ", decoded2.getString(3));

        // Round-tripping a record that lacks mandatory field 4 must throw IllegalStateException;
        // fail() is reached only if nothing is thrown.
        try {
            roundTrip(new HsCommRecord()); // mandatory field 4 missing
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void absentFieldsInASequenceTakeCopyAndIncrementFromThePreviousRecord() {
        // Index 3 among the fields 4, 5, 3, 10 is the sequence 10 entry, not field id 3; its
        // sub-template holds fields 4 and 6.
        HsFieldExtAttr ext = template.getField(3);
        HsCommSequenceItem sequence = new HsCommSequenceItem();
        sequence.setTemplate(ext.getSubTemplate());
        HsCommRecord first = sequence.addRecord();
        first.put(4, 7);
        first.put(6, 100);
        // The second record is left empty, so decoding fills it from the first: field 4 copied as
        // 7, and field 6 incremented from 100 to 101.
        sequence.addRecord();
        byte[] bytes = sequence.encode(HsFieldPresence.mandatory);

        // Decoded with the same fixed attribute, field entry and sub-template that describe the
        // sequence for encoding.
        HsCommSequenceItem decoded = new HsCommSequenceItem(bytes, 0, ext.getFixedAttr(), ext, ext.getSubTemplate());
        assertEquals(bytes.length, decoded.size);
        assertEquals(7, decoded.getRecord(1).getInt(4));
        assertEquals(101, decoded.getRecord(1).getInt(6));
    }

    @Test
    public void aCopiedWideFieldEncodesAsItsOwnType() {
        HsUint64Item item = new HsUint64Item();
        // 1L << 40 does not fit in 32 bits, so the bytes match only if the copy keeps the full
        // 64-bit value and encodes as the same type.
        item.setLong(1L << 40);
        assertArrayEquals(item.encode(HsFieldPresence.mandatory), item.copy().encode(HsFieldPresence.mandatory));
    }

    @Test
    public void protoHeaderIsFifteenLittleEndianBytes() throws Exception {
        HsProtoHeader header = new HsProtoHeader();
        header.setType(HsPacket.responseType);
        header.setVersion((short) 1);
        header.setFunctionNo(1001);
        header.setBodyLength(300);
        byte[] bytes = header.toBytes();
        assertArrayEquals(new byte[]{'M', 1, 0, (byte) 0xE9, 3, 0, 0, 0x2C, 1, 0, 0, 0, 0, 0, 0}, bytes);
        // Parsing the bytes back must give the same function number and report the body length set
        // above as the message length.
        HsProtoHeader read = new HsProtoHeader(bytes);
        assertEquals(1001, read.getFunctionNo());
        assertEquals(300, read.getMessageLength());
        // bytesToInt starts at offset 1, skipping the first element; the expected value shows that
        // the lowest byte is read first.
        assertEquals(0x01020304, ByteUtils.bytesToInt(new byte[]{9, 4, 3, 2, 1}, 1));

        // A wrong first byte must be rejected with HsMessageException, and so must a buffer one
        // byte shorter than LENGTH.
        bytes[0] = 'X';
        try {
            new HsProtoHeader(bytes);
            fail();
        } catch (HsMessageException expected) {
        }
        try {
            new HsProtoHeader(new byte[HsProtoHeader.LENGTH - 1]);
            fail();
        } catch (HsMessageException expected) {
        }
    }
}
