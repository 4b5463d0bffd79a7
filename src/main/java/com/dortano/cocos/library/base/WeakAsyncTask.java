/*
 * AsyncTask base that reaches its target only through a weak reference, so a running task does not
 * keep the target from being collected. The final framework hooks look up the target and forward
 * it to the target-taking hooks. Once the target is gone, the pre and post hooks are skipped and
 * the background step returns null without running.
 */
package com.dortano.cocos.library.base;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends
        AsyncTask<Params, Progress, Result> {

    /**
     * Read again in each hook, so the target can disappear between steps.
     */
    protected WeakReference<WeakTarget>     mTarget;

    public WeakAsyncTask(WeakTarget pTarget) {

        this.mTarget = new WeakReference<WeakTarget>(pTarget);
    }

    @Override
    protected final void onPreExecute() {

        final WeakTarget target = this.mTarget.get();
        if (target != null)
            this.onPreExecute(target);
    }

    @Override
    protected final Result doInBackground(Params... params) {

        final WeakTarget target = this.mTarget.get();
        return target != null ? this.doInBackground(target, params) : null;
    }

    @Override
    protected final void onPostExecute(Result result) {

        final WeakTarget target = this.mTarget.get();
        if (target != null)
            this.onPostExecute(target, result);
    }

    protected void onPreExecute(WeakTarget weakTarget) {

    }

    protected abstract Result doInBackground(WeakTarget weakTarget, Params... params);

    protected void onPostExecute(WeakTarget weakTarget, Result result) {

    }
}
