package com.quamevo.zcsdk.bean;

public enum Location {
	/**左上角*/
	LEFT_UP(0),
	/**左中间*/
	LEFT_CENTER(1),
	/**左下角*/
	LEFT_DOWN(2),
	/**右上角*/
	RIGHT_UP(3),
	/**右中间*/
	RIGHT_CENTER(4),
	/**右下角*/
	RIGHT_DOWN(5);
	
	
	
	private Location(int value){
		this.value = value;
	}
	/**
	 * Numeric code equal to declaration order, 0 to 5; public and non-final.
	 */
	public int value;
}
