/*
 * Drives the login screen. In protect mode it shows the screen whose code arrives in the intent.
 * Otherwise it reads the last login type from SharedPreferences and the saved accounts from
 * users.xml, then starts a timed auto-login, a timed visitor auto-login, or the entry or login
 * screen. switchToDialog inflates each screen into login_layout after clearing the previous one.
 * Server replies go through HttpManager, store the session in SharedPreferences or users.xml,
 * record the account type and usually end in showAccount, which finishes the activity. onDestroy
 * then reports the stored result, or the last code and message, to the inherited listener.
 */
package com.quamevo.zcsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.quamevo.zcsdk.bean.LoginResponseResult;
import com.quamevo.zcsdk.bean.UserInfo;
import com.quamevo.zcsdk.bean.ZGameLoginResult;
import com.quamevo.zcsdk.bean.ZGameRegion;
import com.quamevo.zcsdk.core.BaseActivity;
import com.quamevo.zcsdk.core.SDKApi;
import com.quamevo.zcsdk.core.ZCGameSDK;
import com.quamevo.zcsdk.http.HttpManager;
import com.quamevo.zcsdk.http.ZGameHttpCallback;
import com.quamevo.zcsdk.listener.MyTextWatcher;
import com.quamevo.zcsdk.utils.Config;
import com.quamevo.zcsdk.utils.JsonUtils;
import com.quamevo.zcsdk.utils.LogUtils;
import com.quamevo.zcsdk.utils.NameConfig;
import com.quamevo.zcsdk.utils.RegexUtils;
import com.quamevo.zcsdk.utils.Sha1;
import com.quamevo.zcsdk.utils.SharedPreferencesUtils;
import com.quamevo.zcsdk.utils.ToastUtils;
import com.quamevo.zcsdk.utils.UIUtils;
import com.quamevo.zcsdk.utils.UserUtils;
import com.quamevo.zcsdk.utils.XmlParseUtils;
import com.quamevo.zcsdk.utils.ZGameBase64;
import com.quamevo.zcsdk.view.AlertDialog;
import com.quamevo.zcsdk.view.DiyDialog;
import com.quamevo.zcsdk.view.MyToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

// 登录界面
public class LoginActivity extends BaseActivity {
    /**
     * Screen code handled by switchToDialog alongside the inherited screen codes. onKeyDown
     * compares DIALOG_STATUS with it to send Back from the login form to the entry screen.
     */
    public static final int LOGIN_DIALOG = 205; // 登录Dialog

    /**
     * Written only by switchToDialog and read by onKeyDown. It is static, so a new instance sees
     * the last value written by an earlier one until its own first switch. The initial -1 equals
     * the switch case that logs in from the first stored user.
     */
    private static int DIALOG_STATUS = -1; // Dialog状态
    /**
     * Holds the auto-login progress dialog created in autoLoginUI, which the request callbacks
     * dismiss. The account-delete confirmation in MyAdapter uses a local variable of the same
     * name, not this field.
     */
    private DiyDialog diyDialog;
    private LayoutInflater inflater;
    private RelativeLayout login_layout;

    private EditText et_login_input_account;
    private EditText et_login_password;
    private LinearLayout ll_account;
    private LinearLayout ll_pull_down;
    private ListView lv_account;
    private ImageView iv_down_pull; // 图片向下拉


    /**
     * Spinner animation started in autoLoginUI; both auto-login callbacks cancel it whether the
     * request succeeds or fails.
     */
    private Animation animation;

    /**
     * Countdown created in autoLoginUI. Its onFinish sends the request, so the switch-account
     * button cancels it to stop the request from being sent.
     */
    private CountDownTimer countTimer;

    /**
     * Null whenever no account drop-down is shown. dismissPopupWindow resets it to null, and
     * showPopupWindow uses that to toggle between opening and closing.
     */
    private PopupWindow popupWindow;//自定义弹窗
    /**
     * Computed once in onCreate. isHaveAccount() also refills userInfos every time it is called.
     */
    private boolean isHaveAccount; // 是否已经登录过
    /**
     * Set before each auto-login path starts. getMobileByUsername reads it to decide whether an
     * error sends the user back to the login form.
     */
    private boolean isAutoLogin; // 是否自动登录
    private boolean mobileIsBind = false; // 输入的手机号是否已经绑定了

    /**
     * Cleared before the bound-mobile or bound-mail lookup and filled from element 2 of the parsed
     * reply. An empty value leads to the bind screen.
     */
    private String bindMobile = " "; // 登录后获取的绑定手机号

    /**
     * Accounts parsed from users.xml. Element 0 is what auto-login, prefill, the bind screen and
     * checkIsBind use as the current account, so any call that indexes 0 needs a non-empty list.
     * MyAdapter reads and mutates this same list.
     */
    private List<UserInfo> userInfos; // 用户信息集合

    /**
     * Full record, including password and timestamp, built after a successful password login and
     * handed to UserUtils.saveUserInfo.
     */
    private UserInfo loginSuccessUserInfo;

    private Activity context;

    /**
     * Set when a Facebook button is tapped and not reset in this class. From then on, every
     * non-null activity result outside the mainland is also passed to callbackManager.
     */
    private boolean isFacebookLogin = false; // 是否是Facebook登录
    private CallbackManager callbackManager; // Facebook登录回调管理
    /**
     * Snapshot of Config's protect flag taken in onCreate. clearProtectAndFinish clears the Config
     * flag, not this field, so onDestroy still sees the value taken at start-up.
     */
    private boolean isProtect;

    /**
     * Set together with mLoginResult in showAccount, and only outside protect mode. onDestroy uses
     * it to choose between loginSuccess and loginFail.
     */
    private boolean isLoginSuccess = false;
    private ZGameLoginResult mLoginResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view id are looked up by name through NameConfig, not through
        // compile-time R constants.
        setContentView(NameConfig.getLayoutResources(this,"activity_login"));
        init();
        // context must be set before any branch below runs, because every screen builder and
        // request uses it. init() runs before this assignment.
        context = this;
        login_layout = (RelativeLayout) findViewById(NameConfig.getIdResources(this,"login_layout"));
        inflater = LayoutInflater.from(this);
        isAutoLogin = false;
        // Besides returning true only for a readable, non-empty users.xml, this call loads
        // userInfos. The branches below index userInfos.get(0) only when it returned true.
        isHaveAccount = isHaveAccount();// 判断用户之前是否登录过

        LogUtils.d("是否已经登录过:" + isHaveAccount);

        // In protect mode the requested screen comes from the intent extra "dialog_code", which
        // defaults to 0 when absent. No stored account type or auto-login is considered.
        isProtect = Config.getInstance().isProtect();

        LogUtils.d("isProtect: " + isProtect);

        // 是否去显示Dialog做保护
        if (isProtect){ // 调用登录
            // 1.取出code，去显示对应的Dialog
            int dialog_code = getIntent().getIntExtra("dialog_code",0);
            // 2.显示对应的Dialog
            switchToDialog(dialog_code);
        }else {
            // 1.获取最近一次登录方式
            int accountType = SharedPreferencesUtils.getDefaultIntData(context,"accountType",-1);

            // 2.区分是登录过的还是游客登录的
            boolean isTryLogin = SharedPreferencesUtils.getBooleanData(context,"isTryLogin");
            // 3.判断不同的登录类型
            if (accountType ==-1){ // 没有记录登录方式
                // No stored account type, but a visitor flag is set: a visitor session is
                // requested after the countdown, even if saved accounts exist.
                if (isTryLogin){ // 游客用户 自动游客登录
                    isAutoLogin = true;
                    autoLoginForVisitor();
                }else if (!isHaveAccount){ // 新玩家 跳转到Dialog入口
                    // No account type, no visitor flag and no users.xml entries is treated as a
                    // first run, so the entry screen is shown.
                    switchToDialog(ENTRY_DIALOG);
                }else if (userInfos.get(0).getSession().length()<=1){
                    // 本地用户没有有效的session
                    if (Config.getInstance().getRegionCode().equals(ZGameRegion.CHINESE_MAINLAND.value)) { // 中国大陆需要跳转登录界面
                        // A session of length 0 or 1, such as "" or "x", counts as missing.
                        // Mainland users then get the password form, prefilled from users.xml;
                        // other regions get the entry screen.
                        switchToDialog(LOGIN_DIALOG);
                    } else { // 其他地区需要跳转入口界面
                        switchToDialog(ENTRY_DIALOG);
                    }
                }else { // 已经登录过的玩家 用最后一次登录的用户信息自动登录
                    // A saved account with a session longer than one character is logged in again
                    // with its stored username and password after the two-second countdown.
                    isAutoLogin = true;
                    autoLogin(userInfos.get(0).getUsername(), userInfos.get(0).getPassword());
                }
            }else if (accountType == VISITOR_ACCOUNT){ // 游客登录过
                // After a previous visitor login, a new visitor session is requested rather than
                // reusing the one saved in SharedPreferences.
                isAutoLogin = true;
                autoLoginForVisitor();
            }else if (accountType == FACEBOOK_ACCOUNT){ // FB登录过
                // Facebook logins are not resumed automatically; the user taps the Facebook button
                // on the entry screen again.
                switchToDialog(ENTRY_DIALOG);
            }else if (accountType == ZGAME_ACCOUNT){ // 自己登录过
                // Same decision as the no-type branch above, minus the visitor check: no saved
                // accounts shows the entry screen, and a short session shows the region-dependent
                // screen.
                if (!isHaveAccount){
                    // 新玩家 跳转到Dialog入口
                    switchToDialog(ENTRY_DIALOG);
                }else { // 已经登录过的老玩家
                    if (userInfos.get(0).getSession().length()<=1){
                        // 本地用户没有有效的session
                        if (Config.getInstance().getRegionCode().equals(ZGameRegion.CHINESE_MAINLAND.value)) { // 中国大陆需要跳转登录界面
                            switchToDialog(LOGIN_DIALOG);
                        } else { // 其他地区需要跳转入口界面
                            switchToDialog(ENTRY_DIALOG);
                        }
                    }else {
                        // Only this branch and the one at the top of the no-type case start a
                        // password auto-login.
                        isAutoLogin = true;
                        autoLogin(userInfos.get(0).getUsername(), userInfos.get(0).getPassword());
                    }
                }
            }else {
                // Any other stored type value falls back to the entry screen.
                switchToDialog(ENTRY_DIALOG);
            }
        }
    }

    private void init() {
    }

    /**
     * Clears login_layout before the chosen builder inflates into it, so only one screen is
     * attached at a time. DIALOG_STATUS is updated even for a code with no case, which leaves the
     * layout empty.
     */
    public void switchToDialog(int code) {
        login_layout.removeAllViews();
        DIALOG_STATUS = code;
        switch (code) {
            case -1: // 后台启动 只有一条本地用户信息
                // 说明用户已经登录过了
                // 获取本地数据 进行一次登录
                userInfos = XmlParseUtils.parseXml(getApplicationContext());
                // Rebuilds a login result from the first stored user without a server call, then
                // showAccount finishes the activity. This needs users.xml to hold at least one
                // parseable account.
                ZGameLoginResult loginResult = new ZGameLoginResult(userInfos.get(0).getUid(),userInfos.get(0).getSession(),userInfos.get(0).getAuthkey());
                showAccount(userInfos.get(0).getUsername(),loginResult);
                break;
            case ENTRY_DIALOG: // 入口
                switchToEntryDialog();
                break;
            case LOGIN_DIALOG: // 登录
                switchToLoginDialog();
                break;
            case UPDATE_ACCOUNT_DIALOG: // 切换更新游客账号
                switchToUpdateAccountDialog();
                break;
            case BIND_MOBILE_DIALOG: // 切换绑定手机号
                switchToBindMobileDialog();
                break;
        }
    }

    // 入口界面
    private void switchToEntryDialog() {
        // Entry screen with visitor, Facebook and own-account buttons. The inflated view is added
        // to login_layout, which switchToDialog has just emptied.
        View view = inflater.inflate(NameConfig.getLayoutResources(context, "dialog_entry"), null);
        login_layout.addView(view);
        TextView entry_tv_zagme_account;
        LinearLayout entry_ll_facebook;
        ImageButton entry_zhanyou; // 注册或登录界面跳转
        ImageButton entry_facebook; // FB登录
        ImageButton entry_visitor; // 游客试玩

        entry_visitor = (ImageButton) view.findViewById(NameConfig.getIdResources(context, "entry_visitor"));
        entry_facebook = (ImageButton) view.findViewById(NameConfig.getIdResources(context, "entry_facebook"));
        entry_zhanyou = (ImageButton) view.findViewById(NameConfig.getIdResources(context, "entry_zhanyou"));
        entry_ll_facebook = (LinearLayout) view.findViewById(NameConfig.getIdResources(context, "entry_ll_facebook"));
        entry_tv_zagme_account = (TextView) view.findViewById(NameConfig.getIdResources(context, "entry_tv_zagme_account"));

        // The label's resource key is first resolved by Config.getZgameKey, so the text shown can
        // vary with configuration.
        entry_tv_zagme_account.setText(NameConfig.getStringResources(context, Config.getInstance().getZgameKey("entry_dialog_zgame_account")));
        // The Facebook row is hidden for the mainland region code. The Facebook SDK is only
        // initialised and wired up in the other branch.
        if (Config.getInstance().getRegionCode().equals(ZGameRegion.CHINESE_MAINLAND.value)) { // 中国大陆不支持FB登录的显示
            entry_ll_facebook.setVisibility(View.GONE);
        } else { // 支持FB登录的显示
            entry_ll_facebook.setVisibility(View.VISIBLE);

            // Creates a fresh CallbackManager and registers the login callback each time the entry
            // screen is built. onActivityResult forwards results to the latest manager.
            facebookLoginInit();

            entry_facebook.setOnClickListener(new View.OnClickListener() { // FB登录
                @Override
                public void onClick(View v) {
                    isFacebookLogin = true;
                    // With no cached access token, the SDK's permission flow runs and its result
                    // arrives through callbackManager. With a token, the stored Facebook user id
                    // goes straight to the server login.
                    if (AccessToken.getCurrentAccessToken() == null) { // 当前access token没有token
                        LogUtils.d("currentAccessToken为空");
                        // 去登录，去申请授权
                        LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("public_profile", "user_friends", "email"));
                    } else {
                        LogUtils.d("currentAccessToken不为空");
                        LogUtils.d("userId: " + AccessToken.getCurrentAccessToken().getUserId());
                        facebookLogin(AccessToken.getCurrentAccessToken().getUserId());
                    }
                }
            });
        }

        entry_visitor.setOnClickListener(new View.OnClickListener() { // 游客登录
            @Override
            public void onClick(View v) {
                // Visitor login from the entry screen runs at once, with no countdown dialog.
                visitorLogin();
            }
        });

        entry_zhanyou.setOnClickListener(new View.OnClickListener() { // 注册或登录界面跳转
            @Override
            public void onClick(View v) {
                // Opens the username and password form on the same activity.
                switchToDialog(LOGIN_DIALOG);
            }
        });
    }

    // 登录成功后做一个显示用户信息的操作
    private void showAccount(String username, ZGameLoginResult loginResult) {
        // 在保护的情况下去掉Toast
        if (!isProtect){
            // setIsActive, the success flag and mLoginResult are set only outside protect mode. In
            // protect mode onDestroy therefore reports neither success nor failure.
            setIsActive(true);

            isLoginSuccess = true;
            mLoginResult = loginResult;

            MyToast.makeText(context, UIUtils.getString(context, NameConfig.getStringResources(context,"welcome")) + username, 2).show();
        }
        // Reached in both modes, so every call to showAccount ends the activity.
        clearProtectAndFinish();
    }

    private void clearProtectAndFinish() {
        // Clears the global protect flag before finishing, so the next launch takes the normal
        // login-type path.
        Config.getInstance().setProtect(false);
        // 关闭登录界面
        LoginActivity.this.finish();
    }

    // 判断本地是否保存有登录过的账号
    private boolean isHaveAccount() {
        // Accounts live in users.xml under the app's private files directory. A missing file means
        // no saved accounts.
        File file = new File(getApplicationContext().getFilesDir(), "users.xml");
        if (!file.exists()){ // 确定文件是否存在
            return false;
        }
        userInfos = XmlParseUtils.parseXml(getApplicationContext());
        // A null parse result is treated as a corrupt file. Deleting it makes the next call return
        // false through the exists check instead of failing again.
        if (userInfos == null){ // 解析xml文件失败，删除文件
            file.delete();
            return false;
        }else if (userInfos.size()>0){
            return true;
        }else {
            return false;
        }
    }

    // 登录注册dialog
    private void switchToLoginDialog() {
        // Builds the username and password form: account field with a drop-down of saved accounts,
        // password field, clear buttons, register, find-username, visitor and optional Facebook
        // entry points.
        TextView tv_title;
        RelativeLayout rl_back;
        LinearLayout ll_login_account_delete;
        LinearLayout ll_login_delete;
        ImageButton facebook_login;
        TextView tv_try_login; // 游客登录
        TextView tv_find_user; // 找回用户名
        Button bt_fast_regist; // 注册按钮
        Button bt_login_right_now; // 立即登录

        View view = inflater.inflate(NameConfig.getLayoutResources(context, "dialog_login"), null);
        login_layout.addView(view);

        // Title and back button sit inside an included layout, so they are found through the
        // include's id first. Back returns to the entry screen.
        tv_title = (TextView) view.findViewById(NameConfig.getIdResources(context, "include_login_title")).findViewById(NameConfig.getIdResources(context, "tv_title"));
        rl_back = (RelativeLayout) view.findViewById(NameConfig.getIdResources(context, "include_login_title")).findViewById(NameConfig.getIdResources(context, "rl_back"));
        tv_title.setText(NameConfig.getStringResources(context, Config.getInstance().getZgameKey("dialog_zgame_login")));
        rl_back.setOnClickListener(new View.OnClickListener() { // 返回按钮
            @Override
            public void onClick(View v) {
                switchToDialog(ENTRY_DIALOG);
            }
        });

        // ll_account is stored in a field because showPopupWindow uses it as the anchor for the
        // saved-account drop-down.
        ll_account = (LinearLayout) view.findViewById(NameConfig.getIdResources(context, "include_login_input_account")).findViewById(NameConfig.getIdResources(context, "ll_account"));
        et_login_input_account = (EditText) view.findViewById(NameConfig.getIdResources(context, "include_login_input_account")).findViewById(NameConfig.getIdResources(context, "et_login_input_account"));
        // The hint text key comes from Config.getMobileKey, which can vary with configuration.
        et_login_input_account.setHint(NameConfig.getStringResources(context,Config.getInstance().getMobileKey("account_mobile_hint")));
        ll_login_account_delete = (LinearLayout) view.findViewById(NameConfig.getIdResources(context, "include_login_input_account")).findViewById(NameConfig.getIdResources(context, "ll_login_account_delete"));
        ll_login_account_delete.setOnClickListener(new View.OnClickListener() { // 删除按钮
            @Override
            public void onClick(View v) {
                // Clearing an already empty field is skipped, so no redundant text-change callback
                // fires.
                if (!TextUtils.isEmpty(et_login_input_account.getText().toString())) {
                    et_login_input_account.setText("");
                }
            }
        });
        // The clear button hides when focus leaves and appears on focus only if the field has
        // text. The text watcher below keeps it in step while typing.
        et_login_input_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ll_login_account_delete.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(et_login_input_account.getText().toString())) { // 账号输入框内容不为空的时候才显示“X”按钮
                    ll_login_account_delete.setVisibility(View.VISIBLE);
                }
            }
        });

        et_login_input_account.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onMyAfterTextChanged(Editable s) {
                if (s.length()>0){
                    ll_login_account_delete.setVisibility(View.VISIBLE);
                }else {
                    ll_login_account_delete.setVisibility(View.GONE);
                }
            }
        });

        // 横屏时触摸账号输入框收起popupWindow
        et_login_input_account.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only in landscape does touching the account field close the drop-down. Returning
                // false lets the EditText still handle the touch and take focus.
                Configuration cfiguration = context.getResources().getConfiguration();
                if (cfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {  // 横屏
                    dismissPopupWindow();
                }
                return false;
            }
        });

        // Tapping ll_pull_down toggles the drop-down, and iv_down_pull shows its open or closed
        // arrow.
        ll_pull_down = (LinearLayout) view.findViewById(NameConfig.getIdResources(context, "include_login_input_account")).findViewById(NameConfig.getIdResources(context, "ll_pull_down"));
        iv_down_pull = (ImageView) view.findViewById(NameConfig.getIdResources(context, "iv_down_pull"));

        et_login_password = (EditText) view.findViewById(NameConfig.getIdResources(context, "include_login_input_password")).findViewById(NameConfig.getIdResources(context, "et_login_password"));
        ll_login_delete = (LinearLayout) view.findViewById(NameConfig.getIdResources(context, "include_login_input_password")).findViewById(NameConfig.getIdResources(context, "ll_login_delete"));

        // 设置输入密码为默认字体
        et_login_password.setTypeface(Typeface.SANS_SERIF);

        // The password clear button uses INVISIBLE rather than GONE, so it keeps its space in the
        // row. The account clear button above collapses with GONE.
        et_login_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ll_login_delete.setVisibility(View.INVISIBLE);
                } else if (!TextUtils.isEmpty(et_login_password.getText().toString())) { // 密码输入框内容不为空的时候才显示“X”按钮
                    ll_login_delete.setVisibility(View.VISIBLE);
                }
            }
        });

        et_login_password.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onMyAfterTextChanged(Editable s) {
                if (s.length()>0){
                    ll_login_delete.setVisibility(View.VISIBLE);
                }else {
                    ll_login_delete.setVisibility(View.INVISIBLE);
                }
            }
        });

        facebook_login = (ImageButton) view.findViewById(NameConfig.getIdResources(context, "include_input_other")).findViewById(NameConfig.getIdResources(context, "facebook_login"));
        bt_fast_regist = (Button) view.findViewById(NameConfig.getIdResources(context, "bt_fast_regist"));
        bt_login_right_now = (Button) view.findViewById(NameConfig.getIdResources(context, "bt_login_right_now"));
        tv_try_login = (TextView) view.findViewById(NameConfig.getIdResources(context, "include_input_other")).findViewById(NameConfig.getIdResources(context, "tv_try_login"));
        tv_find_user = (TextView) view.findViewById(NameConfig.getIdResources(context, "include_input_other")).findViewById(NameConfig.getIdResources(context, "tv_find_user"));

        // Calls isHaveAccount() again, which reloads userInfos from users.xml, then prefills both
        // fields from element 0. If element 0 was picked by hand earlier, this may differ from
        // what was shown before.
        if (isHaveAccount()) {
            // 自动将上次登录的账号和密码填充到输入窗口里
            et_login_input_account.setText(userInfos.get(0).getUsername());
            et_login_password.setText(userInfos.get(0).getPassword());
        }

        // 只有中国大陆以外的地区才去进行FB登录
        if (!Config.getInstance().isChinaMainland()) {
            // Same Facebook flow as the entry screen, shown for every region except the mainland.
            facebook_login.setVisibility(View.VISIBLE);
            facebookLoginInit();
            facebook_login.setOnClickListener(new View.OnClickListener() { // FB登录
                @Override
                public void onClick(View v) {
                    isFacebookLogin = true;
                    if (AccessToken.getCurrentAccessToken() == null) { // 当前access token没有token
                        LogUtils.d("currentAccessToken为空");
                        // 去登录，去申请授权
                        LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("public_profile", "user_friends", "email"));
                    } else {
                        LogUtils.d("currentAccessToken不为空");
                        LogUtils.d("userId: " + AccessToken.getCurrentAccessToken().getUserId());
                        facebookLogin(AccessToken.getCurrentAccessToken().getUserId());
                    }
                }
            });
        }

        // 快速注册
        bt_fast_regist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drop-down is closed and the layout hidden while the child activity is on
                // top. onActivityResult makes the layout visible again for any result.
                dismissPopupWindow();
                login_layout.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(context, RegistActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        // 找回用户名操作
        tv_find_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                login_layout.setVisibility(View.INVISIBLE);
                // Shares REQUEST_CODE with registration, so onActivityResult treats the results of
                // both child screens the same way.
                Intent intent = new Intent(context, FindUserActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        // 游客试玩
        tv_try_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                // Visitor login from the form. On success it moves to the update-account prompt,
                // not straight to finishing.
                visitorLogin();
            }
        });

        // 立即登录
        bt_login_right_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();

                // Both fields are trimmed before the empty checks, so a password of spaces only is
                // rejected. An empty username is reported before an empty password.
                String username = et_login_input_account.getText().toString().trim();
                String password = et_login_password.getText().toString().trim();

                if (TextUtils.isEmpty(username)) {
                    ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context,"username_hint")));
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context,"password_hint")));
                } else {
                    // Starts a server login with the trimmed values; the password is hashed inside
                    // login().
                    login(username, password);
                }
            }
        });

        ll_login_delete.setOnClickListener(new View.OnClickListener() { // 密码删除按钮
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(et_login_password.getText().toString())) {
                    et_login_password.setText("");
                }
            }
        });

        // 弹出popupwindow
        ll_pull_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same click both opens and closes the drop-down, depending on whether one is
                // showing.
                showPopupWindow(ll_account);
            }
        });

    }

    // FB登录初始化
    private void facebookLoginInit() {
        // 初始化 FacebookSDK
        if (!FacebookSdk.isInitialized()) {
            // Initialises the Facebook SDK once per process with the application context. The
            // callback manager below is created on every call.
            FacebookSdk.sdkInitialize(context.getApplicationContext());
        }
        callbackManager = CallbackManager.Factory.create();

        // 注册回调
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A successful Facebook authorisation passes only the Facebook user id on to this
                // SDK's own server login.
                AccessToken accessToken = loginResult.getAccessToken();
                String userId = accessToken.getUserId();

                LogUtils.d("userId：" + userId);

                // 调用自己的FB登录
                facebookLogin(userId);
            }

            @Override
            public void onCancel() {
                // Cancel and error only show a toast; the user stays on the current screen and no
                // failure code is recorded.
                ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context,"facebook_login_cancel")));
            }

            @Override
            public void onError(FacebookException exception) {
                ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context,"facebook_login_fail")));
                LogUtils.e("facebook login fail message：" + exception.getMessage());
            }
        });
    }

    // 如果已经登陆过,弹出pop
    private void showPopupWindow(LinearLayout ll_account) {
        // Acts as a toggle: a visible drop-down is closed, otherwise a new PopupWindow is built
        // each time.
        if (popupWindow != null && popupWindow.isShowing()) { // 弹窗正在显示 就需要进行释放
            dismissPopupWindow();
        } else {
            iv_down_pull.setImageResource(NameConfig.getDrawableResources(context, "up")); // 图片向上拉
            // 加载弹窗的布局
            View popupView = View.inflate(context, NameConfig.getLayoutResources(context, "popupwindow"), null);
            lv_account = (ListView) popupView.findViewById(NameConfig.getIdResources(context, "lv_account"));

            // Calls isHaveAccount() again, reloading userInfos from users.xml, so the list shows
            // the file as it is now. With no accounts the popup opens with an empty list.
            if (isHaveAccount()) { // 说明已经有账号登陆过的
                // 填充listview内容 adapter
                lv_account.setAdapter(new MyAdapter());

                lv_account.setDivider(UIUtils.getDrawable(context, NameConfig.getColorResources(context,"dividing_line"))); // 设置分割线的颜色
                lv_account.setDividerHeight(1); // 灰线高度

                //设置listview的高度 显示几个项目
                ViewGroup.LayoutParams params = lv_account.getLayoutParams();
                // Fewer than three accounts wrap their content. Three or more fix the height at
                // three rows of 45dp; on a 2x screen 45dp is 90px, so the list is 270px tall and
                // scrolls.
                if (userInfos.size() < 3) {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    //这里设置高度就是要显示的y轴方向的item数目
                    params.height = UIUtils.dip2px(context, 45) * 3;
                }
                //将设置的值赋予Listview
                lv_account.setLayoutParams(params);
            }

            // Fixed 260dp width with wrapped height, shown directly below the account row.
            int width = UIUtils.dip2px(context, 260);

            popupWindow = new PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT);

            popupWindow.showAsDropDown(ll_account);
        }
    }

    // 释放popupWindow
    private void dismissPopupWindow() {
        // The arrow is reset to "down" even when no popup exists, so callers can use this freely
        // to restore the closed state.
        iv_down_pull.setImageResource(NameConfig.getDrawableResources(context, "down")); // 图片向下拉
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Nulling the field lets showPopupWindow and onTouchEvent tell that nothing is open.
            popupWindow = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach the activity, so tapping an empty area
        // closes an open drop-down.
        if (popupWindow != null && popupWindow.isShowing()) {
            dismissPopupWindow();
        }

        return super.onTouchEvent(event);
    }

    /**
     * Adapter over the shared userInfos list. Row taps fill the form, and the delete button
     * removes an account from both the list and users.xml.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return userInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return userInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, since list entries carry no stable id here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // Standard view recycling: a new row is inflated only when no convertView is offered,
            // and its child views are cached in the tag.
            if (convertView == null) {
                view = View.inflate(context, NameConfig.getLayoutResources(context, "account_listview_item"), null);
                holder = new ViewHolder();
                holder.tv_account = (TextView) view.findViewById(NameConfig.getIdResources(context, "tv_account"));
                holder.ll_delete_account = (LinearLayout) view.findViewById(NameConfig.getIdResources(context, "ll_delete_account"));
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.tv_account.setText(userInfos.get(position).getUsername());
            // Listeners are rebound on every getView call, so they capture the position the row
            // currently shows.
            holder.tv_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    et_login_input_account.setText(userInfos.get(position).getUsername());
                    et_login_password.setText(userInfos.get(position).getPassword());
                    iv_down_pull.setImageResource(NameConfig.getDrawableResources(context, "down")); // 图片向下拉
                    // Picking an account also stamps it with the current time and re-sorts the
                    // in-memory list with UserUtils.sortList; this handler does not write
                    // users.xml.
                    dismissPopupWindow();
                    // 记录当前选择用户的时间戳
                    userInfos.get(position).setTimestamp(getTimeStamp());
                    // 把集合用户信息进行排序
                    UserUtils.sortList(userInfos);
                }
            });
            holder.ll_delete_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Local confirmation dialog that shadows the field of the same name.
                    // Cancelling only dismisses it, and the back key can also close it.
                    final DiyDialog diyDialog = new DiyDialog(context,
                            NameConfig.getLayoutResources(context, "dialog_logout"),
                            NameConfig.getStyleResources(context, "dialog_tran"));
                    diyDialog.show();
                    diyDialog.setCancelable(true);
                    Button bt_cancel = (Button) diyDialog.findViewById(NameConfig.getIdResources(context, "bt_cancel"));
                    Button bt_confirm = (Button) diyDialog.findViewById(NameConfig.getIdResources(context, "bt_confirm"));
                    TextView tv_logout_hint = (TextView) diyDialog.findViewById(NameConfig.getIdResources(context, "tv_logout_hint"));

                    tv_logout_hint.setText(NameConfig.getStringResources(context, "delete_account_info"));

                    bt_cancel.setOnClickListener(new View.OnClickListener() { // 取消按钮
                        @Override
                        public void onClick(View v) {
                            diyDialog.dismiss();
                        }
                    });
                    bt_confirm.setOnClickListener(new View.OnClickListener() { // 确认按钮
                        @Override
                        public void onClick(View v) {
                            diyDialog.dismiss();
                            String account = et_login_input_account.getText().toString().trim();
                            // If the account being removed is the one typed in the form, both
                            // fields are cleared so its password is not left behind.
                            if (userInfos.get(position).getUsername().equals(account)) { // 删除输入的用户
                                et_login_input_account.setText("");
                                et_login_password.setText("");
                            }
                            // Removes by the position captured when the row was bound, then
                            // resizes the list to the new count. Going from 3 to 2 accounts
                            // switches to wrap-content; reaching 0 closes the drop-down.
                            userInfos.remove(position);

                            ViewGroup.LayoutParams params = lv_account.getLayoutParams();
                            if (userInfos.size()<=0){ // 弹窗不显示
                                dismissPopupWindow();
                            }else if (userInfos.size() < 3) {
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            } else {
                                //这里设置高度就是要显示的y轴方向的item数目
                                params.height = UIUtils.dip2px(context, 45) * 3;
                            }
                            //将设置的值赋予Listview
                            lv_account.setLayoutParams(params);

                            notifyDataSetChanged();
                            // The shortened list is written back to users.xml, so the deletion
                            // survives restarts.
                            XmlParseUtils.saveXml(getApplicationContext(), userInfos);
                        }
                    });
                }
            });
            return view;
        }
    }

    /**
     * Caches a row's account label and delete button so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView tv_account;
        LinearLayout ll_delete_account;
    }

    // 升级更新游客账号的提示dialog
    private void switchToUpdateAccountDialog() {
        Button bt_update_next_time;
        Button bt_update_right_now;

        View view = inflater.inflate(NameConfig.getLayoutResources(context, "dialog_update_account"), null);
        login_layout.addView(view);

        bt_update_next_time = (Button) view.findViewById(NameConfig.getIdResources(context, "bt_update_next_time"));
        bt_update_right_now = (Button) view.findViewById(NameConfig.getIdResources(context, "bt_update_right_now"));
        // Postpone keeps the visitor session that the visitor login saved under "uid", "session"
        // and "authkey" in SharedPreferences, and finishes with it.
        bt_update_next_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击暂不更新那么就不操作本地存储了
                String uid = SharedPreferencesUtils.getStringData(context, "uid");
                String session = SharedPreferencesUtils.getStringData(context, "session");
                String authkey = SharedPreferencesUtils.getStringData(context, "authkey");

                ZGameLoginResult loginResult = new ZGameLoginResult(uid, session, authkey);
                showAccount(UIUtils.getString(context, NameConfig.getStringResources(context, "visitor")), loginResult);
            }
        });

        // 跳转到更新账号界面
        bt_update_right_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update screen's result returns through onActivityResult with REQUEST_CODE.
                login_layout.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(context, UpdateAccountActivity.class);
                startActivityForResult(intent,REQUEST_CODE);
            }
        });
    }

    // 绑定手机号提示界面
    private void switchToBindMobileDialog() {
        TextView tv_title_dialog_bind; // 顶部标题
        TextView tv_hint_dialog_bind; // 提示信息
        LinearLayout ll_bind_mobile_delete;
        TextView tv_mobile_dialog_bind;
        Button bt_bind_next_time;
        Button bt_bind_right_now;
        EditText et_bind_input_mobile;
        View view = inflater.inflate(NameConfig.getLayoutResources(context, "dialog_bind_mobile"), null);
        login_layout.addView(view);
        // Reuses the registration mobile-input include, so its ids keep their registration names.
        et_bind_input_mobile = (EditText) view.findViewById(NameConfig.getIdResources(context, "include_regist_input_mobile")).findViewById(NameConfig.getIdResources(context, "et_mobile_regist_account"));
        ll_bind_mobile_delete = (LinearLayout) view.findViewById(NameConfig.getIdResources(context, "include_regist_input_mobile")).findViewById(NameConfig.getIdResources(context, "ll_regist_mobile_delete"));
        tv_mobile_dialog_bind = (TextView) view.findViewById(NameConfig.getIdResources(context, "include_regist_input_mobile")).findViewById(NameConfig.getIdResources(context, "tv_mobile_dialog_mobile_regist"));
        tv_title_dialog_bind = (TextView) view.findViewById(NameConfig.getIdResources(context, "tv_title_dialog_bind"));
        tv_hint_dialog_bind = (TextView) view.findViewById(NameConfig.getIdResources(context, "tv_hint_dialog_bind"));

        // Title, hint and label keys come from Config.getMobileKey, so the same screen can ask for
        // a mobile number or for another contact, depending on configuration.
        tv_title_dialog_bind.setText(NameConfig.getStringResources(context, Config.getInstance().getMobileKey("bind_mobile")));
        tv_hint_dialog_bind.setText(NameConfig.getStringResources(context, Config.getInstance().getMobileKey("bind_mobile_hint")));
        tv_mobile_dialog_bind.setText(NameConfig.getStringResources(context, Config.getInstance().getMobileKey("mobile_number")));

        et_bind_input_mobile.setHint(NameConfig.getStringResources(context, Config.getInstance().getMobileKey("input_mobile_hint")));

        ll_bind_mobile_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(et_bind_input_mobile.getText().toString())) {
                    et_bind_input_mobile.setText("");
                }
            }
        });
        et_bind_input_mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ll_bind_mobile_delete.setVisibility(View.INVISIBLE);
                } else if (!TextUtils.isEmpty(et_bind_input_mobile.getText().toString())) {
                    ll_bind_mobile_delete.setVisibility(View.VISIBLE);
                }
            }
        });
        et_bind_input_mobile.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onMyAfterTextChanged(Editable s) {
                if (s.length()>0){
                    ll_bind_mobile_delete.setVisibility(View.VISIBLE);
                }else {
                    ll_bind_mobile_delete.setVisibility(View.INVISIBLE);
                }
            }
        });
        bt_bind_next_time = (Button) view.findViewById(NameConfig.getIdResources(context, "bt_bind_next_time"));
        bt_bind_right_now = (Button) view.findViewById(NameConfig.getIdResources(context, "bt_bind_right_now"));
        // Postpone logs in with element 0 of userInfos, which login(), getMobileByUsername or
        // onActivityResult have just reloaded from users.xml.
        bt_bind_next_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 暂不绑定，直接用本地用户信息登录
                ZGameLoginResult loginResult = new ZGameLoginResult(userInfos.get(0).getUid(), userInfos.get(0).getSession(), userInfos.get(0).getAuthkey());
                showAccount(userInfos.get(0).getUsername(), loginResult);
            }
        });

        bt_bind_right_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobileNumber = et_bind_input_mobile.getText().toString().trim(); // 手机号码
                // 判断手机号是否符合规范
                boolean mobileIsRight;
                // The mainland validates the input as a mobile number; other regions validate it
                // as an email address. Invalid input stops here with no request.
                if (Config.getInstance().isChinaMainland()){
                    mobileIsRight = RegexUtils.checkMobileIsRight(context, mobileNumber);
                }else {
                    mobileIsRight = RegexUtils.checkEmailIsRight(context, mobileNumber);
                }
                if (mobileIsRight) { // 手机号合法才能接下来验证绑
                    // 判断当前的手机号是否已经绑过了
                    checkIsBind(mobileNumber);
                }
            }
        });
    }

    // 自动登录
    private void autoLogin(final String username, final String password) {
        // Same endpoint and encoding as the manual login. The password is SHA-1 hashed first, and
        // type 0 makes the countdown call the password variant of the request.
        String url = Config.getInstance().getUrl() + "member/login";
        String shapw = Sha1.encode(password);
        final String request = ZGameBase64.encodeLoginParams(context, username, shapw);
        autoLoginUI(0,url, request, username, password);
    }

    private void autoLoginUI(final int type, final String url, final String request, final String username, final String password) {
        // 显示自动登录的加载动画
        diyDialog = new DiyDialog(context,
                NameConfig.getLayoutResources(context, "dialog_login_automatic"),
                NameConfig.getStyleResources(context, "dialog_tran"));
        // Progress dialog that ignores the back key; the switch-account button is the only way out
        // during the countdown.
        diyDialog.show();
        diyDialog.setCancelable(false); // 不响应后退键
        TextView tv_account = (TextView) diyDialog.findViewById(NameConfig.getIdResources(context, "tv_account"));
        TextView tv_status = (TextView) diyDialog.findViewById(NameConfig.getIdResources(context, "tv_status"));
        ImageView loading = (ImageView) diyDialog.findViewById(NameConfig.getIdResources(context, "iv_auto_login_login"));
        Button bt_switch_account = (Button) diyDialog.findViewById(NameConfig.getIdResources(context, "bt_switch_account"));

        tv_account.setText(username);

        tv_status.setText(UIUtils.getString(context, NameConfig.getStringResources(context, "login_preparing")));
        animation = AnimationUtils.loadAnimation(context, NameConfig.getAnimResources(context, "loading"));
        loading.startAnimation(animation);

        // Two-second countdown with one-second ticks. millisUntilFinished / 1000 truncates, so
        // 1999 ms remaining shows as 1.
        countTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // English puts the number after the hint text plus a unit; other languages put the
                // number first, followed by one combined string.
                if (ZCGameSDK.getInstance().getLocale().getLanguage().equals("en")){
                    // 获取国际化显示的文本
                    tv_status.setText(UIUtils.getString(context, NameConfig.getStringResources(context, "auto_login_hint")) + " " + millisUntilFinished / 1000 + UIUtils.getString(context, NameConfig.getStringResources(context, "second")));
                }else {
                    tv_status.setText(millisUntilFinished / 1000 + UIUtils.getString(context, NameConfig.getStringResources(context, "auto_login")));
                }
            }

            @Override
            public void onFinish() {
                tv_status.setText(UIUtils.getString(context, NameConfig.getStringResources(context, "logining")));

                // Once the request starts the switch button is disabled, so the dialog can only
                // close through the request callbacks.
                bt_switch_account.setEnabled(false); // 设置其功能不可用
                bt_switch_account.setBackgroundResource(NameConfig.getDrawableResources(context, "progress_custom_bg")); // 切换账号用灰色不可用状态

                // 倒计时结束后发起登录请求
                if (type == 0){
                    autoLogin(username,password,url,request);
                }else if (type == 1){
                    autoLoginForVistor(url,request);
                }
            }
        };
        countTimer.start();

        // 切换账号按钮 取消自动登录
        bt_switch_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is cancelled before leaving, so onFinish cannot fire a request after
                // the user has switched away.
                countTimer.cancel();
                diyDialog.dismiss();
                switchToDialog(ENTRY_DIALOG);
            }
        });
    }

    // 自动登陆的异步接口
    private void autoLogin(final String username, final String password, final String url, final String request) {
        // The task sleeps 500 ms off the main thread. The post is sent from onPostExecute, which
        // runs on the main thread after the pause.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching InterruptedException cleared.
                    Thread.currentThread().interrupt();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // postNoDialog is used because the countdown dialog is already on screen.
                HttpManager.postNoDialog(context, url, request, new ZGameHttpCallback() {

                    @Override
                    public void onSuccess(String result) {
                        // 无论成功失败都需要去进行关闭自动加载动画操作
                        animation.cancel();
                        diyDialog.dismiss();

                        // An unparseable reply finishes the activity without a toast. onDestroy
                        // then reports whatever mCode and mMsg hold at that moment.
                        LoginResponseResult responseResult = JsonUtils.parseResult(result);
                        if (responseResult == null) {
                            LogUtils.e("The automatic logining returns a incorrect json: " + result);
                            context.finish();
                        } else {
                            int code = responseResult.getCode();
                            String msg = responseResult.getMsg();

                            // Code 0 stores the new session through setUserInfo, marks
                            // ZGAME_ACCOUNT as the last login type, and finishes through
                            // showAccount.
                            if (code == 0) { // 设置用户信息
                                setUserInfo(new UserInfo(username, responseResult.getuId(),
                                        responseResult.getSession(), responseResult.getAuthkey()));

                                // 保存用户登录方式
                                saveAccountType(ZGAME_ACCOUNT);

                                ZGameLoginResult loginResult = new ZGameLoginResult(responseResult.getuId(),
                                        responseResult.getSession(), responseResult.getAuthkey());
                                showAccount(username, loginResult);
                            } else {
                                // A non-zero code is shown and kept in mCode and mMsg, so a later
                                // exit reports it; the password form then opens for a manual
                                // retry.
                                ToastUtils.alwaysShortShow(context, msg);
                                mCode = code;
                                mMsg = msg;
                                switchToDialog(LOGIN_DIALOG);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // 无论成功失败都需要去进行关闭自动加载动画操作
                        animation.cancel();
                        diyDialog.dismiss();

                        // A transport failure is also recorded for onDestroy and falls back to the
                        // password form.
                        mCode = code;
                        mMsg = msg;

                        switchToDialog(LOGIN_DIALOG);
                    }
                });
            }
        }.execute();

    }

    // 游客自动登录的异步接口
    private void autoLoginForVistor(final String url, final String request) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                HttpManager.postNoDialog(context, url, request, new ZGameHttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // 无论成功失败都需要去进行关闭自动加载动画操作
                        animation.cancel();
                        diyDialog.dismiss();

                        // Same reply handling as the password auto-login, except that success
                        // saves a visitor session instead of a named account.
                        LoginResponseResult responseResult = JsonUtils.parseResult(result);
                        if (responseResult == null) {
                            LogUtils.e("The automatic logining of visitors returns a incorrect json: " + result);
                            context.finish();
                        } else {
                            int code = responseResult.getCode();
                            String msg = responseResult.getMsg();
                            if (code == 0) {
                                // 保存返回的用户信息
                                String uid = responseResult.getuId();
                                String session = responseResult.getSession();
                                String authkey = responseResult.getAuthkey();
                                // These three keys are what the update-account prompt and
                                // onActivityResult read back for a visitor session.
                                SharedPreferencesUtils.saveStringData(context, "uid", uid);
                                SharedPreferencesUtils.saveStringData(context, "session", session);
                                SharedPreferencesUtils.saveStringData(context, "authkey", authkey);

                                setUserInfo(new UserInfo(UIUtils.getString(context, NameConfig.getStringResources(context,"try_account")),
                                        uid, session, authkey));

                                saveAccountType(VISITOR_ACCOUNT);
                                // After a visitor session the user is offered an account upgrade
                                // instead of the activity finishing.
                                switchToDialog(UPDATE_ACCOUNT_DIALOG);
                            } else {
                                ToastUtils.alwaysShortShow(context, msg);
                                mCode = code;
                                mMsg = msg;
                                switchToDialog(LOGIN_DIALOG);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // 无论成功失败都需要去进行关闭自动加载动画操作
                        animation.cancel();
                        diyDialog.dismiss();

                        mCode = code;
                        mMsg = msg;
                        switchToDialog(LOGIN_DIALOG);
                    }
                });
            }
        }.execute();

    }

    // 自动游客登录
    private void autoLoginForVisitor() {
        // Visitor auto-login uses the trial endpoint with no credentials. The label comes from the
        // "try_account" string, the password is empty, and type 1 selects the visitor request.
        String url = Config.getInstance().getUrl() + "member/trial";
        String request = ZGameBase64.encodeTryLoginParams(context);
        autoLoginUI(1,url, request, UIUtils.getString(context, NameConfig.getStringResources(context,"try_account")), "");
    }


    // 游客登录
    private void visitorLogin() {
        String url = Config.getInstance().getUrl() + "member/trial";
        String request = ZGameBase64.encodeTryLoginParams(context);
        // Unlike the auto-login path there is no countdown or 500 ms pause; failures only record
        // the code and message and leave the current screen in place.
        HttpManager.post(context, url, request, new ZGameHttpCallback() {
            @Override
            public void onSuccess(String result) {
                LoginResponseResult responseResult = JsonUtils.parseResult(result);
                if (responseResult == null) {
                    LogUtils.e("The visitor logining returns a incorrect json: " + result);
                } else {
                    int code = responseResult.getCode();
                    String msg = responseResult.getMsg();
                    // On success the same three SharedPreferences keys are written as in visitor
                    // auto-login, and the update-account prompt follows.
                    if (code == 0) {
                        // 保存返回的用户信息
                        String uid = responseResult.getuId();
                        String session = responseResult.getSession();
                        String authkey = responseResult.getAuthkey();
                        SharedPreferencesUtils.saveStringData(context, "uid", uid);
                        SharedPreferencesUtils.saveStringData(context, "session", session);
                        SharedPreferencesUtils.saveStringData(context, "authkey", authkey);

                        setUserInfo(new UserInfo(UIUtils.getString(context, NameConfig.getStringResources(context,"try_account")),
                                uid, session, authkey));

                        saveAccountType(VISITOR_ACCOUNT);
                        switchToDialog(UPDATE_ACCOUNT_DIALOG);
                    } else {
                        ToastUtils.alwaysShortShow(context, msg);
                        mCode = code;
                        mMsg = msg;
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                mCode = code;
                mMsg = msg;
            }
        });
    }


    // 通过用户名来获取绑定的手机号
    private void getMobileByUsername(final String username, final String password, final LoginResponseResult responseResult) {
        // The account type is saved before the lookup, so it is stored even if the lookup fails.
        saveAccountType(ZGAME_ACCOUNT);
        bindMobile = "";
        String url;
        String request;
        // The mainland asks for the bound mobile number and other regions ask for the bound email;
        // the reply is parsed to match. Either parser returns code, message and value as elements
        // 0 to 2.
        if (Config.getInstance().isChinaMainland()){ // 中国大陆获取绑定手机号
            url = Config.getInstance().getUrl() + "member/getmobile";
            request = ZGameBase64.encodeGetMobileParams(context, username);
        }else { // 国际版获取绑定邮箱
            url = Config.getInstance().getUrl()+ "member/getmail";
            request = ZGameBase64.encodeGetMailByUsernameParams(context, username);
        }

        HttpManager.post(context, url, request, new ZGameHttpCallback() {
            @Override
            public void onSuccess(String result) {
                List<Object> list;
                if (Config.getInstance().isChinaMainland()){ // 中国大陆获取绑定手机号
                    list = JsonUtils.parseMobileNumber(result);
                }else { // 国际版获取绑定邮箱
                    list = JsonUtils.parseEmail(result);
                }
                if (list == null) {
                    LogUtils.e("Getting the binding mobile number by username returns a incorrect json: " + result);
                } else {
                    int code = (int) list.get(0);
                    String msg = (String) list.get(1);

                    if (code == 0) {
                            bindMobile = (String) list.get(2);
                            LogUtils.d("登录后获取绑定手机号:" + bindMobile);
                            loginSuccessUserInfo = new UserInfo(username,
                                    password, responseResult.getuId(),
                                    responseResult.getSession(),
                                    responseResult.getAuthkey(),
                                    getTimeStamp());
                            // Stores the logged-in account in users.xml, then reloads userInfos so
                            // element 0 reflects the file as saved.
                            UserUtils.saveUserInfo(context, loginSuccessUserInfo, false);
                            userInfos = XmlParseUtils.parseXml(getApplicationContext()); // 解析xml更新集合中的数据
                            // A non-empty bound value finishes the login. An empty one opens the
                            // bind screen, whose postpone button also finishes with element 0.
                            if (!TextUtils.isEmpty(bindMobile)) {
                                ZGameLoginResult loginResult = new ZGameLoginResult(responseResult.getuId(),
                                        responseResult.getSession(), responseResult.getAuthkey());
                                showAccount(username, loginResult);
                        } else {
                            switchToDialog(BIND_MOBILE_DIALOG);
                        }
                    } else {
                        LogUtils.e("Getting the binding mobile number by username returns code:" + code + ",msg :" + msg);
                        ToastUtils.alwaysShortShow(context, msg);
                        // Errors return to the login form only during auto-login; a manual login
                        // leaves the screen as it is after the toast.
                        if (isAutoLogin) { // 如果是自动登录，那么就让他去登录界面
                            switchToDialog(LOGIN_DIALOG);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isAutoLogin) { // 如果是自动登录，那么就让他去登录界面
                    switchToDialog(LOGIN_DIALOG);
                }
            }
        });
    }

    // 登录
    private void login(final String username, final String password) {
        String url = Config.getInstance().getUrl() + "member/login";
        // The password is SHA-1 hashed before encoding, the same as in autoLogin. The UserInfo
        // stored below keeps the password as typed, which the form prefill relies on.
        String shapw = Sha1.encode(password);
        String request = ZGameBase64.encodeLoginParams(context, username, shapw);
        HttpManager.post(context, url, request, new ZGameHttpCallback() {
            @Override
            public void onSuccess(String result) {
                // This path uses parseLoginResult, while the auto-login and visitor paths use
                // parseResult.
                LoginResponseResult responseResult = JsonUtils.parseLoginResult(result);
                if (responseResult == null) {
                    LogUtils.e("The logining interface returns a incorrect json" + result);

                } else {
                    int code = responseResult.getCode();
                    String msg = responseResult.getMsg();
                    if (code == 0) {
                        loginSuccessUserInfo = new UserInfo(username,
                                password, responseResult.getuId(),
                                responseResult.getSession(),
                                responseResult.getAuthkey(),
                                getTimeStamp());

                        // The account is saved to users.xml with its timestamp, then the session
                        // is handed to setUserInfo and the type is recorded.
                        UserUtils.saveUserInfo(context, loginSuccessUserInfo, false);
                        setUserInfo(new UserInfo(username, responseResult.getuId(),
                                responseResult.getSession(), responseResult.getAuthkey()));

                        // 保存用户登录方式
                        saveAccountType(ZGAME_ACCOUNT);
                        // userInfos is reloaded after saving so later screens read the updated
                        // entries.
                        userInfos =  XmlParseUtils.parseXml(getApplicationContext());

                        ZGameLoginResult loginResult = new ZGameLoginResult(responseResult.getuId(),
                                responseResult.getSession(), responseResult.getAuthkey());
                        showAccount(username, loginResult);
                    } else {
                        // Failures keep the user on the form with a toast and record mCode and
                        // mMsg for the report made in onDestroy.
                        ToastUtils.alwaysShortShow(context, msg);
                        mCode = code;
                        mMsg = msg;
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                mCode = code;
                mMsg = msg;
            }
        });
    }

    // FB登录
    private void facebookLogin(String userId) {
        String url = Config.getInstance().getUrl() + "member/fblogin";
        // The request carries the Facebook user id and the app id read from the "facebook_app_id"
        // string resource.
        String request = ZGameBase64.encodeFacebookLoginParams(context, userId, UIUtils.getString(context, NameConfig.getStringResources(context,"facebook_app_id")));

        // 有了userId就直接去进行登录
        HttpManager.post(context, url, request, new ZGameHttpCallback() {
            @Override
            public void onSuccess(String result) {
                LoginResponseResult responseResult = JsonUtils.parseResult(result);
                if (responseResult == null) {
                    LogUtils.e(" The facebook logining interface returns a incorrect json: " + result);
                    // As with auto-login, an unreadable reply finishes the activity instead of
                    // leaving the user on the screen.
                    context.finish();
                } else {
                    int code = responseResult.getCode();
                    String msg = responseResult.getMsg();
                    if (code == 0) {
                        // 保存返回的用户信息
                        String uid = responseResult.getuId();
                        String session = responseResult.getSession();
                        String authkey = responseResult.getAuthkey();
                        // The Facebook session is stored under its own facebook_ keys, so it does
                        // not overwrite a visitor session saved under uid, session and authkey.
                        SharedPreferencesUtils.saveStringData(context, "facebook_uid", uid);
                        SharedPreferencesUtils.saveStringData(context, "facebook_session", session);
                        SharedPreferencesUtils.saveStringData(context, "facebook_authkey", authkey);

                        setUserInfo(new UserInfo(UIUtils.getString(context, NameConfig.getStringResources(context,"facebook_account")), uid, session, authkey));

                        saveAccountType(FACEBOOK_ACCOUNT); // 保存用户登录方式
                        ZGameLoginResult loginResult = new ZGameLoginResult(uid, session, authkey);
                        // The welcome toast uses a fixed Facebook user label rather than a name
                        // from the account.
                        showAccount(UIUtils.getString(context, NameConfig.getStringResources(context,"facebook_user")), loginResult);
                    } else {
                        ToastUtils.alwaysShortShow(context, msg);
                        mCode = code;
                        mMsg = msg;
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                mCode = code;
                mMsg = msg;
            }
        });
    }

    // 查询手机号是否已经绑定了 没有被绑定就发送验证码
    private void checkIsBind(final String mobileNumber) {
        // Reset before each request, so a failed or unparsed reply leaves it false.
        mobileIsBind = false;
        String url;
        String request;
        if (Config.getInstance().isChinaMainland()){
            url = Config.getInstance().getUrl() + "member/isbindmobile";
            // The check is authenticated with element 0's session and authkey, so userInfos must
            // already be loaded and non-empty.
            request = ZGameBase64.encodeMobileIsBind(context, mobileNumber, userInfos.get(0).getSession(), userInfos.get(0).getAuthkey());
        }else {
            url = Config.getInstance().getUrl() + "member/isbindmail";
            request = ZGameBase64.encodeMailIsBindParams(context, mobileNumber, userInfos.get(0).getSession(), userInfos.get(0).getAuthkey());
        }
        HttpManager.post(context, url, request, new ZGameHttpCallback() {
            @Override
            public void onSuccess(String result) {
                List<Object> list = JsonUtils.parseIsBind(result);
                if (list == null) {
                    LogUtils.e("The interface querying the mobile is bound or not returns a incorrent json: " + result);
                } else {
                    int code = (int) list.get(0);
                    String msg = (String) list.get(1);
                    if (code == 0) {
                        // Element 2 is a string; "1" means the number is already bound and a toast
                        // is shown. Any other integer, such as "0", sends a verification code.
                        int whetherBind = Integer.parseInt((String) list.get(2));
                        mobileIsBind = whetherBind == 1;
                        if (mobileIsBind) {
                            ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context, Config.getInstance().getMobileKey("mobile_has_bind"))));
                        } else {
                            sendVerifyCode(mobileNumber);
                        }
                    } else if (code == 20004 || code == 20005) {
                        // Codes 20004 and 20005 open a dialog whose only button closes this
                        // activity and calls the SDK's logout.
                        new AlertDialog(context).builder().setTitle(UIUtils.getString(context, NameConfig.getStringResources(context,"kindly_reminder"))).setMsg(msg).setNegativeButton(UIUtils.getString(context, NameConfig.getStringResources(context,"i_know")), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) { // 20004和20005需要退出重新登录
                                finish();
                                ZCGameSDK.getInstance().logout(LoginActivity.this);
                            }
                        }).show();
                    } else {
                        LogUtils.e("he interface querying the mobile is bound or not returns code:" + code + ",msg :" + msg);
                        ToastUtils.alwaysShortShow(context, msg);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    // 发送验证码之后所做的一个操作
    @Override
    public void handleAfterSend(String mobile) {
        // Runs after a verification code is sent. The form is hidden and the number is passed to
        // BindMobileActivity, whose result returns with REQUEST_CODE.
        login_layout.setVisibility(View.INVISIBLE);
        // 跳转绑定手机号界面 传输手机号
        Intent intent = new Intent(context, BindMobileActivity.class);
        intent.putExtra("mobileNumber", mobile);
        intent.putExtra("index", 93);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("onActivityResult function was called.");
        // Makes the layout visible again after any child activity, undoing the INVISIBLE set
        // before each launch.
        login_layout.setVisibility(View.VISIBLE);
        // 如果是FB登录的话
        if (isFacebookLogin) {
            if (data != null) { // 国际版去处理一下data对象
                if (!Config.getInstance().isChinaMainland()){
                    // 将登录结果传递给 CallbackManager
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                    LogUtils.d("callbackManager.onActivityResult function was called.");
                }
            }
        }

        // Results from registration, find-username, update-account and bind-mobile all share
        // REQUEST_CODE and are told apart only by resultCode.
        if (requestCode == REQUEST_CODE) {
            // GO_BACK reopens the password form.
            if (resultCode == GO_BACK) { // 跳转到登录界面
                switchToDialog(LOGIN_DIALOG);
            } else if (resultCode == FINISH) { //登录没有问题
                // FINISH with no data is ignored and leaves the current screen.
                if (data != null) {
                   String username = data.getExtras().getString("account");
                   boolean isBind = data.getExtras().getBoolean("isBind");
                    // 判断是否显示游客账号
                   int accountType = SharedPreferencesUtils.getIntData(context, "accountType");
                   if (accountType == VISITOR_ACCOUNT){
                       // 获取保存的用户信息，游客账号登录
                       String uid = SharedPreferencesUtils.getStringData(context,"uid");
                       String session = SharedPreferencesUtils.getStringData(context,"session");
                       String authkey = SharedPreferencesUtils.getStringData(context,"authkey");
                       ZGameLoginResult loginResult = new ZGameLoginResult(uid, session, authkey);
                       showAccount(UIUtils.getString(context, NameConfig.getStringResources(context, "visitor")), loginResult);
                   }else {
                       userInfos =  XmlParseUtils.parseXml(getApplicationContext());
                       // The child reports whether a mobile number is bound; if not, the bind
                       // screen is shown before the login can finish.
                       if (isBind) { // 已经绑定过手机号
                           ZGameLoginResult loginResult = new ZGameLoginResult(userInfos.get(0).getUid(),
                                   userInfos.get(0).getSession(), userInfos.get(0).getAuthkey());
                           showAccount(username, loginResult);
                       } else {// 未绑定过手机号
                           switchToDialog(BIND_MOBILE_DIALOG);
                       }
                   }
                }
            } else if (resultCode == DISAPPEAR) { // 关闭登录界面
                // DISAPPEAR closes the activity without setting a success result, so onDestroy
                // reports failure outside protect mode.
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Exactly one callback is made per instance: success with the stored result, or outside
        // protect mode failure with the last recorded code and message.
        if (isLoginSuccess){

            if(zgameCallbackListener !=null){
                zgameCallbackListener.loginSuccess(mLoginResult);
            }
        }else {
            if(!isProtect){
                // After a failure report, the code and message are reset to 0 and null so the
                // values do not carry into the next report.
                zgameCallbackListener.loginFail(mCode, mMsg);
                // 用后即焚
                mCode= 0;
                mMsg = null;
            }
        }
        // The listener is dropped after reporting, so no later callback can reach it through this
        // instance.
        zgameCallbackListener = null;
        super.onDestroy();
    }

    // 登录界面按返回键回到入口界面，已登录时屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the password form, Back returns to the entry screen instead of closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && DIALOG_STATUS == LOGIN_DIALOG) {
            switchToDialog(ENTRY_DIALOG);
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && SDKApi.getUserInfo() != null){
            // Back is ignored whenever SDKApi reports a current user. In every other case the
            // default handling runs and can finish the activity, which leads to the onDestroy
            // report.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
