package com.quamevo.zcsdk.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog showing a given layout with a given theme. The layout is set here, so its views can be
 * found with findViewById right after construction or show().
 */
public class DiyDialog extends Dialog {

    public DiyDialog(Context context, int layoutId, int themeId) {
        super(context, themeId);
        setContentView(layoutId);
    }
}
