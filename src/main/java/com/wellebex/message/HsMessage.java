/*
 * Wraps one protocol message as a header record plus a body record whose layout the factory picks
 * from the header's message type, system number and function number. A message is either built
 * empty, filled through the setters and serialised with toBytes, or parsed from received bytes.
 * When parsing, the header is read first so that its three keys can select the body template. The
 * body record is created eagerly, so it is never null.
 */
package com.wellebex.message;

import com.wellebex.message.template.HsRecordTemplate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

// HS 消息
public class HsMessage {

    HSMessageFoctory factory;

    HsCommHeaderRecord header;
    HsCommRecord body;

    byte[] rawBytes;

    public HsMessage(HSMessageFoctory factory) {
        super();
        this.factory = factory;
        HsRecordTemplate hdrTemplate = factory.getHeaderTemplate();
        header = new HsCommHeaderRecord();
        header.setTemplate(hdrTemplate);
        getBodyRecord();
    }

    public HsMessage(byte[] bytes, HSMessageFoctory loader) {
        this(loader);
        rawBytes = bytes;
        header.parse(bytes);
        int msgTypeId = header.getMessageType();
        int systemNo = header.getSystemNo();
        int functionNo = header.getFunctionNo();
        HsRecordTemplate bodyTemplate = factory.getBodyTemplate(msgTypeId, systemNo, functionNo);
        // Body parsing starts right after the header. If the input is only a header, or no
        // template matches the three keys, the empty body made by the delegated constructor stays
        // in place.
        if (bytes.length > header.headerLength && bodyTemplate != null) {
            body = new HsCommRecord(bytes, header.headerLength, bodyTemplate);
        }
    }

    public void setSessionId(int sessionId) {
        header.setSessionId(sessionId);
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    public void setMessageType(int messageId) {
        header.setMessageType(messageId);
    }

    public byte[] toBytes() {
        // The template is looked up again from the current header values, so setters called after
        // construction decide the body layout used here.
        HsRecordTemplate bodyTemplate = factory.getBodyTemplate(getMessageType(), getSystemNo(), getFunctionNo());
        body.setTemplate(bodyTemplate);
        byte[] hdrBytes = header.toBytes();
        byte[] bodyBytes = body.toBytes();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Stays null if writing to the stream fails.
        byte[] returnBytes = null;
        try {
            bos.write(hdrBytes);
            bos.write(bodyBytes);
            returnBytes = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return returnBytes;
    }

    public int getMessageType() {
        return header.getMessageType();
    }

    public void setSystemNo(int systemNo) {
        header.setSystemNo(systemNo);
    }

    public int getSystemNo() {
        return header.getSystemNo();
    }

    public int getFunctionNo() {
        return header.getFunctionNo();
    }

    public HsCommRecord getBodyRecord() {
        if (this.body == null) {
            this.body = new HsCommRecord();
        }
        return body;
    }

    public HsCommHeaderRecord getHeaderRecord() {
        if (this.header == null) {
            this.header = new HsCommHeaderRecord();
        }
        return header;
    }
}
