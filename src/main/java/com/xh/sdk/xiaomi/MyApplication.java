/*
 * Starts the HyDJ SDK when the process starts, using the appid and the "key" parameter of the same
 * SDK config entry that XiaomiAd reads, and passes application termination on to that SDK.
 */
package com.xh.sdk.xiaomi;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.xh.base.App;
import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.InitCallback;

public class MyApplication extends MultiDexApplication {


    public static boolean sdkInitialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        App.XhAppConfig cfg = App.loadConfigs(this);
        App.SdkConfig sc = cfg.getSdkConfig("小米安卓");
        String key = sc.params.get("key");
        // The result arrives through the callback, and both outcomes are only logged, so startup
        // goes on whether init succeeds or fails.
        HyDJ.init(this, sc.appid, key, new InitCallback() {
            @Override
            public void onInitCompleted() {
                Log.d("xhapp", "小米单机sdk初始化成功");
            }

            @Override
            public void onInitFail(String s) {
                Log.d("xhapp", "小米单机sdk初始化失败");
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        HyDJ.getInstance().onTerminate(this);
    }
}
