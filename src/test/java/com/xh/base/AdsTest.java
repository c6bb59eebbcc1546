/*
 * Robolectric tests that drive App's banner, video and interstitial calls against the placeholder
 * ad workers, with the manifest's Xiaomi SDK loaded and its permissions granted by
 * StartTest.launch. Each Heard turns callbacks into a string of S and F, so one assertion checks
 * both their order and their count. container is the first child of the activity's content view,
 * where banners and interstitials appear, while the video is added on top of content itself.
 */
package com.xh.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private ViewGroup content;
    private ViewGroup container;
    private final Heard load = new Heard();
    private final Heard play = new Heard();

    @Before
    public void launch() {
        MainActivity activity = StartTest.launch(PackageManager.PERMISSION_GRANTED);
        content = activity.findViewById(android.R.id.content);
        container = (ViewGroup) content.getChildAt(0);
    }

    /**
     * activity.addContentView appends to content, so the last child is where the stub's video
     * placeholder lands while it is shown.
     */
    private TextView top() {
        return (TextView) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void bannerShowsHidesAndShowsAgain() {
        App.loadBanner("banner", 0, 0, load);
        assertEquals("S", load.toString());
        App.showBanner("banner");
        assertEquals("banner", ((TextView) container.getChildAt(0)).getText().toString());
        App.hideBanner("banner");
        assertEquals(0, container.getChildCount());
        App.showBanner("banner");
        assertEquals(1, container.getChildCount());
        assertEquals("S", load.toString());
    }

    @Test
    public void videoSucceedsOnlyWhenWatchedToTheEnd() {
        App.loadVideo("video", load);
        assertEquals("S", load.toString());
        App.playVideo("video", play);
        assertEquals("video", top().getText().toString());
        // Advancing the main looper by VIDEO_MILLIS runs the stub's end-of-video task, so the
        // click that follows dismisses a finished video and play hears S; load then hears an F and
        // a fresh S after the dismissal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdWorkerFactory.VIDEO_MILLIS));
        top().performClick();
        assertEquals("S", play.toString());
        assertEquals("SFS", load.toString());

        // This time the click comes before the delay runs out, so the stub cancels its end task
        // and play hears F; the video view is removed, leaving content with only its original
        // child.
        App.playVideo("video", play);
        top().performClick();
        assertEquals("SF", play.toString());
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void interstitialReloadsAfterClose() {
        App.loadInterstitialAd("interstitial", load);
        assertEquals("S", load.toString());
        App.showInterstitialAd("interstitial");
        TextView ad = (TextView) container.getChildAt(0);
        assertEquals("interstitial", ad.getText().toString());
        ad.performClick();
        assertEquals("SFS", load.toString());
        assertEquals(0, container.getChildCount());

        // The third ads entry of the Xiaomi config is the one the interstitial name uses here;
        // blanking its id makes the stub's load fail, which reaches the listener as F, and the id
        // is put back afterwards so the changed entry does not leak into other calls.
        App.ADConfig entry = App.getAdSdkConfig("小米安卓").ads[2];
        entry.id = "";
        App.loadInterstitialAd("interstitial", load);
        entry.id = "xiaomi-interstitial-id";
        assertEquals("SFSF", load.toString());
    }

    /**
     * A name with no ad entry turns every call into nothing at all: no listener hears even an F
     * and no view is added anywhere.
     */
    @Test
    public void nameWithoutAdEntryLoadsAndShowsNothing() {
        App.loadBanner("none", 0, 0, load);
        App.loadVideo("none", load);
        App.loadInterstitialAd("none", load);
        App.showBanner("none");
        App.playVideo("none", play);
        App.showInterstitialAd("none");
        assertEquals("", load.toString() + play);
        assertEquals(0, container.getChildCount());
        assertEquals(1, content.getChildCount());
    }
}
