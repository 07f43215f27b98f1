/*
 * Builds a centred, white, modal confirmation dialog that neither back press nor outside touch can
 * close, so only its two buttons end it. Each button logs its click to PingBackController with the
 * uid, calls the matching callback method and dismisses the dialog. The show event is logged when
 * the dialog is constructed, not when it is shown. A callback must be set through
 * setFlatMenuWarningDialogCallBack before either button is tapped, since the listeners call it
 * without a null check.
 */
package com.iqiyi.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.selnorio.plugin.utils.CPResourceUtil;
import com.selnorio.plugin.utils.PingBackController;

public class GameHideFloatMenuWarningDialog extends Dialog {

    private Button positiveBtn;
    private Button negativeBtn;
    private String uid;
    private FloatMenuHideWarningCallBack callBack;
    private Context context;

    public GameHideFloatMenuWarningDialog(Context context, String uid) {
        super(context);
        this.uid = uid;
        this.context = context;
        initView();
    }

    public GameHideFloatMenuWarningDialog(Context context, int themeResId, String uid) {
        super(context, themeResId);
        this.uid = uid;
        this.context = context;
        initView();
    }

    public void setFlatMenuWarningDialogCallBack(FloatMenuHideWarningCallBack callBack) {
        this.callBack = callBack;
    }

    private void initView() {
        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(CPResourceUtil.getLayoutId(getContext(), "game_hide_float_warning_dialog"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(getWhiteDrawable());
        positiveBtn = (Button) findViewById(CPResourceUtil.getId(context, "game_hide_float_warning_positive_btn"));
        negativeBtn = (Button) findViewById(CPResourceUtil.getId(context, "game_hide_float_warning_negative_btn"));
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingBackController.getInstance().clickHideFloatMenuDialogPos(context, uid);
                callBack.onHideFloatMenu();
                dismiss();
            }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingBackController.getInstance().clickHideFloatMenuDialogNeg(context, uid);
                callBack.onCancel();
                dismiss();
            }
        });
        // A fresh drawable per use, so the window and this button do not share one instance.
        positiveBtn.setBackground(getWhiteDrawable());
        setNegativeBtnBackGround();
        PingBackController.getInstance().showHideFloatMenuDialog(context, uid);
    }

    private void setNegativeBtnBackGround() {
        int selfColor = Color.parseColor("#FFB718");
        GradientDrawable drawable = new GradientDrawable();  //创建drawable
        drawable.setColor(selfColor);
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left. Only the bottom-right corner is rounded, by 13 px.
        drawable.setCornerRadii(new float[]{0, 0, 0, 0, 13, 13, 0, 0});
        drawable.setStroke(1, selfColor);
        negativeBtn.setBackground(drawable);
    }

    private GradientDrawable getWhiteDrawable() {
        int selfColor = Color.parseColor("#FFFFFF");
        GradientDrawable drawable = new GradientDrawable();  //创建drawable
        drawable.setColor(selfColor);
        drawable.setCornerRadius(13);
        drawable.setStroke(1, selfColor);
        return drawable;
    }

    /**
     * Protected, so only this package and subclasses can implement it. onHideFloatMenu follows the
     * positive button and onCancel the negative one.
     */
    protected interface FloatMenuHideWarningCallBack {
        void onHideFloatMenu();

        void onCancel();
    }
}
