/*
 * An activity whose callbacks each call the Activity superclass and then pass the event to static
 * App methods, so the SDK state is held by App rather than here.
 */
package com.xh.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: loads the SDK class that the manifest's meta-data XH_AD_SDK names and forwards the
 * activity's events to App.
 */
public class MainActivity extends Activity {
    public static final String META_AD_SDK = "XH_AD_SDK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Utils.GetAppMetaData gives an empty string for a missing key, and App.loadAdSdk returns
        // null and keeps any already loaded SDK when the class cannot be found, as FacadeTest
        // checks.
        App.loadAdSdk(Utils.GetAppMetaData(this, META_AD_SDK));
        App.initInActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        App.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The activity goes to App with the answer: in StartTest, granting all three permissions
        // requested under code 1024 completes SDK init, while a denial opens the app's settings
        // screen and finishes the activity.
        App.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
