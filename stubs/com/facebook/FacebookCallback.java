package com.facebook;

/**
 * Stand-in for the Facebook SDK's result callback of a login or share.
 */
public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
