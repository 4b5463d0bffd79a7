/*
 * Login result handed to the game: user id, token and auth key, plus Google and Facebook binding
 * flags as "1"/"0" strings. Only authkey can be replaced after construction; the other fields are
 * fixed by whichever constructor ran.
 */
package com.quamevo.zcsdk.bean;

/**
 * 登录接口回调返回的登录结果信息类 
 */
public class ZGameLoginResult {

	/**
	 * 返回的用户id
	 */
	private String userId;
	/**
	 * 返回的用户授权信息token
	 */
	private String token;
	/**
	 * 返回的用户授权信息authKey
	 */
	private String authkey;
	/**是否绑定google，1：是  0：否*/
	private String isBindGoogle;
	/**是否绑定facebook，1：是  0：否*/
	private String isBindFacebook;
	
	
	public String getAuthkey() {
		return authkey;
	}

	public void setAuthkey(String authkey) {
		this.authkey = authkey;
	}

	/**
	 * Leaves both binding flags null, so their getters return null rather than "0" for results
	 * built this way.
	 */
	public ZGameLoginResult(String userId, String token, String authkey) {
		super();
		this.userId = userId;
		this.token = token;
		this.authkey = authkey;
	}


	public ZGameLoginResult(String userId, String token, String authkey,
			String isBindGoogle, String isBindFacebook) {
		super();
		this.userId = userId;
		this.token = token;
		this.authkey = authkey;
		this.isBindFacebook = isBindFacebook;
		// Parameters arrive Google first, Facebook second; swapping arguments at a call site
		// silently swaps the flags.
		this.isBindGoogle = isBindGoogle;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	/**
	 * @return 获取是否绑定google，1：是  0：否
	 */
	public String getIsBindGoogle() {
		return isBindGoogle;
	}

	/**
	 * @return 获取是否绑定facebook，1：是  0：否
	 */
	public String getIsBindFacebook() {
		return isBindFacebook;
	}
	
	
}
