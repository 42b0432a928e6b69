/*
 * Takes the order response JSON and starts payment. It first requires flag to be "1", then filters
 * the data array through replaceNull and chooses a path by how many channels remain: none shows an
 * error toast, one is paid directly through PayLauncher with the response's RGBA value, and
 * several open ShoumiMainActivity with the full response so the user can pick. Each failure ends
 * in a long Toast whose text comes from SMParamUtil.getErrMsg.
 */
package com.pelrotia.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.pelrotia.PayLauncher;
import com.pelrotia.ShoumiMainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMPayUtil {

    public static void Init(Activity pAct, String pData) {
        JSONArray list = null;
        //json 格式，获取flag参数，判断下单成功和失败
        try {
            // getParamFromJson returns "" for a missing flag or unparsable pData, so those cases
            // also stop here.
            if(!"1".equals(SMParamUtil.getParamFromJson(pData,SMPUtil.FLAG))){
                Toast.makeText(pAct, SMParamUtil.getErrMsg(pData), Toast.LENGTH_LONG).show();
                return;
            }
        }catch (Exception e){
            Toast.makeText(pAct, SMParamUtil.getErrMsg(pData), Toast.LENGTH_LONG).show();
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(pData);
            list = jsonObject.getJSONArray(SMPUtil.LIST);
            list = replaceNull(list);//去除空返回值

            //为空时提示错误，只有一个时直接下单，多个时打开渠道列表页
            if (list == null || list.length() == 0) {
                Toast.makeText(pAct, SMParamUtil.getErrMsg(pData), Toast.LENGTH_LONG).show();
            } else if (list.length() == 1) {
                // A missing RGBA makes getString throw, so the catch below shows the error toast
                // instead of paying.
                String rgba = jsonObject.getString(SMPUtil.RGBA);
                PayLauncher mLauncher = new PayLauncher(rgba);
                // The one remaining channel object is flattened into a string map by Str2Map for
                // submitOrder.
                mLauncher.submitOrder(pAct, SMParamUtil.Str2Map(list.getString(0)));
            } else {
                // Hands over the original response string, not the filtered list.
                pAct.startActivity(new Intent(pAct, ShoumiMainActivity.class).putExtra(SMPUtil.LIST_DATA, pData));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(pAct, SMParamUtil.getErrMsg(pData), Toast.LENGTH_LONG).show();
        }
    }

    //去除空返回值
    private static JSONArray replaceNull(JSONArray list) {
        JSONArray newList = new JSONArray();

        for (int i = 0; i < list.length(); i++) {
            // Keeps an element only if it is not JSON null, has a non-empty type and is an object;
            // for example [null, {"type":""}, {"type":"x"}] leaves one element, so Init pays
            // directly.
            if (!list.isNull(i)) {
                try {
                    if ((SMParamUtil.getParamFromJson(list.getString(i), SMPUtil.TYPE) != null && !"".equals(SMParamUtil.getParamFromJson(list.getString(i), SMPUtil.TYPE)))
                            && (list.getJSONObject(i) != null)) {
                        newList.put(list.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return newList;
    }
}
