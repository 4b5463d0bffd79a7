package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos2d-x engine's helper: it knows the package of the running game.
 */
public class Cocos2dxHelper {

    private static String sPackageName;

    static void init(Activity activity) {
        sPackageName = activity.getApplicationInfo().packageName;
    }

    public static String getCocos2dxPackageName() {
        return sPackageName;
    }
}
