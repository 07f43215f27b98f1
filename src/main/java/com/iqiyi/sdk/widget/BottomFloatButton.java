/*
 * A bottom-centred overlay view holding a 100x100 px icon, which it adds to the app's window
 * through WindowManager. addToWindow attaches the view and hides it. show attaches it if needed,
 * makes it visible and recomputes the public rectangle x_1, y_1, x_2, y_2 in display pixels.
 * dissmis hides it but keeps it attached, and removeFromWindow detaches it. setAnimation and
 * closeAnimation grow and shrink the icon, and isScale pairs each grow with one shrink.
 */
package com.iqiyi.sdk.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnorio.plugin.utils.CPResourceUtil;
import com.selnorio.plugin.utils.UICommonUtil;

import java.lang.reflect.Field;

public class BottomFloatButton extends RelativeLayout {
    private WindowManager mWindowManager;
    /**
     * True from setAnimation until closeAnimation, so a repeated call to either one returns at
     * once.
     */
    private boolean isScale = false;
    ImageView eye_icon;
    Context context;

    public BottomFloatButton(Context context) {
        super(context);
        this.context = context;

        try {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackgroundResource(CPResourceUtil.getDrawableId(this.getContext(), "slidebar_bottom_delete_bg"));
            } else {
                setBackgroundResource(CPResourceUtil.getDrawableId(this.getContext(), "slidebar_bottom_delete_bg"));
            }

            eye_icon = new ImageView(context);
            eye_icon.setBackgroundResource(CPResourceUtil.getDrawableId(this.getContext(), "slidebar_eye_icon"));
            // This is RelativeLayout.LayoutParams, inherited as a nested class, sized in raw
            // pixels rather than dp; -1 equals RelativeLayout.TRUE.
            LayoutParams icon_params = new LayoutParams(100, 100);
            icon_params.addRule(CENTER_IN_PARENT, -1);
            eye_icon.setLayoutParams(icon_params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mWindowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        addView(eye_icon);
    }


    /**
     * Left, top, right and bottom of the view in display pixels, with the status bar height taken
     * off the top. They stay 0 until addToWindow or show runs.
     */
    public int x_1 = 0;
    public int y_1 = 0;
    public int x_2 = 0;
    public int y_2 = 0;


    public synchronized void addToWindow() {
        // An attached view returns here, so its rectangle is not recomputed.
        if (getParent() != null) {
            return;
        }
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // The window is 250x100 dp; at density 2.0 this gives 500x200 px.
        wmParams.width = dip2px(context, 250);
        wmParams.height = dip2px(context, 100);
        wmParams.gravity = Gravity.CENTER | Gravity.BOTTOM; // 调整悬浮窗口至底部居中
        try {
            removeFromWindow();
            mWindowManager.addView(this, wmParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The view is attached hidden; show makes it visible.
        this.setVisibility(View.GONE);
        // The view has usually not been laid out yet, so its width and height can still be 0 here;
        // show recomputes from the layout params in that case.
        x_1 = (mWindowManager.getDefaultDisplay().getWidth() - this.getWidth()) / 2;
        y_1 = mWindowManager.getDefaultDisplay().getHeight() - this.getHeight() - UICommonUtil.getStatusBarHeight(context);
        x_2 = x_1 + this.getWidth();
        y_2 = y_1 + this.getHeight();
    }

    public synchronized void removeFromWindow() {
        try {
            if (this.getParent() != null)
                mWindowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void show() {

        // A first call adds the view to the window, which leaves it GONE; either way it is then
        // made visible.
        if (getParent() == null)
            addToWindow();
        this.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Before the first layout pass the measured size is 0, so the window params set in
        // addToWindow are used. On a 1080x1920 display with 500x200 params and a 50 px status bar:
        // x_1=290, y_1=1670, x_2=790, y_2=1870.
        int w = (this.getWidth() == 0 && lp != null) ? lp.width : this.getWidth();
        int h = (this.getHeight() == 0 && lp != null) ? lp.height : this.getHeight();
        x_1 = (mWindowManager.getDefaultDisplay().getWidth() - w) / 2;
        y_1 = mWindowManager.getDefaultDisplay().getHeight() - h - UICommonUtil.getStatusBarHeight(context);
        x_2 = x_1 + w;
        y_2 = y_1 + h;
    }

    /**
     * The view stays attached, so a later show only toggles visibility instead of adding it again.
     */
    public synchronized void dissmis() {
        try {
            if (this.getParent() != null) {
                this.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAnimation() {
        if (isScale) {
            return;
        }
        isScale = true;
        eye_icon.clearAnimation();
        // Grows the icon from 1.0 to 1.4 about its centre over 500 ms; fillAfter keeps the
        // enlarged size once it ends.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.4f, 1.0f,
                1.4f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setStartOffset(0);
        eye_icon.setAnimation(scaleAnimation);
        scaleAnimation.startNow();
    }

    public void closeAnimation() {
        if (!isScale) {
            return;
        }
        eye_icon.clearAnimation();
        // The reverse of setAnimation: from 1.4 back to 1.0 about the centre, and it keeps the
        // final size.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.4f, 1.0f, 1.4f,
                1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setStartOffset(0);
        eye_icon.setAnimation(scaleAnimation);
        scaleAnimation.startNow();
        isScale = false;
    }

    /**
     * Looks up the internal status_bar_height dimen by reflection and converts it to pixels; it
     * returns 0 if any step throws.
     */
    private int getStatusBarHeight() {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = (Integer) field.get(obj);
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 250 dp at density 0.75 gives 187.5
     * + 0.5 = 188.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
