package com.quamevo.zcsdk.bean;

import java.util.HashSet;
import java.util.Set;

/**
 * Float-ball settings from member/suspensionballs. jsSet holds the work-order script URLs; it
 * starts as an empty HashSet, so a reply without "workOrderJs" gives an empty set.
 */
public class GameRecommendParams {
	private int code;
	private String msg;
	private String isShow;
	private String buttonText;
	private String jumpUrl;
	private String imageUrl;
	private Set<String> jsSet = new HashSet<String>();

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

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public String getButtonText() {
		return buttonText;
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	public String getJumpUrl() {
		return jumpUrl;
	}

	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Set<String> getJsSet() {
		return jsSet;
	}

	public void setJsSet(Set<String> jsSet) {
		this.jsSet = jsSet;
	}
}
