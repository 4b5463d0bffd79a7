/*
 * Builds a Toast with a custom layout whose text view shows the given text, pinned to the top of
 * the screen at a vertical offset taken from a dimension resource.
 */
package com.quamevo.zcsdk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevo.zcsdk.utils.NameConfig;
import com.quamevo.zcsdk.utils.UIUtils;

public class MyToast extends Toast {

    public MyToast(Context context) {
        super(context);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        // The static factory returns a plain Toast, not a MyToast, and the caller must still call
        // show().
        Toast result = new Toast(context);

        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflate.inflate(NameConfig.getLayoutResources(context, "mytoast"), null);
        TextView tv = (TextView) layout.findViewById(NameConfig.getIdResources(context, "tv_info"));
        tv.setText(text);
        result.setView(layout);
        result.setGravity(Gravity.TOP, 0, (int)UIUtils.getDimens(context, NameConfig.getDimens(context, "mytoast_height")));
        result.setDuration(duration);

        return result;
    }

}
