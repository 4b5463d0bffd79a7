/*
 * Screen orientation choice whose value matches Android ActivityInfo orientation constants.
 */
package com.quamevo.zcsdk.bean;

/**
 * 游戏屏幕方向设置
 */
public enum ScreenOrientation {
	/**竖屏*/
	PORTRAIT(1),
	/**横屏*/
	LANDSCAPE(0);
	
	private ScreenOrientation(int value){
		this.value = value;
	}
	public int value;
}
