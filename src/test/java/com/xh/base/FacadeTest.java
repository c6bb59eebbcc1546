/*
 * Robolectric tests of App's facade with the Xiaomi SDK loaded and permissions granted: its name
 * and capability flags, calls it declines, config lookups, SDK class switching, the key-value
 * store, manifest meta-data and Utils' HTTP fetch against a local server. heard collects what the
 * pay and remote-call listeners receive, so a single string comparison shows exactly which
 * callbacks fired.
 */
package com.xh.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FacadeTest {
    private MainActivity activity;
    private final StringBuilder heard = new StringBuilder();

    @Before
    public void launch() {
        activity = StartTest.launch(PackageManager.PERMISSION_GRANTED);
    }

    @Test
    public void xiaomiCapabilitiesAndDeclinedCalls() {
        assertEquals("小米安卓", App.getName());
        assertTrue(App.supportVideoAd() && App.supportBannerAd() && App.supportInterstitialAd());
        assertFalse(App.supportLogin() || App.supportPayment() || App.supportExitCheck());

        App.setPayNotifier(new App.AppPayNotifier() {
            public void onSucc(String payName, String itemId, int orderId) { heard.append("succ"); }
            public void onCancel(String payName, String itemId, int orderId) { heard.append("cancel"); }
            public void onFail(String payName, String itemId, int orderId, String reason) { heard.append("fail"); }
        });
        App.startPay("coins", "item", 1, 6f);
        App.remoteCall("func", null, new App.RemoteCallResultListener() {
            public void onSucc(Boolean bSucc, String strResp, Long intResp, Float floatResp) { heard.append("succ"); }
            public void onFail(String strError) { heard.append("fail[" + strError + "]"); }
        });
        // Payment is unsupported, so startPay reaches no pay listener at all, while remoteCall
        // answers with onFail and an empty error text; the whole result "fail[]" proves both.
        assertEquals("fail[]", heard.toString());
    }

    @Test
    public void configLookups() {
        App.SdkConfig sdk = App.getAdSdkConfig("小米安卓");
        // params holds the SDK's extra named settings, and the next line requires the app config
        // to hand back the very same SdkConfig object.
        assertEquals("xiaomi-appkey", sdk.params.get("key"));
        assertSame(sdk, App.getAppConfig().getSdkConfig("小米安卓"));
        assertNull(App.getAdSdkConfig("other"));
        App.SdkBase xiaomi = App.getSdkInstance();
        assertEquals("xiaomi-video-id", xiaomi.getAdConfig("video").id);
        // getAdConfig answers null both for a null name and for an unknown one, and the Xiaomi SDK
        // has no pay config for the coins name.
        assertNull(xiaomi.getAdConfig(null));
        assertNull(xiaomi.getAdConfig("other"));
        assertNull(xiaomi.getPayConfig("coins"));
    }

    @Test
    public void unknownSdkClassKeepsTheLoadedOne() {
        App.SdkBase loaded = App.getSdkInstance();
        // loadAdSdk reports a class that cannot be loaded by returning null, and the instance
        // loaded at launch stays in place.
        assertNull(App.loadAdSdk("com.xh.sdk.NoSuchSdk"));
        assertSame(loaded, App.getSdkInstance());
    }

    @Test
    public void keyValueStoreAndMetaData() {
        App.setItem(activity, "level", "7");
        assertEquals("7", App.getItem(activity, "level", "0"));
        // getItem falls back to the given default for a key never stored, and a missing meta-data
        // key gives an empty string, not null.
        assertEquals("0", App.getItem(activity, "never", "0"));
        assertEquals("com.xh.sdk.xiaomi.XiaomiAd", Utils.GetAppMetaData(activity, MainActivity.META_AD_SDK));
        assertEquals("", Utils.GetAppMetaData(activity, "missing"));
    }

    @Test
    public void httpFetchJoinsLinesAndFailsWithEmpty() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back through getAddress to build the
        // base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cfg", exchange -> {
            byte[] body = "a\nb\r\nc".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Line breaks of both kinds, \n and \r\n, are dropped as the lines are joined, so a,
            // b, c becomes abc; a path the server does not serve and a malformed URL both give the
            // empty string instead of throwing.
            assertEquals("abc", Utils.getFetchHttpAsString(base + "/cfg"));
            assertEquals("", Utils.getFetchHttpAsString(base + "/missing"));
            assertEquals("", Utils.getFetchHttpAsString("not a url"));
        } finally {
            // Stopping with delay 0 shuts the server at once, and doing it in finally frees the
            // port even when an assertion fails.
            server.stop(0);
        }
    }
}
