/*
 * Full-screen base activity that checks the network on creation and runs Callable work off the
 * main thread, delivering results through callbacks. Both async helpers wrap the work in a
 * WeakAsyncTask holding the activity weakly. The background step calls the Callable and stores any
 * exception instead of throwing. The post step routes either the result to the success callback or
 * the stored exception to the optional error callback. doWeakAsync also shows a cancelable loading
 * dialog with a spinning indicator. doWeakAsyncWithOutNotice shows nothing and returns the task so
 * the caller can cancel it.
 */
package com.dortano.cocos.library.base;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.dortano.cocos.library.dialog.BaseDialogFactory;
import com.dortano.cocos.library.utils.NetUtil;

import java.util.concurrent.Callable;

public class BaseActivity extends ActivityGroup {

    public static final String    SERVER_TAG = "SERVER";
    public static final String    TOKEN_TAG  = "TOKEN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content view is set, which is why the title bar
        // is removed at the very start of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Without a network it only logs and opens the wireless settings; creation continues
        // either way.
        if (!NetUtil.CheckNetwork(this)) {
            Log.i(BaseActivity.class.getSimpleName(), "no networking");
            NetUtil.openWilessSetting(this);
        }

    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    public <T> void doWeakAsync(Activity activity, boolean ifFinishActivity, final int pTitleResID, final int pMessageResID, final int pErrorMessageResID,
                                final Callable<T> pCallable, final Callback<T> pCallback) {

        // Passes a null error callback, so a failure or cancellation just closes the dialog with
        // no callback.
        doWeakAsync(activity, ifFinishActivity, pTitleResID, pMessageResID, pErrorMessageResID, pCallable, pCallback, null);
    }

    public <T> void doWeakAsync(Activity activity, boolean ifFinishActivity, final int pTitleResID, final int pMessageResID, final int pErrorMessageResID,
                                final Callable<T> pCallable, final Callback<T> pCallback, final Callback<Exception> pExceptionCallback) {

        // execute must be called on the main thread, because onPreExecute runs on the calling
        // thread and builds views.
        new WeakAsyncTask<Void, Void, T, Activity>(activity) {

            // These fields are per task. The cancel listener nulls mPD and loading_layout, so
            // later steps test mPD for null.
            private Dialog mPD;
            private View loading_layout;
            private RotateAnimation anim;
            private Exception mException = null;

            @Override
            protected void onPreExecute(Activity target) {

                super.onPreExecute(target);
                loading_layout = LayoutInflater.from(target).inflate(com.dortano.cocos.library.R.layout.loading_layout,
                                                                     null);
                // The dialog is given the full display width and height in pixels.
                mPD = BaseDialogFactory.createDialog(target, false, true, loading_layout, getResources()
                        .getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                // Spins about the view's own centre (0.5, 0.5 relative): one full turn per 1000 ms
                // at constant speed, restarting each turn.
                anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(1000);
                anim.setInterpolator(new LinearInterpolator());
                // An INFINITE repeat count makes the spinner rotate until clearAnimation is
                // called on cancel.
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.RESTART);
                loading_layout.findViewById(com.dortano.cocos.library.R.id.loading_circle).startAnimation(anim);
                // Cancelling the dialog cancels the task with interruption and stops the spinner.
                // AsyncTask then calls onCancelled instead of onPostExecute.
                mPD.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                        cancel(true);
                        loading_layout.clearAnimation();
                        loading_layout.findViewById(com.dortano.cocos.library.R.id.loading_circle).clearAnimation();
                        loading_layout = null;
                        mPD.setOnCancelListener(null);
                        mPD = null;
                    }
                });
                mPD.show();
            }

            // AsyncTask skips onPostExecute once a task is cancelled, so this calls the
            // two-argument hook with a null target. The target check skips the success callback,
            // and the error callback receives a CancelledException.
            @Override
            protected void onCancelled() {

                super.onCancelled();
                onPostExecute(null, null);
            }

            @Override
            public T doInBackground(Activity activity, Void... params) {

                // Exceptions are stored and null is returned. onPostExecute decides by mException
                // alone, so a Callable that returns null normally still counts as success.
                try {
                    return pCallable.call();
                } catch (Exception e) {
                    mException = e;
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Activity target, T result) {

                // Cancellation replaces any exception stored by the background step.
                if (isCancelled()) {
                    mException = new CancelledException();
                }
                // mPD is already null after a user cancel, so this closes the dialog only on a
                // normal finish.
                if (mPD != null) {
                    mPD.cancel();
                }
                if (null == mException) {
                    // The success callback is dropped while the activity is finishing, but the
                    // error callback runs whatever state the target is in.
                    if (target != null && !target.isFinishing())
                        pCallback.onCallback(result);
                } else {
                    if (null != pExceptionCallback) {
                        pExceptionCallback.onCallback(mException);
                    }
                }
            }
        }.execute();
    }

    /**
     * Passed to the error callback when the task was cancelled.
     */
    public static class CancelledException extends Exception {

        private static final long serialVersionUID = -78123211381435596L;
    }

    // 新的后台async run在onPostExecute中返回的状态
    public <T> WeakAsyncTask<Void, Void, T, Activity> doWeakAsyncWithOutNotice(Activity activity, final Callable<T> pCallable,
                                                                               final Callback<T> pCallback, final Callback<Exception> pExceptionCallback) {

        // The cast is needed because execute returns a plain AsyncTask. Returning the task lets
        // the caller cancel it later.
        return (WeakAsyncTask<Void, Void, T, Activity>) new WeakAsyncTask<Void, Void, T, Activity>(activity) {

            private Exception mException = null;

            @Override
            protected void onPreExecute(Activity target) {

                super.onPreExecute(target);
            }

            @Override
            protected void onPostExecute(Activity target, T result) {

                super.onPostExecute(target, result);
                // Both callbacks are skipped while the target is null or finishing, unlike
                // doWeakAsync, which still reports errors then.
                if (null != target && !target.isFinishing()) {
                    if (isCancelled()) {
                        mException = new CancelledException();
                    }
                    if (null == mException) {
                        pCallback.onCallback(result);
                    } else {
                        if (null != pExceptionCallback) {
                            pExceptionCallback.onCallback(mException);
                        }
                    }

                    // Cleared once delivered, so the exception does not stay referenced by the
                    // task.
                    mException = null;
                }

            }

            @Override
            protected T doInBackground(Activity target, Void... params) {

                // Same contract as doWeakAsync: a failure becomes a stored exception and a null
                // result.
                try {
                    return pCallable.call();
                } catch (Exception e) {
                    mException = e;
                    e.printStackTrace();
                }
                return null;
            }

        }.execute();
    }

    /**
     * Sets FLAG_FULLSCREEN through the window attributes. FLAG_LAYOUT_NO_LIMITS also lets the
     * window extend beyond the screen bounds.
     */
    protected void enterFullScreenStatus() {

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    protected void exitFullScreenStatus() {

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Removes FLAG_LAYOUT_NO_LIMITS, so layout is again limited to the screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
}
