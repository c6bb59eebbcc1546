/*
 * Routes an app's login, payment, ad and lifecycle calls through static methods to one pluggable
 * SdkBase implementation, held in the static instance field. An implementation becomes that
 * instance when it is constructed, because the SdkBase constructor assigns it, or through
 * loadAdSdk, which creates it from a class name by reflection. Configuration is parsed once from
 * the bundled xhappcfg.json asset into XhAppConfig and cached, and each SdkBase finds its own ad
 * and pay entries there by its getName(). The expected order is initInApplication, then
 * initInActivity from the first activity; on API 23+ SDK setup may finish later in
 * onRequestPermissionsResult.
 */
package com.xh.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class App {
    public static final String TAG_XHAPP = "xhapp";
    /**
     * Root of the parsed config, filled by fastjson from public fields with matching JSON names.
     * The timing fields here sit alongside the same-named fields in each SdkConfig.
     */
    public static class XhAppConfig{
        public int adIdleTimeToRefresh;
        public int adValidIdleTimeRange;
        public SdkConfig[] sdks;

        /**
         * Linear scan of sdks by exact name that returns the first match, so with duplicate names
         * the earlier entry wins. A null name or no match returns null.
         */
        public SdkConfig getSdkConfig(String sdkName) {
            if (sdkName == null)return null;
            for (SdkConfig c : sdks){
                if (sdkName.equals(c.name))return c;
            }
            return null;
        }
    }

    /**
     * One SDK's config entry; its name must equal that SDK's getName() for getAdConfig and
     * getPayConfig to find it.
     */
    public static class SdkConfig{
        public String name;
        public String appid;
        public int adIdleTimeToRefresh;
        public int adValidIdleTimeRange;
        public ADConfig[] ads;
        public PayConfig[] payPoints;
        public Map<String, String> params;
    }

    /**
     * A pay point, matched by name in getPayConfig.
     */
    public static class PayConfig{
        public String name;
        public String id;
        public String desc;
        public float price;
    }

    /**
     * An ad slot, matched by name in getAdConfig.
     */
    public static class ADConfig{
        public String name;
        public String type;
        public String id;
        public String alias;
        public int duration;
    }

    /**
     * Base class for each concrete SDK. Constructing any subclass overwrites the static instance,
     * so every static call reaches the most recently created SDK.
     */
    public static abstract class SdkBase {
        /**
         * Static and so shared by all subclasses: setPayNotifier on any SDK replaces the notifier
         * for all of them.
         */
        protected static AppPayNotifier notifier;
        public SdkBase() {
            instance = this;
        }

        /**
         * Resolves in three steps: the cached app config, this SDK's entry matched by getName(),
         * then the first ads entry with an equal name. Any missing step logs and returns null, so
         * callers must handle null. Example: getName() "x" whose ads are [{name:"reward"}];
         * "reward" returns that entry, while "banner" logs and returns null.
         */
        public ADConfig getAdConfig(String name){
            if (name == null){
                Log.e(TAG_XHAPP, "广告名为空");
                return null;
            }
            XhAppConfig c = getAppConfig();
            if (c == null){
                Log.e(TAG_XHAPP, "应用配置未加载");
                return null;
            }

            SdkConfig sdkConfig = c.getSdkConfig(getName());
            if (sdkConfig == null){
                Log.e(TAG_XHAPP,"sdk没有配置：" + getName());
                return null;
            }
            if (sdkConfig.ads == null){
                Log.e(TAG_XHAPP, "sdk("+getName()+")没有配置广告条目" + name);
                return null;
            }

            for (int i = 0; i < sdkConfig.ads.length; i++) {
                ADConfig ac = sdkConfig.ads[i];
                if (name.equals(ac.name))return ac;
            }
            Log.e(TAG_XHAPP,"ad sdk没有配置广告条目：" + name);

            return null;
        }

        /**
         * Same lookup chain as getAdConfig but over payPoints; a null result means the pay point
         * has no entry for this SDK.
         */
        public PayConfig getPayConfig(String payName){
            if (payName == null){
                Log.e(TAG_XHAPP, "计费点名为空");
                return null;
            }
            XhAppConfig c = getAppConfig();
            if (c == null){
                Log.e(TAG_XHAPP, "应用配置未加载");
                return null;
            }

            SdkConfig sdkConfig = c.getSdkConfig(getName());
            if (sdkConfig == null){
                Log.e(TAG_XHAPP,"sdk没有配置：" + getName());
                return null;
            }
            if (sdkConfig.payPoints == null){
                Log.e(TAG_XHAPP, "sdk("+getName()+")没有配置计费点：" + payName);
                return null;
            }

            // First matching name wins if the config repeats a pay point.
            for (int i = 0; i < sdkConfig.payPoints.length; i++) {
                PayConfig pc = sdkConfig.payPoints[i];
                if (payName.equals(pc.name))return pc;
            }
            Log.e(TAG_XHAPP,"sdk没有配置计费点：" + payName);

            return null;
        }

        /**
         * 获取sdk必需的权限列表
         */
        public abstract List<String> necessaryPermissions();
        /**
         * 获取sdk名称
         */
        public abstract String  getName();
        /**
         * Application中调用，基本上是sdk初始化application参数，应用配置无关
         */
        public abstract void initInApplication(Application app);

        /**
         * 第一个activity中调用，应用可以使用的资源已经被申请，可以使用
         */
        public abstract void initInActivity(Activity active);

        /**
         * Optional lifecycle hooks that default to no-ops, so subclasses override only the ones
         * they need.
         */
        public void onResume(Activity active){}
        public void onPause(Activity active){}

        public abstract boolean supportExitCheck();
        public abstract void exitCheck(Activity active, OnExistListener listener);

        public abstract boolean supportLogin();

        public abstract boolean supportPayment();

        /**
         * The static startPay calls this only after supportPayment() has returned true.
         */
        public abstract void startPay(String payName, String itemId, int orderId, float price);

        public void setPayNotifier(AppPayNotifier notifier){
            SdkBase.notifier = notifier;
        }

        public abstract void waitForInitialized(AppResultListener listener);

        public void onActivityResult(int requestCode, int resultCode, Intent data){}

        /**
         * Default reports failure with an empty message, so SDKs that don't implement remote calls
         * still complete the listener.
         */
        public void remoteCall(String scriptFuncName, JSONObject jsonObject, RemoteCallResultListener listener){
            listener.onFail("");
        }
        /**
         * Each support flag gates the matching load, play or show call in the static facade, which
         * fails the listener or returns silently when the flag is false.
         */
        public abstract boolean supportVideoAd();
        public abstract void loadVideoAd(String vnamein, AppResultListener listener);
        public abstract void playVideo(String vname, AppResultListener listener);

        //banner广告
        public abstract boolean supportBannerAd();
        public abstract void loadBannerAd(String vnamein,int w, int h, AppResultListener listener);
        public abstract void showBanner(String vname);
        public abstract void hideBanner(String vname);

        //插屏广告
        public abstract boolean supportInterstitialAd();
        public abstract void loadInterstitialAd(String vnamein, AppResultListener listener);
        public abstract void showInterstitialAd(String vname);
    }
    /**
     * The single active SDK, set by the SdkBase constructor or loadAdSdk; it is null until one is
     * created, which is why each facade method checks it first.
     */
    private static SdkBase instance;

    /**
     * Cached by loadConfigs; stays null if the asset is missing or can't be parsed, and
     * loadConfigs then tries again on its next call.
     */
    private static XhAppConfig appConfig;
    private static HashMap<String, SdkConfig> mapSdkConfigs = new HashMap<>();
    public static SdkBase getSdkInstance(){
        return instance;
    }
    /**
     * Callbacks for exitCheck; the facade itself calls OnCancelExit when it has no SDK or activity
     * to hand the check to.
     */
    public interface OnExistListener{
        /**
         * 确认退出
         */
        void OnConfirmExit();

        /**
         * 取消退出
         */
        void OnCancelExit();
    }

    /**
     * Pay result callbacks, whose parameters mirror those of startPay.
     */
    public interface AppPayNotifier {
        void onSucc(String payName,String itemId,int orderId );
        void onCancel(String payName,String itemId,int orderId );
        void onFail(String payName,String itemId,int orderId, String reason);
    }
    public interface RemoteCallResultListener {
        void onSucc(Boolean bSucc, String strResp, Long intResp, Float floatResp);
        void onFail(String strError);
    }


    /**
     * Used by the ad and init calls; the facade calls onFail directly whenever it can't forward
     * the request.
     */
    public interface AppResultListener {
        void onSucc();
        void onFail();
    }
    public static boolean supportExitCheck(){
        if (instance == null){
            Log.d(TAG_XHAPP,"App instance is null");
            return false;
        }

        return instance.supportExitCheck();
    }

    /**
     * Activity passed to SDK calls such as exitCheck. initInActivity sets it only while it is
     * null, and each onResume replaces it, so it follows the most recently resumed activity.
     */
    private static Activity activeActivity;
    /**
     * 退出事件检查
     * 可以在调用activity的finish前拦截退出事件，然后由app提供相关提示
     */
    public static void exitCheck(OnExistListener listener){
        // Without an SDK or an activity the exit is reported as cancelled, so the caller keeps
        // running instead of closing.
        if (instance == null){
            Log.d(TAG_XHAPP,"App instance is null");
            listener.OnCancelExit();
            return;
        }

        if(activeActivity == null){
            Log.d(TAG_XHAPP,"active activity is null");
            listener.OnCancelExit();
            return;
        }

        instance.exitCheck(activeActivity, listener);
    }

    public static boolean supportLogin(){
        if (instance == null){
            Log.d(TAG_XHAPP,"App instance is null");
            return false;
        }

        return instance.supportLogin();
    }

    public static boolean supportPayment(){
        if (instance == null){
            Log.d(TAG_XHAPP,"App instance is null");
            return false;
        }

        return instance.supportPayment();
    }


    /**
     * Returns without any notifier callback when no SDK is set or payment is unsupported.
     */
    public static void startPay(String payName, String itemId, int orderId, float price){
        if (instance == null){
            return;
        }
        if (!instance.supportPayment())return;

        instance.startPay(payName, itemId, orderId, price);
    }

    public static void setPayNotifier(AppPayNotifier pn){
        if (instance == null){
            return;
        }
        instance.setPayNotifier(pn);
    }

    public static void waitForInitialized(AppResultListener listener){
        //instance 不存在，或者是 instance没有初始化成功，都可能导致这部分代码无法得到调用，所以无法回调listener，因此在下面添加一个异常返回，确保listener被调用
        if (instance == null){
            Log.d(TAG_XHAPP,"App instance is null");
            if (listener != null)listener.onFail();
            return;
        }

        instance.waitForInitialized(listener);
    }

    /**
     * 调用游戏约定的函数，传递信息
     */
    public static void remoteCall(String scriptFuncName, JSONObject jsonObject, RemoteCallResultListener listener){
        // With no SDK this fails at once with an empty message, the same result as the SdkBase
        // default.
        if (instance == null){
            listener.onFail("");
            return;
        }
        instance.remoteCall(scriptFuncName, jsonObject, listener);
    }
    public static XhAppConfig getAppConfig(){
        return appConfig;
    }

     /**
     * 获取指定广告SDK的配置
     * @param adsdkname 指定广告SDK的名字
     * @return 如果没有配置，返回null，其他情况下返回指定sdk的配置
     */
    public static App.SdkConfig getAdSdkConfig(String adsdkname){
        // Returns null until loadConfigs has succeeded; initInApplication and initInActivity both
        // trigger it.
        if (appConfig == null)return null;
        return appConfig.getSdkConfig(adsdkname);
    }
    public static Activity getActiveActivity() {
        return activeActivity;
    }

    /**
     * 初始化
     */
    public static void initInApplication(Application app){
        //解析预置配置
        loadConfigs(app);
        // Config is loaded before this check, so it is available even without an SDK. The SDK must
        // already exist to receive its initInApplication.
        if (instance == null){
            Log.d(TAG_XHAPP,"initInApplication:App instance is null");
            return;
        }

        instance.initInApplication(app);
    }

    public static void initInActivity(Activity active){
        //解析预置配置
        loadConfigs(active);
        if (instance == null){
            Log.d(TAG_XHAPP,"initInActivity:App instance is null");
            return;
        }
        //设置当前的activity：如果是第一个activity，后续对话框，还只是这个activity，如果第一个activity已经销毁，切换其他的activity
        if (activeActivity == null)activeActivity = active;

        // From API 23, runtime permissions must be granted before SDK setup, so initInActivity is
        // deferred to checkAndRequestPermission or onRequestPermissionsResult. Older versions
        // initialize directly.
        if (Build.VERSION.SDK_INT >= 23) {
            //检查权限
            checkAndRequestPermission(active);
        }else {
            instance.initInActivity(active);
        }
    }

    //banner广告
    public static void loadBanner(String vnamein,int w, int h, AppResultListener listener){
        // Failing the listener at once ensures the caller's callback still fires when no SDK can
        // load a banner. loadVideo, playVideo and loadInterstitialAd follow the same pattern.
        if (instance == null){
            if(listener!=null)listener.onFail();
            return;
        }

        if(!instance.supportBannerAd()){
            if (listener!=null)listener.onFail();
            return;
        }

        instance.loadBannerAd(vnamein,w,h, listener);
    }
    /**
     * Show and hide calls give no result, so they simply return when no banner SDK is available.
     */
    public static void showBanner(String vname){
        if (instance == null){
            return;
        }

        if (!instance.supportBannerAd())return;

        instance.showBanner(vname);
    }
    public static void hideBanner(String vname){
        if (instance == null){
            return;
        }

        if (!instance.supportBannerAd())return;

        instance.hideBanner(vname);
    }

    //视频广告
    public static void loadVideo(String vnamein, AppResultListener listener){
        if (instance == null){
            if(listener!=null)listener.onFail();
            return;
        }

        if(!instance.supportVideoAd()){
            if (listener!=null)listener.onFail();
            return;
        }

        instance.loadVideoAd(vnamein, listener);
    }

    public static void playVideo(String vname, AppResultListener listener) {
        if (instance == null){
            if(listener!=null)listener.onFail();
            return;
        }

        if(!instance.supportVideoAd()){
            if (listener!=null)listener.onFail();
            return;
        }

        instance.playVideo(vname,listener);
    }

    //插屏广告
    public static void loadInterstitialAd(String vnamein, AppResultListener listener){
        if (instance == null){
            if(listener!=null)listener.onFail();
            return;
        }

        if(!instance.supportInterstitialAd()){
            if (listener!=null)listener.onFail();
            return;
        }

        instance.loadInterstitialAd(vnamein, listener);
    }
    public static void showInterstitialAd(String vname){
        if (instance == null){
            return;
        }

        if (!instance.supportInterstitialAd())return;

        instance.showInterstitialAd(vname);
    }

    /**
     * Dereferences instance without a check; initInActivity calls it only after confirming
     * instance is set.
     */
    @TargetApi(23)
    public static void checkAndRequestPermission(final Activity active) {
        // Collects the SDK's required permissions that aren't granted yet. Example:
        // necessaryPermissions() returns [A, B] and only A is granted, so only B is requested.
        List<String> lackedPermission = new ArrayList<String>();

        for (String permission : instance.necessaryPermissions()){
            if (active.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(permission);
                Log.d(TAG_XHAPP,"缺少权限：" + permission);
            }
        }

        //权限已全部获得
        if (lackedPermission.size() == 0){
            instance.initInActivity(active);
        }else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就可以调用SDK，否则不要调用SDK。
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // Request code 1024 must match the value onRequestPermissionsResult checks, or the
            // result is treated as a refusal.
            active.requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Returns false on any denied entry; an empty array yields true.
     */
    private static boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Must be forwarded from the activity's own permission callback. Any other request code, or
     * any denial, shows a toast, opens this app's system settings page and finishes the activity,
     * so the SDK is not initialized.
     */
    public static void onRequestPermissionsResult(final Activity active, int requestCode
            , String[] permissions, int[] grantResults){
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)){
            //权限申请完毕
            instance.initInActivity(active);
        }else {
            Toast.makeText(active,"应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            //打开当前应用的设置界面
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The settings screen takes a package: URI that names the app whose details to show.
            Uri uri = Uri.parse("package:" + active.getPackageName());
            intent.setData(uri);
            active.startActivity(intent);
            //退出应用
            active.finish();
        }

    }

    /**
     * activeActivity is updated before the instance check, so it is tracked even when no SDK is
     * set.
     */
    public static void onResume(Activity active) {
        activeActivity = active;
        if (instance == null){
            Log.d(TAG_XHAPP,"App instance is null");
            return;
        }

        instance.onResume(active);
    }

    public static void onPause(Activity active) {
        if (instance == null){
            Log.d(TAG_XHAPP,"App instance is null");
            return;
        }

        instance.onPause(active);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (instance == null){
            Log.d(TAG_XHAPP,"App instance is null");
            return;
        }

        instance.onActivityResult(requestCode, resultCode, data);
    }

    public static boolean supportVideoAd() {
        if (instance == null){
            Log.d(TAG_XHAPP,"App instance is null");
            return false;
        }
        return instance.supportVideoAd();
    }
    public static boolean supportBannerAd() {
        if (instance == null){
            Log.d(TAG_XHAPP,"App instance is null");
            return false;
        }
        return instance.supportBannerAd();
    }
    public static boolean supportInterstitialAd() {
        if (instance == null){
            Log.d(TAG_XHAPP,"App instance is null");
            return false;
        }
        return instance.supportInterstitialAd();
    }

    /**
     * Returns an empty string rather than null when no SDK is set.
     */
    public static String getName(){
        if(instance == null)return "";
        return instance.getName();
    }

    /**
     * Writes to the private preferences file "APPKV"; commit() saves synchronously, so the value
     * is stored when this returns.
     */
    public static void setItem(Activity active, String key, String value){
        SharedPreferences.Editor editor = active.getSharedPreferences("APPKV",active.MODE_PRIVATE).edit();
        editor.putString(key,value);
        editor.commit();
    }
    /**
     * Reads the same "APPKV" file that setItem writes, returning defval when the key is absent.
     */
    public static String getItem(Activity active,String key, String defval){
        SharedPreferences sharedPreferences = active.getSharedPreferences("APPKV",active.MODE_PRIVATE);
        return sharedPreferences.getString(key,defval);
    }

    /**
     * Needs a fully qualified class name with a public no-arg constructor; the SdkBase constructor
     * has already set instance before the assignment here. On any failure it logs and returns
     * null, leaving instance unchanged.
     */
    public static SdkBase loadAdSdk(String adsdkname){
        try {
            Class<?> cls = Class.forName(adsdkname);
            instance = (SdkBase) cls.newInstance();
            return instance;
        } catch (ClassNotFoundException e) {
            Log.e(TAG_XHAPP, "ad sdk不存在：" + adsdkname);
        } catch (Exception e){
            Log.e(TAG_XHAPP, "ad sdk加载失败：" + adsdkname);
        }

        return null;
    }

    /**
     * Parses once and returns the cache on later calls. The whole asset is read in one call into a
     * buffer sized by available(), decoded as UTF-8 and mapped by fastjson onto the public fields.
     * On any exception it logs and returns null, so the next call retries.
     */
    public static XhAppConfig loadConfigs(Context c){
        if (appConfig != null)return appConfig;

        try {
            InputStream inputStream = c.getAssets().open("xhappcfg.json");
            byte[] buff = new byte[inputStream.available()];
            inputStream.read(buff,0,buff.length);
            inputStream.close();
            String str = new String(buff,"UTF-8");
            appConfig = JSON.parseObject(str,XhAppConfig.class);
        } catch (Exception e) {
            Log.e(TAG_XHAPP,"加载应用配置失败");
            e.printStackTrace();
        }

        return appConfig;
    }
}
