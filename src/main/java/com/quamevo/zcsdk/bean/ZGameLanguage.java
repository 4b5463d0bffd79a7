package com.quamevo.zcsdk.bean;

/**
 * 语言类型
 */
public enum ZGameLanguage {
	
	/**简体中文*/
	SIMPLE_CHINESE("cn"),
	/**繁体中文*/
	TRADITIONAL_CHINESE("tw"),

	/**英文*/
	ENGLISH("en"),

	/**泰文*/
	THAILAND("th"),

	/**日文*/
	JAPAN("jp"),

	/**韩文*/
	KOREA("kr");

	/**
	 * Stores the short code as given; TRADITIONAL_CHINESE yields "tw" and JAPAN yields "jp".
	 */
	private ZGameLanguage(String language) {
		this.value = language;
	}

	/**根据语言的枚举对象获取该值*/
	public String value;

}
