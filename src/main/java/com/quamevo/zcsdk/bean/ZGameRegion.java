/*
 * Sales regions; value holds the region code string (for example "zhCN" or "US"), which differs
 * from the constant name.
 */
package com.quamevo.zcsdk.bean;

/**
 * 区域属性，中国大陆、中国港台、东南亚（简体中文为母语）、东南亚（英文为母语）、北美区
 */
public enum ZGameRegion {
	/**中国大陆*/
	CHINESE_MAINLAND("zhCN"),
	/**中国港台，中国台湾也属于此行列*/
	CHINESE_GANGTAI("zhTW"),

	/**东南亚（简体中文为母语）*/
	SOUTHEAST_ASIA_SIMPLE_CHINESE("zhCNSA"),
	/**东南亚（英文为母语）*/
	SOUTHEAST_ASIA_ENGLISH("enSA"),

	/**北美区*/
	NORTH_AMERICA("US");

	/**根据区域的枚举对象获取该值*/
	public String value;

	private ZGameRegion(String regionCode) {
		this.value = regionCode;
	}

}
