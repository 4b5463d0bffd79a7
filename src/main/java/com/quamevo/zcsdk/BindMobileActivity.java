/*
 * Runs a verification-code flow inside one RelativeLayout container, replacing the inflated view
 * at each step: enter a code, then bind, reset a password, or set a password to upgrade or
 * register, and finally show success. onCreate reads the target number and an "index" extra, then
 * shows the code-entry view. On submit, index 93 posts the bind request directly; any other index
 * first posts a code check, and on success moves to the reset view (94) or the set-password view
 * (any other value). Every request goes through HttpManager.post, with a mobile or mail endpoint
 * and encoder chosen by Config.isChinaMainland, and a parsed code of 0 means success. Completed
 * flows return an Intent carrying "account" and "isBind" through setResult(FINISH) and close the
 * activity, while codes 20004 and 20005 from bind or upgrade show an alert that finishes with
 * DISAPPEAR and logs out.
 */
package com.quamevo.zcsdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevo.zcsdk.bean.LoginResponseResult;
import com.quamevo.zcsdk.bean.UserInfo;
import com.quamevo.zcsdk.core.BaseActivity;
import com.quamevo.zcsdk.core.ZCGameSDK;
import com.quamevo.zcsdk.http.HttpManager;
import com.quamevo.zcsdk.http.ZGameHttpCallback;
import com.quamevo.zcsdk.listener.MyTextWatcher;
import com.quamevo.zcsdk.utils.Config;
import com.quamevo.zcsdk.utils.JsonUtils;
import com.quamevo.zcsdk.utils.LogUtils;
import com.quamevo.zcsdk.utils.NameConfig;
import com.quamevo.zcsdk.utils.RegexUtils;
import com.quamevo.zcsdk.utils.SharedPreferencesUtils;
import com.quamevo.zcsdk.utils.TimerCount;
import com.quamevo.zcsdk.utils.ToastUtils;
import com.quamevo.zcsdk.utils.UIUtils;
import com.quamevo.zcsdk.utils.UserUtils;
import com.quamevo.zcsdk.utils.XmlParseUtils;
import com.quamevo.zcsdk.utils.ZGameBase64;
import com.quamevo.zcsdk.view.AlertDialog;

import java.util.List;

/**
 * isShow, isAgree, mCode, mMsg, FINISH, DISAPPEAR, ZGAME_ACCOUNT, setPassword, saveAccountType,
 * setUserInfo and getTimeStamp are not declared in this class, so they are inherited through
 * BaseActivity.
 */
public class BindMobileActivity extends BaseActivity {


	/**
	 * Created once in onCreate and reused to inflate every step's view, so it must be set before
	 * switchToDialog runs.
	 */
	private LayoutInflater inflater;
	/**
	 * Single host for all steps; each step clears it with removeAllViews before adding its view,
	 * so only one step is attached at a time.
	 */
	private RelativeLayout bind_layout;
	/**
	 * Holds this activity so the anonymous listeners and HTTP callbacks can pass a Context to
	 * resource, toast and request helpers.
	 */
	private Context context;
	/**
	 * Taken from the "mobileNumber" extra; when Config.isChinaMainland is false, this same value
	 * is handed to the mail endpoints and mail encoders.
	 */
	private String mobile;//绑定手机号码
	/**
	 * Set only in bindMobile, from the first parsed saved user, and returned as "account" by the
	 * bind-success confirm button; that view is only reached after bindMobile succeeds, so the
	 * value is filled by then.
	 */
	private String username;//参与绑定的账号
	/**
	 * Read from the intent only when index is 94 and otherwise stays null; findPassword sends it
	 * and returns it as "account".
	 */
	private String findUsername;//找回密码填写的账号

	/**
	 * Selects the branch: 93 binds right after the code is entered, 94 leads to the reset-password
	 * view, and on the set-password view 92 upgrades and 95 registers.
	 */
	private int index;

	//视图切换
	private static final int DIALOG_CHECKCODE=200;  //填写验证码 
	/**
	 * switchToDialog handles only these two tags; the reset, set-password and upgrade-success
	 * views are built by direct calls from the HTTP callbacks instead.
	 */
	private static final int DIALOG_BIND_SUCCESS=201; //绑定成功

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are looked up by name through NameConfig rather than through R
		// constants.
		setContentView(NameConfig.getLayoutResources(this, "activity_bind"));
		bind_layout = (RelativeLayout) findViewById(NameConfig.getIdResources(this, "bind_layout"));
		inflater = LayoutInflater.from(this);
		context = this;

		Intent intent = getIntent();
		// getExtras returns null when the intent carries no extras, so callers must always put at
		// least "mobileNumber" and "index".
		mobile = intent.getExtras().getString("mobileNumber");
		index = intent.getExtras().getInt("index");
		// Only the 94 branch needs the account name, because only findPassword sends it.
		if(index == 94){
			//获取找回密码的账号
			findUsername = intent.getExtras().getString("findUsername");
		}
		// Every launch begins at the code-entry step, whatever the index.
		switchToDialog(DIALOG_CHECKCODE);
	}

	private void switchToDialog(int tag) {
		// Clearing first keeps the previous step from staying under the new one; a tag other than
		// these two leaves the container empty.
		bind_layout.removeAllViews();
		switch (tag) {
		case DIALOG_CHECKCODE:
			switchToCheckVerifyCodeDialog(mobile, index);
			break;
		case DIALOG_BIND_SUCCESS:
			switchToBindSuccessDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * tag carries the index from onCreate and is captured by the submit listener to pick bind or
	 * check.
	 */
	private void switchToCheckVerifyCodeDialog(final String mobileNumber, final int tag) {
		View view = inflater.inflate(NameConfig.getLayoutResources(context, "dialog_verify_code"), null);
		bind_layout.addView(view);
		// The title and back button sit inside an included layout, so the lookup goes through the
		// include id first and then finds the inner view.
		TextView include_verify_code_title = (TextView) view.findViewById(NameConfig.getIdResources(context, "include_verify_code_title")).findViewById(NameConfig.getIdResources(context, "tv_title"));
		RelativeLayout rl_bind_back = (RelativeLayout) view.findViewById(NameConfig.getIdResources(context, "include_verify_code_title")).findViewById(NameConfig.getIdResources(context, "rl_back"));

		include_verify_code_title.setText(NameConfig.getStringResources(context, "write_verify_code"));
		TextView tv_sending_code_hint = (TextView) view.findViewById(NameConfig.getIdResources(context, "tv_sending_code_hint"));
		tv_sending_code_hint.setText(NameConfig.getStringResources(context, Config.getInstance().getMobileKey("sending_code_to_mobile_hint")));
		final EditText et_write_code =  (EditText) view.findViewById(NameConfig.getIdResources(context, "include_input_code")).findViewById(NameConfig.getIdResources(context, "et_write_code"));
		final Button bt_reget_code =  (Button) view.findViewById(NameConfig.getIdResources(context, "include_input_code")).findViewById(NameConfig.getIdResources(context, "bt_reget_code"));
		Button bt_next_step_check_code = (Button) view.findViewById(NameConfig.getIdResources(context, "bt_next_step_check_code"));
		// Back closes the activity without calling setResult, so the caller receives no "account"
		// or "isBind" extras.
		rl_bind_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_next_step_check_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is trimmed, so a code made only of spaces counts as empty and triggers the
				// hint toast instead of a request.
				String verify_code = et_write_code.getText().toString().trim();
				if(TextUtils.isEmpty(verify_code)){
					ToastUtils.alwaysShortShow(context,UIUtils.getString(context, NameConfig.getStringResources(context, "write_code_hint")));
				}else{
					// Index 93 sends the code straight to bindMobile, which checks it server-side;
					// every other index first calls checkVerifyCode.
					if(tag == 93){
						bindMobile(mobileNumber, verify_code);//绑定手机号码
					}else{
						checkVerifyCode(mobileNumber, tag,verify_code);
					}
				}

			}
		});

		// A countdown of 60 * 1000 = 60000 ms with 1000 ms ticks starts as soon as the view
		// appears, tied to the resend button.
		TimerCount timerCount = new TimerCount(this, 1000 * 60, 1000, bt_reget_code);
		timerCount.start();
		bt_reget_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resending asks the server for a new code; a new countdown starts only when the
				// server answers with code 0.
				sendVerifyCodeOther(mobileNumber,bt_reget_code);
			}
		});
	}

	/**
	 * 跳转到绑定成功的页面
	 */
	private void switchToBindSuccessDialog() {
		// Does not clear the container itself and relies on switchToDialog having called
		// removeAllViews first.
		View view = inflater.inflate(NameConfig.getLayoutResources(context, "dialog_bind_success"), null);
		bind_layout.addView(view);
		TextView tv_success_info = (TextView) view.findViewById(NameConfig.getIdResources(context, "tv_success_info"));
		tv_success_info.setText(NameConfig.getStringResources(context, Config.getInstance().getMobileKey("bind_mobile_success_hint")));
		Button bt_confirm = (Button) view.findViewById(NameConfig.getIdResources(context, "bt_confirm"));
		bt_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// username was filled by bindMobile just before this view was shown.
				intent.putExtra("account", username);
				intent.putExtra("isBind", true);//告诉游戏SDK已经绑定或者找回密码成功，刷新UI
				// isBind true in the result lets the caller refresh its UI.
				setResult(FINISH, intent);
				finish();
			}
		});
	}

	/**
	 * Reached directly from checkVerifyCode rather than through switchToDialog, so it clears the
	 * container itself.
	 */
	private void switchToResetPwdDialog(final String mobileNumber, final String verify_code) {
		bind_layout.removeAllViews();
		View view = inflater.inflate(NameConfig.getLayoutResources(context, "dialog_reset_pwd"), null);
		bind_layout.addView(view);
		TextView tv_title = (TextView) view.findViewById(NameConfig.getIdResources(context, "include_reset_pwd_title")).findViewById(NameConfig.getIdResources(context, "tv_title"));
		RelativeLayout rl_back = (RelativeLayout) view.findViewById(NameConfig.getIdResources(context, "include_reset_pwd_title")).findViewById(NameConfig.getIdResources(context, "rl_back"));

		tv_title.setText(NameConfig.getStringResources(context, "reset_password"));
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_new_password_hint = (TextView) view.findViewById(NameConfig.getIdResources(context, "include_reset_password")).findViewById(NameConfig.getIdResources(context, "tv_login_hint"));
		tv_new_password_hint.setText(NameConfig.getStringResources(context, "new_password"));
		final EditText et_new_password = (EditText) view.findViewById(NameConfig.getIdResources(context, "include_reset_password")).findViewById(NameConfig.getIdResources(context, "et_login_password"));
		// The clear button only wipes non-empty text; its visibility is driven by the focus and
		// text listeners below.
		final LinearLayout ll_reset_pwd_delete = (LinearLayout) view.findViewById(NameConfig.getIdResources(context, "include_reset_password")).findViewById(NameConfig.getIdResources(context, "ll_login_delete"));
		// 新密码后的清除按钮
		ll_reset_pwd_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String resetPassword = et_new_password.getText().toString();
				if(!TextUtils.isEmpty(resetPassword)){
					et_new_password.setText("");
				}
			}
		});
		//让重置密码的字体变成默认的字体
		et_new_password.setTypeface(Typeface.SANS_SERIF);
		// On losing focus the clear button hides; on gaining focus it shows only if text is
		// already there, so an empty field never shows it.
		et_new_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					ll_reset_pwd_delete.setVisibility(View.INVISIBLE);
				}else{
					String resetPassword = et_new_password.getText().toString();
					if(!TextUtils.isEmpty(resetPassword)){
						ll_reset_pwd_delete.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// Keeps the clear button in step with typing: any text shows it, and deleting the last
		// character hides it.
		et_new_password.addTextChangedListener(new MyTextWatcher() {
			public void onMyAfterTextChanged(Editable s) {
				if(s.length()>0){
					ll_reset_pwd_delete.setVisibility(View.VISIBLE);
				}else{
					ll_reset_pwd_delete.setVisibility(View.INVISIBLE);
				}
			}
		});
		// isShow is a single inherited flag also used by the set-password view, so it is reset
		// each time a view is built and the first tap switches to visible text.
		isShow = false;
		LinearLayout ll_reset_weither_showpassword =  (LinearLayout) view.findViewById(NameConfig.getIdResources(context, "ll_reset_weither_showpassword"));
		final ImageView iv_reset_weither_showpassword = (ImageView) view.findViewById(NameConfig.getIdResources(context, "iv_reset_weither_showpassword"));
		ll_reset_weither_showpassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag flips together with the transformation method and the checkbox
				// drawable, so all three stay in step.
				if(!isShow){
					// 显示密码
					et_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					iv_reset_weither_showpassword.setImageResource(NameConfig.getDrawableResources(context, "checked"));
					isShow = true;
				}else{
					// 隐藏密码
					et_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					iv_reset_weither_showpassword.setImageResource(NameConfig.getDrawableResources(context, "unchecked"));
					isShow = false;

				}

			}
		});
		Button bt_reset_pwd_success =(Button) view.findViewById(NameConfig.getIdResources(context, "bt_reset_pwd_success"));
		bt_reset_pwd_success.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String password = et_new_password.getText().toString().trim();
				// Only a password that passes RegexUtils.checkPwdIsRight is sent; otherwise the
				// tap does nothing here.
				if(RegexUtils.checkPwdIsRight(context, password)){
					// The mobile number and verified code captured from the previous step are sent
					// together with the new password.
					findPassword(mobileNumber,verify_code,password);
				}
			}
		});
	}

	/**
	 * Used after a successful code check for any index other than 94; the submit button below acts
	 * only for 92 and 95.
	 */
	private void switchToWritePwdDialog(final String mobileNumber, final String verify_code, final int tag) {
		// Called from an HTTP callback, not from switchToDialog, so it clears the container
		// itself.
		bind_layout.removeAllViews();
		View view = inflater.inflate(NameConfig.getLayoutResources(context, "dialog_set_password"), null);
		bind_layout.addView(view);
		TextView tv_title = (TextView) view.findViewById(NameConfig.getIdResources(context, "include_set_pwd_title")).findViewById(NameConfig.getIdResources(context, "tv_title"));
		RelativeLayout rl_password_back = (RelativeLayout) view.findViewById(NameConfig.getIdResources(context, "include_set_pwd_title")).findViewById(NameConfig.getIdResources(context, "rl_back"));
	
		tv_title.setText(NameConfig.getStringResources(context, "set_password"));
		rl_password_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final EditText et_regist_password = (EditText) view.findViewById(NameConfig.getIdResources(context, "include_mobile_set_pwd")).findViewById(NameConfig.getIdResources(context, "et_regist_password"));
		final LinearLayout ll_pwd_delete = (LinearLayout) view.findViewById(NameConfig.getIdResources(context, "include_mobile_set_pwd")).findViewById(NameConfig.getIdResources(context, "ll_pwd_delete"));
		et_regist_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					ll_pwd_delete.setVisibility(View.INVISIBLE);
				}else{
					String pwd = et_regist_password.getText().toString();
					if(!TextUtils.isEmpty(pwd)){
						ll_pwd_delete.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		et_regist_password.addTextChangedListener(new MyTextWatcher() {
			public void onMyAfterTextChanged(Editable s) {
				if(s.length()>0){
					ll_pwd_delete.setVisibility(View.VISIBLE);
				}else{
					ll_pwd_delete.setVisibility(View.INVISIBLE);
				}
			}
		});
		isShow = false;
		// The show-password toggle is nested two include layouts deep, so the lookup chains
		// through both include ids.
		LinearLayout ll_weither_show_password =  (LinearLayout) view.findViewById(NameConfig.getIdResources(context, "include_mobile_set_pwd")).findViewById(NameConfig.getIdResources(context, "include_input_regist_option")).findViewById(NameConfig.getIdResources(context, "ll_weither_show_password"));
		final ImageView iv_weither_show_password = (ImageView) view.findViewById(NameConfig.getIdResources(context, "include_mobile_set_pwd")).findViewById(NameConfig.getIdResources(context, "include_input_regist_option")).findViewById(NameConfig.getIdResources(context, "iv_weither_show_password"));
		
		//同意用户使用协议
		setPassword(this, view, NameConfig.getIdResources(context, "include_mobile_set_pwd"));
		
		// Wipes the password only when there is text; the focus and text listeners above decide
		// when this button is visible.
		ll_pwd_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String password = et_regist_password.getText().toString();
				if(!TextUtils.isEmpty(password)){
					et_regist_password.setText("");
				}
			}
		});
		// Shares the inherited isShow flag, reset to false above, so the first tap reveals the
		// password.
		ll_weither_show_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!isShow){
					// 显示密码
					et_regist_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					iv_weither_show_password.setImageResource(NameConfig.getDrawableResources(context, "checked"));
					isShow = true;
				}else{
					// 隐藏密码
					et_regist_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					iv_weither_show_password.setImageResource(NameConfig.getDrawableResources(context, "unchecked"));
					isShow = false;

				}
			}
		});

		
		// 完成注册或者升级账号
		Button bt_complete_mobile_regist = (Button) view.findViewById(NameConfig.getIdResources(context, "include_mobile_set_pwd")).findViewById(NameConfig.getIdResources(context, "bt_complete_regist"));
		// Checks run in this order: password format first, then isAgree, then the tag; with a tag
		// other than 92 or 95 a valid, agreed password triggers no request.
		bt_complete_mobile_regist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String password = et_regist_password.getText().toString().trim();
				if(RegexUtils.checkPwdIsRight(context, password)){
					if(!isAgree){//没有同意用户协议，提示用户
						ToastUtils.alwaysShortShow(context,UIUtils.getString(context, NameConfig.getStringResources(context, "customer_service_not_agree")));
					}else{
						if(tag == 92){//升级为手机账号
							updateMobileAccount(mobileNumber,verify_code, password);
						}else if(tag == 95){//注册
							mobileRegist(mobileNumber,verify_code,password);
						}
					}
				}
			}
		});

	}

	/**
	 * Builds the upgrade-success view by joining resource strings with newAccount, which appears
	 * twice in the message.
	 */
	private void switchToUpdateSuccessDialog(String oldAccount, final String newAccount){
		bind_layout.removeAllViews();
		View view = inflater.inflate(NameConfig.getLayoutResources(context, "dialog_bind_success"), null);
		bind_layout.addView(view);
		TextView tv_success_title = (TextView) view.findViewById(NameConfig.getIdResources(context, "tv_success_title"));
		TextView tv_success_info = (TextView) view.findViewById(NameConfig.getIdResources(context, "tv_success_info"));
		Button bt_confirm = (Button) view.findViewById(NameConfig.getIdResources(context, "bt_confirm"));

		// Reuses the bind-success layout but changes its title to the upgrade text.
		tv_success_title.setText(NameConfig.getStringResources(context, "update_success"));
		tv_success_info.setText(UIUtils.getString(context, NameConfig.getStringResources(context, "visitor_account"))
				+ UIUtils.getString(context, NameConfig.getStringResources(context, Config.getInstance().getZgameKey("update_to_zgame_account")))
				+ newAccount
				+ UIUtils.getString(context, NameConfig.getStringResources(context, Config.getInstance().getZgameKey("use_zgame_account")))
				+ newAccount
				+ UIUtils.getString(context, NameConfig.getStringResources(context, "login_game")));

		// Returns newAccount, the mobile number, as the account so the caller shows the upgraded
		// login.
		bt_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("account", newAccount);
				intent.putExtra("isBind", true);//告诉游戏SDK已经绑定或者找回密码成功，刷新UI
				setResult(FINISH, intent);
				finish();
			}
		});

	}

	/**
	 * 绑定手机号码
	 * @param mobileNumber
	 * @param verify_code
	 */
	private void bindMobile(final String mobileNumber, final String verify_code) {

		// Reads saved users from local XML and always uses the first entry, so the list must not
		// be empty or get(0) throws.
		List<UserInfo> userInfos = XmlParseUtils.parseXml(getApplicationContext());
		// Stored for the bind-success confirm button, which returns it as "account".
		username = userInfos.get(0).getUsername();
		String url = "";
		String params = "";
		// Both branches send the same session, number, code and authkey; only the endpoint and
		// encoder differ between mobile and mail.
		if(Config.getInstance().isChinaMainland()){
			url = Config.getInstance().getUrl() + "member/bindmobile";
			params = ZGameBase64.encodeBindMobileParams(context,userInfos.get(0).getSession(), mobileNumber, verify_code, userInfos.get(0).getAuthkey());
		}else{
			url = Config.getInstance().getUrl() + "member/bindmail";
			params = ZGameBase64.encodeBindMailParams(context,userInfos.get(0).getSession(), mobileNumber, verify_code, userInfos.get(0).getAuthkey());
		}

		HttpManager.post(context, url,params , new ZGameHttpCallback() {

			@Override
			public void onSuccess(String result) {
				// parseCode gives the code at index 0 and the message at index 1; a null result is
				// only logged, and the user stays on the current view.
				List<Object> parsedCode = JsonUtils.parseCode(result);
				if(parsedCode == null){
					LogUtils.e("The interface binding the mobile returns a incorrect json: " + result);
					return;
				}
				int code = (Integer)parsedCode.get(0);
				String msg = (String) parsedCode.get(1);
				// switchToDialog clears the code-entry view before showing the bind-success view.
				if (code == 0) {
					switchToDialog(DIALOG_BIND_SUCCESS);
				}else if(code == 20004 || code == 20005){//提示后退出登录
					new AlertDialog(context)
					.builder()
					.setTitle(UIUtils.getString(context, NameConfig.getStringResources(context, "kindly_reminder")))
					.setMsg(msg)
					.setNegativeButton(UIUtils.getString(context, NameConfig.getStringResources(context, "i_know")), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							// The result is set before finish and logout runs afterwards, with
							// this activity passed in as the context.
							setResult(DISAPPEAR, intent);
							finish();
							ZCGameSDK.getInstance().logout(BindMobileActivity.this);
						}
					}).show();

				}else{
					// Any other code is logged and its server message is shown as a toast, leaving
					// the code-entry view in place.
					LogUtils.e("The interface binding the mobile returns code："+code + ",msg:"+ msg);
					ToastUtils.alwaysShortShow(context, msg);
				}
			}

			// A transport failure runs this empty body, so the view stays as it was and no message
			// appears.
			@Override
			public void onFailure(int code, String msg) {

			}
		});


	}

	/**
	 * 检测验证码
	 * @param mobileNumber
	 * @param tag
	 * @param verify_code
	 */
	private void checkVerifyCode(final String mobileNumber, final int tag, final String verify_code) {

		// Only checks the code; the caller's tag decides which step follows a success.
		String url = "";
		String params = "";
		if(Config.getInstance().isChinaMainland()){
			url = Config.getInstance().getUrl() + "seccode/check";
			params = ZGameBase64.encodeCheckVerifyCodeParams(context , mobileNumber, verify_code);
		}else{
			url = Config.getInstance().getUrl() + "seccode/mailcheck";
			params = ZGameBase64.encodeCheckMailCodeParams(context , mobileNumber, verify_code);
		}
		HttpManager.post(context, url,params , new ZGameHttpCallback() {

			@Override
			public void onSuccess(String result) {

				List<Object> parsedCode = JsonUtils.parseCode(result);
				if(parsedCode == null){
					LogUtils.e("The interface checking the SMS verification code returns a incorrect json: "+result);
					return;
				}
				int code = (Integer)parsedCode.get(0);
				String msg = (String) parsedCode.get(1);
				// On success 94 leads to the reset view and every other tag leads to the
				// set-password view, with the verified code passed along for the final request.
				if (code == 0) {
					if (tag == 94) {	
						//切换到找回密码页面
						switchToResetPwdDialog(mobileNumber,verify_code);
					} else {
						//切换到填写密码的页面
						switchToWritePwdDialog(mobileNumber,verify_code,tag);	
					}						
				} else {
					// A wrong or expired code keeps the user on the entry view, with the server
					// message shown as a toast.
					LogUtils.e("The interface checking the SMS verification code returns code:"+ code + ",msg:"+msg);
					ToastUtils.alwaysShortShow(context, msg);
				}

			}

			@Override
			public void onFailure(int code, String msg) {

			}
		});
	}

	/**
	 * 重新发送验证码
	 * @param mobileNumber
	 * @param bt_reget_code
	 */
	private void sendVerifyCodeOther(final String mobileNumber, final Button bt_reget_code) {
		// Chooses the SMS or mail send endpoint in the same way as the other requests.
		String url = "";
		String params = "";
		if(Config.getInstance().isChinaMainland()){
			url = Config.getInstance().getUrl() + "seccode/send";
			params = ZGameBase64.encodeSendVerifyCodeParams(context, mobileNumber);
		}else{
			url = Config.getInstance().getUrl() + "seccode/mailsend";
			params = ZGameBase64.encodeSendMailCodeParams(context, mobileNumber);
		}

		HttpManager.post(context, url,params ,new ZGameHttpCallback() {

			@Override
			public void onSuccess(String result) {
				List<Object> parsedCode = JsonUtils.parseCode(result);
				if(parsedCode == null){
					LogUtils.e("The interface sending the SMS verification code returns a incorrect json: "+result);
					return;
				}
				int code = (Integer)parsedCode.get(0);
				String msg = (String) parsedCode.get(1);
				if (code == 0) {
					// Starts a fresh 60-second countdown on the same resend button before showing
					// the sent toast.
					TimerCount timerCount = new TimerCount(BindMobileActivity.this, 1000 * 60, 1000, bt_reget_code);
					timerCount.start();
					ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context, Config.getInstance().getMobileKey("mobile_verify_code_has_send"))));
				} else {
					// On a non-zero code no countdown is started, and the server message is shown
					// instead.
					LogUtils.e("The interface sending the SMS verification code returns code:" + code + ",msg :"+ msg);
					ToastUtils.alwaysShortShow(context, msg);
				}
			}

			@Override
			public void onFailure(int code, String msg) {

			}
		});
	}

	/**
	 * 找回密码
	 * @param mobileNumber
	 * @param verify_code
	 * @param password
	 */
	private void findPassword(final String mobileNumber, final String verify_code, final String password) {
		// Sends findUsername, which is set only when index is 94; this method is reached only from
		// the reset view, which only index 94 reaches.
		String url = "";
		String params = "";
		if(Config.getInstance().isChinaMainland()){
			url = Config.getInstance().getUrl() + "member/findpw";
			params = ZGameBase64.encodeFindPasswordParams(context, findUsername, mobileNumber, verify_code, password);
		}else{
			url = Config.getInstance().getUrl() + "member/findpwbymail";
			params = ZGameBase64.encodeFindPasswordByMailParams(context, findUsername, mobileNumber, verify_code, password);
		}
		HttpManager.post(context,url, params, new ZGameHttpCallback() {

			@Override
			public void onSuccess(String response) {
				LoginResponseResult result = JsonUtils.parseResult(response);
				if(result == null){
					LogUtils.e("The interface resetting the password returns a incorrect json: "+response);
					return;
				}
				int code = result.getCode();
				String msg = result.getMsg();
				if (code == 0) {
					// On success the account type, the saved user with password and timestamp, and
					// the in-memory user without password are all updated before the result is
					// returned.
					saveAccountType(ZGAME_ACCOUNT);
					//保存用户信息到本地
					UserInfo userInfo = new UserInfo(findUsername, password,result.getuId(), result.getSession(), result.getAuthkey(),getTimeStamp());
					// Passes false as the last argument, while upgrade and registration pass true
					// for the same call.
					UserUtils.saveUserInfo(context, userInfo, false);

					setUserInfo(new UserInfo(findUsername, result.getuId(), result.getSession(), result.getAuthkey()));
					Intent intent = new Intent();
					intent.putExtra("account", findUsername);
					intent.putExtra("isBind", true);//告诉游戏SDK已经绑定或者找回密码成功，刷新UI
					setResult(FINISH, intent);
					finish();
				}else{
					// Failures show the message and also record code and message in the inherited
					// mCode and mMsg fields.
					ToastUtils.alwaysShortShow(context, msg);
					mCode = code;
					mMsg = msg;
				}

			}

			@Override
			public void onFailure(int code,String msg) {
				// Transport failures only record code and message, with no toast.
				mCode = code;
				mMsg = msg;
			}
		});
	}

	/**
	 * 账号升级为手机账号
	 * @param mobileNumber 
	 * @param verify_code 验证码
	 * @param password  密码
	 */
	private void updateMobileAccount(final String mobileNumber, final String verify_code, final String password) {
		// Session and authkey come from SharedPreferences here, while bindMobile takes them from
		// the parsed XML user.
		String url = "";
		String params = "";
		String session = SharedPreferencesUtils.getStringData(context, "session");
		String authkey = SharedPreferencesUtils.getStringData(context, "authkey");
		if(Config.getInstance().isChinaMainland()){
			url = Config.getInstance().getUrl() + "member/mobileup";
			params = ZGameBase64.encodeUpdateMobileParams(context,session , mobileNumber, password, verify_code,authkey);
		}else{
			url = Config.getInstance().getUrl() + "member/mailup";
			params = ZGameBase64.encodeUpdateMailAccountParams(context,session , mobileNumber, password, verify_code,authkey);
		}
		HttpManager.post(context, url, params, new ZGameHttpCallback() {

			@Override
			public void onSuccess(String response) {
				LoginResponseResult result = JsonUtils.parseResult(response);
				if(result == null){
					LogUtils.e("The interface upgrading the account to mobile account returns a incorrect json: "+response);
					return;
				}
				int code = result.getCode();
				String msg = result.getMsg();
				if (code == 0) {
					// On success the user is saved under the mobile number as the new account
					// name, and the upgrade-success view replaces the set-password view.
					saveAccountType(ZGAME_ACCOUNT);
					//保存用户信息到本地
					UserInfo userInfo = new UserInfo(mobileNumber, password,result.getuId(), result.getSession(), result.getAuthkey(),getTimeStamp());
					UserUtils.saveUserInfo(context, userInfo, true);

					//存储静态用户变量
					setUserInfo(new UserInfo(mobileNumber,result.getuId(), result.getSession(), result.getAuthkey()));

					// The stored "uid" is passed as oldAccount, and the mobile number becomes the
					// account shown and returned.
					switchToUpdateSuccessDialog(SharedPreferencesUtils.getStringData(context,"uid"),mobileNumber);
				}else if(code == 20004 || code == 20005){//提示后退出登录
					new AlertDialog(context)
					.builder()
					.setTitle(UIUtils.getString(context, NameConfig.getStringResources(context, "kindly_reminder")))
					.setMsg(msg)
					.setNegativeButton(UIUtils.getString(context, NameConfig.getStringResources(context, "i_konw")), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							setResult(DISAPPEAR, intent);
							finish();
							ZCGameSDK.getInstance().logout(BindMobileActivity.this);
						}
					}).show();

				}else{
					// Other codes show a toast, record the error in mCode and mMsg, and keep the
					// set-password view so the user can retry.
					ToastUtils.alwaysShortShow(context, msg);
					mCode = code;
					mMsg = msg;
				}
			}

			@Override
			public void onFailure(int code,String msg) {
				mCode = code;
				mMsg = msg;
			}
		});

	}
	
	/**
	 * Empty override of an inherited hook; code resends on this screen go through
	 * sendVerifyCodeOther.
	 */
	@Override
	public void handleAfterSend(String mobileNumber) {
		
	}

	/**
	 * 手机号码注册
	 * @param mobileNumber 手机号码
	 * @param verify_code 验证码
	 * @param password 密码
	 */
	private void mobileRegist(final String mobileNumber, final String verify_code, final String password) {
		// Creates a new account from the number, the chosen password and the code already verified
		// by checkVerifyCode.
		String url = "";
		String params = "";
		if(Config.getInstance().isChinaMainland()){
			url = Config.getInstance().getUrl() + "member/mobileadd";
			params = ZGameBase64.encodeMobileRegisteParams(context, mobileNumber, password, verify_code);
		}else{
			url = Config.getInstance().getUrl() + "member/mailadd";
			params = ZGameBase64.encodeMailRegistParams(context, mobileNumber, password, verify_code);
		}

		HttpManager.post(context, url, params,new ZGameHttpCallback() {

			@Override
			public void onSuccess(String response) {
				LoginResponseResult result = JsonUtils.parseResult(response);
				if(result == null){
					LogUtils.e("The mobile-regist interface returns a incorrect json: "+response);
					return;
				}

				int code = result.getCode();
				String msg = result.getMsg();
				if (code == 0) {
					// On success the account is saved and set in memory under the mobile number,
					// then returned to the caller without a success view.
					saveAccountType(ZGAME_ACCOUNT);
					//保存用户信息到本地
					UserInfo userInfo = new UserInfo(mobileNumber, password,result.getuId(), result.getSession(), result.getAuthkey(),getTimeStamp());
					UserUtils.saveUserInfo(context, userInfo, true);
					setUserInfo(new UserInfo(mobileNumber, result.getuId(), result.getSession(), result.getAuthkey()));

					Intent intent = new Intent();
					intent.putExtra("account", mobileNumber);
					intent.putExtra("isBind", true);//告诉游戏SDK已经绑定或者找回密码成功，刷新UI
					setResult(FINISH, intent);
					finish();
				} else {
					// Failures show the server message and keep the set-password view open for
					// another try.
					ToastUtils.alwaysShortShow(context, msg);
					mCode = code;
					mMsg = msg;
				}
			}

			@Override
			public void onFailure(int code,String msg) {
				// Transport failures only record code and message in the inherited fields.
				mCode = code;
				mMsg = msg;
			}
		});

	}
	
}
