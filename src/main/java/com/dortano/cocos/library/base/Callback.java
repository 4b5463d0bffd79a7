package com.dortano.cocos.library.base;

/**
 * Receives the outcome of a background task started by BaseActivity.
 */
public interface Callback<T> {

    void onCallback(T pCallbackValue);
}
