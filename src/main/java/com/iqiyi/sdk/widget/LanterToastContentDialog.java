/*
 * Shows a LanternNewsModel's title and content in a modal dialog that only its confirm button
 * closes, styled from named theme resources when they exist. Each CPResourceUtil lookup returns 0
 * for a missing resource, and each style step is skipped on 0 so the layout's own look stays. The
 * background is the exception: it falls back to a white rounded window drawable. The model must be
 * non-null, as initView reads its title and content directly. All setup happens in the
 * constructors, so the dialog is complete before show().
 */
package com.iqiyi.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.sdk.service.aidl.LanternNewsModel;
import com.selnorio.plugin.utils.CPResourceUtil;
import com.selnorio.plugin.utils.GameConstants;

public class LanterToastContentDialog extends Dialog {

    private LanternNewsModel lanternNewsModel;
    private TextView lantern_title;
    private TextView lantern_content;
    private Button positiveBtn;
    private LinearLayout mRootView;
    private Context context;

    public LanterToastContentDialog(@NonNull Context context, LanternNewsModel lanternNewsModel) {
        super(context);
        this.lanternNewsModel = lanternNewsModel;
        this.context = context;
        initView();
    }

    public LanterToastContentDialog(Context context, int themeResId, LanternNewsModel lanternNewsModel) {
        super(context, themeResId);
        this.lanternNewsModel = lanternNewsModel;
        this.context = context;
        initView();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(CPResourceUtil.getLayoutId(context, "lantern_toast_content_dialog"));

        mRootView = (LinearLayout) findViewById(CPResourceUtil.getId(context, "ll_lantern_toast_content_dialog_root"));

        // With the themed drawable the background goes on the root layout; without it the window
        // gets the white drawable instead. Exactly one of the two is set.
        int bgId = CPResourceUtil.getDrawableId(context, GameConstants.IQIYI_BG_SECONDARY);
        if (bgId != 0) {
            mRootView.setBackgroundResource(bgId);
        } else {
            getWindow().setBackgroundDrawable(getWhiteDrawable());
        }

        lantern_title = findViewById(CPResourceUtil.getId(context, "lantern_news_title"));

        int titleColorId = CPResourceUtil.getColorId(context, GameConstants.IQIYI_COLOR_TITLE_MAIN);
        if (titleColorId != 0) {
            lantern_title.setTextColor(ContextCompat.getColor(context, titleColorId));
        }

        lantern_content = findViewById(CPResourceUtil.getId(context, "lantern_news_content"));

        int contentColorId = CPResourceUtil.getColorId(context, GameConstants.IQIYI_COLOR_CONTENT_TEXT_NORMAL);
        if (contentColorId != 0) {
            lantern_content.setTextColor(ContextCompat.getColor(context, contentColorId));
        }

        lantern_title.setText(lanternNewsModel.title);
        lantern_content.setText(lanternNewsModel.content);
        // Lets the content text scroll inside its own bounds when it is longer than the view, with
        // no separate ScrollView.
        lantern_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        positiveBtn = (Button) findViewById(CPResourceUtil.getId(context, "lantern_news_content_confirm_btn"));

        // The frame color gates all button styling; if it is missing, neither background nor text
        // color is touched. The background drawable (3 px stroke, 3 px corners) is only applied
        // when the fill color is also found. The text color is set independently of the fill.
        int buttonFrameColorId = CPResourceUtil.getColorId(context, GameConstants.IQIYI_COLOR_BTN_FRAME_MAIN_CLICKED);
        if (buttonFrameColorId != 0) {
            Integer color = ContextCompat.getColor(context, buttonFrameColorId);
            GradientDrawable mGroupDrawable = new GradientDrawable();
            mGroupDrawable.setCornerRadius(3);
            mGroupDrawable.setStroke(3, color);

            int buttonColorId = CPResourceUtil.getColorId(context, GameConstants.IQIYI_COLOR_BTN_BG_MAIN_CLICKED);
            if (buttonColorId != 0) {
                Integer buttonColor = ContextCompat.getColor(context, buttonColorId);
                mGroupDrawable.setColor(buttonColor);
                positiveBtn.setBackground(mGroupDrawable);
            }

            int textId = CPResourceUtil.getColorId(context, GameConstants.IQIYI_COLOR_BTN_TEXT_MAIN_CLICKED);
            if (textId != 0) {
                Integer textColor = ContextCompat.getColor(context, textId);
                positiveBtn.setTextColor(textColor);
            }
        }

        // The only way to close the dialog, since cancelling and outside touches are disabled
        // above.
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Each call returns a new white drawable with 13 px corners and a 1 px white stroke.
     */
    private GradientDrawable getWhiteDrawable() {
        int selfColor = Color.parseColor("#FFFFFF");
        GradientDrawable drawable = new GradientDrawable();  //创建drawable
        drawable.setColor(selfColor);
        drawable.setCornerRadius(13);
        drawable.setStroke(1, selfColor);
        return drawable;
    }
}
