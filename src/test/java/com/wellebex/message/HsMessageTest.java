/*
 * Round-trip test of a login message through the binary frame. The message is built from the
 * shipped template, wrapped in a packet with a protocol header and serialized. The bytes are then
 * split back into header and body and decoded by a second packet that shares the same factory. The
 * checks cover the header's length field, the sequence number, the token, the body fields, and
 * that a field never set reads as null.
 */
package com.wellebex.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class HsMessageTest {

    @Test
    public void loginMessageGoesThroughTheFrameAndBack() throws Exception {
        HSMessageFoctory factory = Templates.factory(Templates.shipped());
        HsMessage login = factory.createMessage(3, 1001, 0);
        login.getHeaderRecord().put(8, "abc".getBytes());
        login.getBodyRecord().put(20001, "usr");
        login.getBodyRecord().put(20051, new byte[]{0, (byte) 0xff, 7});
        HsPacket sent = new HsPacket(factory);
        HsProtoHeader header = new HsProtoHeader();
        header.setType(HsPacket.responseType);
        header.setVersion((short) 1);
        header.setFunctionNo(1001);
        sent.setProtoHeader(header);
        sent.setMessage(login);
        byte[] wire = sent.toBytes();

        HsPacket received = new HsPacket(factory);
        // The first LENGTH bytes are the header, and its message length must equal the bytes that
        // remain; setRawBytes then decodes those.
        received.setProtoHeader(new HsProtoHeader(Arrays.copyOf(wire, HsProtoHeader.LENGTH)));
        assertEquals(wire.length - HsProtoHeader.LENGTH, received.getProtoHeader().getMessageLength());
        received.setRawBytes(Arrays.copyOfRange(wire, HsProtoHeader.LENGTH, wire.length));
        HsMessage message = received.getMessage();
        assertEquals(sent.getSequenceNo(), received.getSequenceNo());
        // The token read back is the sequence number, '#', then the "abc" put into header field 8,
        // so the packet puts its sequence number in front.
        assertEquals(sent.getSequenceNo() + "#abc", message.getHeaderRecord().getToken());
        assertEquals(3, message.getMessageType());
        assertEquals(1001, message.getSystemNo());
        assertEquals("usr", message.getBodyRecord().getString(20001));
        assertArrayEquals(new byte[]{0, (byte) 0xff, 7}, message.getBodyRecord().getBytes(20051));
        // Field 20004 was never set, so it must read back as null.
        assertNull(message.getBodyRecord().getBytes(20004));
    }
}
