/*
 * Builds parameter maps and sends them through HttpClient for two operations, activating a service
 * for a seller's device and querying a seller's service status, each with a String variant and a
 * ResponseData variant.
 */
package com.yunos.boot;

import android.util.Log;

import java.util.HashMap;

public class PhoneServiceManager {

    public static String activeService(String seller_id, String device_id) {
        final HashMap<String, String> param = new HashMap<String, String>();
        param.put("seller_id", seller_id);
        param.put("device_id", device_id);
        // Every activation request carries mock=success next to the two ids.
        param.put("mock", "success");
        Log.e("account", "-----getServiceList----");
        return HttpClient.httpGet("activeTaoService", param);
    }

    public static String getServiceList(String seller_id) {
        final HashMap<String, String> param = new HashMap<String, String>();
        param.put("seller_id", seller_id);
        return HttpClient.httpGet("queryTaoServiceStatus", param);
    }

    /**
     * Sends the same parameters as activeService, but through httpGetData, so keep both maps in
     * sync.
     */
    public static HttpClient.ResponseData activeServiceData(String seller_id, String device_id) {
        final HashMap<String, String> param = new HashMap<String, String>();
        param.put("seller_id", seller_id);
        param.put("device_id", device_id);
        param.put("mock", "success");
        return HttpClient.httpGetData("activeTaoService", param);
    }

    /**
     * Same seller_id-only query as getServiceList, returned as ResponseData.
     */
    public static HttpClient.ResponseData getServiceListData(String seller_id) {
        final HashMap<String, String> param = new HashMap<String, String>();
        param.put("seller_id", seller_id);
        return HttpClient.httpGetData("queryTaoServiceStatus", param);
    }
}
