/*
 * Helpers that read JSON response strings and parameter maps for the payment flow. Each lookup
 * catches JSON errors and returns an empty result (empty string, map or list) instead of throwing,
 * so callers test for emptiness rather than catching exceptions. getErrMsg and SMPayUtil build on
 * getParamFromJson, and string2List turns a channel array into ChannelMode objects.
 */
package com.pelrotia.util;

import android.text.TextUtils;

import com.pelrotia.model.ChannelMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMParamUtil {

    // make a parameter map from json string
    public static Map<String, String> Str2Map(String pJson) {
        // Each value is stored through toString, so a nested object or array becomes its JSON
        // text; if pJson is not a JSON object the map comes back empty.
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(pJson);
            Iterator<?> it = json.keys();
            while (it.hasNext()) {
                String k = it.next().toString();
                String v = json.get(k).toString();
                map.put(k, v);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

    // get exception message from error json
    public static String getErrMsg(String pData) {
        // Tries err_msg, then errorMessage, then message, and returns the first non-empty one;
        // each check reparses pData, so a key can cost up to three parses.
        if (getParamFromJson(pData, SMPUtil.ERR_MSG) != null && !"".equals(getParamFromJson(pData, SMPUtil.ERR_MSG))) {
            return getParamFromJson(pData, SMPUtil.ERR_MSG);
        } else if (getParamFromJson(pData, SMPUtil.ERRORMESSAGE) != null && !"".equals(getParamFromJson(pData, SMPUtil.ERRORMESSAGE))) {
            return getParamFromJson(pData, SMPUtil.ERRORMESSAGE);
        } else if (getParamFromJson(pData, SMPUtil.MESSAGE) != null && !"".equals(getParamFromJson(pData, SMPUtil.MESSAGE))) {
            return getParamFromJson(pData, SMPUtil.MESSAGE);
        } else {
            // Fixed Chinese failure text, used when none of the three keys holds a message,
            // including when pData is not JSON at all.
            return "发送支付请求失败";
        }
    }

    // get parameter from json string
    public static String getParamFromJson(String data, String param) {
        return getParamFromJson(data, param, true);
    }

    /**
     * Returns "" when data is not valid JSON or the key is absent, since getString throws
     * JSONException in both cases and the catch leaves ret at its initial value.
     */
    private static String getParamFromJson(String data, String param, boolean putToSession) {
        String ret = "";
        try {
            JSONObject jsObj = new JSONObject(data);
            ret = jsObj.getString(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    // get parameter from param map
    public static String getParamFromMap(Map<String, String> pParamMap, String pKey) {
        // Keys match ignoring case, so "p_amount" finds P_Amount; if two keys differ only in case,
        // whichever the map iterates first wins. A null map or no match gives "".
        if (pParamMap != null) {
            for (Map.Entry<String, String> item : pParamMap.entrySet()) {
                if (pKey.equalsIgnoreCase(item.getKey())) {
                    return item.getValue();
                }
            }
        }
        return "";
    }

    public static List<ChannelMode> string2List(String pParams) {
        List<ChannelMode> mChannelMode = new ArrayList<ChannelMode>();
        // Only text starting exactly with '[' is parsed, so leading whitespace or a top-level
        // object yields an empty list.
        if (pParams.startsWith("[")) {
            try {
                JSONArray channel = new JSONArray(pParams);
                for (int i = 0; i < channel.length(); i++) {
                    if (channel.getJSONObject(i) != null && channel.getString(i) != null) {
                        ChannelMode mcm = new ChannelMode();
                        // An element without P_ChannelId, or one that is not an object, throws to
                        // the outer catch, which ends the loop and returns only the channels
                        // collected before it.
                        mcm.setId(channel.getJSONObject(i).getString(SMPUtil.P_CHANNELID));
                        // params keeps the whole element as JSON text.
                        mcm.setParams(channel.getString(i));
                        try {
                            // A missing type throws inside this inner try, so only that element is
                            // affected instead of the whole loop ending.
                            if (channel.getJSONObject(i) != null && !TextUtils.isEmpty(channel.getJSONObject(i).getString("type"))) {
                                mcm.setType(channel.getJSONObject(i).getString("type"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //如果type不为空，那么就加入列表
                        if (mcm != null && (mcm.getType() != null && !"".equals(mcm.getType()))) {
                            mChannelMode.add(mcm);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mChannelMode;
    }

}
