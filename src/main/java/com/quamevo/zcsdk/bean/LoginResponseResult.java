/*
 * A mutable holder with no logic of its own: every field is set one by one through its setter, and
 * any field never set reads as null, or 0 for code.
 */
package com.quamevo.zcsdk.bean;

/**
 * A parsed login or register reply: code and msg always, the account data only for code 0.
 */
public class LoginResponseResult {
	/**
	 * code is a primitive, so it reads 0 when it was never set, which is the same value as the
	 * success code.
	 */
	private int code;
	private String msg;
	private String authkey;
	private String session;
	private String uId;
	/**
	 * The binding flags are kept as strings, not booleans, exactly as they were set.
	 */
	private String isBind;
	private String isBindMail;
	private String isBindGoogle;
	private String isBindFacebook;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getAuthkey() {
		return authkey;
	}

	public void setAuthkey(String authkey) {
		this.authkey = authkey;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public void setIsBind(String isBind) {
		this.isBind = isBind;
	}

	public void setIsBindMail(String isBindMail) {
		this.isBindMail = isBindMail;
	}

	public String getIsBindGoogle() {
		return isBindGoogle;
	}

	public void setIsBindGoogle(String isBindGoogle) {
		this.isBindGoogle = isBindGoogle;
	}

	public String getIsBindFacebook() {
		return isBindFacebook;
	}

	public void setIsBindFacebook(String isBindFacebook) {
		this.isBindFacebook = isBindFacebook;
	}
}
