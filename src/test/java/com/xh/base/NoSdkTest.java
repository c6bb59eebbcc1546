/*
 * Checks what App answers when no SDK class has been loaded: no instance, every capability false
 * and an empty name, with each listener-taking call still answering rather than staying silent.
 */
package com.xh.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs in its own JVM (surefire reuseForks=false), before any SDK is built. */
@RunWith(RobolectricTestRunner.class)
public class NoSdkTest {
    @Test
    public void facadeAnswersWithNoSdkLoaded() {
        assertNull(App.getSdkInstance());
        assertFalse(App.supportVideoAd() || App.supportBannerAd() || App.supportInterstitialAd()
                || App.supportLogin() || App.supportPayment() || App.supportExitCheck());
        assertEquals("", App.getName());

        Heard heard = new Heard();
        App.waitForInitialized(heard);
        App.loadBanner("banner", 0, 0, heard);
        App.loadVideo("video", heard);
        App.playVideo("video", heard);
        App.loadInterstitialAd("interstitial", heard);
        // Each of the five calls that take a result listener reports failure at once, one F
        // apiece, including playVideo, although nothing was loaded.
        assertEquals("FFFFF", heard.toString());

        final StringBuilder calls = new StringBuilder();
        App.exitCheck(new App.OnExistListener() {
            public void OnConfirmExit() { calls.append("exit "); }
            public void OnCancelExit() { calls.append("cancel "); }
        });
        App.remoteCall("func", null, new App.RemoteCallResultListener() {
            public void onSucc(Boolean bSucc, String strResp, Long intResp, Float floatResp) { calls.append("succ"); }
            public void onFail(String strError) { calls.append("fail"); }
        });
        // With no SDK, the exit check counts as cancelled and remoteCall fails, each listener
        // hearing exactly one callback and never the other.
        assertEquals("cancel fail", calls.toString());
    }
}
