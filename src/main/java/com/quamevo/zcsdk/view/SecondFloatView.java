/*
 * Shows a static, lighter floating icon at the position FloatView last saved. The constructor sets
 * up the same window parameters as FloatView and picks its image from the unread-message flag and
 * the saved side. It has no touch or timer handling of its own.
 */
package com.quamevo.zcsdk.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quamevo.zcsdk.utils.Config;
import com.quamevo.zcsdk.utils.NameConfig;
import com.quamevo.zcsdk.utils.PreferebceManager;

public class SecondFloatView extends ImageView {

    /**
     * 默认图标
     */
    private int defaultResource;
    /**
     * 默认左边带消息提示图标
     */
    private int defaultLeftReddotResource;
    /**
     * 默认右边带消息提示图标
     */
    private int defaultRightRedhotResource;

    private PreferebceManager mPreferenceManager = null;

    public SecondFloatView(Context context, WindowManager.LayoutParams params, WindowManager wm) {
        super(context);
        //初始化透明图标
        defaultResource = NameConfig.getDrawableResources(context, "float_light");
        defaultLeftReddotResource = NameConfig.getDrawableResources(context, "float_light_left_reddot");
        defaultRightRedhotResource = NameConfig.getDrawableResources(context, "float_light_right_reddot");

        // params is changed in place, and x and y come from the same PreferebceManager getters
        // FloatView uses, which FloatView updates on each release.
        mPreferenceManager = new PreferebceManager(context);
        // 设置窗口类型
        params.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        // 静止在后台，阻止在后台，不能获得焦点，但可以点击
        params.format = PixelFormat.RGBA_8888;
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.gravity = Gravity.LEFT | Gravity.TOP;   //调整悬浮窗口至左上角,0,0代表从手机左上角开始移动
        // 设置悬浮窗口长宽数据
        params.x = (int) mPreferenceManager.getFloatX();
        params.y = (int) mPreferenceManager.getFloatY();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        refreshImageStatus();
    }


    /**
     * Reads the side from preferences on each call rather than keeping it, so it follows the
     * latest saved side; call it again after the unread flag changes.
     */
    public void refreshImageStatus() {
        if (Config.getInstance().isHasUnreadMsg()) {
            if (mPreferenceManager.isDisplayRight()) {
                setImageResource(defaultRightRedhotResource);
            } else {
                setImageResource(defaultLeftReddotResource);
            }
        } else {
            setImageResource(defaultResource);
        }
    }
}
