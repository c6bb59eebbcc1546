/*
 * Adapts the Mimo ad SDK to App.SdkBase. initInActivity starts the SDK and adds a container docked
 * to the bottom of the screen, and waitForInitialized lets callers wait for the asynchronous init
 * result. For banners, interstitials and rewarded videos, each load builds a fresh holder and
 * worker from getAdConfig(name), and the show methods look that holder up by name. initInActivity
 * must run before any banner or interstitial load, because both workers are built against its
 * container. For video and interstitial, load listeners report readiness, and they also get onFail
 * after a dismissal while the worker reloads itself.
 */
package com.xh.sdk.xiaomi;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xh.base.App;
import com.xiaomi.ad.common.pojo.AdType;
import com.xiaomi.hy.dj.HyDJ;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Ad adapter for the config entry named by getName(). Each ad kind is kept per name; loading the
 * same name again replaces the earlier entry in its map and recycles its banner or interstitial.
 */
public class XiaomiAd extends App.SdkBase {

    /**
     * Per-name banner state. id is the configured ad id passed to loadAndShow, and the worker is
     * null until it is created, and again after hideBanner recycles it.
     */
    private static class Banner {
        public App.AppResultListener loadListener;
        public String id = "";
        public IAdWorker xiaomiBannerAd;
    }
    /**
     * end records whether onVideoComplete fired during the current show. playVideo clears it, and
     * on dismissal it decides whether the play listener gets success or failure.
     */
    private static class Video {
        public App.AppResultListener loadListener;
        public App.AppResultListener playListener;
        public String id = "";
        public boolean end = false;
        public IRewardVideoAdWorker xiaomiVideoAd;
    }
    /**
     * Per-name interstitial state. After each dismissal the worker reloads itself with id.
     */
    private static class InterstitialAd {
        public App.AppResultListener loadListener;
        public String id = "";
        public IAdWorker xiaomiInterstitialAd;
    }
    public XiaomiAd() {
        Log.d("xhapp", "xiaomiad构建");
    }

    private Map<String, Banner> mBanners = new HashMap<String, Banner>();
    private Map<String, Video> mVideos = new HashMap<String, Video>();
    private Map<String, InterstitialAd> mInterstitialAds = new HashMap<String, InterstitialAd>();
    /**
     * Created in initInActivity. Banner and interstitial workers both take it as their parent
     * view, so a load before initInActivity passes null.
     */
    private FrameLayout mBannerContainer;

    /**
     * initialized means the init callback has arrived, whether it succeeded or not, and initSucc
     * holds which outcome it was. waitForInitialized reads both to answer late callers at once.
     */
    private boolean initialized = false;
    private boolean initSucc = false;
    /**
     * Listeners registered before the init result arrives. The callback notifies every entry and
     * leaves the list unchanged.
     */
    private Vector<App.AppResultListener> initializedListeners = new Vector<>();


    // SDK名字
    @Override
    public String getName() { return "小米安卓"; }

    @Override
    public List<String> necessaryPermissions() {
        // Permissions the host is expected to hold for this adapter. Arrays.asList returns a
        // fixed-size list.
        return Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
    }

    /**
     * There is nothing to do at application level, because HyDJ is initialized in MyApplication.
     */
    @Override
    public void initInApplication(Application app) {
    }

    @Override
    public void initInActivity(Activity act) {
        // If either lookup fails, the method returns early: the SDK is never started and no
        // container is added.
        App.XhAppConfig cfg = App.getAppConfig();
        if (cfg == null) {
            Log.e("xhapp", "应用配置未加载");
            return;
        }
        App.SdkConfig sc = cfg.getSdkConfig(getName());
        if (sc == null) {
            Log.e("xhapp", "ad sdk没有配置：" + getName());
            return;
        }
        String key = sc.params.get("key");
        String secret = sc.params.get("secret");

        // HyDJ gets the main activity before the ad SDK init starts. MimoSdk.init reports its
        // result asynchronously through the listener below.
        HyDJ.getInstance().onMainActivityCreate(act);
        MimoSdk.init(act, sc.appid, key, secret, new IMimoSdkListener(){
            @Override
            public void onSdkInitSuccess() {
                Log.d("xhapp", "小米ad sdk初始化成功");
                // initialized is set before the queued listeners are notified. From then on,
                // waitForInitialized answers callers directly instead of queuing them.
                initialized = true;
                initSucc = true;
                for (App.AppResultListener listener : initializedListeners) {
                    listener.onSucc();
                }
            }

            @Override
            public void onSdkInitFailed() {
                Log.d("xhapp", "小米ad sdk初始化失败");
                initialized = true;
                initSucc = false;
                for (App.AppResultListener listener : initializedListeners) {
                    listener.onFail();
                }
            }
        });

        // 横幅广告基于content view外部的view的现实方法
        mBannerContainer = new FrameLayout(act);
        // The container is full width, as tall as its content and pinned to the bottom.
        // addContentView places it over the activity's existing content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        act.addContentView(mBannerContainer, params);
    }
    @Override
    public void waitForInitialized(App.AppResultListener listener) {
        // A null listener is ignored. After the callback has arrived, the stored result is
        // reported at once; before that, the listener is queued for the callback.
        if (listener == null) return;
        if (initialized) {
            if (initSucc) listener.onSucc();
            else listener.onFail();
            return;
        }
        initializedListeners.addElement(listener);
    }

    /**
     * 检查退出
     */
    public boolean supportExitCheck() { return false; }
    /**
     * No exit check is offered, so this does nothing and never calls the listener.
     */
    public void exitCheck(Activity act, App.OnExistListener listener) {}

    /**
     * 登录验证
     */
    public boolean supportLogin() { return false; }

    /**
     * 支付
     */
    public boolean supportPayment() { return false; }
    /**
     * Payment is not supported, so the call is ignored.
     */
    public void startPay(String payName, String itemId, int orderId, float price) {
    }

    /**
     * banner广告
     */
    public boolean supportBannerAd() { return true; }

    /**
     * 插屏广告
     */
    public boolean supportInterstitialAd() { return true; }
    /**
     * 视频广告
     */
    public boolean supportVideoAd() { return true; }
    /**
     * Builds the rewarded video worker for the configured ad id and starts its first load. Without
     * a config entry, v keeps an empty id and a null worker, and playVideo treats that as not
     * loaded.
     */
    private void createVideoAd(Video v, String name) {
        Log.d("xhapp", "xiaomiad createVideoAd："+name);
        App.ADConfig adcfg = getAdConfig(name);
        if (adcfg == null) {
            Log.d("xhapp", "xiaomiad createVideoAd no config:" + name);
            return;
        }
        try {
            v.id = adcfg.id;
            // The context comes from App.getActiveActivity(), so this depends on an activity being
            // active at load time.
            v.xiaomiVideoAd = AdWorkerFactory.getRewardVideoAdWorker(App.getActiveActivity(), v.id, AdType.AD_REWARDED_VIDEO);
            v.xiaomiVideoAd.setListener(new MimoRewardVideoListener() {
                @Override
                public void onVideoStart() {
                    Log.d("xhapp", "createVideoAd onVideoStart:");
                }

                @Override
                public void onVideoPause() {
                    Log.d("xhapp", "createVideoAd onVideoPause:");
                }

                @Override
                public void onVideoComplete() {
                    Log.d("xhapp", "createVideoAd onVideoComplete:");
                    // Only a video that played to completion counts as rewarded, and dismissal
                    // reads this flag.
                    v.end = true;
                }

                @Override
                public void onAdPresent() {
                    Log.d("xhapp", "createVideoAd onAdPresent:");
                }

                @Override
                public void onAdClick() {
                    Log.d("xhapp", "createVideoAd onAdClick:");
                }

                @Override
                public void onAdDismissed() {
                    Log.d("xhapp", "createVideoAd onAdDismissed:");
                    // Example: closing after onVideoComplete gives playListener.onSucc(), and
                    // closing mid-video gives onFail(). The load listener then gets onFail because
                    // the shown ad is used up. A reload starts, and its onAdLoaded reports onSucc
                    // again.
                    if (v.playListener != null) {
                        if (v.end) { v.playListener.onSucc(); }
                        else { v.playListener.onFail(); }
                    }
                    if (v.loadListener != null) {
                        v.loadListener.onFail();
                    }
                    // 重新加载
                    try {
                        v.xiaomiVideoAd.load();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }

                @Override
                public void onAdFailed(String msg) {
                    // A failed load, whether the first one or a reload after dismissal, is
                    // reported through the load listener, and no retry is made here.
                    Log.d("xhapp", "createVideoAd onAdFailed:"+msg);
                    if (v.loadListener != null) {
                        v.loadListener.onFail();
                    }
                }

                @Override
                public void onAdLoaded(int i) {
                    Log.d("xhapp", "createVideoAd onAdLoaded:");
                    if (v.loadListener != null) {
                        v.loadListener.onSucc();
                    }
                }

                @Override
                public void onStimulateSuccess() {
                    Log.d("xhapp", "createVideoAd onStimulateSuccess:");
                }
            });
            v.xiaomiVideoAd.load();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void loadVideoAd(String name, App.AppResultListener loadListener) {
        // A new holder replaces any earlier one for name, and the earlier holder's worker is just
        // dropped from the map.
        Video v = new Video();
        v.loadListener = loadListener;
        createVideoAd(v, name);
        // The holder is put into the map after creation, so it is there even when the config was
        // missing or creation threw.
        mVideos.put(name, v);
    }
    @Override
    public void playVideo(String name, App.AppResultListener playListener) {
        Video v = mVideos.get(name);
        // With no holder or no worker, this returns without calling playListener, so the caller
        // gets no callback.
        if (v == null || v.xiaomiVideoAd == null) {
            return;
        }
        v.playListener = playListener;
        try {
            // Cleared before show, so a completion from an earlier play can't count for this one.
            v.end = false;
            v.xiaomiVideoAd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Creates the banner worker bound to mBannerContainer but does not fetch an ad; showBanner's
     * loadAndShow does that.
     */
    private void createBannerAd(Banner b, String name) {
        Log.d("xhapp", "xiaomiad createBannerAd："+name);
        App.ADConfig adcfg = getAdConfig(name);
        if (adcfg == null) {
            Log.d("xhapp", "xiaomi createBannerAd no config:" + name);
            return;
        }
        try {
            b.id = adcfg.id;
            b.xiaomiBannerAd = AdWorkerFactory.getAdWorker(App.getActiveActivity(), mBannerContainer, new MimoAdListener() {
                @Override
                public void onAdPresent() {
                    Log.d("xhapp", "createBannerAd onAdPresent:");
                }

                @Override
                public void onAdClick() {
                    Log.d("xhapp", "createBannerAd onAdClick:");
                }

                @Override
                public void onAdDismissed() {
                    Log.d("xhapp", "createBannerAd onAdDismissed:");
                }

                @Override
                public void onAdFailed(String msg) {
                    Log.d("xhapp", "createBannerAd onAdFailed:" + msg);
                }

                @Override
                public void onAdLoaded(int i) {
                    Log.d("xhapp", "createBannerAd onAdLoaded:" + i);
                }

                @Override
                public void onStimulateSuccess() {
                    Log.d("xhapp", "createBannerAd onStimulateSuccess");
                }
            }, AdType.AD_BANNER);
            // Success is reported as soon as the worker exists, not after an ad loads. The
            // listener callbacks above only log, so banner load failures never reach the caller.
            if (b.loadListener != null) {
                b.loadListener.onSucc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadBannerAd(String name, int width, int height, App.AppResultListener loadListener) {
        // Recycles any earlier worker for this name before its holder is replaced in the map.
        hideBanner(name);
        Banner b = new Banner();
        b.loadListener = loadListener;
        createBannerAd(b, name);
        mBanners.put(name, b);
    }
    @Override
    public void showBanner(String name) {
        Banner b = mBanners.get(name);
        if (b == null) {
            Log.d("xhapp", "no banner:" + name);
            return;
        }
        try {
            // A banner hidden before gets a new worker. Throws, and the exception is caught here,
            // when creation failed and xiaomiBannerAd is null.
            if (b.xiaomiBannerAd == null) createBannerAd(b, name);
            // loadAndShow both fetches and displays, so each show requests an ad with the stored
            // id.
            b.xiaomiBannerAd.loadAndShow(b.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void hideBanner(String name) {
        Banner b = mBanners.get(name);
        if (b == null || b.xiaomiBannerAd == null) {
            return;
        }
        try {
            // A recycled worker can't be shown again: showBanner creates a new one, and the load
            // listener, already told of success, is not told again.
            b.xiaomiBannerAd.recycle();
            b.xiaomiBannerAd = null;
            b.loadListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadInterstitialAd(String name, App.AppResultListener loadListener) {
        // Recycles the previous worker for this name before a replacement is built.
        InterstitialAd old = mInterstitialAds.get(name);
        if (old != null && old.xiaomiInterstitialAd != null) {
            old.xiaomiInterstitialAd.recycle();
        }
        InterstitialAd ia = new InterstitialAd();
        ia.loadListener = loadListener;
        createInterstitialAd(ia, name);
        mInterstitialAds.put(name, ia);
    }
    private void createInterstitialAd(InterstitialAd ia, String name) {
        Log.d("xhapp", "xiaomiad createInterstitialAd："+name);
        App.ADConfig adcfg = getAdConfig(name);
        if (adcfg == null) {
            Log.d("xhapp", "xiaomiad createInterstitialAd no config:" + name);
            return;
        }
        try {
            ia.id = adcfg.id;
            // Interstitials use the banner container as their parent view too. The first load
            // starts at the end of this try block.
            ia.xiaomiInterstitialAd = AdWorkerFactory.getAdWorker(App.getActiveActivity(), mBannerContainer, new MimoAdListener() {
                @Override
                public void onAdPresent() {
                    Log.d("xhapp", "createInterstitialAd onAdPresent:");
                }

                @Override
                public void onAdClick() {
                    Log.d("xhapp", "createInterstitialAd onAdClick:");
                }

                @Override
                public void onAdDismissed() {
                    Log.d("xhapp", "createInterstitialAd onAdDismissed:");
                    // Example cycle: onAdLoaded gives onSucc, and the ad is shown and then closed.
                    // onFail tells the caller it is no longer ready, load(ia.id) runs, and a later
                    // onAdLoaded gives onSucc again.
                    if (ia.loadListener != null) {
                        ia.loadListener.onFail(); // 关闭之后需要重新加载
                    }
                    // 重新加载广告
                    try {
                        ia.xiaomiInterstitialAd.load(ia.id);
                    } catch(Exception ee) {
                        ee.printStackTrace();
                    }
                }

                @Override
                public void onAdFailed(String msg) {
                    Log.d("xhapp", "createInterstitialAd onAdFailed:" + msg);
                    if (ia.loadListener != null) {
                        ia.loadListener.onFail();
                    }
                }

                @Override
                public void onAdLoaded(int i) {
                    Log.d("xhapp", "createInterstitialAd onAdLoaded:" + i);
                    if (ia.loadListener != null) {
                        ia.loadListener.onSucc();
                    }
                }

                @Override
                public void onStimulateSuccess() {
                    Log.d("xhapp", "createInterstitialAd onStimulateSuccess");
                }
            }, AdType.AD_INTERSTITIAL);
            ia.xiaomiInterstitialAd.load(adcfg.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showInterstitialAd(String name) {
        // A holder with no worker, from a missing config or a failed creation, makes show() throw.
        // The catch prints the exception and nothing is shown.
        InterstitialAd ia = mInterstitialAds.get(name);
        if (ia == null) {
            return;
        }
        try {
            ia.xiaomiInterstitialAd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
