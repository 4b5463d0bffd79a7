/*
 * Generic callback that delivers an error code, a message and a typed payload in one call.
 */
package com.quamevo.zcsdk.listener;

public abstract class ZGameResponse<T> {
	
	public abstract void onResponse(int errorCode, String errorMsg, T data);
	
}
