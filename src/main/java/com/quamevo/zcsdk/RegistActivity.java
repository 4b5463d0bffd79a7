/*
 * Registration screen that shows one of three interchangeable panels inside a single container:
 * account-and-password sign-up, phone sign-up (email outside mainland China), and an
 * account-upgrade prompt. Links on the panels call switchToDialog, which clears the container and
 * inflates the chosen panel. Account sign-up posts to the server through commonRegist; phone or
 * email sign-up and the upgrade prompt hand off to BindMobileActivity or UpdateAccountActivity.
 * onActivityResult passes their FINISH result ("account", "isBind") back to the caller. The
 * container is hidden while a child activity is open and shown again when its result arrives.
 */
package com.quamevo.zcsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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
import com.quamevo.zcsdk.utils.ToastUtils;
import com.quamevo.zcsdk.utils.UIUtils;
import com.quamevo.zcsdk.utils.UserUtils;
import com.quamevo.zcsdk.utils.ZGameBase64;

/**
 * 用户注册页面
 */
public class RegistActivity extends BaseActivity {

	/**
	 * Host for whichever panel is active; the panel methods add their inflated view here and
	 * handleAfterSend and onActivityResult toggle its visibility.
	 */
	private RelativeLayout regist_layout;
	private LayoutInflater inflater;
	
	/**
	 * Same object as this, kept so the anonymous listeners can pass a plain Activity to the
	 * resource and utility helpers.
	 */
	private Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(NameConfig.getLayoutResources(this, "activity_regist"));
		regist_layout = (RelativeLayout) findViewById(NameConfig.getIdResources(this, "regist_layout"));
		inflater = LayoutInflater.from(this);
		context = this;
		// The account-and-password panel is always the first one shown.
		switchToDialog(REGIST_DIALOG);
	}

	/**初始化并显示不同的账号注册界面*/
	private void switchToDialog(int tag) {
		// Clearing first keeps exactly one panel in the container; an unknown tag matches no case
		// and leaves it empty.
		regist_layout.removeAllViews();
		switch (tag) {
		case REGIST_DIALOG:// 账号注册界面
			switchToRegistDialog();
			break;
		case MOBILE_REGIST_DIALOG:// 手机号注册界面
			switchToMobileRegistDialog();
			break;
		case UPDATE_ACCOUNT_DIALOG://更新账号界面
			switchToUpdateAccountDialog();
			break;
		}
	}

	/**切换到普通注册界面,并初始化相关操作*/
	private void switchToRegistDialog() {
		// 初始化注册视图
		View view = inflater.inflate(NameConfig.getLayoutResources(context, "dialog_regist"), null);
		// Views are found inside each include (title, account, pwd) because ids such as rl_back or
		// et_input_account are looked up within that sub-layout, not the whole panel.
		regist_layout.addView(view);
		// 账号注册
		//初始化回退键
		RelativeLayout rl_regist_back = (RelativeLayout) view.findViewById(NameConfig.getIdResources(context, "include_regist_title")).
				findViewById(NameConfig.getIdResources(context, "rl_back"));
		final EditText et_regist_account = (EditText) view.findViewById(NameConfig.getIdResources(context, "include_regist_account")).
				findViewById(NameConfig.getIdResources(context, "et_input_account"));
		final LinearLayout ll_account_delete = (LinearLayout) view.findViewById(NameConfig.getIdResources(context, "include_regist_account"))
				.findViewById(NameConfig.getIdResources(context, "ll_account_delete"));
		// The clear button only empties a non-empty field; the text watcher below then hides the
		// button because the length becomes 0.
		ll_account_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(et_regist_account.getText().toString())){
					et_regist_account.setText("");
				}
			}
		});
		// Losing focus always hides the clear button; gaining focus shows it only when there is
		// text, so an empty focused field has no button.
		et_regist_account.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					ll_account_delete.setVisibility(View.INVISIBLE);
				}else if(!TextUtils.isEmpty(et_regist_account.getText().toString())){
					ll_account_delete.setVisibility(View.VISIBLE);
				}
			}
		});
		// Keeps the clear button in step with typing: shown for any text, hidden once the field is
		// empty, whatever the focus.
		et_regist_account.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onMyAfterTextChanged(Editable s) {
				if(s.length() > 0){
					ll_account_delete.setVisibility(View.VISIBLE);
				}else{
					ll_account_delete.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		rl_regist_back.setOnClickListener(new OnClickListener() {// 回退键
			@Override
			public void onClick(View v) {
				// Closes without calling setResult, so the caller gets no account back.
				finish();
			}
		});
		final EditText et_regist_password = (EditText) view.findViewById(NameConfig.getIdResources(context, "include_regist_pwd")).
				findViewById(NameConfig.getIdResources(context, "et_regist_password"));
		final LinearLayout ll_pwd_delete = (LinearLayout) view.findViewById(NameConfig.getIdResources(context, "include_regist_pwd"))
				.findViewById(NameConfig.getIdResources(context, "ll_pwd_delete"));
		et_regist_password.setTypeface(Typeface.SANS_SERIF);
		et_regist_password.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					ll_pwd_delete.setVisibility(View.INVISIBLE);
				}else if(!TextUtils.isEmpty(et_regist_password.getText())){
					ll_pwd_delete.setVisibility(View.VISIBLE);
				}
			}
		});
		et_regist_password.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onMyAfterTextChanged(Editable s) {
				if(s.length() > 0){
					ll_pwd_delete.setVisibility(View.VISIBLE);
				}else{
					ll_pwd_delete.setVisibility(View.INVISIBLE);
				}
			}
		});
		// isShow is shared with the visibility toggle below; resetting it on each inflate keeps it
		// matched to the fresh, masked password field and the unchecked icon.
		isShow = false;
		LinearLayout ll_weither_show_password = (LinearLayout) view.findViewById(NameConfig.getIdResources(context, "include_regist_pwd")).
				findViewById(NameConfig.getIdResources(context, "include_input_regist_option")).
				findViewById(NameConfig.getIdResources(context, "ll_weither_show_password"));
		final ImageView iv_weither_show_password = (ImageView) view.findViewById(NameConfig.getIdResources(context, "include_regist_pwd")).
				findViewById(NameConfig.getIdResources(context, "include_input_regist_option")).
				findViewById(NameConfig.getIdResources(context, "iv_weither_show_password"));
		// Called after the password views are found and before their listeners are set, using the
		// pwd include id to locate the views inside this panel.
		setPassword(RegistActivity.this,view,NameConfig.getIdResources(context, "include_regist_pwd"));
		ll_pwd_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(et_regist_password.getText().toString())){
					et_regist_password.setText("");
				}
			}
		});
		ll_weither_show_password.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips between plain text (checked icon) and masked text (unchecked
				// icon) and then flips isShow, so the flag always describes the current state.
				if(!isShow){
					et_regist_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					iv_weither_show_password.setImageResource(NameConfig.getDrawableResources(context, "checked"));
					isShow = true;
				}else{
					et_regist_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					iv_weither_show_password.setImageResource(NameConfig.getDrawableResources(context, "unchecked"));
					isShow = false;
				}
			}
		});
		final Button bt_complete_regist = (Button) view.findViewById(NameConfig.getIdResources(context, "include_regist_pwd"))
				.findViewById(NameConfig.getIdResources(context, "bt_complete_regist"));
		TextView tv_mobile_regist = (TextView) view.findViewById(NameConfig.getIdResources(context, "tv_mobile_regist"));
		// Character range of the link text tinted blue; 2..7 is the default and is replaced below
		// depending on region and language.
		int start = 2;
		int end = 7;
		SpannableStringBuilder ss = null;
		// Mainland China shows the phone sign-up link, other regions the email one; in English the
		// whole string is tinted, otherwise a fixed slice (2..7 for phone, 2..8 for email).
		if(Config.getInstance().isChinaMainland()){
			ss = new SpannableStringBuilder(UIUtils.getString(context, NameConfig.getStringResources(context, "regist_by_mobile")));
			if(ZCGameSDK.getInstance().getLocale().getLanguage().equals("en")){
				start = 0;
				end = ss.length();
			}
		}else{
			ss = new SpannableStringBuilder(UIUtils.getString(context,NameConfig.getStringResources(context, "regist_by_mail")));
			if(ZCGameSDK.getInstance().getLocale().getLanguage().equals("en")){
				start = 0;
				end = ss.length();
			}else{
				end = 8;
			}
		}
		// setSpan throws if end is larger than the string, so the fixed offsets need the localized
		// strings to be at least that long.
		ss.setSpan(new ForegroundColorSpan(Color.rgb(11, 172, 255)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_mobile_regist.setText(ss);
		bt_complete_regist.setOnClickListener(new OnClickListener() {// 完成注册
			@Override
			public void onClick(View v) {
				// Both inputs are trimmed, so spaces at either end are neither checked nor sent.
				final String username = et_regist_account.getText().toString().trim();
				final String password = et_regist_password.getText().toString().trim();
				// Only input that passes the format check goes further; then the agreement flag
				// isAgree must be set, otherwise a toast asks the user to accept the terms and no
				// request is made.
				if(RegexUtils.checkInputIsRight(context,username,password)){
					if(!isAgree){
						ToastUtils.alwaysShortShow(context
								,UIUtils.getString(context, NameConfig.getStringResources(context, "customer_service_not_agree")));
					}else{
						commonRegist(username, password);
					}
				}
			}
		});
		tv_mobile_regist.setOnClickListener(new OnClickListener() {// 切换到手机号注册界面
			@Override
			public void onClick(View v) {
				// Leaves this panel for the phone/email panel; anything typed here is lost with
				// the removed view.
				switchToDialog(MOBILE_REGIST_DIALOG);
			}
		});
	}
	
	/**切换到更新账号界面,并初始化相关操作*/
	private void switchToUpdateAccountDialog() {
		// 初始化更新账号视图
		View view = inflater.inflate(NameConfig.getLayoutResources(context, "dialog_update_account"), null);
		regist_layout.addView(view);
		Button bt_update_next_time = (Button) view.findViewById(NameConfig.getIdResources(context, "bt_update_next_time"));
		Button bt_update_right_now = (Button) view.findViewById(NameConfig.getIdResources(context, "bt_update_right_now"));
		bt_update_next_time.setOnClickListener(new OnClickListener() {// 下次更新
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Reads the stored "uid" as the account; isTry true marks this result as coming
				// from the "next time" choice rather than an upgrade.
				intent.putExtra("account", SharedPreferencesUtils.getStringData(context, "uid"));
				intent.putExtra("isTry", true);
				setResult(FINISH,intent);
				finish();
			}
		});
		bt_update_right_now.setOnClickListener(new OnClickListener() {// 立即更新
			@Override
			public void onClick(View v) {
				// Hidden so the panel does not show behind UpdateAccountActivity; onActivityResult
				// makes it visible again.
				regist_layout.setVisibility(View.INVISIBLE);
				Intent updateIntent = new Intent(context, UpdateAccountActivity.class);
				startActivityForResult(updateIntent, REQUEST_CODE);
			}
		});
	}
	
	/**正常账号注册,注册时必须同意服务条款*/
	private void commonRegist(final String username , final String password) {
		// The endpoint is the configured base URL plus "member/commonadd"; username and password
		// are sent encoded by ZGameBase64.encodeRegisteParams.
		String requestUrl = Config.getInstance().getUrl() + "member/commonadd";
		String paramContent = ZGameBase64.encodeRegisteParams(context,username, password);
		HttpManager.post(context, requestUrl, paramContent,new ZGameHttpCallback() {
					@Override
					public void onSuccess(String result) {
						final LoginResponseResult responseResult = JsonUtils.parseResult(result);
						// A body that cannot be parsed is only logged; the user sees no message
						// and the screen stays open.
						if (responseResult == null) {
							LogUtils.e("The registration interface returns a incorrect json: " + result);
						} else {
							int code = responseResult.getCode();
							String msg = responseResult.getMsg();
							// Code 0 is success: the account type is recorded, the full UserInfo
							// (with password and a timestamp) is saved, and the session form
							// without the password is set before the result is returned.
							if (code == 0) {
								saveAccountType(ZGAME_ACCOUNT);
								UserInfo userInfo = new UserInfo(username,password,
										responseResult.getuId(),responseResult.getSession(),responseResult.getAuthkey(),getTimeStamp());
								UserUtils.saveUserInfo(context, userInfo, true);
								setUserInfo(new UserInfo(username, 
										responseResult.getuId(),responseResult.getSession(),responseResult.getAuthkey()));
								Intent intent = new Intent();
								intent.putExtra("account", username);
								// isBind is false because this path registers a plain account with
								// no phone or email.
								intent.putExtra("isBind", false);
								setResult(FINISH, intent);
								finish();
							} else {
								// A server error is shown to the user and kept in mCode/mMsg.
								ToastUtils.alwaysShortShow(context, msg);
								mCode = code;
								mMsg = msg;
							}
						}
					}

					@Override
					public void onFailure(int code, String content) {
						// A transport failure is only recorded in mCode/mMsg; no toast is shown
						// and the screen stays open.
						mCode = code;
						mMsg = content;
					}
				});
	}
	
	/**切换到手机号(非中国大陆地区为邮箱)注册界面*/
	private void switchToMobileRegistDialog() {
		// 初始化手机号注册视图
		View view = inflater.inflate(NameConfig.getLayoutResources(context, "dialog_mobile_regist"), null);
		regist_layout.addView(view);
		// 手机号注册
		TextView tv_mobile_title = (TextView) view.findViewById(NameConfig.getIdResources(context, "tv_mobile_title"));
		TextView tv_hint_dialog_mobile_regist = (TextView) view.findViewById(NameConfig.getIdResources(context, "tv_hint_dialog_mobile_regist"));
		TextView tv_mobile_dialog_mobile_regist = (TextView) view.findViewById(NameConfig.getIdResources(context, "include_regist_input_mobile")).
				findViewById(NameConfig.getIdResources(context, "tv_mobile_dialog_mobile_regist"));
		final EditText et_mobile_regist_account = (EditText) view.findViewById(NameConfig.getIdResources(context, "include_regist_input_mobile")).
				findViewById(NameConfig.getIdResources(context, "et_mobile_regist_account"));
		// Each label, hint and title comes from a key built by Config.getMobileKey, so one layout
		// serves both phone and email sign-up.
		tv_mobile_title.setText(NameConfig.getStringResources(context, Config.getInstance().getMobileKey("regist_by_mobile")));
		tv_hint_dialog_mobile_regist.setText(NameConfig.getStringResources(context, Config.getInstance().getMobileKey("mobile_regist_good_info")));
		tv_mobile_dialog_mobile_regist.setText(NameConfig.getStringResources(context, Config.getInstance().getMobileKey("mobile_number")));
		et_mobile_regist_account.setHint(NameConfig.getStringResources(context, Config.getInstance().getMobileKey("mobile_number_hint")));
		final LinearLayout ll_regist_mobile_delete = (LinearLayout) view.findViewById(NameConfig.getIdResources(context, "include_regist_input_mobile"))
				.findViewById(NameConfig.getIdResources(context, "ll_regist_mobile_delete"));
		// Clear-button handling works like the account field on the normal panel: it appears only
		// for non-empty text and hides on blur.
		ll_regist_mobile_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(et_mobile_regist_account.getText().toString())){
					et_mobile_regist_account.setText("");
				}
			}
		});
		et_mobile_regist_account.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					ll_regist_mobile_delete.setVisibility(View.INVISIBLE);
				}else if(!TextUtils.isEmpty(et_mobile_regist_account.getText().toString())){
					ll_regist_mobile_delete.setVisibility(View.VISIBLE);
				}
			}
		});
		et_mobile_regist_account.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onMyAfterTextChanged(Editable s) {
				if(s.length() > 0){
					ll_regist_mobile_delete.setVisibility(View.VISIBLE);
				}else{
					ll_regist_mobile_delete.setVisibility(View.INVISIBLE);
				}
			}
		});
		Button bt_mobile_regist_next_step = (Button) view.findViewById(NameConfig.getIdResources(context, "bt_mobile_regist_next_step"));
		TextView tv_regist = (TextView) view.findViewById(NameConfig.getIdResources(context, "tv_regist"));
		SpannableStringBuilder ss = new SpannableStringBuilder(UIUtils.getString(context,NameConfig.getStringResources(context, "regist_normal_account")));
		// Tinted range of the "back to normal sign-up" link: characters 6..12, or the whole string
		// in English; setSpan needs the string to reach offset 12.
		int start = 6;
		int end = 12;
		if(ZCGameSDK.getInstance().getLocale().getLanguage().equals("en")){
			start = 0;
			end = ss.length();
		}
		ss.setSpan(new ForegroundColorSpan(Color.rgb(11, 172, 255)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_regist.setText(ss);
		bt_mobile_regist_next_step.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String mobileNumber = et_mobile_regist_account.getText().toString().trim();
				// Mainland input is checked as a phone number, all other regions as an email
				// address; the same field holds either.
				boolean isRight = Config.getInstance().isChinaMainland() ? 
						RegexUtils.checkMobileIsRight(context, mobileNumber):RegexUtils.checkEmailIsRight(context, mobileNumber);
				if(isRight){
					// Only valid input reaches the registration check; what happens next is
					// decided by checkMobileIsRegist.
					checkMobileIsRegist(mobileNumber);
				}
			}
		});
		tv_regist.setOnClickListener(new OnClickListener() {// 切换到普通注册界面
			@Override
			public void onClick(View v) {
				switchToDialog(REGIST_DIALOG);
			}
		});
	}
	
	@Override
	public void handleAfterSend(String mobileNumber) {
		regist_layout.setVisibility(View.INVISIBLE);
		Intent bindIntent = new Intent(context, BindMobileActivity.class);
		bindIntent.putExtra("mobileNumber", mobileNumber);
		bindIntent.putExtra("index", 95);
		startActivityForResult(bindIntent, REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs before the request-code test so the container shows again after either child
		// activity, whatever result it returned.
		regist_layout.setVisibility(View.VISIBLE);
		if (requestCode == REQUEST_CODE) {
			// GO_BACK from a child closes this screen as well, without setting a result.
			if (resultCode == GO_BACK) {
				finish();
			} 
			else if (resultCode == FINISH && data != null) {
				String username = data.getExtras().getString("account");
				boolean isBind = data.getExtras().getBoolean("isBind");
				Intent intent = new Intent();
				intent.putExtra("account", username);
				intent.putExtra("isBind", isBind);
				setResult(FINISH, intent);
				finish();
			}
		}
	}
}
