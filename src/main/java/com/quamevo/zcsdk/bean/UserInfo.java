package com.quamevo.zcsdk.bean;

/**
 * A logged-in account. Saved accounts (users.xml) carry all six fields; the current SDK user may
 * have only uid, session and authkey. timestamp is the save time as a long in text.
 */
public class UserInfo {
	private String username;
	private String password;
	private String uid;
	private String session;
	private String authkey;
	private String timestamp;

	public UserInfo() {
	}

	public UserInfo(String uid, String session, String authkey) {
		this.uid = uid;
		this.session = session;
		this.authkey = authkey;
	}

	public UserInfo(String username, String uid, String session, String authkey) {
		this(uid, session, authkey);
		this.username = username;
	}

	public UserInfo(String username, String password, String uid, String session, String authkey,
			String timestamp) {
		this(username, uid, session, authkey);
		this.password = password;
		this.timestamp = timestamp;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getAuthkey() {
		return authkey;
	}

	public void setAuthkey(String authkey) {
		this.authkey = authkey;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
