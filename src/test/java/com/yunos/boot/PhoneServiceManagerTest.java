/*
 * Runs PhoneServiceManager and HttpClient against a PhoneBackend server that is started before
 * each test and stopped after it, with boot.server set to that server's /mphone/ URL and cleared
 * afterwards. Each test gets a fresh server, so devices activated in one test are not seen by the
 * next. The tests check that activation and status queries return status 200 both as raw JSON text
 * and as ResponseData, and that a seller's devices come back in activation order.
 */
package com.yunos.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PhoneBackend;

@RunWith(RobolectricTestRunner.class)
public class PhoneServiceManagerTest {

    private HttpServer backend;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back from getAddress() to
        // build the URL.
        backend = PhoneBackend.start(0);
        System.setProperty("boot.server", "http://127.0.0.1:" + backend.getAddress().getPort() + "/mphone/");
    }

    @After
    public void stopBackend() {
        backend.stop(0);
        System.clearProperty("boot.server");
    }

    @Test
    public void activatesDevice() throws Exception {
        assertEquals(200, new JSONObject(PhoneServiceManager.activeService("s1", "d1")).getInt("status"));
        assertEquals(200, PhoneServiceManager.activeServiceData("s1", "d2").getInt("status"));
    }

    @Test
    public void queriesActivatedDevices() throws Exception {
        PhoneServiceManager.activeService("s1", "d1");
        PhoneServiceManager.activeService("s1", "d2");
        assertEquals("[\"d1\",\"d2\"]",
                new JSONObject(PhoneServiceManager.getServiceList("s1")).getJSONArray("devices").toString());
        assertEquals("[\"d1\",\"d2\"]",
                PhoneServiceManager.getServiceListData("s1").getJSONArray("devices").toString());
    }

    @Test
    public void postsToSameBackend() throws Exception {
        PhoneServiceManager.activeService("s1", "d1");
        Map<String, String> params = new HashMap<String, String>();
        params.put("seller_id", "s1");
        // The space, '&', '=' and non-ASCII character must be encoded in the POST body, or the
        // device id would be split into extra parameters.
        params.put("device_id", "d 2&x=\u4e2d");
        HttpClient.requestSellerServer("activeTaoService", HttpClient.HttpMethod.Post, params);
        // Removing device_id leaves only seller_id for the status query.
        params.remove("device_id");
        JSONArray devices = HttpClient.requestSellerServer("queryTaoServiceStatus", HttpClient.HttpMethod.Post, params)
                .getJSONArray("devices");
        assertEquals("[\"d1\",\"d 2&x=\u4e2d\"]", devices.toString());
    }

    @Test
    public void errorsGiveNullData() throws Exception {
        HttpClient.ResponseData data = PhoneServiceManager.activeServiceData("s1", "d1");
        // An empty seller makes the back end answer with status 500, which the Data variant turns
        // into null.
        assertNull(PhoneServiceManager.activeServiceData("", "d1"));
        assertEquals(500, new JSONObject(PhoneServiceManager.activeService("", "d1")).getInt("status"));
        assertEquals(200, data.getStatus());
        // An unknown API gets a 404 with no body, so httpGet returns null.
        assertNull(HttpClient.httpGet("unknownApi", new HashMap<String, String>()));
    }
}
