// Stand-in for the Xiaomi game SDK (HyDJ), a sign-in and payment service that is not rebuilt here:
// init succeeds when appid and key are given, and the activity and terminate hooks do nothing.
package com.xiaomi.hy.dj;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

public class HyDJ {
    private static final HyDJ instance = new HyDJ();

    public static HyDJ getInstance() {
        return instance;
    }

    public static void init(Application app, String appId, String appKey, InitCallback callback) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            callback.onInitFail("appid or key is empty");
        } else {
            callback.onInitCompleted();
        }
    }

    public void onMainActivityCreate(Activity activity) {
    }

    public void onTerminate(Application app) {
    }
}
