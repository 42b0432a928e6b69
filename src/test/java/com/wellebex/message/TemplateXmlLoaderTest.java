/*
 * Checks that the shipped template XML, deflated into a temp file, loads into a biz map whose
 * system "1" holds the header, login and field-less function templates in the expected shape. It
 * also checks that a file holding only the first half of the XML yields a null biz map.
 */
package com.wellebex.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.wellebex.message.template.HsBiz;
import com.wellebex.message.template.HsFieldFixedAttr.FieldType;
import com.wellebex.message.template.HsFieldPresence;
import com.wellebex.message.template.HsRecordTemplate;
import com.wellebex.message.template.TemplateXmlLoader;

import org.junit.Test;

public class TemplateXmlLoaderTest {

    @Test
    public void shippedTemplateLoadsIntoItsBizMap() throws Exception {
        HsBiz biz = new TemplateXmlLoader(Templates.file(Templates.shipped())).getBizMap().get("1");
        HsRecordTemplate header = biz.getRecordTemplate(0, 0);
        assertEquals(5, header.getFieldNum());
        assertEquals(3, header.getFieldCount()); // the optional ones get presence bits
        // Three presence bits fit in a single bitmap byte, so the bitmap length is 1.
        assertEquals(1, header.getBitmapLength());
        // For login function 1001, field 0 is the optional string 20001 and field 2 is a byte
        // vector, the kinds of values HsMessageTest puts into them.
        HsRecordTemplate login = biz.getRecordTemplate(1001, 0);
        assertEquals(20001, login.getFieldId(0));
        assertEquals(FieldType.STRING, login.getField(0).getFixedAttr().getType());
        assertEquals(HsFieldPresence.optional, login.getField(0).getPresence());
        assertEquals(FieldType.BYTEVECTOR, login.getField(2).getFixedAttr().getType());
        // Function 1003 is found but has no fields.
        assertEquals(0, biz.getRecordTemplate(1003, 0).getFieldNum());
    }

    @Test
    public void templateCutShortLoadsNoBizMap() throws Exception {
        String shipped = Templates.shipped();
        // Half of the text is malformed XML, and the loader must hand back null for it rather than
        // a map.
        assertNull(new TemplateXmlLoader(Templates.file(shipped.substring(0, shipped.length() / 2))).getBizMap());
    }
}
