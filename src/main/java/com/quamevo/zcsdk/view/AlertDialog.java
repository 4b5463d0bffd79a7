/*
 * Builds a custom-layout dialog in builder style: builder() inflates the layout looked up by name
 * through NameConfig, hides the title, message, both buttons and the divider, and wraps the view
 * in a styled Dialog. The setters only record which parts were asked for and fill in their text.
 * show() then turns those records into visibility and button backgrounds just before displaying.
 * builder() must be called first, since every setter touches views or the dialog it creates, and
 * each setter returns this so calls chain, e.g. new
 * AlertDialog(ctx).builder().setMsg(m).setPositiveButton(t, l).show().
 */
package com.quamevo.zcsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevo.zcsdk.utils.NameConfig;
import com.quamevo.zcsdk.utils.UIUtils;

public class AlertDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private TextView txt_title;
    private TextView txt_msg;
    private Button btn_neg;
    private Button btn_pos;
    private ImageView img_line;

    /**
     * These flags are set by the setters and read only in setLayout(), where they decide which
     * parts become visible at show().
     */
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    public AlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Returns this so the setters can chain; the dialog and every view field stay null until this
     * runs.
     */
    public AlertDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                NameConfig.getLayoutResources(context, "view_alertdialog"), null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = (LinearLayout) view.findViewById(NameConfig.getIdResources(context, "lLayout_bg"));
        txt_title = (TextView) view.findViewById(NameConfig.getIdResources(context, "txt_title"));
        // Every optional part starts GONE; setLayout() later makes visible only what the flags ask
        // for.
        txt_title.setVisibility(View.GONE);
        txt_msg = (TextView) view.findViewById(NameConfig.getIdResources(context, "txt_msg"));
        txt_msg.setVisibility(View.GONE);
        btn_neg = (Button) view.findViewById(NameConfig.getIdResources(context, "btn_neg"));
        btn_neg.setVisibility(View.GONE);
        btn_pos = (Button) view.findViewById(NameConfig.getIdResources(context, "btn_pos"));
        btn_pos.setVisibility(View.GONE);
        img_line = (ImageView) view.findViewById(NameConfig.getIdResources(context, "img_line"));
        img_line.setVisibility(View.GONE);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, NameConfig.getStyleResources(context, "AlertDialogStyle"));
        // The background is then fixed at 277 dp wide, converted to pixels, and wraps its content
        // in height.
        dialog.setContentView(view);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                UIUtils.dip2px(context, 277),
                FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public AlertDialog setTitle(String title) {
        showTitle = true;
        // An empty title falls back to a fixed placeholder text; any other string is shown as
        // given.
        if ("".equals(title)) {
            txt_title.setText("标题");
        } else {
            txt_title.setText(title);
        }
        return this;
    }

    public AlertDialog setMsg(String msg) {
        showMsg = true;
        // Same rule as the title: an empty message shows a placeholder instead.
        if ("".equals(msg)) {
            txt_msg.setText("内容");
        } else {
            txt_msg.setText(msg);
        }
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        // Passes straight to the Dialog, so this must come after builder(); with false, a back
        // press does not cancel the dialog and the cancel listener does not fire.
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text,
                                         final View.OnClickListener listener) {
        showPosBtn = true;
        if ("".equals(text)) {
            btn_pos.setText(UIUtils.getString(context, NameConfig.getStringResources(context, "confirm")));
        } else {
            btn_pos.setText(text);
        }
        // The wrapper calls the caller's listener first and then dismisses, so the listener runs
        // while the dialog is still showing; closing this way does not trigger the cancel
        // listener.
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public AlertDialog setNegativeButton(String text,
                                         final View.OnClickListener listener) {
        showNegBtn = true;
        if ("".equals(text)) {
            btn_neg.setText(UIUtils.getString(context, NameConfig.getStringResources(context, "cancel")));
        } else {
            btn_neg.setText(text);
        }
        // Same order as the positive button: the caller's listener first, then dismiss.
        btn_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Called only from show(). With neither title nor message, the title view shows the hint
     * string so the dialog is never empty.
     */
    private void setLayout() {
        if (!showTitle && !showMsg) {
            txt_title.setText(UIUtils.getString(context, NameConfig.getStringResources(context, "hint")));
            txt_title.setVisibility(View.VISIBLE);
        }

        if (showTitle) {
            txt_title.setVisibility(View.VISIBLE);
        }

        if (showMsg) {
            txt_msg.setVisibility(View.VISIBLE);
        }

        // With no button set, the positive button gets the confirm text, the single-button
        // background and a click handler that only dismisses.
        if (!showPosBtn && !showNegBtn) {
            btn_pos.setText(UIUtils.getString(context, NameConfig.getStringResources(context, "confirm")));
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(NameConfig.getDrawableResources(context, "alertdialog_single_selector"));
            btn_pos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // With both buttons, the negative takes the left background, the positive the right, and
        // the divider between them appears; a lone button takes the single-button background.
        if (showPosBtn && showNegBtn) {
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(NameConfig.getDrawableResources(context, "alertdialog_r_selector"));
            btn_neg.setVisibility(View.VISIBLE);
            btn_neg.setBackgroundResource(NameConfig.getDrawableResources(context, "alertdialog_l_selector"));
            img_line.setVisibility(View.VISIBLE);
        }

        if (showPosBtn && !showNegBtn) {
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(NameConfig.getDrawableResources(context, "alertdialog_single_selector"));
        }

        if (!showPosBtn && showNegBtn) {
            btn_neg.setVisibility(View.VISIBLE);
            btn_neg.setBackgroundResource(NameConfig.getDrawableResources(context, "alertdialog_single_selector"));
        }
    }

    public void show() {
        // setLayout() must run before dialog.show() so the view states are final when the dialog
        // appears.
        setLayout();
        dialog.show();
    }

    public MyOnMyCancelListener mOnMyCancelListener;

    public AlertDialog setOnMyOnCancelListener(
            final MyOnMyCancelListener myOnMyCancelListener) {
        this.mOnMyCancelListener = myOnMyCancelListener;
        // Dialog's cancel listener fires on a cancel such as a back press, not on the dismiss()
        // the buttons call.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mOnMyCancelListener.onCnacel();
            }
        });
        return this;
    }

    public interface MyOnMyCancelListener {
        void onCnacel();
    }
}
