/*
 * Lets a signed-in user upgrade their current account, either to a username and password or to a
 * phone number or email address. onCreate shows the username/password panel, and links in each
 * panel call switchToDialog to swap between the two panels inside one container. Submitting the
 * username panel posts the new credentials to member/commonup. On success it saves the new user
 * and shows a confirmation panel whose button returns the new account to the caller. The
 * phone/email panel validates the input and hands it to the inherited checkMobileIsRegist;
 * handleAfterSend then opens BindMobileActivity, and onActivityResult passes that screen's outcome
 * back to this activity's caller.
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
import com.quamevo.zcsdk.view.AlertDialog;

/**
 * Uses state and helpers it inherits rather than declares: the dialog index constants, isShow,
 * isAgree, mCode, mMsg, the result codes FINISH, DISAPPEAR and GO_BACK, REQUEST_CODE, and methods
 * such as setPassword and saveAccountType.
 */
public class UpdateAccountActivity extends BaseActivity {

	/**
	 * Holds the panel currently shown; every path that adds a panel clears this container first,
	 * so only one panel is attached at a time.
	 */
	private RelativeLayout update_layout;

	private LayoutInflater inflater;
	/**
	 * Same object as this, kept as an Activity so the anonymous listeners can pass it to resource,
	 * toast and HTTP helpers directly.
	 */
	private Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts, ids and strings are resolved by name at runtime through NameConfig rather than
		// through generated R fields.
		setContentView(NameConfig.getLayoutResources(this,
				"activity_update"));

		update_layout = (RelativeLayout) this
				.findViewById(NameConfig.getIdResources(this, "update_layout"));

		inflater = LayoutInflater.from(this);
		context = this;

		// The activity always opens in username/password mode; phone/email mode is reached only
		// from the link at the bottom of that panel.
		switchToDialog(UPDATE_COMMON_ACCOUNT_DIALOG);
	}

	/**
	 * 弹出不同的输入框
	 * 
	 * @param index
	 */
	private void switchToDialog(int index) {
		// Clearing first keeps the two panels from stacking; an index matching neither case leaves
		// the container empty.
		update_layout.removeAllViews();
		switch (index) {
		case UPDATE_COMMON_ACCOUNT_DIALOG: // 账号注册模式，会出现账号注册框的dialog
			switchToUpdateCommonAccountDialog();
			break;
		case UPDATE_MOBILE_ACCOUNT_DIALOG: // 手机注册，跳转到输入手机号的界面
			switchToUpdateMobileAccountDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 生成账号修改模式的dialog
	 */
	private void switchToUpdateCommonAccountDialog() {
		final View view = inflater.inflate(NameConfig.getLayoutResources(
				context, "dialog_update_common_account"), null);
		update_layout.addView(view);

		// Views are found inside their include container first because the included layouts reuse
		// child ids such as tv_title and rl_back.
		TextView tv_title = (TextView) view
				.findViewById(
						NameConfig.getIdResources(context,
								"include_update_common_title")).findViewById(
						NameConfig.getIdResources(context, "tv_title"));
		RelativeLayout rl_update_back = (RelativeLayout) view
				.findViewById(
						NameConfig.getIdResources(context,
								"include_update_common_title")).findViewById(
						NameConfig.getIdResources(context, "rl_back"));
		tv_title.setText(NameConfig.getStringResources(context,
				"title_update_common_account"));
		// The back control finishes without calling setResult, so the caller receives Android's
		// default cancelled result.
		rl_update_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/************************** 修改账号START **************************/
		final EditText et_input_account = (EditText) view
				.findViewById(
						NameConfig
								.getIdResources(context,
										"include_update_common_input_account"))
				.findViewById(
						NameConfig.getIdResources(context, "et_input_account"));
		final LinearLayout ll_account_delete = (LinearLayout) view
				.findViewById(
						NameConfig
								.getIdResources(context,
										"include_update_common_input_account"))
				.findViewById(
						NameConfig
								.getIdResources(context, "ll_account_delete"));
		// Clears only a non-empty field; the text watcher below then hides the delete control
		// because the length drops to zero.
		ll_account_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(et_input_account.getText().toString())) {
					et_input_account.setText("");
				}
			}
		});
		// 账号输入框获得焦点时，根据内容判断是否显示删除按钮
		et_input_account
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {// 此处为得到焦点时的处理内容
							if (!TextUtils.isEmpty(et_input_account.getText()
									.toString())) {
								ll_account_delete.setVisibility(View.VISIBLE);
							}
						} else {// 此处为失去焦点时的处理内容
							// Losing focus hides the control even when text remains, so a delete
							// control is visible only on the focused field.
							ll_account_delete.setVisibility(View.INVISIBLE);
						}
					}
				});
		// 若账号输入框有文字，显示删除按钮，否则隐藏
		et_input_account.addTextChangedListener(new MyTextWatcher() {

			@Override
			public void onMyAfterTextChanged(Editable s) {
				if (s.length() > 0) {
					ll_account_delete.setVisibility(View.VISIBLE);
				} else {
					ll_account_delete.setVisibility(View.INVISIBLE);
				}
			}
		});
		/************************** 修改账号END **************************/

		/************************** 修改密码START **************************/
		final EditText et_regist_password = (EditText) view
				.findViewById(
						NameConfig.getIdResources(context,
								"include_update_common_input_pwd"))
				.findViewById(
						NameConfig.getIdResources(context,
								"et_regist_password"));
		final LinearLayout ll_pwd_delete = (LinearLayout) view.findViewById(
				NameConfig.getIdResources(context,
						"include_update_common_input_pwd")).findViewById(
				NameConfig.getIdResources(context, "ll_pwd_delete"));
		// Forces the password field to the same sans-serif face as the other inputs.
		et_regist_password.setTypeface(Typeface.SANS_SERIF);
		// 密码输入框获得焦点时，根据内容判断是否显示删除按钮
		et_regist_password
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) { // 此处为得到焦点时的处理内容
							if (!TextUtils.isEmpty(et_regist_password.getText()
									.toString())) {
								ll_pwd_delete.setVisibility(View.VISIBLE);
							}
						} else {// 此处为失去焦点时的处理内容
							ll_pwd_delete.setVisibility(View.INVISIBLE);
						}
					}
				});
		// 若密码输入框有文字，显示删除按钮，否则隐藏
		et_regist_password.addTextChangedListener(new MyTextWatcher() {

			@Override
			public void onMyAfterTextChanged(Editable s) {
				if (s.length() > 0) {
					ll_pwd_delete.setVisibility(View.VISIBLE);
				} else {
					ll_pwd_delete.setVisibility(View.INVISIBLE);
				}
			}
		});
		// isShow is activity-level state read by the visibility toggle below, so it is reset each
		// time this panel is rebuilt to match a fresh toggle.
		isShow = false;
		final LinearLayout ll_weither_show_password = (LinearLayout) view
				.findViewById(
						NameConfig.getIdResources(context,
								"include_update_common_input_pwd"))
				.findViewById(
						NameConfig.getIdResources(context,
								"include_input_regist_option"))
				.findViewById(
						NameConfig.getIdResources(context,
								"ll_weither_show_password"));
		final ImageView iv_weither_show_password = (ImageView) view
				.findViewById(
						NameConfig.getIdResources(context,
								"include_update_common_input_pwd"))
				.findViewById(
						NameConfig.getIdResources(context,
								"include_input_regist_option"))
				.findViewById(
						NameConfig.getIdResources(context,
								"iv_weither_show_password"));

		// 切换密码显示和隐藏的样式
		setPassword(
				this,
				view,
				NameConfig.getIdResources(context,
						"include_update_common_input_pwd"));

		// 点击删除输入框文字
		ll_pwd_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(et_regist_password.getText().toString())) {
					et_regist_password.setText("");
				}
			}
		});
		// 点击切换密码是否可见
		ll_weither_show_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// HideReturnsTransformationMethod shows the password as plain text and
				// PasswordTransformationMethod masks it again; the icon swaps between checked and
				// unchecked to match.
				if (!isShow) {
					et_regist_password
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					iv_weither_show_password
							.setImageResource(NameConfig
									.getDrawableResources(context, "checked"));
					isShow = true;
				} else {
					et_regist_password
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					iv_weither_show_password
							.setImageResource(NameConfig
									.getDrawableResources(context, "unchecked"));
					isShow = false;
				}

			}
		});

		final Button bt_complete_regist = (Button) view
				.findViewById(
						NameConfig.getIdResources(context,
								"include_update_common_input_pwd"))
				.findViewById(
						NameConfig.getIdResources(context,
								"bt_complete_regist"));
		bt_complete_regist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are trimmed, so leading and trailing spaces never reach validation
				// or the request.
				final String password = et_regist_password.getText().toString()
						.trim();
				final String username = et_input_account.getText().toString()
						.trim();
				// Nothing is sent unless checkInputIsRight accepts both values; after that, the
				// inherited isAgree flag must also be set, or a toast asks the user to agree
				// first.
				if (RegexUtils.checkInputIsRight(context, username, password)) {
					if (!isAgree) {
						ToastUtils.alwaysShortShow(
								context,
								UIUtils.getString(
										context,
										NameConfig
												.getStringResources(context,
														"customer_service_not_agree")));
					} else {
						updateCommonAccount(password, username);
					}
				}
			}
		});

		final TextView tv_update_mobile_regist = (TextView) view
				.findViewById(NameConfig.getIdResources(context,
						"tv_update_mobile_regist"));

		// Defaults colour characters 6 up to 13, end exclusive, which covers seven characters;
		// English text is coloured in full instead, for example a 20-character string gets a span
		// from 0 to 20.
		int fromIndex = 6;
		int toIndex = 13;

		SpannableStringBuilder ss = null;

		// The region decides only which prompt is shown, phone number for mainland and email
		// otherwise; the span indices are chosen the same way in both branches.
		if (Config.getInstance().isChinaMainland()) {
			// 大陆用户 - 手机号码
			ss = new SpannableStringBuilder(
					UIUtils.getString(
							context,
							NameConfig.getStringResources(context,
									"update_mobile_account")));

			if (ZCGameSDK.getInstance().getLocale().getLanguage()
					.equals("en")) {
				fromIndex = 0;
				toIndex = ss.length();
			} else {
				fromIndex = 6;
				toIndex = 13;
			}

		} else {
			// 海外用户 - 邮箱地址
			ss = new SpannableStringBuilder(
					UIUtils.getString(
							context,
							NameConfig.getStringResources(context,
									"update_mail_account")));

			if (ZCGameSDK.getInstance().getLocale().getLanguage()
					.equals("en")) {
				fromIndex = 0;
				toIndex = ss.length();
			} else {
				fromIndex = 6;
				toIndex = 13;
			}
		}

		// SPAN_EXCLUSIVE_EXCLUSIVE stops text inserted at either edge later from taking the
		// colour.
		ss.setSpan(new ForegroundColorSpan(Color.rgb(11, 172, 255)), // 点击处字体颜色
				fromIndex, toIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv_update_mobile_regist.setText(ss);
		// The whole TextView is the click target, not only its coloured part.
		tv_update_mobile_regist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToDialog(UPDATE_MOBILE_ACCOUNT_DIALOG);
			}
		});
	}

	/**
	 * 生成手机/邮箱升级模式的dialog
	 */
	private void switchToUpdateMobileAccountDialog() {
		// The mobile registration layout is reused here; its title, hint, label and input hint are
		// replaced below.
		View view = inflater.inflate(
				NameConfig
						.getLayoutResources(context, "dialog_mobile_regist"),
				null);
		update_layout.addView(view);

		TextView tv_mobile_title = (TextView) view.findViewById(NameConfig
				.getIdResources(context, "tv_mobile_title"));

		TextView tv_hint_dialog_mobile_regist = (TextView) view
				.findViewById(NameConfig.getIdResources(context,
						"tv_hint_dialog_mobile_regist"));
		TextView tv_mobile_dialog_mobile_regist = (TextView) view
				.findViewById(
						NameConfig.getIdResources(context,
								"include_regist_input_mobile")).findViewById(
						NameConfig.getIdResources(context,
								"tv_mobile_dialog_mobile_regist"));
		final EditText et_mobile_regist_account = (EditText) view
				.findViewById(
						NameConfig.getIdResources(context,
								"include_regist_input_mobile")).findViewById(
						NameConfig.getIdResources(context,
								"et_mobile_regist_account"));

		// These four texts use resource names produced by Config.getMobileKey from a base key, not
		// the text fixed in the layout.
		tv_mobile_title
				.setText(NameConfig.getStringResources(
						context,
						Config.getInstance().getMobileKey(
								"title_update_mobile_account")));
		tv_hint_dialog_mobile_regist.setText(NameConfig.getStringResources(
				context,
				Config.getInstance().getMobileKey("mobile_regist_good_info")));
		tv_mobile_dialog_mobile_regist.setText(NameConfig.getStringResources(
				context,
				Config.getInstance().getMobileKey("mobile_number")));
		et_mobile_regist_account
				.setHint(NameConfig.getStringResources(context, Config
						.getInstance().getMobileKey("mobile_number_hint")));

		final LinearLayout ll_regist_mobile_delete = (LinearLayout) view
				.findViewById(
						NameConfig.getIdResources(context,
								"include_regist_input_mobile")).findViewById(
						NameConfig.getIdResources(context,
								"ll_regist_mobile_delete"));
		ll_regist_mobile_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(et_mobile_regist_account.getText()
						.toString())) {
					et_mobile_regist_account.setText("");
				}
			}
		});
		et_mobile_regist_account
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							if (!TextUtils.isEmpty(et_mobile_regist_account
									.getText().toString())) {
								ll_regist_mobile_delete
										.setVisibility(View.VISIBLE);
							}
						} else {
							ll_regist_mobile_delete.setVisibility(View.INVISIBLE);
						}
					}
				});
		et_mobile_regist_account.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onMyAfterTextChanged(Editable s) {
				if (s.length() > 0) {
					ll_regist_mobile_delete.setVisibility(View.VISIBLE);
				} else {
					ll_regist_mobile_delete.setVisibility(View.INVISIBLE);
				}
			}
		});
		final Button bt_mobile_regist_next_step = (Button) view
				.findViewById(NameConfig.getIdResources(context,
						"bt_mobile_regist_next_step"));
		final TextView tv_regist = (TextView) view.findViewById(NameConfig
				.getIdResources(context, "tv_regist"));

		// The link back to username mode uses the same 6 to 13 span rule, with only the English
		// override and no region branch.
		SpannableStringBuilder ss = new SpannableStringBuilder(
				UIUtils.getString(
						context,
						NameConfig.getStringResources(context,
								"update_common_account")));
		int fromIndex = 6;
		int toIndex = 13;

		if (ZCGameSDK.getInstance().getLocale().getLanguage()
				.equals("en")) {
			fromIndex = 0;
			toIndex = ss.length();
		}

		ss.setSpan(new ForegroundColorSpan(Color.rgb(11, 172, 255)), // 点击处字体颜色
				fromIndex, toIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv_regist.setText(ss);

		bt_mobile_regist_next_step.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String mobileNumber = et_mobile_regist_account.getText()
						.toString().trim();

				// The same field holds a phone number for mainland users and an email address
				// otherwise, so the matching validator is chosen by region; a failed check does
				// nothing here.
				final boolean isOk = Config.getInstance().isChinaMainland() ? RegexUtils
						.checkMobileIsRight(context, mobileNumber)
						: RegexUtils.checkEmailIsRight(context, mobileNumber);
				if (isOk) {
					// Continues only for valid input; the inherited check leads to
					// handleAfterSend, which opens the bind screen.
					checkMobileIsRegist(mobileNumber);
				}
			}
		});
		tv_regist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchToDialog(UPDATE_COMMON_ACCOUNT_DIALOG);
			}
		});

	}

	/**
	 * 提示修改账号成功，跳转到登陆界面
	 * 
	 * @param oldUsername
	 * @param newUsername
	 */
	private void switchToUpdateSuccessDialog(String oldUsername,
			final String newUsername) {
		// Replaces whichever panel is showing with the confirmation panel.
		update_layout.removeAllViews();
		View view = inflater.inflate(
				NameConfig
						.getLayoutResources(context, "dialog_bind_success"),
				null);
		update_layout.addView(view);

		TextView tv_success_title = (TextView) view.findViewById(NameConfig
				.getIdResources(context, "tv_success_title"));
		TextView tv_success_info = (TextView) view.findViewById(NameConfig
				.getIdResources(context, "tv_success_info"));
		Button bt_confirm = (Button) view.findViewById(NameConfig
				.getIdResources(context, "bt_confirm"));
		tv_success_title.setText(NameConfig.getStringResources(context,
				"update_success"));
		// 英文环境下各段文字之间需要空格
		String kongge = (ZCGameSDK.getInstance().getLocale()
				.getLanguage().equals("en")) == true ? " " : "";
		tv_success_info.setText(new StringBuilder(UIUtils.getString(
				context,
				NameConfig.getStringResources(context, "visitor_account")))
				.append(kongge)
				.append(UIUtils.getString(
						context,
						NameConfig.getStringResources(context, Config
								.getInstance().getZgameKey(
										"update_to_zgame_account"))))
				.append(kongge)
				.append(newUsername)
				.append(UIUtils.getString(
						context,
						NameConfig.getStringResources(context, Config
								.getInstance().getZgameKey(
										"use_zgame_account"))))
				.append(kongge)
				.append(newUsername)
				.append(kongge)
				.append(UIUtils.getString(context,
						NameConfig.getStringResources(context, "login_game")))
				.toString());

		bt_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the new username back with isBind false under the inherited FINISH code,
				// then closes.
				Intent intent = new Intent();
				intent.putExtra("account", newUsername);
				intent.putExtra("isBind", false);
				setResult(FINISH, intent);
				finish();
			}
		});

	}

	/**
	 * 升级成自定义账号
	 * 
	 * @param password
	 * @param username
	 */
	private void updateCommonAccount(final String password,
			final String username) {

		// The session and authkey saved in shared preferences are encoded together with the new
		// username and password into the POST body.
		String url = Config.getInstance().getUrl() + "member/commonup";
		final String session = SharedPreferencesUtils.getStringData(context,
				"session");
		final String authkey = SharedPreferencesUtils.getStringData(context,
				"authkey");
		String params = ZGameBase64.encodeUpdateAccountParams(context, session,
				username, password, authkey);

		HttpManager.post(context, url, params, new ZGameHttpCallback() {

			@Override
			public void onSuccess(String response) {
				LoginResponseResult result = JsonUtils.parseResult(response);
				// A response that does not parse is only logged; the panel stays open, so the user
				// can submit again.
				if (result == null) {
					LogUtils.e("The interface upgrading to custom account return a incorrect json: "
							+ response);
				} else {
					int code = result.getCode();
					String msg = result.getMsg();
					// Code 0 switches the stored account type and persists the full user,
					// including password, timestamp and the new session and authkey. The in-memory
					// user is set without the password.
					if (code == 0) { // 无错误登陆成功
						saveAccountType(ZGAME_ACCOUNT);
						UserInfo info = new UserInfo(username, password,
								result.getuId(), result.getSession(),
								result.getAuthkey(), getTimeStamp());
						UserUtils.saveUserInfo(context, info, true);
						setUserInfo(new UserInfo(username, result.getuId(),
								result.getSession(), result.getAuthkey()));

						// The stored uid goes in as the first argument and the saved username is
						// shown in the confirmation text.
						switchToUpdateSuccessDialog(
								SharedPreferencesUtils
										.getStringData(context, "uid"),
								info.getUsername());
					} else if (code == 20004 || code == 20005) {
						new AlertDialog(UpdateAccountActivity.this).builder()
								.setTitle(UIUtils.getString(context, NameConfig.getStringResources(context, "kindly_reminder")))
								.setMsg(msg)
								.setNegativeButton(UIUtils.getString(context, NameConfig.getStringResources(context, "i_know")), new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										setResult(DISAPPEAR, intent);
										finish();
										ZCGameSDK.getInstance().logout(
												UpdateAccountActivity.this);

									}
								}).show();
					} else {
						// Any other code shows the server message as a toast and records the code
						// and message in the inherited mCode and mMsg fields.
						ToastUtils.alwaysShortShow(context, msg);
						mCode = code;
						mMsg = msg;
					}
				}

			}

			@Override
			public void onFailure(int code, String msg) {
				// A transport failure only records the code and message; no toast is shown and the
				// panel stays as it was.
				mCode = code;
				mMsg = msg;
			}
		});

	}

	@Override
	public void handleAfterSend(String mobileNumber) {
		// Hides the panel while the bind screen is on top; onActivityResult makes it visible
		// again.
		update_layout.setVisibility(View.INVISIBLE);
		Intent bindIntent = new Intent(context, BindMobileActivity.class);
		bindIntent.putExtra("mobileNumber", mobileNumber);
		// The number and a fixed index are passed to the bind screen, and its outcome comes back
		// under REQUEST_CODE.
		bindIntent.putExtra("index", 92);
		startActivityForResult(bindIntent, REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Visibility is restored for every result, including other request codes and results that
		// do not finish this activity.
		update_layout.setVisibility(View.VISIBLE);

		if (requestCode == REQUEST_CODE) {
			// GO_BACK from the bind screen closes this activity as well, without setting a result.
			if (resultCode == GO_BACK) {
				finish();
			} else if (resultCode == FINISH) {
				// FINISH passes the child's account and isBind unchanged to this activity's
				// caller; if no data came back, nothing happens and the activity stays open.
				if (data != null) {
					String account = data.getExtras().getString("account");
					boolean isBind = data.getExtras().getBoolean("isBind");
					Intent intent = new Intent();
					intent.putExtra("account", account);
					intent.putExtra("isBind", isBind);
					setResult(FINISH, intent);
					finish();
				}
			} else if (resultCode == DISAPPEAR) {
				// DISAPPEAR is passed on with an empty intent, so the caller gets the same code as
				// in the dialog path above.
				Intent intent = new Intent();
				setResult(DISAPPEAR, intent);
				finish();
			}
		}
	}

}
