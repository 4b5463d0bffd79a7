/*
 * Looks up the SDK's layouts, ids, strings, drawables, styles, animations, colours and dimensions
 * by name through Resources.getIdentifier, searching the host app's own package. The numeric id
 * returned goes to inflaters, findViewById and resource getters elsewhere. A name with no match
 * gives 0.
 */
package com.quamevo.zcsdk.utils;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the app's package, so the SDK needs no R class of its own.
 */
public class NameConfig {

	private static int get(Context context, String name, String type) {
		// Because the package searched is the app's, a resource must be merged into the app under
		// exactly this name and type to be found.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutResources(Context context, String name) {
		return get(context, name, "layout");
	}

	public static int getIdResources(Context context, String name) {
		return get(context, name, "id");
	}

	public static int getStringResources(Context context, String name) {
		return get(context, name, "string");
	}

	public static int getDrawableResources(Context context, String name) {
		return get(context, name, "drawable");
	}

	public static int getStyleResources(Context context, String name) {
		return get(context, name, "style");
	}

	public static int getAnimResources(Context context, String name) {
		return get(context, name, "anim");
	}

	public static int getColorResources(Context context, String name) {
		return get(context, name, "color");
	}

	public static int getDimens(Context context, String name) {
		return get(context, name, "dimen");
	}
}
