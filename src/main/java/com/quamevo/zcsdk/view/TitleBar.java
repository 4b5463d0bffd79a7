/*
 * Builds the bar in code: a "<" text view aligned left and vertically centred, and a title text
 * view centred in the whole bar. Tapping "<" finishes the hosting activity.
 */
package com.quamevo.zcsdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevo.zcsdk.utils.UIUtils;

/**
 * Title row of an SDK screen: a back-to-game control on the left, which closes the screen, and a
 * centred title.
 */
public class TitleBar extends RelativeLayout {

    private TextView tv_back_game;
    private TextView tv_title;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same 12 dp padding goes on both texts, for example 33 px at density 2.75, which
        // enlarges the back control's touch area.
        int padding = UIUtils.dip2px(context, 12);

        tv_back_game = new TextView(context);
        tv_back_game.setText("<");
        tv_back_game.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv_back_game.setTextColor(Color.DKGRAY);
        tv_back_game.setPadding(padding, padding, padding, padding);
        tv_back_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the context is not itself an Activity, for example a ContextThemeWrapper,
                // the tap does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        addView(tv_back_game, backParams);

        tv_title = new TextView(context);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv_title.setTextColor(Color.BLACK);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setPadding(padding, padding, padding, padding);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT centres on the whole bar, not on the space beside the back control, so
        // hiding the back control does not move the title.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(tv_title, titleParams);
    }

    public void setTitle(int resId) {
        // Takes a string resource id, such as one from NameConfig.getStringResources.
        tv_title.setText(resId);
    }

    public void hideBackGame() {
        tv_back_game.setVisibility(View.GONE);
    }
}
