package com.quamevo.zcsdk.webview;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevo.zcsdk.bean.ZCGamePayInfo;
import com.quamevo.zcsdk.bean.ZGamePayMethod;
import com.quamevo.zcsdk.core.BaseActivity;
import com.quamevo.zcsdk.core.SDKApi;
import com.quamevo.zcsdk.core.ZCGameSDK;
import com.quamevo.zcsdk.utils.Config;
import com.quamevo.zcsdk.utils.GetMobileInfo;
import com.quamevo.zcsdk.utils.LogUtils;
import com.quamevo.zcsdk.utils.NameConfig;
import com.quamevo.zcsdk.utils.SharedPreferencesUtils;
import com.quamevo.zcsdk.utils.ToastUtils;
import com.quamevo.zcsdk.utils.UIUtils;
import com.quamevo.zcsdk.view.DiyDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {

	private ProgressBar pb;
	private WebView webView;
	private Button bt_next;
	private Button bt_may_exist;
	private TextView tv_title;
	/**
	 * Raw title from onReceivedTitle, before setWebViewTitle trims it; the pay page saves it so it
	 * can show it again after returning from extraUrl.
	 */
	private String webViewTitle; // 网页的标题
	private LinearLayout ll_back;
	private RelativeLayout webview_parent;
	/**
	 * Page kind, compared against Config constants; it is 0 when the extra is absent, and it picks
	 * the toolbar behaviour, the text size and whether a pay result is reported.
	 */
	private int index = 0;
	/**
	 * Starting URL from the intent; getMobileInfo checks hosts against it, and GAME_RECOMMEND uses
	 * it to tell the first page from later ones.
	 */
	private String url;
	/**
	 * Pay result code read in onDestroy: "-1" is reported as cancel, "0" as complete, and any
	 * other value as failure. It starts at "-1", so closing without any result counts as a cancel.
	 */
	private String status = "-1";
	/**
	 * Name of a page JS function set by showSharePanel; the GAME_RECOMMEND share button calls it
	 * with no arguments.
	 */
	private String shareCallback;
	private String extraUrl;
	/**
	 * Page JS function that is called with no arguments when the SMS composer returns under
	 * request code SMS_PAY.
	 */
	private String succCallback;
	/**
	 * Value passed back unchanged to whichever pay callback onDestroy fires.
	 */
	private String appData;
	private String wechatAppId;

	/**
	 * Request codes for startActivityForResult. They must differ, because onActivityResult tells
	 * the SMS composer and the file pickers apart only by this code.
	 */
	private static final int SMS_PAY = 0;
	public static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Pending single-Uri upload callback from the older openFileChooser overloads; it is set to
	 * null once it has received a value.
	 */
	ValueCallback<Uri> mUploadMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every view and resource is looked up by name through NameConfig, so the layout must
		// define ll_back, tv_title, bt_may_exist, bt_next, webview_parent, webview and pb.
		setContentView(NameConfig.getLayoutResources(this, "activity_webview"));
		// Orientation comes from the SDK singleton and is applied again in onConfigurationChanged.
		setRequestedOrientation(ZCGameSDK.getInstance().getActivityOrientation());
		ll_back = (LinearLayout)findViewById(NameConfig.getIdResources(this, "ll_back"));
		tv_title = (TextView)findViewById(NameConfig.getIdResources(this, "tv_title"));
		bt_may_exist = (Button)findViewById(NameConfig.getIdResources(this, "bt_may_exist"));
		bt_next = (Button)findViewById(NameConfig.getIdResources(this, "bt_next"));
		bt_next.setBackgroundResource(NameConfig.getDrawableResources(this, "second_btn_selector"));
		// Default back behaviour is to close. GAME_RECOMMEND and WAP_PAY replace it below, and a
		// banner command can replace it later.
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		webview_parent = (RelativeLayout)findViewById(NameConfig.getIdResources(this, "webview_parent"));
		webView = (WebView)findViewById(NameConfig.getIdResources(this, "webview"));
		pb = (ProgressBar)findViewById(NameConfig.getIdResources(this, "pb"));
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		LogUtils.d("原始url: "+url);
		index = intent.getIntExtra("index", 0);
		// 应对在webview中点击返回按钮的功能
		if(index != Config.WORK_ORDER && index != Config.USER_PROTOCAL) {
			// For game recommendation, back walks the web history first and hides the right
			// button; it closes only when there is no history left.
			if(index == Config.GAME_RECOMMEND) {
				ll_back.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (webView.canGoBack()) {
							webView.goBack();
							bt_next.setVisibility(View.GONE);
						} else {
							finish();
						}
					}
				});
			}else if(index == Config.WAP_PAY) {
				// Pay mode: the title comes from a string resource, and the right button becomes a
				// 26dp dollar icon that opens extraUrl.
				setWebViewTitle(UIUtils.getString(this, NameConfig.getStringResources(this, "pay_activity_title")));
				bt_next.setVisibility(View.VISIBLE);
				bt_next.setBackgroundResource(NameConfig.getDrawableResources(this, "dollar"));
				bt_next.setHeight(UIUtils.dip2px(this, 26));

				// These extras are read only in pay mode, so in every other mode they stay null.
				extraUrl = intent.getStringExtra("extraUrl");
				appData = intent.getStringExtra("appData");
				wechatAppId = intent.getStringExtra("wechatAppId");
				// Opening extraUrl rewires back into a one-time step: it goes back one page,
				// restores the saved title, shows the button again and sets back to returnGame
				// once more.
				bt_next.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The title is captured at tap time because onReceivedTitle will overwrite
						// webViewTitle with the extra page's title.
						final String title = webViewTitle;
						LogUtils.d("extraUrl:" + extraUrl);
						webView.loadUrl(extraUrl);
						ll_back.setVisibility(View.VISIBLE);
						bt_next.setVisibility(View.GONE);
						ll_back.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								webView.goBack();
								setWebViewTitle(title);
								bt_next.setVisibility(View.VISIBLE);
								ll_back.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										returnGame();
									}
								});
							}
						});
					}
				});

				// In pay mode, back asks for confirmation first, because closing triggers the
				// pay-result report in onDestroy.
				ll_back.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						returnGame();
					}
				});
			}
		}
		WebSettings webSettings = webView.getSettings();
		// JavaScript is required: every reply to a zcpub command is delivered by loading a
		// "javascript:" URL.
		webSettings.setJavaScriptEnabled(true);// 设置支持JavaScript脚本
		webSettings.setAllowFileAccess(true); // 设置可以访问文件
		webSettings.setSupportZoom(true); //设置支持缩放
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 加载的时候不使用缓存
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// Text size is adjusted only for the user protocol and work order pages; all other modes
		// keep the WebView default.
		if (index == Config.USER_PROTOCAL) {
			webSettings.setTextSize(WebSettings.TextSize.SMALLER);
		} else if (index == Config.WORK_ORDER) {
			webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		}
		// The clients are set before the first loadUrl so that the first page's links, progress
		// and title already pass through them.
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());

		// Pairs with load_end_time, which onProgressChanged logs when progress reaches 100.
		LogUtils.e("load_start_time: "+System.currentTimeMillis());
		webView.loadUrl(url);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ZCGameSDK.getInstance().getActivityOrientation());
	}

	//js通信
	class ZGameJavascriptInterface {

		/**
		 * Returns the game role data from SDKApi and also shows it in a toast.
		 */
		public String getCurUserGameInfo() {
			String roleData = SDKApi.getGameRoleData();
			ToastUtils.shortShow(WebViewActivity.this, roleData);
			return roleData;
		}
	}

	/**
	 * Finishes the activity; the single View parameter matches the signature a layout onClick
	 * attribute needs.
	 */
	public void close(View v){
		finish();
	}

	private void setWebViewTitle(String title) {
		if(title.contains("-")) {
			title = title.substring(0, title.indexOf("-"));
		}
		if(title.contains("http://")||title.contains("https://")) {
			title="";
		}
		tv_title.setText(title);
	}


	//-----------------------------------------------
	//处理webview无法选择本地文件上传的问题
	private class MyWebChromeClient extends WebChromeClient {
		/**
		 * The bar is shown again on every update. At 100 it hides the bar and bt_may_exist, and it
		 * also hides bt_next except in WAP_PAY, GAME_RECOMMEND and WORK_ORDER modes.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// 网页加载的进度条
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(newProgress);
			if(newProgress == 100) {
				LogUtils.e("load_end_time: "+System.currentTimeMillis());
				pb.setVisibility(View.GONE);
				bt_may_exist.setVisibility(View.GONE);
				if(!(index == Config.WAP_PAY || index == Config.GAME_RECOMMEND || index == Config.WORK_ORDER)) {
					bt_next.setVisibility(View.GONE);
				}
			}
			super.onProgressChanged(view, newProgress);
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			LogUtils.d("title: "+title);
			// The raw title is stored before trimming, so the pay page's back step can restore
			// exactly what was received.
			webViewTitle = title;
			setWebViewTitle(title);
			super.onReceivedTitle(view, title);
		}
		
		// 3.0以下版本
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			// These openFileChooser overloads carry no @Override; older WebView versions look them
			// up by signature. Each stores one single-Uri callback and opens a picker limited to
			// images.
			LogUtils.d("3.0-");

			mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_RESULTCODE);
		}

		// 3.0+版本
		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			LogUtils.d("3.0+");
			// The raw ValueCallback is stored in the ValueCallback<Uri> field without a check, so
			// onActivityResult hands it one Uri.
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			WebViewActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			LogUtils.d("4.1+");
			mUploadMessage = uploadMsg;
	        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	        i.addCategory(Intent.CATEGORY_OPENABLE);
	        i.setType("image/*");
	        startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_RESULTCODE);
		}
		
		
		//For Android 5.0+
        @Override
        public boolean onShowFileChooser (WebView webView, ValueCallback<Uri[]> filePathCallback , FileChooserParams fileChooserParams) {
        	// Any callback still pending is answered with null first, so the earlier chooser
        	// request finishes before a new one is stored. This picker accepts every type, unlike
        	// the image-only older overloads. Returning true means this activity promises to
        	// answer filePathCallback.
        	LogUtils.d("5.0+");
        	if(mFilePathCallbackArray != null) {
        		mFilePathCallbackArray.onReceiveValue(null);
        	}
            mFilePathCallbackArray = filePathCallback;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_RESULTCODE);

            return true;
        }  
	}
	
	/**
	 * Pending multi-Uri callback from onShowFileChooser; onActivityResultAboveL answers it once
	 * and then sets it to null.
	 */
	private ValueCallback<Uri[]> mFilePathCallbackArray;
	
	
	/**
	 * File chooser results go to whichever callback is pending; the array form wins when it is
	 * set. For SMS_PAY, javascript:<succCallback>() is loaded whatever resultCode is, because the
	 * composer's outcome is not read.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if(requestCode == FILECHOOSER_RESULTCODE) {
			// A result with no pending callback is dropped, so a late or repeated result has no
			// effect.
			if (null == mUploadMessage && mFilePathCallbackArray == null) {
				LogUtils.d("mUploadMessage为空");
				return;
			}
			
			// Cancelled pickers and results without an Intent both give null, which tells the page
			// that no file was chosen.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			LogUtils.d("result:"+result);
			
			if(mFilePathCallbackArray != null){
				onActivityResultAboveL(requestCode, resultCode, intent); 
			}else{
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		} else if(requestCode == SMS_PAY) {
			//发送短信回调，调用js代码
			webView.loadUrl("javascript:"+succCallback+"()");
		}
		
		
	}
	
    /**
     * Builds the Uri array for the newer callback. Each clip item is added first; then, if
     * getDataString is not null, a single-element array replaces them. For example, a picker that
     * returns 3 clip items and no data string delivers 3 URIs, while a cancel delivers null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILECHOOSER_RESULTCODE || mFilePathCallbackArray == null)
            return;
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When both clip data and a data string are present, only the data string's URI is
                // kept.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback is answered and cleared on every path, including a cancel, so the next
        // chooser does not meet a stale callback.
        mFilePathCallbackArray.onReceiveValue(results);
        mFilePathCallbackArray = null;
    }
	//-----------------------------------------------

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key finishes at once; it skips the web history and the pay
		// confirmation dialog that ll_back uses.
		if(keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Config keeps 1 as "no pending result". Any other value is turned into a status: 0 stays
		// "0", -2 becomes "-1" (cancel), and anything else becomes "-3" (failure). The value is
		// then reset to 1 and the page closes, so onDestroy reports it. For example, -2 leads to
		// payCancel.
		if(Config.getInstance().getWechatPayStatus()!=1) {
			if(Config.getInstance().getWechatPayStatus()==0) {
				status="0";
			}else if(Config.getInstance().getWechatPayStatus()==-2){
				status="-1";
			}else {
				status="-3";
			}
			Config.getInstance().setWechatPayStatus(1);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		//发送支付结果的回调
		if(index == Config.WAP_PAY) {
			// For example, status "0" from paySyncBack calls payComplete("0", appData), and "-3"
			// from onResume calls payFailure with an empty message.
			if(status.equals("-1")) {
				ZCGameSDK.getInstance().getmZgameCallbackListener().payCancel(appData);
			}else if(status.equals("0")) {
				ZCGameSDK.getInstance().getmZgameCallbackListener().payComplete(status, appData);
			}else {
				ZCGameSDK.getInstance().getmZgameCallbackListener().payFailure("", appData);
			}
		}
		
		//防止内存泄露
		webview_parent.removeView(webView);
        // The WebView is detached from webview_parent before destroy, so the view tree no longer
        // refers to it.
        webView.destroy();
		super.onDestroy();
	}
	
	/**返回游戏*/
	private void returnGame() {
		// Asks whether to leave a pay page that is not finished. Confirm finishes, which makes
		// onDestroy report the current status; cancel only closes the dialog. The dialog's views
		// are found by resource name after show().
		final DiyDialog confirmDialog = new DiyDialog(this, NameConfig.getLayoutResources(this, "view_alertdialog"),
				NameConfig.getStyleResources(this, "dialog_tran"));
		confirmDialog.show();
		confirmDialog.setCancelable(true);
		Button btn_pos = (Button) confirmDialog.findViewById(NameConfig.getIdResources(this, "btn_pos"));
		Button btn_neg = (Button) confirmDialog.findViewById(NameConfig.getIdResources(this, "btn_neg"));
		TextView txt_title = (TextView) confirmDialog.findViewById(NameConfig.getIdResources(this, "txt_title"));
		TextView txt_msg = (TextView) confirmDialog.findViewById(NameConfig.getIdResources(this, "txt_msg"));
		txt_title.setText(UIUtils.getString(this, NameConfig.getStringResources(this, "kindly_reminder")));
		txt_msg.setText(UIUtils.getString(this, NameConfig.getStringResources(this, "pay_uncompleted")));
		btn_pos.setText(UIUtils.getString(this, NameConfig.getStringResources(this, "confirm")));
		btn_pos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmDialog.dismiss();
				finish();
			}
		});
		// Here the resource id itself is passed, so the int overload of setText resolves the
		// string.
		btn_neg.setText(NameConfig.getStringResources(this, "cancel"));
		btn_neg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
	}

	/**
	 * 发送消息
	 * @param context
	 * @param activityTitle Activity的标题
	 * @param msgTitle 消息标题
	 * @param msgText 消息内容
	 * @param imgPath 图片路径，不分享图片则传null
	 */
	private void shareMsg(Context context, String activityTitle, String msgTitle, String msgText, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// An image is attached only when the path names an existing file. If a non-empty path
		// names no such file, neither a type nor a stream is set; an empty or null path gives
		// plain text.
		if (imgPath != null && !imgPath.equals("")) {
			File f = new File(imgPath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/png");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
			}
		}else {
			intent.setType("text/plain");
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		// NEW_TASK lets the chooser start even when the context passed in is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, activityTitle));
	}

	/**
	 * 发送短信 用户编辑短信后，会回调onActivityResult方法
	 * @param number
	 *            接收短信的手机号
	 * @param msg
	 *            短信内容
	 */
	private void sendSmsWithBody(String number, String msg) {
		// The number goes into an smsto: URI and the text into sms_body. The composer returns
		// through onActivityResult with code SMS_PAY, which runs succCallback.
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setData(Uri.parse("smsto:" + number));
		sendIntent.putExtra("sms_body", msg);
		startActivityForResult(sendIntent,SMS_PAY);
	}

	// 跳转到浏览器
	private void goToBrowser(String shareUrl){
		// Opens the URL in whichever external app handles ACTION_VIEW for it.
		Intent intent= new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(Uri.parse(shareUrl));
		startActivity(intent);
	}
	
	@Override
	public void handleAfterSend(String mobileNumber) {
		//这里不用处理
		
	}
	
	/**
	 * Handles the WebView's navigation, SSL errors and resource requests for this activity.
	 */
	private class MyWebViewClient extends WebViewClient {

		/**
		 * 拦截页面中的链接，处理以http://zcpub/开头的js调用
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true means the WebView does not load the URL itself. zcpub commands and
			// most other URLs are consumed here, and other URLs are loaded through view.loadUrl.
			LogUtils.d("url:" + url);
			boolean isOverride = false;
			if (url.startsWith("http://zcpub/")) {
				bt_may_exist.setVisibility(View.GONE);
				if(!(index == Config.WAP_PAY || index == Config.GAME_RECOMMEND )) {
					bt_next.setVisibility(View.GONE);
				}
				ll_back.setVisibility(View.VISIBLE);
				String params[] = url.substring("http://zcpub/".length()).split("/");
				String functionName = params[0];
				LogUtils.d("functionName:" + functionName);
				if(functionName.equals("getCurUserGameInfo")) {
					String roleData = SDKApi.getGameRoleData();
					// The reply calls the page function with the same name as the command and
					// passes the result as one single-quoted string.
					view.loadUrl("javascript:"+functionName+"('"+roleData+"')");
				}else if(functionName.equals("backGame")) {
					LogUtils.d("返回游戏回调调用了");
					finish();
				}else if(functionName.equals("clickPayBtn")) {
					LogUtils.d("支付按钮点击了");
					// Decodes the JSON, takes its "url", resets status to "-1" so that closing
					// before a result counts as a cancel, and loads the pay URL. If decoding or
					// parsing fails, payUrl stays null.
					String urlJson = params[1];
					LogUtils.d("未解码的json：" + urlJson);
					String json = null;
					try {
						json = URLDecoder.decode(urlJson, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					LogUtils.d("点击立即支付回调的参数：" + json);


					//解析json
					String payUrl=null;
					try {
						JSONObject jsonObject = new JSONObject(json);
						payUrl = jsonObject.getString("url");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					LogUtils.d(payUrl);
					status="-1";
					view.loadUrl(payUrl);
				}else if("clickWeChatPayBtn".equals(functionName)) {
					// Missing fields become "" through optString. wechatAppId comes from the
					// intent, not from the page. The payment result returns later through Config's
					// status, which onResume reads.
					if(params.length>=2) {
						String json = params[1];
						try {
							json = URLDecoder.decode(json, "utf-8");						
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						LogUtils.d("orderInfo: "+json);
						try {
							JSONObject jsonObject = new JSONObject(json);
							String appGoodsId = jsonObject.optString("appGoodsId");
							String appGoodsName = jsonObject.optString("appGoodsName");
							String appGoodsPrice = jsonObject.optString("appGoodsPrice");
							String appOrderId = jsonObject.optString("appOrderId");
							String appCallback = jsonObject.optString("appCallback");
							String appGoodsCurrency = jsonObject.optString("appGoodsCurrency");
							
							LogUtils.d("appCallback: "+appCallback);
							ZCGamePayInfo zcpayInfo = new ZCGamePayInfo();
							zcpayInfo.setAppCallback(appCallback);
							zcpayInfo.setAppGoodsId(appGoodsId);
							zcpayInfo.setAppGoodsName(appGoodsName);
							zcpayInfo.setAppGoodsPrice(appGoodsPrice);
							zcpayInfo.setAppGoodsCurrency(appGoodsCurrency);
							zcpayInfo.setAppOrderId(appOrderId);
							zcpayInfo.setWechatAppId(wechatAppId);
							ZCGameSDK.getInstance().pay(WebViewActivity.this, zcpayInfo, ZGamePayMethod.WechatPay);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else if("isShowWeChatPay".equals(functionName)) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("weChatAppId", wechatAppId);
						// JSONObject.put with a null value removes the key, so when the intent had
						// no wechatAppId the page receives "{}".
						view.loadUrl("javascript:"+functionName+"('"+jsonObject.toString()+"')");
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}else if(functionName.equals("startMessage")) {
					LogUtils.d("发送短信回调调用了");
					// "to", "msg" and "succCallback" are read in that order with getString, so a
					// missing key throws and leaves the fields after it null. "failCallback" is
					// read only so that a missing key throws; its value is not kept.
					String jsonstr = params[1];
					String to=null;
					String message=null;
					succCallback=null;
					try {
						jsonstr = URLDecoder.decode(jsonstr, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					LogUtils.d("发送短信js回调的参数：" + jsonstr);
					try {
						JSONObject jsonObject = new JSONObject(jsonstr);
						to = jsonObject.getString("to");
						message = jsonObject.getString("msg");
						succCallback = jsonObject.getString("succCallback");
						jsonObject.getString("failCallback");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					sendSmsWithBody(to, message);
				}else if(functionName.equals("getMobileInfo")) {
					LogUtils.d("获取手机卡信息回调调用了");
					// 手机卡信息只交给与本页面同源的页面
					if(!TextUtils.equals(Uri.parse(WebViewActivity.this.url).getHost(), Uri.parse(view.getUrl()).getHost())) {
						return true;
					}
					GetMobileInfo getMobileInfo = new GetMobileInfo();
					String iccid = getMobileInfo.getICCID(WebViewActivity.this);
					String imsi = getMobileInfo.getIMSI(WebViewActivity.this);
					String imei = getMobileInfo.getIMEI(WebViewActivity.this);
					ToastUtils.shortShow(WebViewActivity.this, iccid+"\n"+imsi+"\n"+imei);
					// Empty values are replaced with "unKnow", so the reply always carries all
					// three keys.
					if(TextUtils.isEmpty(iccid)){
						iccid="unKnow";
					}
					if(TextUtils.isEmpty(imsi)){
						imsi="unKnow";
					}
					if(TextUtils.isEmpty(imei)){
						imei="unKnow";
					}

					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("ICCID", iccid);
						jsonObject.put("IMSI", imsi);
						jsonObject.put("IMEI", imei);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					view.loadUrl("javascript:"+functionName+"('"+jsonObject.toString()+"')");
				}else if(functionName.equals("showSharePanel")) {
					LogUtils.d("分享回调调用了");
					String shareStr = params[1];
					shareCallback = null;
					try {
						shareStr = URLDecoder.decode(shareStr, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					LogUtils.d("分享js回调的参数：" + shareStr);
					try {
						JSONObject jsonObject = new JSONObject(shareStr);
						// Only the callback name is stored here; the GAME_RECOMMEND share button
						// calls it later.
						shareCallback = jsonObject.optString("callback");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(functionName.equals("shareOpen")) {
					LogUtils.d("跳转到浏览器分享回调调用了");
					String shareStr = params[1];
					String shareUrl=null;
					try {
						shareStr = URLDecoder.decode(shareStr, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					LogUtils.d("跳转到浏览器分享js回调的参数：" + shareStr);
					try {
						JSONObject jsonObject = new JSONObject(shareStr);
						// A missing "shareUrl" gives "" through optString; only a parse failure
						// leaves shareUrl null.
						shareUrl = jsonObject.optString("shareUrl");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					goToBrowser(shareUrl);
				}else if(functionName.equals("paySyncBack")) {
					LogUtils.d("支付完成回调调用了");
					String payStr = params[1];
					try {
						payStr = URLDecoder.decode(payStr, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					LogUtils.d("支付js回调的参数：" + payStr);
					try {
						// The page's "status" replaces the field; if parsing fails, the previous
						// value stays. The page always closes, so onDestroy reports the result:
						// for example, {"status":"0"} leads to payComplete.
						JSONObject jsonObject = new JSONObject(payStr);
						//发送支付状态
						status=jsonObject.getString("status");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					finish();
				}else if(functionName.equals("downloadGame")) {
					LogUtils.d("下载游戏回调调用了");
					String downloadStr = params[1];
					String downloadUrl=null;
					try {
						downloadStr = URLDecoder.decode(downloadStr, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					LogUtils.d("下载游戏js回调的参数：" + downloadStr);
					try {
						JSONObject jsonObject = new JSONObject(downloadStr);
						downloadUrl = jsonObject.optString("downloadUrl");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					LogUtils.d("下载链接："+downloadUrl);
					// An empty or missing download URL shows a toast instead of opening the
					// browser.
					if(!TextUtils.isEmpty(downloadUrl)) {
						goToBrowser(downloadUrl);
					}else {
						ToastUtils.alwaysShortShow(WebViewActivity.this, "无效的下载地址");
					}
				}else if(functionName.equals("banner")) {
					String bannerStr = params[1];
					try {
						bannerStr = URLDecoder.decode(bannerStr, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					try {
						// Expects a JSON array of objects with "type", "text" and "pos"; "type" is
						// read and then dropped. For pos 1, only the first element rewires back:
						// the first tap calls bannerType1(), and later taps close the page.
						JSONArray jsonArray=new JSONArray(bannerStr);
						for(int i=0;i<jsonArray.length();i++) {
							JSONObject jsonObject = (JSONObject)jsonArray.get(i);
							LogUtils.d("jsonObject:" + jsonObject.toString());
							jsonObject.getString("type");
							final String text = jsonObject.getString("text");
							final String pos = jsonObject.getString("pos");
							// pos=1 最左边的按钮，pos=3 标题，pos=4 左边第二个按钮，pos=5 右边第一个按钮
							if(i==0&&pos.equals("1")) {
								ll_back.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										view.loadUrl("javascript:bannerType1()");
										ll_back.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												finish();
											}
										});
									}
								});
							}
							// pos 1 has no case here because the block above handles it. For pos
							// 5, a tap calls bannerType3(5); a pos 4 or 5 with empty text leaves
							// its button unchanged.
							switch (Integer.parseInt(pos)) {
								case 3:
									tv_title.setVisibility(View.VISIBLE);
									tv_title.setText(text);
									break;
								case 4:
									if(!TextUtils.isEmpty(text)) {
										bt_may_exist.setVisibility(View.VISIBLE);
										bt_may_exist.setText(text);
									}
									break;
								case 5:
									if(!TextUtils.isEmpty(text)) {
										bt_next.setVisibility(View.VISIBLE);
										bt_next.setText(text);
										bt_next.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												view.loadUrl("javascript:bannerType3("+pos+")");
											}
										});
									}
									break;
								default:
									break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Every zcpub URL is consumed, so the WebView never tries to fetch the placeholder
				// host.
				isOverride = true;
			} else {
				// URLs starting with the two hard-coded payment endpoint prefixes return false, so
				// the WebView loads them itself; every other URL is loaded here and consumed.
				if(!url.startsWith("http://molv4.molsolutions.com/PaymentchannelSandbox/PayoutAPICall.aspx")&&!url.startsWith("http://molv3.molsolutions.com/api/login/u_module/purchase.aspx")){
					view.loadUrl(url);
					isOverride = true;
				}
				// On a pay page, both toolbar controls reappear after each navigation and are
				// hidden once the URL starts with the pay success URL from Config.
				if(index == Config.WAP_PAY) {
					ll_back.setVisibility(View.VISIBLE);
					bt_next.setVisibility(View.VISIBLE);
					if(url.startsWith(Config.getInstance().getPaySuccessUrl())) {
						bt_next.setVisibility(View.GONE);
						ll_back.setVisibility(View.GONE);
					}
				}else if(index == Config.GAME_RECOMMEND) {
					bt_next.setVisibility(View.GONE);
					if(!url.equals(WebViewActivity.this.url)) {
						bt_next.setVisibility(View.VISIBLE);
						bt_next.setBackgroundResource(NameConfig.getDrawableResources(WebViewActivity.this, "share"));
						bt_next.setHeight(UIUtils.dip2px(WebViewActivity.this, 26));
						bt_next.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								view.loadUrl("javascript:" + shareCallback+"()");
							}
						});
					}
				}
			}
			return isOverride;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
			String message;
			// Turns the primary SslError code into a readable reason for the dialog. The only
			// button offered cancels the request through handler.cancel().
			switch (error.getPrimaryError()) {
			case SslError.SSL_UNTRUSTED:
				message = "The certificate authority is not trusted.";
				break;
			case SslError.SSL_EXPIRED:
				message = "The certificate has expired.";
				break;
			case SslError.SSL_IDMISMATCH:
				message = "The certificate Hostname mismatch.";
				break;
			case SslError.SSL_NOTYETVALID:
				message = "The certificate is not yet valid.";
				break;
			case SslError.SSL_DATE_INVALID:
				message = "The date of the certificate is invalid";
				break;
			default:
				message = "A generic error occurred";
			}
			builder.setTitle("SSL Certificate Error");
			builder.setMessage(message);
			builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(
				WebView view, String url) {
			LogUtils.d("request url: "+url);
			WebResourceResponse response = null;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				response =  super.shouldInterceptRequest(view, url);
				Set<String> jsSet = SharedPreferencesUtils.getStringSetData(WebViewActivity.this, "urlJsSet");
				if(jsSet!=null) {
					boolean isContain = false;
					String downloadUrl="";
					for(String s : jsSet) {
						if(url.contains(s)) {
							downloadUrl=s;
							isContain=true;
							break;
						}
					}
					if(isContain) {
						// The filename is taken from the matched entry, not from the request, so
						// query strings on the request do not change which file is served.
						String jsFilename=downloadUrl.substring(downloadUrl.lastIndexOf("/")+1);
						LogUtils.d("jsFilename: "+jsFilename);
						File jsFile = new File(getFilesDir().getAbsolutePath()+File.separator+"js"+File.separator+jsFilename);
						if(jsFile.exists()) {
							try {
								LogUtils.d("jsFile exists");
								String contentType = "";
								// Extensions other than css, js, png and html get an empty content
								// type.
								if(jsFilename.endsWith(".css")) {
									contentType="text/css";
								}else if(jsFilename.endsWith(".js")) {
									contentType="application/x-javascript";
								}else if(jsFilename.endsWith(".png")) {
									contentType="image/png";
								}else if(jsFilename.endsWith(".html")) {
									contentType="text/html";
								}
								// If the file cannot be opened, the IOException is caught and the
								// super response is returned.
								response = new WebResourceResponse(contentType , "UTF-8", new FileInputStream(jsFile));
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			return response;
		}
		
		//Android 5.0 之后使用
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			String requestUrl = request.getUrl().toString();
			LogUtils.d("request url: "+requestUrl);
			WebResourceResponse response = super.shouldInterceptRequest(view, request);
			Set<String> jsSet = SharedPreferencesUtils.getStringSetData(WebViewActivity.this, "urlJsSet");
			// super已经调用了字符串版本，它打开的缓存文件不再重复打开
			if(response==null && jsSet!=null) {
				// The first stored fragment that the request URL contains counts as a match; with
				// no match, or no file, the super response is returned unchanged.
				boolean isContain = false;
				for(String s : jsSet) {
					if(requestUrl.contains(s)) {
						isContain=true;
						break;
					}
				}
				if(isContain) {
					String jsFilename=requestUrl.substring(requestUrl.lastIndexOf("/")+1);
					LogUtils.d("jsFilename: "+jsFilename);
					File jsFile = new File(getFilesDir().getAbsolutePath()+File.separator+"js"+File.separator+jsFilename);
					if(jsFile.exists()) {
						try {
							LogUtils.d("jsFile exists");
							String contentType = "";
							if(jsFilename.endsWith(".css")) {
								contentType="text/css";
							}else if(jsFilename.endsWith(".js")) {
								contentType="application/x-javascript";
							}else if(jsFilename.endsWith(".png")) {
								contentType="image/png";
							}else if(jsFilename.endsWith(".html")) {
								contentType="text/html";
							}
							response = new WebResourceResponse(contentType , "UTF-8", new FileInputStream(jsFile));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return response;
		}
	}

}
