/*
 * Facade over the rest of the SDK, reached as one shared instance, that the game calls to
 * initialise, choose language and region, log in, pay, bind or switch third-party accounts, share
 * and request permissions. Many public calls only forward to SDKApi. Language and region live here
 * and in Config and are saved under the preference keys 'languageCode' and 'regionCode'. All
 * results go back through the one listener field, so a listener must be registered before logging
 * in, paying or binding. Google Play purchases and third-party sign-ins run as chains of
 * callbacks, and they rely on the host Activity forwarding onActivityResult so that pending-flow
 * flags can route each result to its handler.
 */
package com.quamevo.zcsdk.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.quamevo.zcsdk.PayRecordActivity;
import com.quamevo.zcsdk.bean.Location;
import com.quamevo.zcsdk.bean.LoginResponseResult;
import com.quamevo.zcsdk.bean.ScreenOrientation;
import com.quamevo.zcsdk.bean.UserInfo;
import com.quamevo.zcsdk.bean.ZCGamePayInfo;
import com.quamevo.zcsdk.bean.ZGameLanguage;
import com.quamevo.zcsdk.bean.ZGameLoginPlatform;
import com.quamevo.zcsdk.bean.ZGameLoginResult;
import com.quamevo.zcsdk.bean.ZGamePayMethod;
import com.quamevo.zcsdk.bean.ZGameRegion;
import com.quamevo.zcsdk.db.PayOrderDao;
import com.quamevo.zcsdk.googleplay.utils.IabHelper;
import com.quamevo.zcsdk.googleplay.utils.IabResult;
import com.quamevo.zcsdk.googleplay.utils.Inventory;
import com.quamevo.zcsdk.googleplay.utils.Purchase;
import com.quamevo.zcsdk.http.HttpManager;
import com.quamevo.zcsdk.http.ZGameHttpCallback;
import com.quamevo.zcsdk.listener.PermissionsResultAction;
import com.quamevo.zcsdk.listener.ZGAMECallbackListener;
import com.quamevo.zcsdk.listener.ZGAMEGetSkuListener;
import com.quamevo.zcsdk.listener.ZGameOverseaCallbackListener;
import com.quamevo.zcsdk.listener.ZGameResponse;
import com.quamevo.zcsdk.utils.Config;
import com.quamevo.zcsdk.utils.EmulatorChecker;
import com.quamevo.zcsdk.utils.JsonUtils;
import com.quamevo.zcsdk.utils.LogUtils;
import com.quamevo.zcsdk.utils.NameConfig;
import com.quamevo.zcsdk.utils.OtherUtils;
import com.quamevo.zcsdk.utils.SharedPreferencesUtils;
import com.quamevo.zcsdk.utils.TimeZoneUtils;
import com.quamevo.zcsdk.utils.ToastUtils;
import com.quamevo.zcsdk.utils.UIUtils;
import com.quamevo.zcsdk.utils.ZGameBase64;
import com.quamevo.zcsdk.view.AlertDialog;
import com.quamevo.zcsdk.view.DiyDialog;
import com.quamevo.zcsdk.view.FloatManager;
import com.quamevo.zcsdk.view.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Only getInstance guards its state with a lock; every other field, including the pending-flow
 * flags and the payment listeners, is read and written without synchronisation, and most paths
 * build dialogs or start Activities from the caller's Activity.
 */
public class ZCGameSDK {
    private static final String TAG = "ZGame";
    /**
     * Created lazily on the first getInstance call and then shared by every caller for the life of
     * the process.
     */
    private static ZCGameSDK instance = null;
    /**
     * Monitor for the first creation only; later calls never reach it because the outer null check
     * already fails.
     */
    private static Object INSTANCE_LOCK = new Object();

    /**
     * Product id of the last purchase launched by launchGoogleBilling; the inventory listener
     * looks up an unconsumed purchase under this id, and the consume listener stores it in the
     * local order record.
     */
    private String SKU_VC;

    /**
     * Action for the permission request in progress, held weakly so this long-lived singleton does
     * not keep the caller alive; replaced by each requestPermissionsIfNecessary call and cleared
     * once a result arrives.
     */
    private WeakReference<PermissionsResultAction> mAction;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private ZCGameSDK() {
    }

    /**
     * 单例
     *
     * @return
     */
    public static ZCGameSDK getInstance() {
        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    instance = new ZCGameSDK();
                }
            }
        }
        return instance;
    }

    /**
     * SDK初始化
     *
     * @param activity 上下文
     * @param appId    游戏在全球渠道上申请的游戏ID
     * @param appKey   游戏在全球渠道申请的密钥
     */
    public void init(Activity activity, String appId, String appKey) {
        // Falls back to the channel "zc" when the game passes none.
        init(activity, appId, appKey, "zc");
    }

    /**
     * SDK初始化
     *
     * @param activity 上下文
     * @param appId    游戏在全球渠道上申请的游戏ID
     * @param appKey   游戏在全球渠道上申请的密钥
     * @param channel  渠道
     */
    public void init(Activity activity, String appId, String appKey, String channel) {
        // SDKApi is initialised first; a saved 'languageCode' then wins over the Config default,
        // which is used only when nothing was saved or the saved value is empty.
        SDKApi.init(activity, appId, appKey, channel);
        // 获取系统语言切换的语言
        String languageCode = SharedPreferencesUtils.getStringData(activity, "languageCode");
        if (TextUtils.isEmpty(languageCode)) {
            languageCode = Config.getInstance().getLanguagePostfix();
        }
        // 获取系统语言切换的地区
        String regionCode = SharedPreferencesUtils.getStringData(activity, "regionCode");
        // Same rule for the region: a saved 'regionCode' wins, otherwise the region already held
        // by Config is written back unchanged.
        if (TextUtils.isEmpty(regionCode)) {
            regionCode = Config.getInstance().getRegionCode();
        }

        // 根据保存的语言进行语言设置
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        // Accepts both short postfixes and full locale strings, because updateLanguage saves
        // Locale.toString() while the fallback comes from Config. For example a saved 'ja_JP' and
        // a postfix 'jp' both give Locale.JAPAN; any other value, including 'en', gives
        // Locale.ENGLISH.
        if (languageCode.equals("tw") || languageCode.equals("zh_TW")) {
            config.locale = Locale.TRADITIONAL_CHINESE;
        } else if (languageCode.equals("zh") || languageCode.equals("cn") || languageCode.equals("zh_CN")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (languageCode.equals("th") || languageCode.equals("th_TH")) {
            config.locale = new Locale("th", "TH");
        } else if (languageCode.equals("jp") || languageCode.equals("ja_JP")) {
            config.locale = Locale.JAPAN;
        } else if (languageCode.equals("kr") || languageCode.equals("ko_KR")) {
            config.locale = Locale.KOREA;
        } else {
            config.locale = Locale.ENGLISH;
        }

        // Only the locale field of the Resources configuration is set above; setLocale records it
        // here and in Config, and the resources are updated through updateConfiguration later,
        // when onResume calls updateLanguage while not following the system.
        setLocale(config.locale);

        // 根据保存的地区进行地区设置
        Config.getInstance().setRegionCode(regionCode);
    }

    /**
     * ping全球渠道地址，选择最优地址切换访问域名
     *
     * @param context 上下文
     */
    public void switchBestDomain(final Activity context) {
        String[] urlList = new String[]{
                "uc.platform.gamehost.example",
                "enuc.platform.gamehost.example",
                "twuc.platform.gamehost.example",
        };
        // Status 0 means the ping chose a host, which is stored in Config for later requests;
        // status 1 runs SDKApi.backupPlan instead; any other status changes nothing.
        SDKApi.ping(context, urlList, new ZGameResponse<String>() {
            @Override
            public void onResponse(int status, String message, String data) {
                if (status == 0) {
                    Config.getInstance().setPingUrl(data);
                } else if (status == 1) {
                    SDKApi.backupPlan(context);
                }
            }
        });
    }

    public void selectBestHostAddress(final Activity context, String addressList,
                                      ZGameResponse<String> response) {
        // addressList is split on commas without trimming, so "a, b" yields "a" and " b" with a
        // leading space. Unlike switchBestDomain, the ping result goes straight to the caller's
        // response and nothing is stored in Config.
        String[] urlList = addressList.split(",");

        SDKApi.ping(context, urlList, response);
    }

    /**
     * 获取时区
     *
     * @return 时区对象 {@link String}
     */
    public String obtainTimeZone() {
        // Delegates entirely to TimeZoneUtils; nothing here depends on the stored locale or
        // region.
        return TimeZoneUtils.getCurrentTimeZone();
    }

    /**
     * 设置二代集成SDK打印日志
     *
     * @param isDebug true则打印，不设置false不打印
     */
    public void setZGameLogDebugMode(boolean isDebug) {
        // The message is written before the new level is applied, so enabling debug logs its own
        // switch only if logging was already on.
        LogUtils.e(TAG, "whether print log: " + isDebug);
        if (isDebug) {
            Config.getInstance().setLogLevel(0); // 打印日志
        } else {
            Config.getInstance().setLogLevel(3); // 不打印日志
        }
    }

    /**
     * 设置在线模式
     *
     * @param isOnline true则在线模式，不设置false沙盒模式
     */
    public void setZGameOnlineMode(boolean isOnline) {
        // Online mode is stored inverted as Config's debug flag: passing true sets debug mode to
        // false, and passing false selects the sandbox.
        Config.getInstance().setDebugMode(!isOnline);
    }

    /**
     * Last visibility requested through showFloat; reset to false in onDestory and read by other
     * SDK classes through the package accessors.
     */
    private boolean whetherShow = false;

    /**
     * Locale-change receiver registered on the Application by followSystemLanguage; kept so that
     * unregisterLanguageListener can remove it before a new one is registered or when the game
     * closes.
     */
    private BroadcastReceiver receiver;

    /**
     * 设置是否跟随系统语言，跟随时系统语言变更后重新启动游戏
     *
     * @param context  上下文
     * @param isFollow true：跟随系统，false：不跟随系统
     */
    public void followSystemLanguage(final Activity context, boolean isFollow) {
        // The follow flag changes later calls: switchLanguage then does nothing,
        // switchLanguageAndRegion changes only the region, and onResume stops reapplying the
        // stored locale. Passing false only clears the flag; an existing receiver stays
        // registered.
        setFollow(isFollow);
        if (isFollow) {
            // 跟随系统语言切换
            setLocale(Locale.getDefault());

            // 注册系统语言变更广播，先注销之前注册的
            unregisterLanguageListener(context);
            // When the system language changes, the package's own launch Activity is started from
            // the captured Activity with FLAG_ACTIVITY_CLEAR_TOP, restarting the game's Activity
            // stack so it comes up again under the new language.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                        Intent launchIntent = context.getBaseContext().getPackageManager().getLaunchIntentForPackage(context.getBaseContext().getPackageName());
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(launchIntent);
                    }

                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);   //系统语言切换
            // Registered on the Application rather than the Activity, which is why
            // unregisterLanguageListener also unregisters through getApplication().
            context.getApplication().registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * 手动进行语言切换，游戏内部支持语言的切换，SDK悬浮窗语言也需要做相应的切换
     *
     * @param context 上下文
     * @param locale  语言环境 {@link Locale}
     */
    public void switchLanguage(Activity context, Locale locale) {
        switchLanguage(context, locale, true);
    }

    /**
     * 手动进行语言切换，游戏内部支持语言的切换，SDK悬浮窗语言也需要做相应的切换
     *
     * @param context        上下文
     * @param locale         语言环境 {@link Locale}
     * @param isSaveLanguage 是否将切换的这个语言保存，下次进来游戏就不会再恢复默认语言
     */
    public void switchLanguage(Activity context, Locale locale, boolean isSaveLanguage) {
        // While following the system language the whole call is ignored, including the popup
        // retraction and the button refresh. Otherwise the popup is closed first, the language
        // applied, and the float button info fetched again only if SDKApi reports the SDK active.
        if (!isFollow()) {
            retractPopupWindow();
            updateLanguage(context, locale, isSaveLanguage);
            if (SDKApi.getIsActive(context)) {
                SDKApi.getButtonInfo(context);
            }
        }
    }

    /**
     * Writes the locale into the Application resources with updateConfiguration so strings loaded
     * afterwards resolve in that language, then mirrors it through setLocale. The saved value is
     * Locale.toString(); for example Locale.KOREA is stored as 'ko_KR', which init maps back to
     * Korean on the next start.
     */
    void updateLanguage(Activity context, Locale locale, boolean isSaveLanguage) {
        LogUtils.d("updateLanguage");
        // 需要更改的语言类型
        Resources resources = context.getApplication().getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = locale;
        resources.updateConfiguration(config, dm);

        setLocale(locale);
        if (isSaveLanguage) {
            SharedPreferencesUtils.saveStringData(context, "languageCode", locale.toString());
        }
    }

    /**
     * Closes the float's popup only when the float exists and the popup is showing, so an open
     * popup is not left displaying the previous language or region.
     */
    private void retractPopupWindow() {
        FloatManager floatManager = SDKApi.getFloatManager();
        if (floatManager != null && floatManager.isPopupIsShow()) {
            floatManager.retractPopupWindow();
        }
    }

    /**
     * 根据游戏支持的地区，提供地区切换的接口，游戏内部需要做游戏数据的分区，切换地区后，数据做出相应的切换
     *
     * @param context 上下文
     * @param region  地区 {@link ZGameRegion}
     */
    public void switchRegion(Activity context, ZGameRegion region) {
        switchRegion(context, region, true);
    }

    /**
     * 根据游戏支持的地区，提供地区切换的接口，游戏内部需要做游戏数据的分区，切换地区后，数据做出相应的切换
     *
     * @param context      上下文
     * @param region       地区 {@link ZGameRegion}
     * @param isSaveRegion 是否将切换的这个地区保存，下次进来游戏就不会再恢复默认地区
     */
    public void switchRegion(Activity context, ZGameRegion region, boolean isSaveRegion) {
        // Region switching ignores the follow-system flag; the popup is closed, the region
        // applied, and the button info refreshed only while the SDK is active.
        LogUtils.d("地区代码：" + region.value);
        retractPopupWindow();
        updateRegion(context, region, isSaveRegion);
        if (SDKApi.getIsActive(context)) {
            SDKApi.getButtonInfo(context);
        }
    }

    /**
     * Config always receives the new region; saving it makes init restore this region on the next
     * start instead of the Config default.
     */
    private void updateRegion(Activity context, ZGameRegion region, boolean isSaveRegion) {
        Config.getInstance().setRegionCode(region.value);
        if (isSaveRegion) {
            SharedPreferencesUtils.saveStringData(context, "regionCode", region.value);
        }
    }

    /**
     * 语言和地区同时进行切换
     *
     * @param context        上下文
     * @param locale         语言环境 {@link Locale}
     * @param region         地区 {@link ZGameRegion}
     * @param isSaveLanguage 是否将切换的这个语言保存，下次进来游戏就不会再恢复默认语言
     * @param isSaveRegion   是否将切换的这个地区保存，下次进来游戏就不会再恢复默认地区
     */
    public void switchLanguageAndRegion(Activity context, Locale locale, ZGameRegion region,
                                        boolean isSaveLanguage, boolean isSaveRegion) {
        // Unlike switchLanguage, the popup is always closed and the region always switched; only
        // the language step is skipped while following the system.
        retractPopupWindow();
        if (!isFollow()) {
            updateLanguage(context, locale, isSaveLanguage);
        }
        updateRegion(context, region, isSaveRegion);
        if (SDKApi.getIsActive(context)) {
            SDKApi.getButtonInfo(context);
        }
    }

    /**
     * 语言和地区切换同时进行切换
     *
     * @param context 上下文
     * @param locale  语言环境 {@link Locale}
     * @param region  地区 {@link ZGameRegion}
     */
    public void switchLanguageAndRegion(Activity context, Locale locale, ZGameRegion region) {
        // Same steps as the five-argument form, with both the language and the region saved for
        // the next start.
        retractPopupWindow();
        if (!isFollow()) {
            updateLanguage(context, locale, true);
        }
        updateRegion(context, region, true);
        if (SDKApi.getIsActive(context)) {
            SDKApi.getButtonInfo(context);
        }
    }

    /**
     * 用户点击红点后进行红点清除方法
     *
     * @param context 上下文
     */
    public void cleanReddot(Activity context) {
        // Delegates the red-dot removal to SDKApi; nothing is changed in this object.
        SDKApi.removeRedhot(context);
    }

    /**
     * 检测游戏是否再模拟器上运行
     *
     * @param context 上下文
     * @return true 运行在模拟器上，false 没有运行在模拟器上
     */
    public boolean checkIsEmulator(Activity context) {
        // A new checker is created for each call and clean runs after the result is read, so
        // nothing is kept between calls.
        EmulatorChecker checker = new EmulatorChecker(context);
        boolean isEmulator = checker.isEmulator();
        checker.clean();
        return isEmulator;
    }

    // 设置语言
    private Locale locale = Locale.ENGLISH;

    /**
     * Returns the locale last passed to setLocale, English until init, a switch or
     * followSystemLanguage changes it.
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * Stores the locale unchanged but reduces the Config postfix to one of six ZGameLanguage
     * values by exact Locale.toString() match. Only country-qualified forms match:
     * Locale.TRADITIONAL_CHINESE gives 'zh_TW', but new Locale("ja") gives 'ja' and so falls to
     * the English postfix.
     */
    private void setLocale(Locale locale) {
        this.locale = locale;
        LogUtils.d(TAG, "locale: " + locale.toString());
        if (locale.toString().equals("zh_TW")) {
            Config.getInstance().setLanguagePostfix(ZGameLanguage.TRADITIONAL_CHINESE.value);
        } else if (locale.toString().equals("zh_CN")) {
            Config.getInstance().setLanguagePostfix(ZGameLanguage.SIMPLE_CHINESE.value);
        } else if (locale.toString().equals("th_TH")) {
            Config.getInstance().setLanguagePostfix(ZGameLanguage.THAILAND.value);
        } else if (locale.toString().equals("ja_JP")) {
            Config.getInstance().setLanguagePostfix(ZGameLanguage.JAPAN.value);
        } else if (locale.toString().equals("ko_KR")) {
            Config.getInstance().setLanguagePostfix(ZGameLanguage.KOREA.value);
        } else {
            Config.getInstance().setLanguagePostfix(ZGameLanguage.ENGLISH.value);
        }
    }

    /**
     * 游戏销毁时销毁语言监听
     */
    void unregisterLanguageListener(Activity context) {
        // Does nothing when no receiver is registered; clearing the field afterwards lets
        // followSystemLanguage register a fresh one.
        if (receiver != null) {
            context.getApplication().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Single listener for every result; both register methods overwrite it, so the last
     * registration wins. The bind, unbind and switch paths cast it to
     * ZGameOverseaCallbackListener, so those features need a listener registered through
     * registGlobalCallbackListener.
     */
    private ZGAMECallbackListener mZgameCallbackListener;

    public ZGAMECallbackListener getmZgameCallbackListener() {
        return mZgameCallbackListener;
    }

    /**
     * 注意: 用于注册回调监听器
     *
     * @param zgameCallbackListener 回调监听器
     */
    public void registZGAMECallbackListener(ZGAMECallbackListener zgameCallbackListener) {
        mZgameCallbackListener = zgameCallbackListener;
    }

    /**
     * 登录
     *
     * @param activity  上下文
     */
    public void login(Activity activity) {
        // Login itself is handled by SDKApi; this object holds no login state for it.
        SDKApi.login(activity);
    }

    /**
     * 设为横屏/竖屏接口
     * <p>
     */
    public void setActivityOrientation(ScreenOrientation orientation) {
        // Only the enum's value is stored; other SDK classes read it back through
        // getActivityOrientation.
        setOrientation(orientation.value);
    }

    // 标识当前为横屏还是竖屏
    private int activityOrientation;

    /**
     * Private, so setActivityOrientation is the only way to change the stored orientation.
     */
    private void setOrientation(int activityOrientation) {
        this.activityOrientation = activityOrientation;
    }

    public int getActivityOrientation() {
        return activityOrientation;
    }

    /**
     * 在Activity.onResume()调用
     *
     * @param context Activity

     */
    @SuppressWarnings("unused")
    public void onResume(Activity context) {
        // Reapplies the locale held here to the Application resources on each resume without
        // saving it again, so the chosen language is restored even if the resources' configuration
        // changed meanwhile; skipped while following the system.
        if (!isFollow()) {
            LogUtils.d("onResume: " + getLocale());
            updateLanguage(context, getLocale(), false);
        }
        SDKApi.onResume(context);
    }

    /**
     * 在Activity.onPause()调用
     *
     * @param context Activity
     *
     */
    public void onPause(Activity context) {
        SDKApi.onPause(context);
    }

    /**
     * 在Activity.onDestroy()调用
     *
     * @param context Activity

     */
    @SuppressWarnings("unused")
    public void onDestory(Activity context) {
        // Clears the float flag before SDKApi tears down its own state for this Activity.
        setWhetherShow(false);
        SDKApi.onDestory(context);
    }

    private ShareDialog shareDialog;
    /**
     * Facebook callback manager shared by sharing, binding and switching; created on first use by
     * any of them and fed by onActivityResult.
     */
    private CallbackManager callbackManager;

    /**
     * 需要分享通知的Activity.OnActivityResult()方法中调用此方法
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回数据
     */
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        // Offers one Activity result to up to three handlers: the Facebook callback manager when a
        // Facebook flow is pending, the Google Play helper whenever one exists, and the Google
        // sign-in handler when a Google bind or switch is pending and the request code matches.
        LogUtils.e("ZGame", "The onActivityResult function was called.");

        // Facebook分享、登录回调
        if ((isFacebookShare || isFacebookLogin || isSwitchFacebookAccount) && callbackManager != null) {
            // The flags are cleared whether or not the manager handled the result, so each started
            // share, bind or switch flow gets exactly one result handed to Facebook.
            boolean handled = callbackManager.onActivityResult(requestCode, resultCode, data);
            LogUtils.e("ZGame", "Facebook onActivityResult: " + handled);

            // 清除上次调用的标志
            isFacebookShare = false;
            isFacebookLogin = false;
            isSwitchFacebookAccount = false;
        }

        // GooglePlay回调
        if (mHelper != null) {
            // Every result reaches the helper while one exists; the request code it receives is
            // what tells the purchase result launched with RC_REQUEST apart from unrelated
            // results.
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }

        // Google登录
        if ((isGoogleLogin || isSwitchGoogleAccount)
                && (requestCode == GOOGLE_SIGN_IN || requestCode == SWITCH_GOOGLE_SIGN_IN)) {
            // The request code decides the flow later: GOOGLE_SIGN_IN leads to the bind endpoint,
            // SWITCH_GOOGLE_SIGN_IN to the switch endpoint. Both flags are cleared first, so a
            // second result for the same flow is ignored.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            // 清除上次调用的标志
            isGoogleLogin = false;
            isSwitchGoogleAccount = false;

            handleSignInResult(result, context, requestCode);
        }
    }

    /**
     * Lets other SDK classes replace the helper that onActivityResult forwards results to.
     */
    void setmHelper(IabHelper mHelper) {
        this.mHelper = mHelper;
    }

    /**
     * 获取GooglePlay支付的辅助类
     *
     * @return {@link IabHelper}
     */
    IabHelper getmHelper() {
        return mHelper;
    }

    /**
     * 浮窗显示
     *
     * @param activity  上下文
     * @param whetherShow true,显示,false,隐藏
     */
    public void showFloat(Activity activity,boolean whetherShow) {
        // Uses the LEFT_CENTER position when the caller gives none.
        showFloat(activity,whetherShow, Location.LEFT_CENTER);
    }

    /**
     * 浮窗显示/隐藏
     *
     * @param activity  上下文
     * @param location 浮窗显示的位置
     * @param whetherShow true,显示,false,隐藏
     */
    public void showFloat(final Activity activity,boolean whetherShow,
                          Location location) {
        // The requested visibility is remembered here before SDKApi shows or hides the float.
        setWhetherShow(whetherShow);
        SDKApi.showFloat(activity,whetherShow, location);
    }

    /**
     * 注册账号退出退出登录
     */
    public void logout(Activity activity) {
        // Only SDKApi's logout runs; the bind flags and pending-flow flags held here are left as
        // they are.
        SDKApi.logout(activity);
    }

    /**
     * 支付，默认使用GooglePlay
     *
     * @param activity 上下文
     * @param payInfo  支付信息
     */
    public void pay(Activity activity, ZCGamePayInfo payInfo) {
        pay(activity, payInfo, ZGamePayMethod.GOOGLEPLAY);
    }

    /**
     * 支付，订单服务接口是必传的
     *
     * @param activity  上下文
     * @param payInfo 支付信息
     * @param payMethod     支付方式
     */
    public void pay(final Activity activity, ZCGamePayInfo payInfo, ZGamePayMethod payMethod) {
        // The method is stored in Config before dispatch. Google Play, web, WeChat and Alipay each
        // go to their own SDKApi call; a method matching none of the four starts nothing and
        // reports nothing to the listener.
        Config.getInstance().setPayMethod(payMethod.value);
        if (payMethod.value == ZGamePayMethod.GOOGLEPLAY.value) {
            SharedPreferencesUtils.getDefaultIntData(activity, "googleplay_status", 66);
            Log.e("支付", "pay");
            SDKApi.pay(activity, payInfo);
        } else if (payMethod.value == ZGamePayMethod.ZGamePay.value) {
            SDKApi.payByWap(activity, payInfo);
        } else if (payMethod.value == ZGamePayMethod.WechatPay.value) {
            SDKApi.wechatpay(activity, payInfo);
        }else if (payMethod ==ZGamePayMethod.AliPay){
            SDKApi.alipay(activity, payInfo);
        }
    }

    /**
     * 游戏角色信息提交
     * 注意：需要每次登录或者创建新角色后进行调用
     */
    public void submitGameRoleData(Activity activity,String extraData) {
        // The extra data is passed to SDKApi as given; this object neither parses nor stores it.
        SDKApi.setGameRoleData(activity,extraData);
    }

    /**
     * 退出SDK，在游戏退出界面调用这个方法，游戏退出时如果需要提示退出界面，需要自己实现。
     */
    public void exitSDK(Activity activity) {
        SDKApi.exitSDK(activity);
    }

    /**
     * 进入客服中心
     */
    public void enterCustomerServiceCenter(Activity activity) {
        SDKApi.enterCustomerServiceCenter(activity);
    }

    boolean isWhetherShow() {
        return whetherShow;
    }

    void setWhetherShow(boolean whetherShow) {
        this.whetherShow = whetherShow;
    }

    // 是否跟随系统
    private boolean isFollow = false;

    /**
     * Read by the language switches and onResume to decide whether the stored locale should be
     * applied.
     */
    public boolean isFollow() {
        return isFollow;
    }

    private void setFollow(boolean follow) {
        isFollow = follow;
    }

    // Google Play相关常量
    private boolean iap_is_ok = false;
    /**
     * Billing service binder used only by getSkuDetails; set when the service connects and set
     * back to null when a pending price query sees the service disconnect.
     */
    private IInAppBillingService mService = null;
    /**
     * Request code the Google Play purchase Activity is started with; the helper uses it to
     * recognise its result among those forwarded by onActivityResult.
     */
    private static final int RC_REQUEST = 10001;
    /**
     * Helper for the current payment, replaced by each googlePlayInit call, so only the newest
     * purchase flow receives forwarded results.
     */
    private IabHelper mHelper;
    /**
     * The three listeners are rebuilt by each googlePlayInit call and chain into each other:
     * inventory leads to purchase or consume, purchase leads to consume, and consume leads to
     * server verification.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener;

    /**
     * Runs one Google Play purchase. It creates a helper with the public key, builds listeners
     * that capture this call's product, order, price, name and extraData, and then starts setup;
     * nothing else happens until setup reports back. Order: setup, inventory query, consume of a
     * leftover purchase or launch of a new one, purchase result, consume, local record, server
     * verification. Every failure before verification ends in googlePlayPayFailureCallback with a
     * localised message.
     */
    void googlePlayInit(final Activity activity, final String productId, final String orderId, String publicKey,
                        final String extraData, final String productPrice, final String productCurrency,
                        final String productName, final String flurryType) {
        mHelper = new IabHelper(activity, publicKey);
        mHelper.enableDebugLogging(true);
        // 购买完成
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                LogUtils.e(TAG, "GooglePlay Purchase finished.");
                LogUtils.d("Purchase finished: " + result + ", purchase: " + purchase);

                // Response -1005 is reported as a cancel rather than a failure: status 72 is
                // saved, payCancel is called with extraData, and nothing is consumed.
                if (result.getResponse() == -1005) {
                    SharedPreferencesUtils.saveIntData(activity, "googleplay_status", 72);
                    getmZgameCallbackListener().payCancel(extraData);
                    return;
                }

                // Any other failed result ends the flow with payFailure and status 70 through
                // googlePlayPayFailureCallback.
                if (result.isFailure()) {
                    Log.e("支付", "HttpManager onIabPurchaseFinished isFailure");
                    LogUtils.e(TAG, "Error purchasing: " + result);
                    googlePlayPayFailureCallback(activity, UIUtils.getString(activity,
                            NameConfig.getStringResources(activity, "googleplay_purchase_failure")), extraData);
                    return;
                }

                // On success status 68 is saved and the item is consumed at once, so the same
                // product can be bought again; the server is contacted only after the consume
                // succeeds.
                SharedPreferencesUtils.saveIntData(activity, "googleplay_status", 68);
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        };

        // 消费完成
        mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                LogUtils.e(TAG, "Consumption finished.");
                LogUtils.d("Consumption finished. Purchase: " + purchase + ", result: " + result);
                purchase.getOrderId();
                purchase.getPurchaseState();
                purchase.getToken();
                purchase.getSku();
                purchase.getPurchaseTime();
                purchase.getItemType();

                // A failed consume leaves the purchase owned, so a later inventory query will find
                // it and consume it before any new purchase.
                if (result.isFailure()) {
                    LogUtils.e(TAG, "Error consumption: " + result);
                    googlePlayPayFailureCallback(activity, UIUtils.getString(activity,
                            NameConfig.getStringResources(activity, "googleplay_consume_failure")), extraData);
                    return;
                }

                Log.e("支付", "Consumption successful. Provisioning.");
                SharedPreferencesUtils.saveIntData(activity, "googleplay_status", 69);

                // The order is written to 'pay_order.db' before the server call with status "0",
                // storing the purchase JSON, signature, product data, developer payload, time,
                // SKU_VC and the user id, so a record exists even if verification never succeeds;
                // requestServerToVerify later sets it to "1" by the same payload.
                PayOrderDao payOrderDao = new PayOrderDao(activity, "pay_order.db", 2);
                payOrderDao.add(purchase.getOriginalJson(), purchase.getSignature(),
                        productName, productPrice, productCurrency, purchase.getDeveloperPayload(), "0", OtherUtils.getTimeStringFormat(), SKU_VC, SDKApi.getUserInfo().getUid());

                // The first verification passes "0" as the retry flag; retries from the error
                // dialog pass "1".
                requestServerToVerify(activity, extraData, purchase, "0", flurryType);
            }
        };

        // 查询完成
        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                LogUtils.e(TAG, "GooglePlay Query inventory finished.");

                // A failed inventory query is reported with the purchase-failure message, so the
                // game cannot tell it apart from a failed purchase.
                if (result.isFailure()) {
                    Log.e("支付", "Error inventory: " + result);
                    googlePlayPayFailureCallback(activity, UIUtils.getString(activity,
                            NameConfig.getStringResources(activity, "googleplay_purchase_failure")), extraData);
                    return;
                }

                LogUtils.d("Query inventory was successful.");

                // 如果还有未消耗的物品，先消耗，否则发起购买
                Purchase gasPurchase = inv.getPurchase(SKU_VC);
                if (gasPurchase != null) {
                    LogUtils.e(TAG, "We have gas. Consuming it.");
                    mHelper.consumeAsync(inv.getPurchase(SKU_VC), mConsumeFinishedListener);
                } else {
                    // No leftover purchase was found, so the purchase screen for this call's
                    // product is launched.
                    launchGoogleBilling(activity, productId, orderId);
                    LogUtils.d("Initial inventory query finished; enabling main UI.");
                }
            }
        };

        // Setup runs asynchronously; only its callback continues the chain, so every later step
        // starts from here.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.e("支付", "GooglePlay Setup finished.");

                // The failure dialog reports payFailure both when it is cancelled and when its
                // button is pressed, so the game learns of the setup failure only once the dialog
                // is dismissed.
                if (!result.isSuccess()) {
                    // 有问题
                    LogUtils.e(TAG, "Problem setting up in-app billing: " + result);
                    new AlertDialog(activity).builder().setOnMyOnCancelListener(new AlertDialog.MyOnMyCancelListener() {
                        @Override
                        public void onCnacel() {
                            googlePlayPayFailureCallback(activity, UIUtils.getString(activity,
                                    NameConfig.getStringResources(activity, "googleplay_init_failure")), extraData);
                        }
                    }).setMsg(UIUtils.getString(activity,
                            NameConfig.getStringResources(activity, "googleplay_init_failure")))
                            .setNegativeButton(UIUtils.getString(activity,
                                    NameConfig.getStringResources(activity, "i_know")), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    googlePlayPayFailureCallback(activity, UIUtils.getString(activity,
                                            NameConfig.getStringResources(activity, "googleplay_init_failure")), extraData);
                                }
                            }).show();
                    return;
                }

                iap_is_ok = true;

                Log.e("支付", "Setup successful. ");
                // Status 67 marks a finished setup before the inventory query, the next link in
                // the chain, is started.
                SharedPreferencesUtils.saveIntData(activity, "googleplay_status", 67);
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    /**
     * Stores productId in SKU_VC and launches the purchase with orderId as developer payload; that
     * payload comes back through getDeveloperPayload and is used as the SDK order id in the local
     * record and in verification.
     */
    void launchGoogleBilling(Activity activity, String productId, String orderId) {
        LogUtils.e(TAG, "Lanuching GooglePlay payment.");

        Log.e("支付", "launchGoogleBilling");

        SKU_VC = productId;
        mHelper.launchPurchaseFlow(activity, productId, RC_REQUEST,
                mPurchaseFinishedListener, orderId);
    }

    /**
     * Posts purchase data, signature, SDK order id, session, authkey, the retry flag and
     * flurryType to pay/googlepaycallback. The parsed reply is code, message and, on success, the
     * server order id. Code 0 marks the local order paid and reports payComplete; 20004 or 20005
     * show a notice whose button reports failure and logs out; any other code, and any network
     * failure, offer cancel or retry.
     */
    private void requestServerToVerify(final Activity activity, final String extraData,
                                       final Purchase purchaseVC, final String NIKE_REVERSE,
                                       final String flurryType) {
        // Session and authkey come from the UserInfo that login stored in SDKApi, so verification
        // needs a logged-in user.
        String mSession = SDKApi.getUserInfo().getSession();
        String mAuthkey = SDKApi.getUserInfo().getAuthkey();
        // 开发者生成的订单号
        String sdkOrderId = purchaseVC.getDeveloperPayload();
        LogUtils.d("sdkOrderId: " + sdkOrderId);
        // 第三方返回给开发者去请求自己服务器 用来进行验证的具体信息
        String purchaseData = purchaseVC.getOriginalJson();
        String signature = purchaseVC.getSignature();

        String url = Config.getInstance().getUrl() + "pay/googlepaycallback";
        String params = ZGameBase64.encodeGooglePlayCallbackParams(activity,
                mSession, mAuthkey, purchaseData, signature, sdkOrderId, NIKE_REVERSE, flurryType);

        HttpManager.post(activity, url, params, new ZGameHttpCallback() {
            @Override
            public void onSuccess(String result) {
                // 解析返回结果
                List<Object> object = JsonUtils.parseGooglePlayCallbackParams(result);
                // A reply that JsonUtils cannot parse ends the flow with payFailure; the local
                // order keeps status "0".
                if (object == null) {
                    LogUtils.e(TAG, "The GooglePlay payment callback interface return a incorrect json: " + result);
                    googlePlayPayFailureCallback(activity, "The GooglePlay payment callback interface return a incorrect json. ", extraData);
                    return;
                }
                // Element 0 is the code and element 1 the message; element 2 is read only when the
                // code is 0.
                int code = (int) object.get(0);
                String msg = (String) object.get(1);
                if (code == 0) {
                    SharedPreferencesUtils.saveIntData(activity, "googleplay_status", 71);

                    String orderId = (String) object.get(2);
                    LogUtils.d(TAG, "orderId: " + orderId);

                    // 数据库操作
                    PayOrderDao payOrderDao = new PayOrderDao(activity, "pay_order.db", 2);
                    // Marks the row whose developer payload equals sdkOrderId as "1" before
                    // payComplete reaches the game.
                    payOrderDao.changeStatus(sdkOrderId, "1");

                    getmZgameCallbackListener().payComplete("1", extraData);
                } else if (code == 20004 || code == 20005) {
                    // The notice reports the server's code and message as a failure and then logs
                    // the user out once acknowledged.
                    new AlertDialog(activity).builder()
                            .setTitle(UIUtils.getString(activity, NameConfig.getStringResources(activity, "kindly_reminder")))
                            .setMsg(msg).setNegativeButton(UIUtils.getString(activity, NameConfig.getStringResources(activity, "i_know")), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            googlePlayPayFailureCallback(activity, "code: " + code + ", msg: " + msg, extraData);
                            logout(activity);
                        }
                    }).show();
                } else {
                    // The dialog cannot be dismissed without choosing, so the game always receives
                    // either a failure or a new verification attempt.
                    new AlertDialog(activity).builder()
                            .setTitle(UIUtils.getString(activity, NameConfig.getStringResources(activity, "kindly_reminder")))
                            .setCancelable(false).setMsg(msg)
                            .setPositiveButton(UIUtils.getString(activity, NameConfig.getStringResources(activity, "cancel")), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    googlePlayPayFailureCallback(activity, "code: " + code + ", msg: " + msg, extraData);
                                }
                            }).setNegativeButton(UIUtils.getString(activity, NameConfig.getStringResources(activity, "googleplay_pay_retry")), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry reuses the same purchase and switches the retry flag to "1";
                            // each further failure shows a new dialog, so retries can repeat
                            // without limit.
                            requestServerToVerify(activity, extraData, purchaseVC, "1", flurryType);
                        }
                    }).show();
                }

            }
            @Override
            public void onFailure(int error, String errMsg) {
                // Network failures get the same cancel-or-retry choice as unexpected server codes,
                // with the HTTP error code and message in the failure text.
                new AlertDialog(activity).builder()
                        .setTitle(UIUtils.getString(activity, NameConfig.getStringResources(activity, "kindly_reminder")))
                        .setCancelable(false).setMsg(UIUtils.getString(activity, NameConfig.getStringResources(activity, "network_error")))
                        .setPositiveButton(UIUtils.getString(activity, NameConfig.getStringResources(activity, "cancel")), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                googlePlayPayFailureCallback(activity, "code: " + error + ", msg: " + errMsg, extraData);
                            }
                        }).setNegativeButton(UIUtils.getString(activity, NameConfig.getStringResources(activity, "googleplay_pay_retry")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestServerToVerify(activity, extraData, purchaseVC, "1", flurryType);
                    }
                }).show();
            }
        });
    }

    /**
     * Shows the message with one acknowledge button; pressing it reports payFailure with that same
     * message and saves status 70.
     */
    void complain(Activity activity, String message, final String extraData) {
        new AlertDialog(activity).builder().setMsg(message).setNegativeButton(UIUtils.getString(activity,
                NameConfig.getStringResources(activity, "i_know")), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googlePlayPayFailureCallback(activity, message, extraData);
            }
        }).show();
    }

    /**
     * Common Google Play failure exit: saves status 70 before payFailure, which needs a registered
     * listener.
     */
    void googlePlayPayFailureCallback(Activity activity, String msg, String extraData) {
        SharedPreferencesUtils.saveIntData(activity, "googleplay_status", 70);
        getmZgameCallbackListener().payFailure(msg, extraData);
    }

    /**
     * 查询商品信息
     *
     * @param activity    上下文
     * @param productList 检索的商品ID列表
     * @param listener    接收信息返回结果
     */
    public void getSkuDetails(final Activity activity, List<String> productList,
                              final ZGAMEGetSkuListener listener) {
        // Fetches product details by binding the Play billing service directly rather than through
        // mHelper. A loading dialog covers the wait. The listener receives one JSON string per
        // returned product, or null when the response code is not 0, the query throws, or the
        // service disconnects before it ever connected.
        final String packageName = activity.getPackageName();
        final List<String> productIds = productList;
        // isConnected records whether a connection arrived; isGetPrice marks the query pending so
        // the disconnect handler acts at most once per query.
        isConnected = false;
        isGetPrice = true;

        final LoadingDialog dialog = new LoadingDialog(activity
                , "dialog_loading"
                , UIUtils.getString(activity, NameConfig.getStringResources(activity, "network_loading"))
                , NameConfig.getStyleResources(activity, "LoadingDialog"));
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The dialog is closed and the binding released as soon as the binder arrives; the
                // query below runs on the binder already obtained.
                dialog.dismiss();
                activity.unbindService(mServiceConn);
                isConnected = true;
                List<String> productInfos = new LinkedList<String>();
                mService = IInAppBillingService.Stub.asInterface(service);
                ArrayList<String> skuList = new ArrayList<>();
                skuList.addAll(productIds);
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                try {
                    // Uses billing API version 3 and the "inapp" type with the ids under
                    // ITEM_ID_LIST. Each DETAILS_LIST entry is parsed and re-serialised, so one
                    // malformed entry throws into the catch and the whole result becomes null.
                    Bundle skuDetails = mService.getSkuDetails(3, packageName, "inapp", querySkus);
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        for (String thisResponse : responseList) {
                            JSONObject object = new JSONObject(thisResponse);
                            LogUtils.d("商品信息： " + object.toString());
                            productInfos.add(object.toString());
                        }
                        listener.getSku(productInfos);
                    } else {
                        listener.getSku(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.getSku(null);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Acts only while a query is pending, then clears the flag, so a second disconnect
                // event does nothing.
                if(isGetPrice){
                    isGetPrice = false;
                    activity.unbindService(mServiceConn);
                    dialog.dismiss();
                    mService = null;
                    // Calls the listener with null only when no connection ever arrived, so a
                    // query that already delivered its list is not answered twice.
                    if (!isConnected) {
                        listener.getSku(null);
                    }
                }
            }
        };

        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit and limits binding to the Play Store's
        // billing service; newer Android versions reject implicit service intents.
        serviceIntent.setPackage("com.android.vending");
        activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Connection of the latest price query, replaced by each getSkuDetails call and readable by
     * other SDK classes through the package accessors.
     */
    private ServiceConnection mServiceConn = null;
    private boolean isConnected = false;
    private boolean isGetPrice = false;

    ServiceConnection getmServiceConn() {
        return mServiceConn;
    }

    void setmServiceConn(ServiceConnection mServiceConn) {
        this.mServiceConn = mServiceConn;
    }

    IInAppBillingService getmService() {
        return mService;
    }

    void setmService(IInAppBillingService mService) {
        this.mService = mService;
    }

    /**
     * Request codes for Google sign-in in a bind and in a switch; onActivityResult accepts only
     * these two, and handleSignInResult picks the endpoint and callbacks by them.
     */
    private static final int GOOGLE_SIGN_IN = 9001;
    private static final int SWITCH_GOOGLE_SIGN_IN = 9002;

    private static final int FACEBOOK_LOGIN = 8001;
    private static final int SWITCH_FACEBOOK = 8002;
    /**
     * Which Facebook flow the next login result belongs to, FACEBOOK_LOGIN for a bind and
     * SWITCH_FACEBOOK for a switch; facebookLogin chooses its endpoint and callbacks from it.
     */
    private int FACEBOOK_TYPE = 0;

    /**
     * Pending-flow flags: each is set when a flow is about to start an external Activity and
     * cleared in onActivityResult when a result is handed over.
     */
    private boolean isFacebookShare = false;

    private boolean isFacebookLogin = false;

    private boolean isSwitchFacebookAccount = false;

    private boolean isGoogleLogin = false;

    private boolean isSwitchGoogleAccount = false;

    /**
     * 分享链接到Facebook
     *
     * @param activity
     * @param contentUri  string
     * @param imageUri    string
     * @param description string
     */
    public void shareLinkOnFacebook(final Activity activity, String title, String contentUri, String imageUri,
                                    String description, final ZGameResponse<String> zGameResponse) {
        // The Facebook SDK is initialised on demand and the share flag set, so that
        // onActivityResult passes the share result to callbackManager.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        isFacebookShare = true;
        // Facebook分享
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        // A new dialog is created per call; its result reaches zGameResponse as status 0 with the
        // post id, 1 with the error message, or 2 on cancel.
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onError(FacebookException facebookException) {
                String msg = facebookException.getMessage();
                String localizedMessage = facebookException.getLocalizedMessage();
                LogUtils.e(TAG, "Facebook share error msg: " + msg + ", localizedMessage: " + localizedMessage);
                zGameResponse.onResponse(1, msg, null);
            }

            @Override
            public void onCancel() {
                LogUtils.e(TAG, "Facebook share cancel.");
                zGameResponse.onResponse(2, "share cancel", null);
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                String postId = result.getPostId();
                LogUtils.d("Facebook share success, postId: " + postId);
                zGameResponse.onResponse(0, "share success", postId);
            }
        });

        // When the dialog cannot be shown nothing is displayed and zGameResponse is not called,
        // while isFacebookShare stays set until the next forwarded result.
        if (ShareDialog.canShow(ShareLinkContent.class)) { // 检测是否可以显示分享对话框
            LogUtils.d("Facebook share.");
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            // Empty or null fields are left out of the content rather than set to empty values.
            if (!TextUtils.isEmpty(title)) {
                builder.setContentTitle(title);
            }
            if (!TextUtils.isEmpty(contentUri)) {
                builder.setContentUrl(Uri.parse(contentUri));
            }
            if (!TextUtils.isEmpty(imageUri)) {
                builder.setImageUrl(Uri.parse(imageUri));
            }
            if (!TextUtils.isEmpty(description)) {
                builder.setContentDescription(description);
            }

            ShareLinkContent content = builder.build();
            shareDialog.show(content);
        }
    }

    /**
     * 接口注册
     * 所有需要返回给游戏的接口，都通过此回调接口返回
     * 需要游戏做登录处理、支付处理、注册处理
     *
     * @param zgameCallback 回调
     */
    public void registGlobalCallbackListener(ZGameOverseaCallbackListener zgameCallback) {
        // Writes the same field as registZGAMECallbackListener, so whichever is called last
        // decides the listener; bind, unbind and switch results need this richer type.
        mZgameCallbackListener = zgameCallback;
    }

    /**
     * 试玩登录方式
     *
     * @param activity 上下文
     */
    public void overseaLogin(final Activity activity) {
        // Trial login: posts the parameters built by encodeTryLoginParams to member/trial without
        // a loading dialog. On code 0 the bind flags are updated, the user stored in SDKApi, the
        // SDK marked active, and loginSuccess called; other codes and network errors go to
        // loginFail.
        String url = Config.getInstance().getUrl() + "member/trial";
        String data = ZGameBase64.encodeTryLoginParams(activity);
        HttpManager.postNoDialog(activity, url, data, new ZGameHttpCallback() {
            @Override
            public void onSuccess(String result) {
                // 解析返回的数据
                LoginResponseResult loginResponseResult = JsonUtils.parseLoginResult(result);
                int code = loginResponseResult.getCode();
                String msg = loginResponseResult.getMsg();
                if (code == 0) {
                    // A bind field counts as bound when present and non-empty; a null field leaves
                    // the previous flag unchanged. For example isBindGoogle "" gives false and any
                    // other string gives true.
                    if(loginResponseResult.getIsBindGoogle()!=null){
                        isBindGoogle = !"".equals(loginResponseResult.getIsBindGoogle());
                    }
                    if(loginResponseResult.getIsBindFacebook()!=null){
                        isBindFacebook = !"".equals(loginResponseResult.getIsBindFacebook());
                    }

                    // The game receives the raw bind fields in the login result, while UserInfo
                    // keeps only uid, session and authkey.
                    ZGameLoginResult zGameLoginResult = new ZGameLoginResult(loginResponseResult.getuId(),loginResponseResult.getSession(),
                            loginResponseResult.getAuthkey(),loginResponseResult.getIsBindGoogle(),loginResponseResult.getIsBindFacebook());

                    UserInfo userInfo = new UserInfo(loginResponseResult.getuId(),
                            loginResponseResult.getSession(),
                            loginResponseResult.getAuthkey());

                    // Must be stored before loginSuccess, since payment verification, binding,
                    // unbinding and switching all read session and authkey from
                    // SDKApi.getUserInfo().
                    SDKApi.setUserInfo(userInfo);


                    // 修改激活状态
                    SDKApi.setIsActive(activity,true);
                    getmZgameCallbackListener().loginSuccess(zGameLoginResult);

                }else{
                    getmZgameCallbackListener().loginFail(code, msg);

                }
            }

            @Override
            public void onFailure(int error, String errMsg) {
                getmZgameCallbackListener().loginFail(error, errMsg);
            }
        });

    }

    /**
     * 绑定Google账号
     * @param activity 上下文
     * @param googleClient 绑定Google的账号需要传入对应申请的google client，不然不能验证成功。
     */
    public void bindGoogleAccount(final Activity activity, final String googleClient, final String loginGoogle, final GoogleApiClient googleApiClient) {
        // Proceeds only when SDKApi reports the SDK active; otherwise a warning is logged and no
        // callback fires. loginGoogle is kept as clientId and later sent to the server together
        // with the Google id token.
        if(SDKApi.getIsActive(activity)){
            // Set before the sign-in Activity starts, because onActivityResult ignores Google
            // results unless a bind or switch is pending.
            isGoogleLogin = true;
            clientId = loginGoogle;
            mGoogleApiClient = googleApiClient;
            googleLogin(activity, GOOGLE_SIGN_IN);
        }else{
            LogUtils.w("you are not already logged in");
        }
    }

    /**
     * 解绑Google账号
     * @param activity 上下文
     */
    public void unBindGoogleAccount(final Activity activity, final GoogleApiClient googleApiClient) {
        // Shows a confirmation first; only the confirm button posts member/unbindgoogle. On
        // success isBindGoogle is cleared and signOut reports onUnBindSuccess when no switch is
        // pending. Back-press cancel and the negative button both report onUnBindFailed.
        this.mGoogleApiClient = googleApiClient;
        // 解绑的确认弹框
        final DiyDialog confirmDialog = new DiyDialog(activity, NameConfig.getLayoutResources(activity,"view_alertdialog"),
                NameConfig.getStyleResources(activity, "dialog_tran"));
        confirmDialog.show();
        confirmDialog.setCancelable(true);
        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                confirmDialog.dismiss();
                ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onUnBindFailed(ZGameLoginPlatform.GOOGLE.value, "unbind action canceled");
            }
        });
        // The views come by name from the shared view_alertdialog layout, which the unbind and
        // switch dialogs all reuse with their own texts.
        Button btn_pos = (Button) confirmDialog.findViewById(NameConfig.getIdResources(activity, "btn_pos"));
        Button btn_neg = (Button) confirmDialog.findViewById(NameConfig.getIdResources(activity, "btn_neg"));
        TextView txt_title = (TextView) confirmDialog.findViewById(NameConfig.getIdResources(activity, "txt_title"));
        TextView txt_msg = (TextView) confirmDialog.findViewById(NameConfig.getIdResources(activity, "txt_msg"));

        txt_title.setText(UIUtils.getString(activity,
                NameConfig.getStringResources(activity, "warning")));
        txt_msg.setText(UIUtils.getString(activity,
                NameConfig.getStringResources(activity, "unbind_account_hint")));
        btn_pos.setText(UIUtils.getString(activity,
                NameConfig.getStringResources(activity, "confirm")));
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();

                String url = Config.getInstance().getUrl() + "member/unbindgoogle";
                String params = ZGameBase64.encodeUnbindGoogle(activity, SDKApi.getUserInfo().getSession(),SDKApi.getUserInfo().getAuthkey());
                HttpManager.postNoDialog(activity, url, params, new ZGameHttpCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(String result) {
                        // The parsed reply holds the code at index 0 and the message at index 1.
                        List<Object> object = JsonUtils.parseCode(result);
                        int code = (int) object.get(0);
                        String msg = (String) object.get(1);
                        if (code == 0) {
                            isBindGoogle = false;
                            // 调用Google注销接口
                            signOut(activity);
                        }else{
                            ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onUnBindFailed(ZGameLoginPlatform.GOOGLE.value, msg);
                        }
                    }

                    @Override
                    public void onFailure(int error, String errMsg) {
                        ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onUnBindFailed(ZGameLoginPlatform.GOOGLE.value, errMsg);
                    }
                });
            }
        });
        btn_neg.setText(NameConfig.getStringResources(activity, "cancel"));
        btn_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onUnBindFailed(ZGameLoginPlatform.GOOGLE.value, "unbind action canceled");
            }
        });
    }

    /**
     * Client id sent with the Google id token; set by bindGoogleAccount and switchGoogleAccount
     * and read in handleSignInResult.
     */
    private String clientId;

    /**
     * 切换Google账号
     * @param activity 上下文
     * @param googleApiClient
     * @param googleClientId
     */
    public void switchGoogleAccount(final Activity activity, GoogleApiClient googleApiClient,String googleClientId) {
        // Confirming sets isSwitchGoogleAccount and signs out; signOut then starts a new sign-in
        // with SWITCH_GOOGLE_SIGN_IN, and handleSignInResult posts the chosen account to
        // member/switchgoogle.
        this.clientId = googleClientId;
        this.mGoogleApiClient = googleApiClient;
        // 切换的确认弹框
        final DiyDialog confirmDialog = new DiyDialog(activity, NameConfig.getLayoutResources(activity,"view_alertdialog"),
                NameConfig.getStyleResources(activity, "dialog_tran"));
        confirmDialog.show();
        confirmDialog.setCancelable(true);
        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                confirmDialog.dismiss();
                ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onSwitchFailed(ZGameLoginPlatform.GOOGLE.value, "switch action canceled");
            }
        });
        Button btn_pos = (Button) confirmDialog.findViewById(NameConfig.getIdResources(activity, "btn_pos"));
        Button btn_neg = (Button) confirmDialog.findViewById(NameConfig.getIdResources(activity, "btn_neg"));
        TextView txt_title = (TextView) confirmDialog.findViewById(NameConfig.getIdResources(activity, "txt_title"));
        TextView txt_msg = (TextView) confirmDialog.findViewById(NameConfig.getIdResources(activity, "txt_msg"));

        txt_title.setText(UIUtils.getString(activity,
                NameConfig.getStringResources(activity, "warning")));
        // The warning text depends on whether any account is bound, as known from login and later
        // bind and unbind results.
        if(isBindFacebook || isBindGoogle){
            txt_msg.setText(UIUtils.getString(activity,
                    NameConfig.getStringResources(activity, "bind_switch_account")));
        }else  {
            txt_msg.setText(UIUtils.getString(activity,
                    NameConfig.getStringResources(activity, "unbind_switch_account")));
        }

        btn_pos.setText(UIUtils.getString(activity,
                NameConfig.getStringResources(activity, "confirm")));
        btn_neg.setText(UIUtils.getString(activity,
                NameConfig.getStringResources(activity, "cancel")));

        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // Set before signOut because signOut's callback reads it to start a new sign-in
                // instead of reporting an unbind.
                isSwitchGoogleAccount = true;
                // 调用Google注销接口
                signOut(activity);
            }
        });
        btn_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onSwitchFailed(ZGameLoginPlatform.GOOGLE.value, "switch action canceled");
            }
        });
    }

    /**
     * 绑定Facebook账号
     * @param activity 上下文
     * @param facebookAppId facebook申请的appId
     */
    public void bindFacebookAccount(final Activity activity,final String facebookAppId) {
        // FACEBOOK_TYPE makes facebookLogin use the bind endpoint, and the flag lets
        // onActivityResult hand the login result to callbackManager.
        FACEBOOK_TYPE = FACEBOOK_LOGIN;
        isFacebookLogin = true;
        handleFacebookLogin(activity,facebookAppId);
    }

    /**
     * 解绑Facebook账号
     * @param activity 上下文
     */
    public void unBindFacebookAccount(final Activity activity) {

        // 解绑的确认弹框
        final DiyDialog confirmDialog = new DiyDialog(activity, NameConfig.getLayoutResources(activity,"view_alertdialog"),
                NameConfig.getStyleResources(activity, "dialog_tran"));
        // Same confirmation flow as the Google unbind but posts member/unbindfacebook and reports
        // onUnBindSuccess directly on code 0, without ending the Facebook session.
        confirmDialog.show();
        confirmDialog.setCancelable(true);
        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                confirmDialog.dismiss();
                ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onUnBindFailed(ZGameLoginPlatform.FACEBOOK.value, "unbind action canceled");
            }
        });
        Button btn_pos = (Button) confirmDialog.findViewById(NameConfig.getIdResources(activity, "btn_pos"));
        Button btn_neg = (Button) confirmDialog.findViewById(NameConfig.getIdResources(activity, "btn_neg"));
        TextView txt_title = (TextView) confirmDialog.findViewById(NameConfig.getIdResources(activity, "txt_title"));
        TextView txt_msg = (TextView) confirmDialog.findViewById(NameConfig.getIdResources(activity, "txt_msg"));

        txt_title.setText(UIUtils.getString(activity,
                NameConfig.getStringResources(activity, "warning")));
        txt_msg.setText(UIUtils.getString(activity,
                NameConfig.getStringResources(activity, "unbind_account_hint")));
        btn_pos.setText(UIUtils.getString(activity,
                NameConfig.getStringResources(activity, "confirm")));
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();

                String url = Config.getInstance().getUrl() + "member/unbindfacebook";
                String params = ZGameBase64.encodeUnbindGoogle(activity, SDKApi.getUserInfo().getSession(),SDKApi.getUserInfo().getAuthkey());
                HttpManager.postNoDialog(activity, url, params, new ZGameHttpCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(String result) {
                        List<Object> object = JsonUtils.parseCode(result);
                        int code = (int) object.get(0);
                        String msg = (String) object.get(1);
                        if (code == 0) {
                            // The flag is cleared before the callback, so a switch dialog opened
                            // from the callback already shows the unbound text when no Google
                            // account is bound.
                            isBindFacebook = false;
                            ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onUnBindSuccess(ZGameLoginPlatform.FACEBOOK.value);
                        }else{
                            ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onUnBindFailed(ZGameLoginPlatform.FACEBOOK.value, msg);
                        }
                    }

                    @Override
                    public void onFailure(int error, String errMsg) {
                        ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onUnBindFailed(ZGameLoginPlatform.FACEBOOK.value, errMsg);
                    }
                });
            }
        });
        btn_neg.setText(NameConfig.getStringResources(activity, "cancel"));
        btn_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onUnBindFailed(ZGameLoginPlatform.FACEBOOK.value, "unbind action canceled");
            }
        });


    }

    /**
     * 切换Facebook账号
     * @param activity 上下文
     * @param facebookAppId facebook申请的appId
     */
    public void switchFacebookAccount(final Activity activity,String facebookAppId) {

        // The SDK and callbackManager are prepared here because confirming may call
        // logInWithReadPermissions directly without going through handleFacebookLogin.
        if (!com.facebook.FacebookSdk.isInitialized()) {
            com.facebook.FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        // Facebook回调管理
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        // 切换的确认弹框
        final DiyDialog confirmDialog = new DiyDialog(activity, NameConfig.getLayoutResources(activity,"view_alertdialog"),
                NameConfig.getStyleResources(activity, "dialog_tran"));
        confirmDialog.show();
        confirmDialog.setCancelable(true);
        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                confirmDialog.dismiss();
                ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onSwitchFailed(ZGameLoginPlatform.FACEBOOK.value, "switch action canceled");
            }
        });
        Button btn_pos = (Button) confirmDialog.findViewById(NameConfig.getIdResources(activity, "btn_pos"));
        Button btn_neg = (Button) confirmDialog.findViewById(NameConfig.getIdResources(activity, "btn_neg"));
        TextView txt_title = (TextView) confirmDialog.findViewById(NameConfig.getIdResources(activity, "txt_title"));
        TextView txt_msg = (TextView) confirmDialog.findViewById(NameConfig.getIdResources(activity, "txt_msg"));

        txt_title.setText(UIUtils.getString(activity,
                NameConfig.getStringResources(activity, "warning")));
        if(isBindFacebook || isBindGoogle){
            txt_msg.setText(UIUtils.getString(activity,
                    NameConfig.getStringResources(activity, "bind_switch_account")));
        }else  {
            txt_msg.setText(UIUtils.getString(activity,
                    NameConfig.getStringResources(activity, "unbind_switch_account")));
        }
        btn_pos.setText(UIUtils.getString(activity,
                NameConfig.getStringResources(activity, "confirm")));
        btn_neg.setText(UIUtils.getString(activity,
                NameConfig.getStringResources(activity, "cancel")));

        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // Logs out of the current Facebook session and logs in again. handleFacebookLogin,
                // which registers the login callback, runs unless a bind is still pending, in
                // which case that callback is reused; FACEBOOK_TYPE set above makes facebookLogin
                // post to the switch endpoint either way.
                FACEBOOK_TYPE = SWITCH_FACEBOOK;
                isSwitchFacebookAccount = true;
                LoginManager.getInstance().logOut();
                if(!isFacebookLogin){
                    handleFacebookLogin(activity,facebookAppId);
                }else{
                    LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile","user_friends", "email"));
                }
            }
        });
        btn_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onSwitchFailed(ZGameLoginPlatform.FACEBOOK.value, "switch action canceled");
            }
        });
    }

    /**
     * Bind state from the trial login and later bind and unbind results; only the switch dialogs
     * read it, to choose their warning text.
     */
    private boolean isBindFacebook = false;
    private boolean isBindGoogle = false;


    /**
     * Registers the login callback on callbackManager and then starts login with the
     * public_profile, user_friends and email read permissions; the result arrives only if the host
     * forwards onActivityResult.
     */
    private void handleFacebookLogin(final Activity activity,final String facebookAppId) {
        if (!com.facebook.FacebookSdk.isInitialized()) {
            com.facebook.FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        // Facebook登录
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                final String userId = accessToken.getUserId();
                final String token = accessToken.getToken();

                // 获取Facebook上面的用户昵称
                if (Profile.getCurrentProfile() == null) {
                    ProfileTracker profileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                            String name = currentProfile.getName();
                            // The facebook bind request
                            facebookLogin(activity, userId, token,facebookAppId,name);
                        }
                    };
                    // no need to call startTracking() on mProfileTracker
                    // because it is called by its constructor, internally.
                } else {
                    String name = Profile.getCurrentProfile().getName();
                    LogUtils.d("userId：" + userId + ",name: " + name);
                    facebookLogin(activity, userId, token,facebookAppId,name);
                }

            }

            @Override
            public void onCancel() {
                ToastUtils.alwaysShortShow(activity,
                        UIUtils.getString(activity, NameConfig.getStringResources(activity, "facebook_login_cancel")));
                ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onBindFailed(ZGameLoginPlatform.FACEBOOK.value, "bind facebook action canceled");
            }

            @Override
            public void onError(FacebookException error) {
                ToastUtils.alwaysShortShow(activity,
                        UIUtils.getString(activity, NameConfig.getStringResources(activity, "facebook_login_fail")));
                LogUtils.e("facebook login fail message：" + error.getMessage());
                ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onBindFailed(ZGameLoginPlatform.FACEBOOK.value, error.getMessage());
            }
        });

        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile","user_friends", "email"));

    }

    /**
     * Sends the Facebook token, user id, app id and nickname with session and authkey.
     * FACEBOOK_TYPE picks member/bindfacebook or member/switchfacebook and which pair of callbacks
     * fires; the nickname is passed to the success callback.
     */
    private void facebookLogin(final Activity activity,String userId,String token,String facebookAppId,final String nickName) {
        String url = Config.getInstance().getUrl()+"member/bindfacebook";
        if(FACEBOOK_TYPE == SWITCH_FACEBOOK){
            url = Config.getInstance().getUrl()+"member/switchfacebook";
        }
        String params = ZGameBase64.encodeBindFacebook(activity, SDKApi.getUserInfo().getSession(),SDKApi.getUserInfo().getAuthkey(),facebookAppId,token,userId,nickName);
        HttpManager.postNoDialog(activity, url, params, new ZGameHttpCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String result) {
                List<Object> object = JsonUtils.parseCode(result);
                int code = (int) object.get(0);
                String msg = (String) object.get(1);
                if (code == 0) {
                    if(FACEBOOK_TYPE == FACEBOOK_LOGIN){
                        // Only a bind sets isBindFacebook; a successful switch leaves the flag as
                        // it was.
                        isBindFacebook = true;
                        ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onBindSuccess(ZGameLoginPlatform.FACEBOOK.value, nickName);
                    }else if(FACEBOOK_TYPE == SWITCH_FACEBOOK){
                        ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onSwitchSuccess(ZGameLoginPlatform.FACEBOOK.value, nickName);
                    }
                }else{
                    LogUtils.e("code: " + code + ", msg: " + msg);
                    if(FACEBOOK_TYPE == FACEBOOK_LOGIN){
                        ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onBindFailed(ZGameLoginPlatform.FACEBOOK.value, msg);
                    }else if(FACEBOOK_TYPE == SWITCH_FACEBOOK){
                        // Code 60051 on a switch also shows a short toast before onSwitchFailed is
                        // reported.
                        if(code == 60051){
                            Toast.makeText(activity,activity.getResources().getString(NameConfig.getStringResources(activity,"switch_same_facebook_account")),Toast.LENGTH_SHORT).show();
                        }
                        ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onSwitchFailed(ZGameLoginPlatform.FACEBOOK.value, msg);
                    }
                }
            }

            @Override
            public void onFailure(int error, String errMsg) {
                if(FACEBOOK_TYPE == FACEBOOK_LOGIN){
                    ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onBindFailed(ZGameLoginPlatform.FACEBOOK.value, errMsg);
                }else if(FACEBOOK_TYPE == SWITCH_FACEBOOK){
                    ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onSwitchFailed(ZGameLoginPlatform.FACEBOOK.value, errMsg);
                }
            }
        });
    }

    /**
     * Sign out the current google user
     *
     * @param activity 上下文
     */
    private void signOut(final Activity activity) {
        // Google sign out
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
            // With a connected client the next step waits for the sign-out result; either way
            // isSwitchGoogleAccount decides it: a new sign-in with SWITCH_GOOGLE_SIGN_IN, or
            // onUnBindSuccess for Google.
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    LogUtils.d("signOut status code: " + status.getStatusCode() + ", msg: "+ status.getStatusMessage());
                    if (isSwitchGoogleAccount) {
                        LogUtils.d("switch google account");
                        googleLogin(activity, SWITCH_GOOGLE_SIGN_IN);
                    }else{
                        ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onUnBindSuccess(ZGameLoginPlatform.GOOGLE.value);
                    }
                }

            });
        }else{
            // Without a connected client no sign-out is attempted and the same next step runs at
            // once.
            LogUtils.w("mGoogleApiClient has not connected.");
            if (isSwitchGoogleAccount) {
                LogUtils.d("switch google account");
                googleLogin(activity, SWITCH_GOOGLE_SIGN_IN);
            }else{
                ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onUnBindSuccess(ZGameLoginPlatform.GOOGLE.value);
            }
        }
    }

    private GoogleApiClient mGoogleApiClient;

    /**
     * Starts the sign-in Activity for mGoogleApiClient; the request code returns through
     * onActivityResult and selects the bind or switch handling.
     */
    private void googleLogin(Activity activity, int requestCode) {
        // google登录
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        activity.startActivityForResult(signInIntent, requestCode);
    }

    /**
     * Handle the result of the Google Sign in
     *
     * @param result   the result
     * @param activity bind the activity
     * @param type     google login type
     */
    private void handleSignInResult(GoogleSignInResult result, final Activity activity, final int type) {
        // On success the id token with session, authkey and clientId is posted to
        // member/bindgoogle or member/switchgoogle by type, and the success callback carries the
        // account email. Server errors show a notice whose button signs out after a failed bind or
        // reports onSwitchFailed after a failed switch; network errors and unsuccessful sign-ins
        // report onBindFailed or onSwitchFailed directly.
        LogUtils.d("handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.getSignInAccount();
            String googleId = acct.getId();
            String nickName = acct.getDisplayName();
            final String email = acct.getEmail();
            String googleIdToken = acct.getIdToken();

            LogUtils.d("acct: " + acct.toString() +"Google id: " + googleId + ", displayName: " + nickName
                    + ", email: " + email);

            String url = Config.getInstance().getUrl()+"member/bindgoogle";
            if(type == SWITCH_GOOGLE_SIGN_IN){
                url = Config.getInstance().getUrl()+"member/switchgoogle";
            }
            String params = ZGameBase64.encodeBindGoogle(activity, SDKApi.getUserInfo().getSession(),SDKApi.getUserInfo().getAuthkey(),googleIdToken,clientId);
            HttpManager.postNoDialog(activity, url, params, new ZGameHttpCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(String result) {
                    List<Object> object = JsonUtils.parseCode(result);
                    int code = (int) object.get(0);
                    String msg = (String) object.get(1);
                    if (code == 0) {
                        if(type == GOOGLE_SIGN_IN){
                            // Only a bind sets isBindGoogle; a successful switch leaves it as it
                            // was.
                            isBindGoogle = true;
                            ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onBindSuccess(ZGameLoginPlatform.GOOGLE.value, email);
                        }else if(type == SWITCH_GOOGLE_SIGN_IN){
                            ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onSwitchSuccess(ZGameLoginPlatform.GOOGLE.value, email);
                        }

                    }else{
                        if(type == GOOGLE_SIGN_IN){
                            // After a rejected bind the just-chosen Google account is signed out
                            // once the notice is acknowledged.
                            new AlertDialog(activity).builder()
                                    .setTitle(UIUtils.getString(activity, NameConfig.getStringResources(activity, "kindly_reminder")))
                                    .setMsg(msg)
                                    .setNegativeButton(UIUtils.getString(activity, NameConfig.getStringResources(activity, "i_know")), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            signOut(activity);
                                        }
                                    }).show();
                        }else if(type == SWITCH_GOOGLE_SIGN_IN){
                            new AlertDialog(activity).builder()
                                    .setTitle(UIUtils.getString(activity, NameConfig.getStringResources(activity, "kindly_reminder")))
                                    .setMsg(msg)
                                    .setNegativeButton(UIUtils.getString(activity, NameConfig.getStringResources(activity, "i_know")), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onSwitchFailed(ZGameLoginPlatform.GOOGLE.value, msg);

                                        }
                                    }).show();
                        }
                    }

                }
                @Override
                public void onFailure(int error, String errMsg) {
                    if(type == GOOGLE_SIGN_IN){
                        ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onBindFailed(ZGameLoginPlatform.GOOGLE.value, errMsg);
                    }else if(type == SWITCH_GOOGLE_SIGN_IN){
                        ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onSwitchFailed(ZGameLoginPlatform.GOOGLE.value, errMsg);
                    }
                }
            });

        }else{
            if(type == GOOGLE_SIGN_IN){
                ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onBindFailed(ZGameLoginPlatform.GOOGLE.value, "google login result: " + result.isSuccess());
            }else if(type == SWITCH_GOOGLE_SIGN_IN){
                ((ZGameOverseaCallbackListener)getmZgameCallbackListener()).onSwitchFailed(ZGameLoginPlatform.GOOGLE.value, "switch google result: " + result.isSuccess());
            }
        }
    }

    public void payRecord(Activity activity) {
        // Opens PayRecordActivity from the caller's Activity; no payment state is passed along.
        Intent intent = new Intent(activity, PayRecordActivity.class);
        activity.startActivity(intent);

    }

    /**
     * Only the first entries of grantResults and permissions decide the outcome. requestCode is
     * not checked, so only results of requestPermissionsIfNecessary should be forwarded here. The
     * action is called only if it is still reachable, and is cleared afterwards. An interrupted
     * request, with empty arrays, only clears it.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An interrupted request delivers empty arrays, and the [0] lookups below would throw on
        // them, hence the early return.
        if (grantResults.length == 0) {
            mAction.clear();
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (mAction.get() != null) {
                mAction.get().onGranted();
            }
        } else {
            if (mAction.get() != null) {
                mAction.get().onDenied(permissions[0]);
            }
        }
        mAction.clear();
    }

    /**
     * Each call replaces the stored action, so an earlier pending action is dropped. Only
     * permissions[0] is checked: if granted, onGranted runs at once and no request is shown;
     * otherwise all entries are requested with request code 1, which needs the context to be an
     * Activity for the cast.
     */
    public void requestPermissionsIfNecessary(Context context, String[] permissions, @Nullable PermissionsResultAction action) {
        mAction = new WeakReference<>(action);
        if (ContextCompat.checkSelfPermission(context, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context,
                    permissions, 1);
        }else if (mAction.get() != null) {
            mAction.get().onGranted();
        }
    }
}
