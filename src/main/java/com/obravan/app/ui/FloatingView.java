/*
 * Adds itself as a text button to the activity's content frame, placed by margins that are
 * fractions of that frame's size, and removes itself from whatever parent holds it.
 */
package com.obravan.app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small button floating over the activity at fractions of its width and height.
 */
public class FloatingView extends TextView {

    private final Activity activity;

    public FloatingView(Activity activity) {
        super(activity);
        this.activity = activity;
        setText("更新");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0xE6, 0x4A, 0x19));
        setGravity(Gravity.CENTER);
        setPadding(24, 16, 24, 16);
    }

    public void showFloat(float xRatio, float yRatio) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sizes are read at call time: with xRatio 0.5 on a 1080-pixel-wide frame the left margin
        // is 540. Before the frame is laid out both sizes are 0, so the button sits at the top
        // left.
        lp.leftMargin = (int) (content.getWidth() * xRatio);
        lp.topMargin = (int) (content.getHeight() * yRatio);
        // The view must have no parent here, so call dismissFloatView before showing it again.
        content.addView(this, lp);
    }

    public void dismissFloatView() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
