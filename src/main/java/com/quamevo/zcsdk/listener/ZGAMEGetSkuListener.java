/*
 * Abstract callback that receives a list of SKU strings.
 */
package com.quamevo.zcsdk.listener;

import java.util.List;

public abstract class ZGAMEGetSkuListener {
	
	public abstract void getSku(List<String> skuList);

}
