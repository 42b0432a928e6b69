package com.wellebex.message;

import com.wellebex.message.template.HsBiz;
import com.wellebex.message.template.HsRecordTemplate;

import java.util.HashMap;

/**
 * Makes messages and finds their record templates in the biz map loaded from the protocol
 * template (H5Session loads it from the template the server sends).
 * <p>
 * Lookup: the header record is the function {@link #HEADER_FUNCTION_ID}; a body record is the
 * function numbered by the message's system number (login 1001, logout 1002, heartbeat 1003, ...,
 * the number the proto header carries), with the message type as packet type, or packet type 0
 * when the template has none for that type.
 */
public abstract class HSMessageFoctory {
    public static final int HEADER_FUNCTION_ID = 0;

    protected HashMap<String, HsBiz> bizMap;

    public HSMessageFoctory() {
    }

    public abstract void loadBizMap();

    public HsRecordTemplate getHeaderTemplate() {
        return findTemplate(HEADER_FUNCTION_ID, 0);
    }

    public HsRecordTemplate getBodyTemplate(int messageType, int systemNo, int functionNo) {
        HsRecordTemplate template = findTemplate(systemNo, messageType);
        return template != null ? template : findTemplate(systemNo, 0);
    }

    /**
     * flags: no header field carries them; callers pass 0.
     */
    public HsMessage createMessage(int type, int systemNo, int flags) {
        HsMessage message = new HsMessage(this);
        message.setMessageType(type);
        message.setSystemNo(systemNo);
        return message;
    }

    private HsRecordTemplate findTemplate(int functionId, int packetType) {
        // The map is loaded only when a template arrives; a template already cached is loaded here.
        if (bizMap == null) {
            loadBizMap();
        }
        if (bizMap == null) {
            return null;
        }
        for (HsBiz biz : bizMap.values()) {
            HsRecordTemplate template = biz.getRecordTemplate(functionId, packetType);
            if (template != null) {
                return template;
            }
        }
        return null;
    }
}
