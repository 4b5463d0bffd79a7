package com.dortano.cocos.library.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class BaseDialogFactory {

    /**
     * A dialog without a title that holds the view at the given size. When cancelable, back cancels
     * it and callers learn of that through their OnCancelListener.
     */
    public static Dialog createDialog(Activity activity, boolean cancelOnTouchOutside, boolean cancelable, View view,
                                      int width, int height) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setCancelable(cancelable);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width;
        params.height = height;
        dialog.getWindow().setAttributes(params);
        return dialog;
    }
}
