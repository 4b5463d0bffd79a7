/*
 * Shows the SDK's floating ball over the game by adding views straight to the activity's
 * WindowManager. Tapping the ball removes it and adds, at the same coordinates, a second ball plus
 * an inflated menu. Each menu entry first retracts the menu, then opens customer service, a
 * LoginActivity dialog or an optional recommend page. mFloatView and mFloatParams persist across
 * these swaps, while mPopupView marks whether the menu is up; retract, removeView and the unread
 * refresh all depend on which views are attached.
 */
package com.quamevo.zcsdk.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.quamevo.zcsdk.LoginActivity;
import com.quamevo.zcsdk.bean.GameRecommendParams;
import com.quamevo.zcsdk.core.SDKApi;
import com.quamevo.zcsdk.core.ZCGameSDK;
import com.quamevo.zcsdk.listener.NoDuplicateClickListener;
import com.quamevo.zcsdk.utils.Config;
import com.quamevo.zcsdk.utils.NameConfig;
import com.quamevo.zcsdk.utils.PreferebceManager;
import com.quamevo.zcsdk.utils.SharedPreferencesUtils;
import com.quamevo.zcsdk.webview.WebViewActivity;

/**
 * The float ball and its menu, added to the game activity's own window. A tap on the ball puts the
 * light ball in its place with the menu beside it; a tap on the light ball, or retractPopupWindow,
 * brings the ball back.
 */
public class FloatManager {
	private Activity mActivity;
	private WindowManager mWindowManager;
	private FloatView mFloatView;
	/**
	 * Kept after the ball is removed, so it can be re-added at the same spot and the second ball
	 * and menu can copy its coordinates.
	 */
	private WindowManager.LayoutParams mFloatParams;
	private SecondFloatView mSecondFloatView;
	/**
	 * Non-null exactly while the menu and second ball are attached; removePopup clears it together
	 * with mSecondFloatView.
	 */
	private View mPopupView;

	public FloatManager(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Adds the ball once; while it is attached, later calls do nothing.
	 */
	public void createView(Activity activity) {
		if (mFloatView != null) {
			return;
		}
		// Later windows and intents use the activity passed here, not the constructor's.
		mActivity = activity;
		mWindowManager = activity.getWindowManager();
		mFloatParams = new WindowManager.LayoutParams();
		mFloatView = new FloatView(activity, mFloatParams, mWindowManager);
		mFloatView.setNoDuplicateClickListener(new NoDuplicateClickListener(activity) {
			@Override
			public void onNoDulicateClick(View v) {
				showPopupWindow();
			}
		});
		mWindowManager.addView(mFloatView, mFloatParams);
	}

	private void showPopupWindow() {
		// All three timer kinds are not cancelled here, only the first two; retractPopupWindow
		// restarts only startTimerCount.
		mFloatView.cancelTimerCount();
		mFloatView.cancelSecondTimerCount();
		mWindowManager.removeView(mFloatView);

		WindowManager.LayoutParams secondParams = new WindowManager.LayoutParams();
		mSecondFloatView = new SecondFloatView(mActivity, secondParams, mWindowManager);
		// The second ball takes the ball's last window coordinates, so it appears where the ball
		// was.
		secondParams.x = mFloatParams.x;
		secondParams.y = mFloatParams.y;
		mSecondFloatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retractPopupWindow();
			}
		});
		mWindowManager.addView(mSecondFloatView, secondParams);

		// Inflated without a parent because it is added below as its own window.
		mPopupView = LayoutInflater.from(mActivity).inflate(
				NameConfig.getLayoutResources(mActivity, "float_menu"), null);
		mPopupView.findViewById(NameConfig.getIdResources(mActivity, "float_menu_service"))
				.setOnClickListener(new NoDuplicateClickListener(mActivity) {
					@Override
					public void onNoDulicateClick(View v) {
						retractPopupWindow();
						ZCGameSDK.getInstance().enterCustomerServiceCenter(mActivity);
					}
				});
		mPopupView.findViewById(NameConfig.getIdResources(mActivity, "float_menu_protect"))
				.setOnClickListener(new NoDuplicateClickListener(mActivity) {
					@Override
					public void onNoDulicateClick(View v) {
						retractPopupWindow();
						// A visitor is offered the upgrade, an account the mobile/mail binding.
						int accountType = SharedPreferencesUtils.getIntData(mActivity, "accountType");
						Config.getInstance().setProtect(true);
						Intent intent = new Intent(mActivity, LoginActivity.class);
						// Stored accountType 102 selects dialog_code 206 for LoginActivity; any
						// other value selects 207.
						intent.putExtra("dialog_code", accountType == 102 ? 206 : 207);
						mActivity.startActivity(intent);
					}
				});
		Button recommend = (Button) mPopupView.findViewById(
				NameConfig.getIdResources(mActivity, "float_menu_recommend"));
		final GameRecommendParams params = SDKApi.getGameRecommendParams();
		// The recommend entry appears only when the server parameters exist and isShow is exactly
		// the string "1"; otherwise it is GONE and gets no listener.
		if (params != null && "1".equals(params.getIsShow())) {
			recommend.setText(params.getButtonText());
			recommend.setOnClickListener(new NoDuplicateClickListener(mActivity) {
				@Override
				public void onNoDulicateClick(View v) {
					retractPopupWindow();
					Intent intent = new Intent(mActivity, WebViewActivity.class);
					intent.putExtra("url", params.getJumpUrl());
					intent.putExtra("index", Config.GAME_RECOMMEND);
					mActivity.startActivity(intent);
				}
			});
		} else {
			recommend.setVisibility(View.GONE);
		}
		WindowManager.LayoutParams popupParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.RGBA_8888);
		// The menu is anchored to the side saved for the ball. With Gravity.RIGHT, x counts in
		// from the right edge, so on either side x = ball width places the menu just past the
		// ball. For example, a 120 px ball puts the menu 120 px from that edge; the width is the
		// one last laid out before removal.
		popupParams.gravity = Gravity.TOP
				| (new PreferebceManager(mActivity).isDisplayRight() ? Gravity.RIGHT : Gravity.LEFT);
		popupParams.x = mFloatView.getWidth();
		popupParams.y = mFloatParams.y;
		mWindowManager.addView(mPopupView, popupParams);
	}

	public boolean isPopupIsShow() {
		return mPopupView != null;
	}

	public void retractPopupWindow() {
		removePopup();
		// Precondition: the menu is showing, since opening it removed the ball from the window.
		mWindowManager.addView(mFloatView, mFloatParams);
		mFloatView.startTimerCount();
	}

	private void removePopup() {
		if (mPopupView != null) {
			mWindowManager.removeView(mPopupView);
			mWindowManager.removeView(mSecondFloatView);
			mPopupView = null;
			mSecondFloatView = null;
		}
	}

	/**
	 * Takes the ball, the light ball and the menu away; safe when nothing is attached.
	 */
	public void removeView() {
		if (mFloatView == null) {
			return;
		}
		// While the menu is up the ball is already detached, and removing an unattached view from
		// the WindowManager throws. The ball is therefore removed only when it was the visible
		// view.
		boolean ballShown = mPopupView == null;
		removePopup();
		cancelTimerCount();
		if (ballShown) {
			mWindowManager.removeView(mFloatView);
		}
		// Clearing the field lets a later createView add a fresh ball.
		mFloatView = null;
	}

	public void cancelTimerCount() {
		if (mFloatView != null) {
			mFloatView.cancelTimerCount();
			mFloatView.cancelSecondTimerCount();
			mFloatView.cancelThirdTimerCount();
		}
	}

	public void addRedhot() {
		// The unread flag is kept in Config, and whichever of the ball and the second ball exist
		// are told to redraw.
		Config.getInstance().setHasUnreadMsg(true);
		refreshImages();
	}

	public void removeRedhot() {
		Config.getInstance().setHasUnreadMsg(false);
		refreshImages();
	}

	private void refreshImages() {
		if (mFloatView != null) {
			mFloatView.refreshImageStatus();
		}
		if (mSecondFloatView != null) {
			mSecondFloatView.refreshImageStatus();
		}
	}
}
