/*
 * Draws a floating, draggable icon in its own WindowManager window that snaps to the nearer screen
 * edge and then dims. onTouchEvent drags the window with the finger; on release it either reports
 * a click through the NoDuplicateClickListener or starts a snap animation driven by
 * REFRESH_LOCATION messages on the main-thread handler, saving the end position and side to
 * preferences. Timers run off the main thread and only post messages: three seconds after release
 * the icon dims (KEEP_TO_SIDE), 50 ms later it switches to the grey edge image (HIDE), and a touch
 * cancels both. The status field records which image is current so refreshImageStatus() can redraw
 * it when the unread-message flag changes.
 */
package com.quamevo.zcsdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quamevo.zcsdk.listener.NoDuplicateClickListener;
import com.quamevo.zcsdk.utils.Config;
import com.quamevo.zcsdk.utils.LogUtils;
import com.quamevo.zcsdk.utils.NameConfig;
import com.quamevo.zcsdk.utils.PreferebceManager;
import com.quamevo.zcsdk.utils.UIUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮球
 */
public class FloatView extends ImageView {

    /**
     * 自由浮窗状态
     */
    private static final int FREE = 0;
    /**
     * 浮窗靠边状态
     */
    private static final int KEEP_TO_SIDE = 1;
    /**
     * 浮窗日渐缩小状态
     */
    private static final int HIDE = 2;
    /**
     * 浮窗刷新位置
     */
    private static final int REFRESH_LOCATION = 3;
    /**
     * 消息提示呼吸灯
     */
    private static final int BREATHING_LAMP = 4;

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
    private int defaultRightReddotResource;
    /**
     * 灰色左边图标
     */
    private int leftResource;
    /**
     * 灰色左边带消息提示图标
     */
    private int leftReddotResource;
    /**
     * 灰色右边图标
     */
    private int rightResource;
    /**
     * 灰色右边带消息提示图标
     */
    private int rightReddotResource;
    /**
     * 暗色图标
     */
    private int darkResource;
    /**
     * 暗色左边带消息提示图标
     */
    private int darkLeftReddotResource;
    /**
     * 暗色右边带消息提示图标
     */
    private int darkRightReddotResource;

    /**
     * 屏幕宽度，高度，不包含底部navigation高度
     */
    private int screenWidth;
    /**
     * 状态栏高度
     */
    private int statusBarHeight;
    /**
     * 浮窗移动到屏幕边界，到达屏幕边界集体Y轴独立变化的阈值
     */
    private int xLimit;
    /**
     * Vertical counterpart of xLimit; a drag starts once either axis moves past its limit, both
     * read in pixels from dimension resources.
     */
    private int yLimit;
    /**
     * 浮窗靠边速度
     */
    private int step;
    /**
     * 定位
     */
    private float x;
    private float y;
    /**
     * 窗口位置变化过程中的初始X轴坐标值
     */
    private float xStart;
    /**
     * 触摸的坐标
     */
    private float mTouchX;
    /**
     * mTouchX and mTouchY are the finger's position inside the view at ACTION_DOWN, so the raw
     * position minus them gives the window's top-left corner.
     */
    private float mTouchY;
    /**
     * x轴的变化总距离
     */
    private float distance;
    /**
     * 浮窗移动的总次数
     */
    private int count;
    /**
     * 浮窗移动的第j次
     */
    private int j;

    private WindowManager windowManager;
    private WindowManager.LayoutParams windowManagerParams;
    private View image;
    private boolean isMove = false; //是否移动
    private boolean isUp = false; //手指松开状态
    private boolean isRight = false; //是否向右靠近
    private boolean isDark = false; //图标灰色
    private boolean isTouch = false; //手指点下屏幕状态
    private boolean isCancel = false; //隐藏浮窗定时器
    private boolean isSecondCancel = false; //浮窗动画定时器
    private boolean isThirdCancel = false; //浮窗呼吸灯定时器
    private boolean isHide = false; //浮窗隐藏
    /**
     * Holds FREE, KEEP_TO_SIDE or HIDE; written by the image setters and read by
     * refreshImageStatus().
     */
    private int status = FREE; //浮窗由透明变浅
    private Timer timer;
    private TimerTask timerTask;
    private Timer secondTimer;
    private TimerTask secondTask;
    private Timer thirdTimer;
    private TimerTask thirdTask;

    /**
     * Delay in ms between snap frames, about sixty frames per second.
     */
    private final static int FREQUENCY = 16; //刷新频率
    private PreferebceManager mPreferenceManager = null;

    private boolean breathingLampOn;

    /**
     * Bound to the main looper so messages sent from Timer threads run their view and window
     * updates on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FREE:
                    break;
                case KEEP_TO_SIDE:
                    // Dim first, then stop the 3 s timer and start the 50 ms one, so the edge
                    // image follows shortly after.
                    setDarkImageResource();
                    cancelTimerCount();
                    startSecondTimerCount();
                    break;
                case HIDE:
                    // Only the right side sets isHide, which isHide() reports.
                    if (isRight) {
                        //缩小右边透明
                        isHide = true;
                        setRightImageResource();
                    } else {
                        setLeftImageResource();
                    }
                    break;
                case REFRESH_LOCATION:
                    // Frames for this snap, proportional to step and to the share of screen width
                    // travelled. Example: step 16, distance 270, width 1080 gives 16*2*270/1080 =
                    // 8, so frames j = 0..8 move x from xStart to xStart - distance.
                    count = (int) (step * 2 * Math.abs(distance) / screenWidth); //确定移动次数
                    if (j <= count) {
                        windowManagerParams.x = (int)(xStart - (j * distance / count));
                        windowManager.updateViewLayout(image, windowManagerParams);
                        j++;
                        // Each frame posts the next, so the animation runs until j passes count or
                        // ACTION_DOWN clears the handler's queue.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(REFRESH_LOCATION);
                            }
                        }, FREQUENCY);
                    }
                    break;
                default:
                        break;
            }
        }

    };

    /**
     * params is changed in place and kept as windowManagerParams, so every later updateViewLayout
     * uses this same object; position and side come from preferences saved on the last release,
     * and the 3 s dim timer starts at once.
     */
    public FloatView(Context context, WindowManager.LayoutParams params, WindowManager wm){
        super(context);
        this.windowManager = wm;
        //初始化透明图标
        defaultResource = NameConfig.getDrawableResources(context, "float_no_transparent");
        defaultLeftReddotResource = NameConfig.getDrawableResources(context, "float_no_transparent_left_reddot");
        defaultRightReddotResource = NameConfig.getDrawableResources(context, "float_no_transparent_right_reddot");
        //初始化灰色左边和右边图标
        leftResource = NameConfig.getDrawableResources(context, "float_dark_left");
        leftReddotResource = NameConfig.getDrawableResources(context, "float_dark_left_reddot");
        rightResource = NameConfig.getDrawableResources(context, "float_dark_right");
        rightReddotResource = NameConfig.getDrawableResources(context, "float_dark_right_reddot");

        this.image = this; //浮窗图标
        this.windowManagerParams = params;
        isMove = false;
        // A larger step gives more frames per snap, so landscape animates in more steps than
        // portrait; other orientation values leave step at 0.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            step = 16;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            step = 10;
        }

        statusBarHeight = getStatusHeight(context);
        xLimit = (int) UIUtils.getDimens(context, NameConfig.getDimens(context, "x_limit"));
        yLimit = (int) UIUtils.getDimens(context, NameConfig.getDimens(context, "y_limit"));

        mPreferenceManager = new PreferebceManager(context);
        // 设置窗口类型
        params.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        // 静止在后台，阻止在后台，不能获得焦点，但可以点击
        params.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE keeps key input on the window below, and FLAG_NOT_TOUCH_MODAL lets
        // touches outside this view pass through to other windows.
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.gravity = Gravity.LEFT | Gravity.TOP;   //调整悬浮窗口至左上角,0,0代表从手机左上角开始移动
        // 设置悬浮窗口长宽数据
        params.x = (int) mPreferenceManager.getFloatX();
        // The saved x is the last snap target, which on the right lies past the screen edge, so
        // the icon reopens partly off-screen there.
        params.y = (int) mPreferenceManager.getFloatY();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Read before setDefaultImageResource so the red-dot variant faces the saved side.
        isRight = mPreferenceManager.isDisplayRight();
        setDefaultImageResource();
        startTimerCount();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // isTouch stops the dim timer's task from acting while a finger is down; only ACTION_UP
        // clears it.
        isTouch = true;
        isUp = false;
        xStart = 0; //x轴初始化位置
        x = event.getRawX();
        y = event.getRawY();
        LogUtils.d("currX: " + x + ", currY: " + y);
        // Width is read on every event, so a rotation is picked up before the next snap.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMove = false;
                mTouchX = event.getX();
                mTouchY = event.getY();
                LogUtils.d("startX" + mTouchX + "====startY" + mTouchY);
                handler.removeCallbacksAndMessages(null); // 停止还在进行的贴边动画
                if (isDark) {
                    setDefaultImageResource();
                }
                // Both timers stop so the icon is neither dimmed nor switched to the edge image
                // while held.
                cancelTimerCount();
                cancelSecondTimerCount();
                break;
            case MotionEvent.ACTION_MOVE:
                // getX() is relative to the view, which follows the finger, so these offsets
                // measure how far the finger slid inside the icon and stay small once dragging.
                int movedX = (int) (event.getX() - mTouchX);
                int movedY = (int) (event.getY() - mTouchY);
                setDefaultImageResource();
                if (Math.abs(movedX) > xLimit || Math.abs(movedY) > yLimit) {
                    isMove = true;//如果手指移动大于一定距离就认定为移动
                    updateViewPosition(); //更新浮动窗位置参数
                }
                //点击图标位置至屏幕边缘移动
                if ((event.getRawX() - mTouchX) > xLimit
                        && (event.getRawX() - mTouchX) < screenWidth - image.getWidth() - xLimit) {
                    // Raw x minus the touch offset is the icon's left edge; anywhere between
                    // xLimit and screenWidth minus width minus xLimit also counts as a drag, so a
                    // slow move still moves the window.
                    isMove = true;
                    updateViewPosition();
                }
                break;
            case MotionEvent.ACTION_UP:
                isTouch = false;
                // Integer division happens before the float conversion, so a width of 1081 gives
                // 540.
                float halfScreenWidth = screenWidth / 2;
                if (isMove) {
                    isUp = true;
                    isMove = false;
                    // Snaps to the nearer edge by the finger's raw x. xStart is the view's left
                    // edge, and on the right the target is past the screen edge. Example:
                    // screenWidth 1080, mTouchX 30, raw x 800 gives xStart 770, target 1310,
                    // distance -540.
                    if (x <= halfScreenWidth) {
                        //x轴由屏幕右侧向左侧变化
                        xStart = x - mTouchX;
                        x = 0;
                        isRight = false;
                    } else {
                        //x轴由屏幕左侧向右侧变化
                        xStart = x - mTouchX;
                        x = screenWidth + mTouchX + 200; //图标隐藏200像素
                        isRight = true;
                    }
                    updateViewPosition();
                    // The saved x is the snap target rather than the current position, and the
                    // saved y is the window's top edge.
                    mPreferenceManager.setFloatX(x);
                    mPreferenceManager.setFloatY(y - mTouchY);
                    mPreferenceManager.setDisplayRight(isRight);
                    // Restart the 3 s dim timer once the drag ends.
                    startTimerCount();
                } else {
                    // No drag means a tap: restore the full icon and forward to the click listener
                    // if one is set.
                    setDefaultImageResource();
                    if (mClickListener != null) {
                        mClickListener.onClick(this);
                    }
                }

                mTouchY = mTouchX = 0;
                break;
            default:
                break;
        }
        // Consuming every event keeps MOVE and UP coming to this view.
        return true;
    }

    public boolean isHide() {
        return isHide;
    }

    /**
     * 更新浮动窗口位置参数
     */
    private void updateViewPosition() {
        setDefaultImageResource();
        //更新浮动窗位置参数
        if (isUp) {
            //更新浮动窗口位置
            distance = xStart - x;
            // Only after a drag ends (isUp): j restarts at 0 and distance is signed, positive
            // moving left toward 0 and negative moving right past the edge; y stays fixed during
            // the snap.
            j = 0;
            windowManagerParams.y = (int) (y - mTouchY);
            //小于一定距离每隔一段时间移动一像素
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(REFRESH_LOCATION);
                }
            }, 20);
        } else {
            // While dragging, the window's top-left is the raw finger position minus the offset
            // inside the icon, applied at once.
            windowManagerParams.x = (int) (x - mTouchX);
            windowManagerParams.y = (int) (y - mTouchY);
            windowManager.updateViewLayout(this, windowManagerParams);
        }
    }

    private NoDuplicateClickListener mClickListener;

    public void setNoDuplicateClickListener(NoDuplicateClickListener l) {
        this.mClickListener = l;
    }

    /**
     * 开始计时，3秒后隐藏浮窗
     */
    public void startTimerCount() {
        // Each call makes a new Timer; isTouch and isCancel are checked when the task fires after
        // 3000 ms, so a touch or cancel in between makes it send nothing.
        isCancel = false;
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // 用户点击屏幕时计时器不执行任务，自动定时器缩小浮窗
                if(!isTouch && !isCancel){
                    handler.sendEmptyMessage(KEEP_TO_SIDE);
                }
            }
        };
        timer.schedule(timerTask, 3000);
    }

    /**
     * 取消计时
     */
    public void cancelTimerCount() {
        // The flag is set first so a task already running on the timer thread sends nothing.
        isCancel = true;
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 开启浮窗动画定时器
     */
    public void startSecondTimerCount() {
        // After 50 ms sends HIDE to switch to the edge image unless cancelled first.
        isSecondCancel = false;
        secondTimer = new Timer();
        secondTask = new TimerTask() {

            @Override
            public void run() {
                if(!isSecondCancel){
                    handler.sendEmptyMessage(HIDE);
                }
            }
        };
        secondTimer.schedule(secondTask, 50);
    }

    /**
     * 取消浮窗动画定时器
     */
    public void cancelSecondTimerCount() {
        isSecondCancel = true;
        if(secondTimer != null){
            secondTimer.cancel();
            secondTimer = null;
        }
        if(secondTask != null){
            secondTask.cancel();
            secondTask = null;
        }
    }

    /**
     * 开启浮窗呼吸灯定时器
     */
    public void startThirdTimerCount(){
        isThirdCancel = false;
        thirdTimer = new Timer();
        thirdTask = new TimerTask() {
            @Override
            public void run() {
                if (!isThirdCancel){
                    breathingLampOn = !breathingLampOn;
                    handler.sendEmptyMessage(BREATHING_LAMP);
                }
            }
        };
        // Toggles breathingLampOn once a second, starting after one second.
        thirdTimer.scheduleAtFixedRate(thirdTask, 1000, 1000);
    }

    /**
     * 取消浮窗呼吸灯定时器
     */
    public void cancelThirdTimerCount() {
        // ImageView's int setAlpha sets the drawable's alpha on a 0 to 255 scale, so 255 is fully
        // opaque.
        setAlpha(255);
        isThirdCancel = true;
        if (thirdTimer != null) {
            thirdTimer.cancel();
            thirdTimer = null;
        }
        if (thirdTask != null) {
            thirdTask.cancel();
            thirdTask = null;
        }
    }

    public void recyleBitmap(){
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only changes the recorded state; the image itself changes in the setters or in
     * refreshImageStatus().
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 设置默认图标
     */
    private void setDefaultImageResource() {
        // Full opacity, with the red-dot variant facing the current side when Config reports
        // unread messages.
        setStatus(FREE);
        image.setAlpha(1f); // 取消变暗
        if (Config.getInstance().isHasUnreadMsg()) {
            if (isRight) {
                setImageResource(defaultRightReddotResource);
            } else {
                setImageResource(defaultLeftReddotResource);
            }
        } else {
            this.setImageResource(defaultResource);
        }
    }

    /**
     * 设置暗色图标
     */
    private void setDarkImageResource() {
        // The dimmed state keeps the default drawables and only lowers opacity to 0.8.
        setStatus(KEEP_TO_SIDE);
        if (Config.getInstance().isHasUnreadMsg()) {
            if (isRight) {
                image.setAlpha(0.8f);
                setImageResource(defaultRightReddotResource);
            } else {
                image.setAlpha(0.8f);
                setImageResource(defaultLeftReddotResource);
            }
        } else {
            image.setAlpha(0.8f);
            setImageResource(defaultResource);
        }
    }

    private void setLeftImageResource(){
        // The edge images leave alpha as the dimmed step set it.
        setStatus(HIDE);
        if (Config.getInstance().isHasUnreadMsg()) {
            setImageResource(leftReddotResource);
        }else{
            setImageResource(leftResource);
        }
    }

    private void setRightImageResource(){
        setStatus(HIDE);
        if (Config.getInstance().isHasUnreadMsg()) {
            setImageResource(rightReddotResource);
        }else{
            setImageResource(rightResource);
        }
    }

    /**
     * 根据浮窗状态设置新的浮窗图标
     */
    public void refreshImageStatus(){
        // Re-applies the image for the current status, so a change in the unread flag shows
        // without changing state.
        switch (getStatus()){
            case FREE:
                setDefaultImageResource();
                break;
            case KEEP_TO_SIDE:
                setDarkImageResource();
                break;
            case HIDE:
                if (isRight) {
                    setRightImageResource();
                } else {
                    setLeftImageResource();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取状态高度，侧边缘到达屏幕时自由移动高度偏差
     */
    public static int getStatusHeight(Context context) {
        // Stays -1 if the reflective lookup fails.
        int statusHeight = -1;
        try {
            // Reads the status bar height resource id from the platform's internal R.dimen class
            // by reflection, then converts it to pixels.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }
}
