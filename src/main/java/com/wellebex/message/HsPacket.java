/*
 * Pairs a protocol header with one message payload, held both as an HsMessage and as its raw
 * bytes. Outgoing packets take a number from a static counter, and setMessage writes it into the
 * message token. toBytes then prefixes the serialised payload with the protocol header. Incoming
 * payloads are turned into a message only when the protocol header marks them as responses.
 */
package com.wellebex.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class HsPacket {

    public static byte requestType  = (byte)'S';

    public static byte responseType = (byte)'M';

    private HsProtoHeader protoHeader;

    private byte[] rawBytes;

    private HsMessage message;

    private long createTime;

    public Object attachment;

    public int tag;
    
    private long sequenceNo;
    
    private HSMessageFoctory factory;
    
    protected static long sequenceCounter;
    
    public HsPacket(HSMessageFoctory factory) {
        super();
        this.factory = factory;
        this.sequenceNo = nextSequence();
    }

    /**
     * Values run from 1 up to Long.MAX_VALUE; the call after that resets the counter and returns 1
     * again.
     */
    protected static long nextSequence() {
        if (sequenceCounter == Long.MAX_VALUE) {
            sequenceCounter = 0;
        }
        return ++sequenceCounter;
    }
    
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setProtoHeader(HsProtoHeader protoHeader) {
        this.protoHeader = protoHeader;
    }

    public void setMessage(HsMessage message) {
        this.message = message;
        if(message!=null){
            String token = this.message.getHeaderRecord().getToken();
            if(token==null){
                token = "";
            }
            // E.g. sequence 42 with token "abc" gives "42#abc", and a missing token gives "42#".
            // The payload is serialised right after, so the message must be complete before this
            // call.
            token = sequenceNo + "#" +token;
            this.message.getHeaderRecord().setToken(token);
        }
        this.rawBytes = this.message != null ? this.message.toBytes() : null;
    }

    public void setRawBytes(byte[] data) {
        this.rawBytes = data;
        // The protocol header has to be set first; otherwise no message is built here and
        // getMessage parses it later.
        if (this.protoHeader != null && this.rawBytes != null && this.protoHeader.getType() == responseType) {
            this.message = new HsMessage(this.rawBytes, factory);
        }
    }

    public long getElapsedMillis() {
        return System.currentTimeMillis() - this.createTime;
    }

    public HsProtoHeader getProtoHeader() {
        return protoHeader;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    public HsMessage getMessage() {
        if (this.message == null && this.protoHeader != null && this.rawBytes != null
            && this.protoHeader.getType() == responseType) {
            this.message = new HsMessage(this.rawBytes, factory);
        }

        return this.message;
    }

    public boolean isRequest() {
        return this.protoHeader != null && this.protoHeader.getType() == requestType;
    }

    public boolean isResponse() {
        return this.protoHeader != null && this.protoHeader.getType() == responseType;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The body length in the protocol header is refreshed from the payload on every call,
            // so protoHeader and rawBytes must both be set.
            this.protoHeader.setBodyLength(rawBytes.length);
            bos.write(this.protoHeader.toBytes());
            bos.write(rawBytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }
    
    public long getSequenceNo() {
        if(this.message != null){
            String token = this.message.getHeaderRecord().getToken();
            if(token!=null){
                // Takes the part before the first '#', so "42#abc" yields 42. For a parsed
                // response this replaces the locally assigned number with the one carried in the
                // token.
                sequenceNo = Long.parseLong(token.split("#")[0]);
            }
        }
        return sequenceNo;
    }
}
