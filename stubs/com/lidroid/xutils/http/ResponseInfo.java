package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils 2's ResponseInfo: what a finished request hands to onSuccess (the reply
 * body as a String, or the downloaded File).
 */
public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
