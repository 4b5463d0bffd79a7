/*
 * Shows a dialog with a looping image animation. The first two constructors inflate a layout by
 * name, start the loading animation on its image and set the view as content; the first hides the
 * text view, the second fills it with the given text. The plain constructor sets no content and
 * leaves img null, which the null check in dismiss() covers. dismiss() stops the animation before
 * closing.
 */
package com.quamevo.zcsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevo.zcsdk.utils.NameConfig;

public class LoadingDialog extends Dialog {

    private ImageView img;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        View view = LayoutInflater.from(context).inflate(NameConfig.getLayoutResources(context, "dialog_loading"), null);
        img = (ImageView) view.findViewById(NameConfig.getIdResources(context, "dialog_loading_img"));
        TextView tv = (TextView) view.findViewById(NameConfig.getIdResources(context, "dialog_txt"));
        tv.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(context, NameConfig.getAnimResources(context, "loading"));
        img.startAnimation(animation);

        setContentView(view);
    }

    /**
     * layout is a layout resource name resolved through NameConfig, and it must contain both ids
     * looked up here.
     */
    public LoadingDialog(Context context, String layout, String txt, int theme) {
        super(context, theme);
        View view = LayoutInflater.from(context).inflate(NameConfig.getLayoutResources(context, layout), null);
        img = (ImageView) view.findViewById(NameConfig.getIdResources(context, "dialog_loading_img"));
        TextView tv = (TextView) view.findViewById(NameConfig.getIdResources(context, "dialog_txt"));
        tv.setText(txt);
        Animation animation = AnimationUtils.loadAnimation(context, NameConfig.getAnimResources(context, "loading"));
        img.startAnimation(animation);
        setContentView(view);
    }

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    public void dismiss() {
        if (img != null) {
            img.clearAnimation();
        }
        super.dismiss();
    }
}
