/*
 * Sends JSON strings as HTTPS POST bodies through xUtils and reports each outcome to a
 * ZGameHttpCallback, and downloads a file into app storage. Every method builds its own HttpUtils
 * configured with ZCSSLSocketFactory and wraps the string's bytes as the request entity. A success
 * passes the raw response text to the callback. A failure shows a network toast, then passes the
 * exception code and message to the callback. post and postLittleReturn keep a LoadingDialog up
 * for the request's lifetime and postNoDialog shows none, while autoLogin waits through two
 * delayed AsyncTask steps before sending; the methods share no state.
 */
package com.quamevo.zcsdk.http;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.entity.InputStreamUploadEntity;
import com.quamevo.zcsdk.LoginActivity;
import com.quamevo.zcsdk.utils.LogUtils;
import com.quamevo.zcsdk.utils.NameConfig;
import com.quamevo.zcsdk.utils.ToastUtils;
import com.quamevo.zcsdk.utils.UIUtils;
import com.quamevo.zcsdk.view.DiyDialog;
import com.quamevo.zcsdk.view.LoadingDialog;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * Only static methods, each holding its dialog and client in locals, so concurrent calls do not
 * interfere; the dialog-showing ones create views and must run where dialogs can be shown.
 */
public class HttpManager {

	/**
	 * 带加载框的POST请求
	 * 
	 * @param context
	 * @param url
	 * @param jsonStr
	 * @param httpCallback
	 */
	public static void post(final Context context, String url, String jsonStr, final ZGameHttpCallback httpCallback) {
		// 触发网络请求
		final LoadingDialog dialog = new LoadingDialog(context, NameConfig.getStyleResources(context, "LoadingDialog"));
		// Shown before the body is built, so the spinner covers the whole request; the back key
		// may close it but a touch outside may not.
		dialog.show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		RequestParams params = new RequestParams();

		// getBytes() is called twice so the declared length is the byte count, not the char count:
		// with UTF-8, Android's default charset, "é" is one char but two bytes. A null jsonStr
		// throws a NullPointerException here before anything is sent.
		params.setBodyEntity(new InputStreamUploadEntity(new ByteArrayInputStream(jsonStr.getBytes()), jsonStr.getBytes().length));
		com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
		//https通讯,参数
		http.configSSLSocketFactory(ZCSSLSocketFactory.getSocketFactory());
		
		LogUtils.d("url:" + url);
		// Returns at once; the result arrives later through exactly one of the overrides below.
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onCancelled() {
				// On cancel only the dialog is closed; httpCallback hears neither onSuccess nor
				// onFailure, so callers waiting on it get no answer.
				super.onCancelled();
				dialog.dismiss();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				LogUtils.e(exception);
				dialog.dismiss(); // 关闭进度条框
				// Passed through unchanged as returnStatus to the caller's onFailure.
				int returnStatus = exception.getExceptionCode();
				LogUtils.e("code:" + returnStatus + ";msg:" + msg);
				// The toast comes before the callback and uses the same generic network message
				// whatever the code, so callers should not show their own duplicate for plain
				// transport errors.
				ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context, "check_network")));
				httpCallback.onFailure(returnStatus, msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dialog.dismiss(); // 关闭进度条框
				// Raw body text with no parsing; interpreting the JSON is left to the callback.
				String json = response.result;
				LogUtils.d("json串:" + json);
				httpCallback.onSuccess(json);
			}

		});

	}
	/**
	 * 不带加载框的POST请求
	 * 
	 * @param context
	 * @param url
	 * @param jsonStr
	 * @param httpCallback
	 */
	public static void postNoDialog(final Context context, String url, String jsonStr, final ZGameHttpCallback httpCallback) {
		// 触发网络请求
		RequestParams params = new RequestParams();

		// Same byte-length encoding as post; the request differs only in showing no dialog.
		params.setBodyEntity(new InputStreamUploadEntity(new ByteArrayInputStream(jsonStr.getBytes()), jsonStr.getBytes().length));
		com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
		LogUtils.d("url:" + url);
		//https通讯,参数
		http.configSSLSocketFactory(ZCSSLSocketFactory.getSocketFactory());
		
		// Without a dialog a cancel ends silently: no UI change and no callback.
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onCancelled() {
				super.onCancelled();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				LogUtils.e(exception);
				int returnStatus = exception.getExceptionCode();
				LogUtils.e("code:" + returnStatus + ";msg:" + msg);
				ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context, "check_network")));
				httpCallback.onFailure(returnStatus, msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String json = response.result;
				LogUtils.d("json串:" + json);
				httpCallback.onSuccess(json);
			}

		});

	}
	/**
	 * 自动游戏请求登录
	 * 
	 * @param context
	 * @param url
	 * @param jsonStr
	 * @param autoString
	 *            账号显示文字
	 * @param httpCallback
	 */
	public static void autoLogin(final Activity context, final String url, final String jsonStr, String autoString, final ZGameHttpCallback httpCallback) {
		// Not cancelable, so the only ways out are the switch-account button during the first wait
		// or the request finishing.
		final DiyDialog dialog = new DiyDialog(context, NameConfig.getLayoutResources(context, "dialog_login_automatic"), NameConfig.getStyleResources(context, "dialog_tran"));
		dialog.show();
		dialog.setCancelable(false);// 不能取消对话框
		TextView tv_account = (TextView) dialog.findViewById(NameConfig.getIdResources(context, "tv_account"));
		final TextView tv_status = (TextView) dialog.findViewById(NameConfig.getIdResources(context, "tv_status"));
		ImageView loading = (ImageView) dialog.findViewById(NameConfig.getIdResources(context, "iv_auto_login_login"));
		final Button bt_switch_account = (Button) dialog.findViewById(NameConfig.getIdResources(context, "bt_switch_account"));
		tv_account.setText(autoString);
		tv_status.setText(UIUtils.getString(context, NameConfig.getStringResources(context, "login_preparing")));
		Animation loadingAnimation = AnimationUtils.loadAnimation(context, NameConfig.getAnimResources(context, "loading"));
		loading.startAnimation(loadingAnimation);// 启动旋转动画
		// Timeline: "preparing" for 3 s, then "logining" with the switch button disabled, then 0.5
		// s later the POST goes out, so at least 3.5 s pass before the network is touched.
		final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// 延迟3s再进行下一步
				try {
					// cancel(true) from the switch button interrupts this sleep; restoring the
					// interrupt flag keeps the cancellation visible, and a cancelled AsyncTask
					// skips onPostExecute, so neither the second task nor the request starts.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					// 中断异常,当前线程中断
					Thread.currentThread().interrupt();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// 显示正在登录
				tv_status.setText(UIUtils.getString(context, NameConfig.getStringResources(context, "logining")));
				// 禁用切换账号按钮
				bt_switch_account.setEnabled(false);
				// Once this runs the button is disabled, so switching is only possible during the
				// first 3 s; after that cancel(true) on the finished task would have no effect
				// anyway.
				bt_switch_account.setBackgroundResource(NameConfig.getDrawableResources(context, "progress_custom_bg"));
				// 发送登陆请求
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// 延迟0.5s再进行网络请求
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							// 中断异常,当前线程中断
							Thread.currentThread().interrupt();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// 触发网络请求
						RequestParams params = new RequestParams();
						// Body built only after both delays, from the final jsonStr captured when
						// autoLogin was called.
						params.setBodyEntity(new InputStreamUploadEntity(new ByteArrayInputStream(jsonStr.getBytes()), jsonStr.getBytes().length));
						com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
						//https通讯,参数
						http.configSSLSocketFactory(ZCSSLSocketFactory.getSocketFactory());
						LogUtils.d("url:" + url);
						http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

							@Override
							public void onCancelled() {
								super.onCancelled();
								// Cancellation closes the auto-login dialog without calling
								// httpCallback, as in post.
								dialog.dismiss();
							}

							@Override
							public void onLoading(long total, long current, boolean isUploading) {
								super.onLoading(total, current, isUploading);
							}

							@Override
							public void onFailure(HttpException exception, String msg) {
								LogUtils.e(exception);
								dialog.dismiss(); // 关闭进度条框
								int returnStatus = exception.getExceptionCode();
								LogUtils.e("code:" + returnStatus + ";msg:" + msg);
								ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context, "check_network")));
								// Reads the code again rather than using returnStatus; the value
								// is the same.
								httpCallback.onFailure(exception.getExceptionCode(), msg);
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								dialog.dismiss(); // 关闭进度条框
								String json = response.result;
								LogUtils.d("json串:" + json);
								httpCallback.onSuccess(json);
							}

						});
					}
				}.execute();
			}

		}.execute();
		// 为切换按钮设置点击事件
		bt_switch_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context is cast to LoginActivity below, so autoLogin must be given a
				// LoginActivity or this click throws ClassCastException.
				task.cancel(true);
				dialog.dismiss();
				((LoginActivity) context).switchToDialog(LoginActivity.LOGIN_DIALOG);
			}
		});

	}
	
	/**
	 * 普通post请求
	 * 
	 * @param context
	 * @param url
	 * @param jsonStr
	 * @param httpCallback
	 */
	public static void postLittleReturn(final Context context, String url, String jsonStr, final ZGameHttpCallback httpCallback) {
		// 触发网络请求
		final LoadingDialog dialog = new LoadingDialog(context, NameConfig.getStyleResources(context, "LoadingDialog"));
		// Same flow as post: dialog up, HTTPS POST of the UTF-8 bytes, dialog down on any outcome.
		dialog.show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		RequestParams params = new RequestParams();

		params.setBodyEntity(new InputStreamUploadEntity(new ByteArrayInputStream(jsonStr.getBytes()), jsonStr.getBytes().length));
		com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
		//https通讯,参数
		http.configSSLSocketFactory(ZCSSLSocketFactory.getSocketFactory());
		
		LogUtils.d("url:" + url);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onCancelled() {
				super.onCancelled();
				dialog.dismiss();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				LogUtils.e(exception);
				dialog.dismiss(); // 关闭进度条框
				int returnStatus = exception.getExceptionCode();
				LogUtils.e("code:" + returnStatus + "; msg:" + msg);
				ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context, "check_network")));
				// The toast has already been shown before the caller sees the failure.
				httpCallback.onFailure(returnStatus, msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dialog.dismiss(); // 关闭进度条框
				String json = response.result;
				LogUtils.d("json串:" + json);
				httpCallback.onSuccess(json);
			}

		});

	}
	
	/**
	 * 下载脚本文件
	 * @param context
	 * @param downUrl
	 * @param fileName
	 */
	public static void download(final Context context,final String downUrl,final String fileName){
		
		// Fresh client per download, with the same SSL socket factory as the POST methods.
		HttpUtils httpUtils = new HttpUtils();
		//https通讯,参数
		httpUtils.configSSLSocketFactory(ZCSSLSocketFactory.getSocketFactory());
		
		// For fileName "a.js" this gives <filesDir>/js/a.js; a fileName containing separators
		// would place the file in deeper subfolders.
		String path=context.getFilesDir().getAbsolutePath()+File.separator+"js"+File.separator+fileName;//保存路径
		// Resume and auto-rename are both off, so every call fetches the whole file again and
		// saves it under the exact path built above.
		httpUtils.download(
				HttpRequest.HttpMethod.GET, 
				downUrl, 
				path, 
				null, 
				false, //如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
				false, //如果从请求返回信息中获取到文件名，下载完成后自动重命名。
				new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// Success is only logged; no callback reaches the caller, which cannot tell from
				// this method when the file is ready.
				LogUtils.d("download success: " + responseInfo.result.getAbsolutePath());
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure is likewise only logged, with no toast and no caller notification.
				LogUtils.e("download failure: " + error + "; msg: " + msg);
			}
		});

	}

	
}
