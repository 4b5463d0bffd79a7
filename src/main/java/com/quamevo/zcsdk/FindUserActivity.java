/*
 * Runs a two-step account recovery screen inside the `find_layout` container. First the user types
 * a username. If it passes the region's check, the server is asked for the mobile number
 * (mainland) or email (elsewhere) bound to it. When a contact is bound, the username is stored in
 * `findUserName` and a second panel asks for that contact, then calls `sendVerifyCode`. When
 * nothing is bound, or the find-account link is tapped, a second request fetches a help note and
 * an optional customer-service URL and shows them in a dialog. `handleAfterSend` opens
 * `BindMobileActivity`, and `onActivityResult` closes this screen or passes its account result
 * back to the caller.
 */
package com.quamevo.zcsdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevo.zcsdk.core.BaseActivity;
import com.quamevo.zcsdk.http.HttpManager;
import com.quamevo.zcsdk.http.ZGameHttpCallback;
import com.quamevo.zcsdk.listener.MyTextWatcher;
import com.quamevo.zcsdk.utils.Config;
import com.quamevo.zcsdk.utils.JsonUtils;
import com.quamevo.zcsdk.utils.LogUtils;
import com.quamevo.zcsdk.utils.NameConfig;
import com.quamevo.zcsdk.utils.RegexUtils;
import com.quamevo.zcsdk.utils.ToastUtils;
import com.quamevo.zcsdk.utils.UIUtils;
import com.quamevo.zcsdk.utils.ZGameBase64;
import com.quamevo.zcsdk.view.DiyDialog;
import com.quamevo.zcsdk.webview.WebViewActivity;

import java.util.List;

/**
 * 找回用户名界面
 */
public class FindUserActivity extends BaseActivity {

	/**
	 * Holds the panel for the current step. Every panel switch clears it before inflating. It is
	 * hidden while a help dialog or the child activity is on top and shown again afterwards.
	 */
	private RelativeLayout find_layout;
	private LayoutInflater inflater;
	private Activity context;
	/**
	 * Username from the last lookup that found a bound contact. It stays null until then and is
	 * later sent to `BindMobileActivity` in `handleAfterSend`.
	 */
	private String findUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts, ids, strings and styles are all looked up by name through `NameConfig`, not
		// through generated R constants.
		setContentView(NameConfig.getLayoutResources(FindUserActivity.this, "activity_find"));
		find_layout = (RelativeLayout) findViewById(NameConfig.getIdResources(FindUserActivity.this, "find_layout"));
		inflater = LayoutInflater.from(FindUserActivity.this);
		// `context` must be set before `switchToDialog`, because the panel builders resolve
		// resources through it.
		context = FindUserActivity.this;
		switchToDialog(FIND_USER);
	}

	private void switchToDialog(int index) {

		// Clears the previous panel so only one step is shown. Any index other than `FIND_USER`
		// leaves the container empty.
		find_layout.removeAllViews();
		switch (index) {
		case FIND_USER:
			switchToFindUserDialog();
			break;
		default:
			break;
		}
	}

	private void switchToFindUserDialog() {
		// Builds the username panel and wires the clear button, back button, find-account link and
		// next button.
		View view = inflater.inflate(NameConfig.getLayoutResources(context, "dialog_find_pwd"), null);
		find_layout.addView(view);
		TextView tv_title = (TextView) view.findViewById(NameConfig.getIdResources(context, "include_find_pwd_title"))
				.findViewById(NameConfig.getIdResources(context, "tv_title"));
		tv_title.setText(NameConfig.getStringResources(context,"find_password"));
		RelativeLayout rl_back = (RelativeLayout) view.findViewById(NameConfig.getIdResources(context, "include_find_pwd_title"))
				.findViewById(NameConfig.getIdResources(context, "rl_back"));
		final EditText et_input_account = (EditText) view.findViewById(
				NameConfig.getIdResources(context, "include_find_pwd_input_account")).findViewById(
				NameConfig.getIdResources(context, "et_input_account"));
		
		final LinearLayout ll_account_delete = (LinearLayout) view.findViewById(
				NameConfig.getIdResources(context, "include_find_pwd_input_account")).findViewById(
				NameConfig.getIdResources(context, "ll_account_delete"));
		
		ll_account_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the field also hides the delete button, through the text watcher added
				// below.
				if(!TextUtils.isEmpty(et_input_account.getText().toString())){
					et_input_account.setText("");
				}
			}
		});

		et_input_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The delete button is visible only while the field has focus and holds text.
				// Focus changes decide visibility here, and typing decides it in the watcher.
				if (!hasFocus) {
					ll_account_delete.setVisibility(View.INVISIBLE);
				} else {
					if (!TextUtils.isEmpty(et_input_account.getText().toString())) {
						ll_account_delete.setVisibility(View.VISIBLE);
					}
				}
			}
		});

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

		final Button bt_find_pwd_next = (Button) view.findViewById(
				NameConfig.getIdResources(context, "bt_find_pwd_next"));
		TextView tv_find_account = (TextView) view.findViewById(
				NameConfig.getIdResources(context, "tv_find_account"));
		rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_find_account.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The find-account request is built from the context alone. The typed username is
				// not sent.
				String url = Config.getInstance().getUrl() + "member/findusername";
				String encodeParams = ZGameBase64.encodeFindUsernameParams(context);
				HttpManager.post(context, url, encodeParams, new ZGameHttpCallback() {

					@Override
					public void onSuccess(String json) {
						// The parsed list is read as [code, msg, url, note]. A null result means
						// the JSON could not be parsed; it is only logged and the user sees
						// nothing.
						List<Object> list = JsonUtils.parseFindUser(json);
						if (list == null) {
							LogUtils.e("The interface finding the account returns a incorrect json: "+json);
							return;
						}
						int code = (Integer) list.get(0);
						String msg = (String) list.get(1);
						if (code == 0) {
							final String url = (String) list.get(2);
							final String note = (String) list.get(3);
							// The panel is hidden so the dialog stands alone. The dismiss listener
							// below makes it visible again.
							find_layout.setVisibility(View.INVISIBLE);
							final DiyDialog dialog = new DiyDialog(context,NameConfig.getLayoutResources(context, "dialog_find_account"),NameConfig.getStyleResources(context, "dialog_tran"));
							dialog.show();
							
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface dialog) {
									find_layout.setVisibility(View.VISIBLE);
								}
							});
							
							TextView tv_find_username_title = (TextView) dialog.findViewById(NameConfig.getIdResources(context, "tv_find_username_title"));
							tv_find_username_title.setText(NameConfig.getStringResources(context, "find_account"));
							TextView tv_find_username_solution = (TextView) dialog.findViewById(NameConfig.getIdResources(context, "tv_find_username_solution"));
							// Splits the note at its first colon. The part up to and including the
							// colon goes on one line and the rest on the next, so "Hours:9-18"
							// becomes "Hours:" and "9-18". With no colon, `indexOf` gives -1, so
							// the first part is empty and the whole note goes on the third line.
							String noteChinese = note.substring(0,note.indexOf(":")+1);
							String noteCenter = note.substring(note.indexOf(":")+1);
							tv_find_username_solution.setText(UIUtils.getString(context, NameConfig.getStringResources(context, "forget_username"))+"\n"+noteChinese+"\n"+noteCenter);
							Button bt_call_custom_service = (Button) dialog.findViewById(NameConfig.getIdResources(context, "bt_call_custom_service"));
							// With no URL the button only closes the dialog. Otherwise it closes
							// the dialog and opens the URL in `WebViewActivity`.
							if(TextUtils.isEmpty(url)){
								bt_call_custom_service.setText(NameConfig.getStringResources(context, "i_know"));
								bt_call_custom_service.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
							}else{
								bt_call_custom_service.setText(NameConfig.getStringResources(context, "enter_customer_service_center"));
								bt_call_custom_service.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										Intent intent = new Intent(context, WebViewActivity.class);
										intent.putExtra("url", url);
										context.startActivity(intent);
									}
								});
							}
							
						} else {
							// A nonzero code is logged and the server's message is shown to the
							// user as a toast.
							LogUtils.e("The interface finding the account returns code:"+code+",msg :"+msg);
							ToastUtils.alwaysShortShow(context, msg);
						}
					}

					// Network failures are ignored here, so the tap gives no feedback.
					@Override
					public void onFailure(int code, String msg) {
					}
				});
			}
		});

		bt_find_pwd_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The username is trimmed, then checked with the mainland or the other region's
				// rule. The lookup runs only when the check passes.
				String username = et_input_account.getText().toString().trim();
				boolean isRight = false;
				if(Config.getInstance().isChinaMainland()){
					isRight  = RegexUtils.checkUsernameIsRight(context,username);
				}else{
					isRight  = RegexUtils.checkTWUsernameIsRight(context,username);
				}
				
				if(isRight){
					getMobileByUsername(username);
				}
			}
		});
	}

	/**
	 * Builds the second step, which asks for the contact bound to the account. Label keys go
	 * through `getMobileKey`, so the wording can change with region; `mobileNumber` is placed
	 * between two strings in the notice.
	 */
	private void switchToWriteMobileDialog(String mobileNumber){
		find_layout.removeAllViews();
		View view = inflater.inflate(NameConfig.getLayoutResources(context, "dialog_write_mobile"), null);
		find_layout.addView(view);
		TextView tv_title = (TextView) view.findViewById(NameConfig.getIdResources(context, "include_write_mobile_title")).findViewById(NameConfig.getIdResources(context, "tv_title"));
		TextView tv_show_mobile_number = (TextView) view.findViewById(NameConfig.getIdResources(context, "tv_show_mobile_number"));
		TextView tv_mobile_dialog_write_mobile = (TextView) view.findViewById(NameConfig.getIdResources(context, "include_find_input_mobile")).findViewById(NameConfig.getIdResources(context, "tv_mobile_dialog_mobile_regist"));
		final EditText et_mobile = (EditText) view.findViewById(NameConfig.getIdResources(context, "include_find_input_mobile")).findViewById(NameConfig.getIdResources(context, "et_mobile_regist_account"));

		tv_title.setText(NameConfig.getStringResources(context, Config.getInstance().getMobileKey("write_mobile_number")));
		tv_show_mobile_number.setText(UIUtils.getString(context, NameConfig.getStringResources(context, "account_bind")) + mobileNumber + UIUtils.getString(context, NameConfig.getStringResources(context, Config.getInstance().getMobileKey("mobile"))));
		tv_mobile_dialog_write_mobile.setText(NameConfig.getStringResources(context, Config.getInstance().getMobileKey("mobile_number")));
		et_mobile.setHint(NameConfig.getStringResources(context, Config.getInstance().getMobileKey("mobile_number_hint")));

		RelativeLayout rl_mobile_back = (RelativeLayout)view.findViewById(NameConfig.getIdResources(context, "include_write_mobile_title")).findViewById(NameConfig.getIdResources(context, "rl_back"));
		rl_mobile_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going back rebuilds the username panel from scratch. `findUserName` keeps its
				// earlier value.
				switchToDialog(FIND_USER);
			}
		});
		final LinearLayout ll_mobile_delete = (LinearLayout) view.findViewById(NameConfig.getIdResources(context, "include_find_input_mobile")).findViewById(NameConfig.getIdResources(context, "ll_regist_mobile_delete"));
		ll_mobile_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(et_mobile.getText().toString())){
					et_mobile.setText("");
				}
			}
		});

		et_mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					ll_mobile_delete.setVisibility(View.INVISIBLE);
				}else{
					if(!TextUtils.isEmpty(et_mobile.getText().toString())){
						ll_mobile_delete.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		et_mobile.addTextChangedListener(new MyTextWatcher() {

			@Override
			public void onMyAfterTextChanged(Editable s) {
				if(s.length() > 0){
					ll_mobile_delete.setVisibility(View.VISIBLE);
				}else{
					ll_mobile_delete.setVisibility(View.INVISIBLE);
				}
			}
		});
		Button bt_next_step = (Button)view.findViewById(NameConfig.getIdResources(context, "bt_next_step"));
		bt_next_step.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In mainland mode the input is checked as a mobile number. Elsewhere it is
				// checked as an email, matching the getmail lookup.
				String mobile = et_mobile.getText().toString().trim();

				boolean isRight = false;
				if(Config.getInstance().isChinaMainland()){
					isRight = RegexUtils.checkMobileIsRight(context, mobile);
				}else{
					isRight = RegexUtils.checkEmailIsRight(context,mobile);
				}

				if(isRight){
					// A verification code is requested only after the check passes.
					// `sendVerifyCode` is not defined in this class.
					sendVerifyCode(mobile);
				}
			}
		});
	}

	/**
	 * Region picks both the endpoint and the parser: getmobile with `parseMobileNumber`, or
	 * getmail with `parseEmail`. The parsed list's third entry is the bound contact, and its
	 * emptiness decides between the help dialog and the second panel.
	 */
	private void getMobileByUsername(final String username) {
		String url;
		String encodeParams;
		if(Config.getInstance().isChinaMainland()){
			url = Config.getInstance().getUrl() + "member/getmobile";
			encodeParams = ZGameBase64.encodeGetMobileParams(context,username);
		}else{
			url = Config.getInstance().getUrl() + "member/getmail";
			encodeParams = ZGameBase64.encodeGetMailByUsernameParams(context,username);
		}

		HttpManager.post(context, url, encodeParams, new ZGameHttpCallback() {

			@Override
			public void onSuccess(String json) {
				List<Object> list;
				if(Config.getInstance().isChinaMainland()){
					list = JsonUtils.parseMobileNumber(json);
				}else{
					list = JsonUtils.parseEmail(json);
				}

				// Unparseable JSON is only logged, and the screen stays on the username panel.
				if (list == null) {
					LogUtils.e("The interface getting the binding mobile number by username returns a incorrect json: " + json);
					return;
				}

				int code = (Integer) list.get(0);
				String msg = (String) list.get(1);
				if (code == 0) {
					String mobileNumber = (String) list.get(2);
					// An empty contact means the account has nothing bound. A second request then
					// fetches the help note and URL to show in the hint dialog.
					if(TextUtils.isEmpty(mobileNumber)){ 
						//为空，未绑定，跳转提示绑定界面
						String url = Config.getInstance().getUrl() + "member/findusername";
						String encodeParams = ZGameBase64.encodeFindUsernameParams(context);
						HttpManager.post(context, url, encodeParams, new ZGameHttpCallback() {

							@Override
							public void onSuccess(String json) {
								List<Object> list = JsonUtils.parseFindUser(json);
								if (list == null) {
									LogUtils.e("The interface finding the account returns a incorrect json: "+json);
									return;
								}
								int code = (Integer) list.get(0);
								String msg = (String) list.get(1);
								if (code == 0) {
									final String url = (String) list.get(2);
									final String note = (String) list.get(3);
									find_layout.setVisibility(View.INVISIBLE);
									// Uses the hint layout, not the find-account layout used by
									// the link above. The same hide-and-restore handling of the
									// panel applies.
									final DiyDialog dialog = new DiyDialog(context,NameConfig.getLayoutResources(context, "dialog_find_hint"),NameConfig.getStyleResources(context,"dialog_tran"));
									dialog.show();
									dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

										@Override
										public void onDismiss(DialogInterface dialog) {
											find_layout.setVisibility(View.VISIBLE);
										}
									});
									TextView tv_find_hint_title = (TextView) dialog.findViewById(NameConfig.getIdResources(context, "tv_find_hint_title"));
									tv_find_hint_title.setText(NameConfig.getStringResources(context, "find_password"));
									TextView tv_find_hint = (TextView) dialog.findViewById(NameConfig.getIdResources(context, "tv_find_hint"));
									tv_find_hint.setText(NameConfig.getStringResources(context,Config.getInstance().getMobileKey("account_not_bind_mobile")));
									TextView tv_find_hint_solution = (TextView) dialog.findViewById(NameConfig.getIdResources(context, "tv_find_hint_solution"));
									// Unlike the find-account dialog, the note is appended whole
									// after the solution text, with no split at a colon.
									tv_find_hint_solution.setText(UIUtils.getString(context,NameConfig.getStringResources(context,"find_password_solution")) + note);
									Button bt_i_know = (Button) dialog.findViewById(NameConfig.getIdResources(context, "bt_i_know"));

									// Same button rule as the find-account dialog: an empty URL
									// closes the dialog, and a non-empty URL opens it in
									// `WebViewActivity`.
									if(TextUtils.isEmpty(url)){
										bt_i_know.setText(NameConfig.getStringResources(context, "i_know"));
										bt_i_know.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});
									}else{
										bt_i_know.setText(NameConfig.getStringResources(context, "enter_customer_service_center"));
										bt_i_know.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												dialog.dismiss();
												Intent intent = new Intent(context, WebViewActivity.class);
												intent.putExtra("url", url);
												context.startActivity(intent);
											}
										});
									}
								} else {
									LogUtils.e("The interface finding the account returns code:" + code + ",msg :" + msg);
									ToastUtils.alwaysShortShow(context, msg);
								}
							}

							@Override
							public void onFailure(int code, String msg) {
							}
						});
					}else{
						//不为空，已经绑定，跳转输入手机号的界面
						//保存数据
						findUserName = username;
						switchToWriteMobileDialog(mobileNumber);
					}
				} else {
					// A nonzero code from the lookup is logged and its message shown as a toast.
					// The username panel stays in place.
					LogUtils.e("The interface getting the binding mobile number by username returns code：" + code + ",msg :" + msg);
					ToastUtils.alwaysShortShow(context, msg);
				}
			}

			// Lookup failures are ignored, so the user gets no message.
			@Override
			public void onFailure(int code, String msg) {
				
			}
		});
	}

	/**
	 * Hides the panel and starts `BindMobileActivity` with `REQUEST_CODE`. It passes index 94, the
	 * contact just entered, and the username saved by the lookup.
	 */
	@Override
	public void handleAfterSend(String mobileNumber) {
		find_layout.setVisibility(View.INVISIBLE);
		Intent intent = new Intent(context, BindMobileActivity.class);
		intent.putExtra("index", 94);
		intent.putExtra("mobileNumber", mobileNumber);
		intent.putExtra("findUsername", findUserName);
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The panel is made visible for every returned result, including other request codes,
		// before the result is examined.
		find_layout.setVisibility(View.VISIBLE);
		if (requestCode == REQUEST_CODE) {
			// `GO_BACK` closes this screen too. `FINISH` with data forwards the account and
			// `isBind` to this activity's caller under the same `FINISH` code. Any other result
			// leaves the screen open.
			if (resultCode == GO_BACK) {
				finish();
			}else if (resultCode == FINISH && data != null) {
				String account = data.getExtras().getString("account");
				boolean isBind = data.getExtras().getBoolean("isBind");
				Intent intent = new Intent();
				intent.putExtra("account", account);
				intent.putExtra("isBind", isBind);
				setResult(FINISH, intent);
				finish();
			}
		}
	}

	/**
	 * Only delegates to the base class, with no cleanup of its own.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
