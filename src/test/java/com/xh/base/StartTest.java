/*
 * Robolectric tests of app start-up: the manifest's Application subclass configures the Xiaomi
 * SDK, MainActivity loads XiaomiAd and asks for permissions, and the permission answer decides
 * between finishing init and sending the user to the app's settings. launch is shared with AdsTest
 * and FacadeTest, which need an activity already past that permission step.
 */
package com.xh.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xh.sdk.xiaomi.MyApplication;
import com.xh.sdk.xiaomi.XiaomiAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** Starts the launcher as Android does and answers its permission request. */
    static MainActivity launch(int grant) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Only the last requested permission gets the given result; the others stay 0, which is
        // PERMISSION_GRANTED, so passing PERMISSION_DENIED tests a single refusal.
        results[results.length - 1] = grant;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return activity;
    }

    @Test
    public void appStartLoadsConfigAndInitializesHyDJ() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals("xiaomi-appid", App.getAdSdkConfig("小米安卓").appid);
        // The first message logged under TAG_XHAPP must be the HyDJ init log, which the stub HyDJ
        // reaches here because the loaded config supplies both appid and key.
        assertEquals("小米单机sdk初始化成功", ShadowLog.getLogsForTag(App.TAG_XHAPP).get(0).msg);
    }

    @Test
    public void grantedPermissionsInitializeTheManifestSdk() {
        Heard init = new Heard();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(App.getSdkInstance() instanceof XiaomiAd);
        App.waitForInitialized(init);
        // Before the permission answer, waitForInitialized only holds the listener: nothing has
        // been heard yet.
        assertEquals("", init.toString());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1024, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);
        activity.onRequestPermissionsResult(1024, request.requestedPermissions, new int[3]);
        // An all-zero result array grants all three permissions, which delivers the held S and
        // puts a FrameLayout, the ad container, first in content.
        assertEquals("S", init.toString());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof FrameLayout);

        App.waitForInitialized(init);
        // Once init is done, a new waiter is answered at once with S.
        assertEquals("SS", init.toString());
    }

    @Test
    public void deniedPermissionOpensSettingsAndFinishes() {
        MainActivity activity = launch(PackageManager.PERMISSION_DENIED);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("应用缺少必要的权限"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:com.xh.sdk.xiaomi", next.getDataString());
        assertTrue(activity.isFinishing());
        // After a denial no ad container is added, so content stays empty.
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }
}
