/*
 * Shows a marquee banner along the top of an activity, and the banner plays lantern news titles
 * one after another. One shared instance is made by getInstance or the static showLanternToast.
 * Its constructor builds the view tree (scrolling text, close icon, megaphone icon) and the shared
 * window params. show adds the banner through the WindowManager, with a top offset that grows on
 * notched screens. Each time the text finishes scrolling, the current item is marked read through
 * GamePlatform and msgQueen moves to the next title. After the last title the banner is removed
 * and the singleton cleared. Tapping the text opens a content dialog for the current item and
 * dismisses the banner, and tapping the close icon dismisses it. The static mShowMsgBoxToast flag
 * records whether a banner is attached.
 */
package com.iqiyi.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.iqiyi.sdk.platform.GamePlatform;
import com.iqiyi.sdk.service.aidl.LanternNewsModel;
import com.selnorio.plugin.utils.CPResourceUtil;
import com.selnorio.plugin.utils.GameLog;
import com.selnorio.plugin.utils.RomUtil;
import com.selnorio.plugin.utils.ScreenAdaptationUtil;
import com.selnorio.plugin.utils.UICommonUtil;
import com.pps.dynamicload.library.R;

import java.util.List;

public class FloatLanternToast {

    private static final String TAG = "FloatLanternToast";

    private Activity mActivity;
    /**
     * Banner height in dp: 40, plus half of getStatusBarHeight when the activity is not full
     * screen.
     */
    private int mHeight;
    private WindowManager mWindowManager;
    MarqueeTextView textInfo;
    RelativeLayout mRlToast;
    private LanternNewsModel mHostNewsModel;
    private List<LanternNewsModel> mLanternNewsModels;
    /**
     * Index into mLanternNewsModels of the title on screen; the marquee finish callback advances
     * it.
     */
    private int msgQueen = 0;

    /**
     * Cleared whenever the banner is hidden, so the next getInstance builds a new instance from
     * the list it is given.
     */
    private static FloatLanternToast sFloatLanternToast;

    int displayWidth;
    /**
     * True while mRlToast is attached to the window. It is static, so it is shared by every
     * instance.
     */
    public static boolean mShowMsgBoxToast = false;

    public static int showBoxMsgNumOneDay = 4;
    public static long showBoxMsgTime = 1000 * 60 * 60 * 2;
    public static long showToastMsgTime = 1000 * 60 * 60 * 1;
    public static long waitingTimeAfterCloseBoxMsg = 1000 * 60;

    /**
     * Shared by every instance: initWMLayoutParams fills it and showLanternToast sets its
     * position.
     */
    public static WindowManager.LayoutParams sMsgBoxToastWmParams = new WindowManager.LayoutParams();
    /**
     * Top offset in pixels. show adds notch offsets to it and then resets it to 10, so the offsets
     * do not build up across calls.
     */
    private static int mLocationY = 10;

    /**
     * Once an instance exists, the arguments are ignored and the existing instance is returned.
     */
    public static synchronized FloatLanternToast getInstance(Activity activity,
            List<LanternNewsModel> lanternNewsModels) {
        if (sFloatLanternToast == null) {
            sFloatLanternToast = new FloatLanternToast(activity,
                    lanternNewsModels);
        }
        return sFloatLanternToast;
    }

    /**
     * init Toast window display params
     */
    private void initWMLayoutParams() {
        // Matches mRlToast's width, displayWidth plus 8 dp.
        sMsgBoxToastWmParams.width = displayWidth
                + UICommonUtil.dip2px(mActivity, 8);
        sMsgBoxToastWmParams.height = UICommonUtil.dip2px(mActivity, mHeight);
        sMsgBoxToastWmParams.windowAnimations = android.R.style.Animation;
        sMsgBoxToastWmParams.gravity = Gravity.TOP;
        sMsgBoxToastWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        sMsgBoxToastWmParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE keeps key input with the activity, and NOT_TOUCH_MODAL lets touches
        // outside the banner reach the windows behind it.
        sMsgBoxToastWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

    }

    private FloatLanternToast(Activity activity,
            List<LanternNewsModel> lanternNewsModels) {
        this.mActivity = activity;
        mLanternNewsModels = lanternNewsModels;
        // Views are not built while a banner is already attached. Errors in init are only logged,
        // so the constructor does not throw.
        if(!mShowMsgBoxToast){
            try {
                init(lanternNewsModels);
            } catch (Exception e) {
                GameLog.log_e(e.toString());
            }
        }

    }

    @SuppressWarnings("deprecation")
    public void init(final List<LanternNewsModel> lanternNewsModels) {
        mWindowManager = (WindowManager) mActivity
                .getSystemService(Context.WINDOW_SERVICE);
        mHeight = 40;
        if (!isFullScreen()) {
            mHeight += UICommonUtil.getStatusBarHeight(mActivity) / 2;
            int mHeightOff = UICommonUtil.getStatusBarHeight(mActivity) / 2;

        }

        // For any other requested orientation, the current configuration orientation picks the
        // width.
        if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            // Portrait uses 90% of the display width and landscape 70%: a 1080 px portrait display
            // gives 972, a 1920 px landscape display gives 1344.
            displayWidth = (int) (mWindowManager.getDefaultDisplay().getWidth() * 0.9);
        } else if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            displayWidth = (int) (mWindowManager.getDefaultDisplay().getWidth() * 0.7);
        } else {
            displayWidth = (int) (mWindowManager.getDefaultDisplay().getWidth()
                    * (mActivity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT ? 0.9 : 0.7));
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                displayWidth + UICommonUtil.dip2px(mActivity, 8),
                UICommonUtil.dip2px(mActivity, mHeight));
        mRlToast = new RelativeLayout(mActivity);
        mRlToast.setLayoutParams(params);

        // The text strip is 36 dp tall and sits at the bottom of the mHeight-tall container.
        RelativeLayout.LayoutParams textWP = new RelativeLayout.LayoutParams(
                displayWidth + UICommonUtil.dip2px(mActivity, 8),
                UICommonUtil.dip2px(mActivity, 36));
        textWP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        textWP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        textInfo = new MarqueeTextView(mActivity,
                displayWidth - UICommonUtil.px2dip(mActivity, 20));
        textInfo.setSingleLine();
        textInfo.setGravity(Gravity.CENTER_VERTICAL);
        textInfo.setTextColor(Color.rgb(255, 255, 255));
        textInfo.setLayoutParams(textWP);
        // The 120 px horizontal padding leaves room for the icons placed over both ends of the
        // text.
        textInfo.setPadding(120, 0, 120, 0);

        textInfo.setBackgroundResource(CPResourceUtil.getDrawableId(mActivity,
                "lantern_toast_background"));
        textInfo.setText(Html.fromHtml(lanternNewsModels.get(msgQueen).title));

        textInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTextInfoPressed();
            }
        });

        // When a title finishes scrolling, the rest runs on the UI thread: the title is marked
        // read, msgQueen advances, and the next title is set, or the banner is torn down after the
        // last one.
        textInfo.Start(new MarqueeTextView.OnScollFinishCallBack() {

            @Override
            public void onFinish() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (lanternNewsModels != null
                                    && lanternNewsModels.size() > 0) {
                                GamePlatform.getInstance()
                                        .setLanternNewsHasRead(
                                                mLanternNewsModels
                                                        .get(msgQueen).msgId);
                            }
                            msgQueen++;
                            if (lanternNewsModels != null
                                    && lanternNewsModels.size() > 0
                                    && msgQueen < lanternNewsModels.size()) {
                                textInfo.setText(Html
                                        .fromHtml(lanternNewsModels
                                                .get(msgQueen).title));
                            } else if (msgQueen == lanternNewsModels.size()) {
                                textInfo.setText("");
                                hideFloatMenu();
                                sFloatLanternToast = null;
                            }
                        } catch (Exception e) {
                            GameLog.log_e("FloatLanternToast line 166 erro : "
                                    + e.toString());
                        }
                    }
                });
            }

        });

        mRlToast.addView(textInfo);

        RelativeLayout.LayoutParams closeWP = new RelativeLayout.LayoutParams(
                UICommonUtil.dip2px(mActivity, 36),
                UICommonUtil.dip2px(mActivity, 36));
        closeWP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeWP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        closeWP.rightMargin = 60;

        ImageView mIvClose = new ImageView(mActivity);
        mIvClose.setImageResource(CPResourceUtil.getDrawableId(mActivity,
                "icon_msg_box_toast_close"));
        mIvClose.setLayoutParams(closeWP);
        // An 80 px left padding widens the close icon's touch area towards the text.
        mIvClose.setPadding(80, UICommonUtil.dip2px(mActivity, 13), 0,
                UICommonUtil.dip2px(mActivity, 13));
        mIvClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }

        });

        mRlToast.addView(mIvClose);

        RelativeLayout.LayoutParams sayWP = new RelativeLayout.LayoutParams(
                UICommonUtil.dip2px(mActivity, 12),
                UICommonUtil.dip2px(mActivity, 12));
        sayWP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        sayWP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, textInfo.getId());
        sayWP.leftMargin = 60;
        // Centres the 12 dp icon inside the 36 dp strip: at density 2, (72 - 24) / 2 = 24 px.
        sayWP.bottomMargin = (UICommonUtil.dip2px(mActivity, 36) - UICommonUtil
                .dip2px(mActivity, 12)) / 2;

        ImageView iconSay = new ImageView(mActivity);
        iconSay.setImageResource(CPResourceUtil.getDrawableId(mActivity,
                "icon_msg_box_toast_megaphone"));
        iconSay.setLayoutParams(sayWP);
        mRlToast.addView(iconSay);

        initWMLayoutParams();
    }

    /**
     * 显示Toast
     * 
     * @param x
     * @param y
     */
    private void showLanternToast(int x, int y) {
        // Nothing is added while a banner is already attached.
        if (mShowMsgBoxToast)
            return;

        sMsgBoxToastWmParams.x = x;
        sMsgBoxToastWmParams.y = y;

        mWindowManager.addView(mRlToast, sMsgBoxToastWmParams);
        mShowMsgBoxToast = true;

    }

    /**
     * 更新Toast位置
     * 
     * @param x
     * @param y
     */
    private void updateFloatMenu(int x, int y) {
        if (mShowMsgBoxToast)
            return;

        sMsgBoxToastWmParams.x = x;
        sMsgBoxToastWmParams.y = y;
        mWindowManager.updateViewLayout(mRlToast, sMsgBoxToastWmParams);
        mShowMsgBoxToast = true;

    }

    /**
     * 隐藏Toast
     */
    private void hideFloatMenu() {
        // Removes the view at once; the flag makes a second call do nothing.
        if (mShowMsgBoxToast) {
            mWindowManager.removeViewImmediate(mRlToast);
            mShowMsgBoxToast = false;
        }
    }

    private boolean isFullScreen() {
        return (mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * onClick runs on the UI thread, so runOnUiThread shows the dialog at once, before dismiss
     * marks the item read and hides the banner.
     */
    private void onTextInfoPressed() {
        try {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    LanterToastContentDialog mContentDialog = new LanterToastContentDialog(
                            mActivity, R.style.ThemeCommonDialog,
                            mLanternNewsModels.get(msgQueen));
                    mContentDialog.show();
                }
            });
            dismiss();
        } catch (Exception e) {
            GameLog.log_e(e.toString());
        }

    }

    public void setText(String txt) {
        if (textInfo != null) {
            textInfo.setText(txt);
        }
    }

    public void show() {
        GameLog.log_d("FloatLanternToast, SHOW");
        try {
            // An empty or null list drops the singleton, so a later call can build an instance
            // from fresh data.
            if (mLanternNewsModels == null || mLanternNewsModels.isEmpty()) {
                sFloatLanternToast = null;
                return;
            }
            // Only portrait requests get the offset on the first two checks: 80 px for the first,
            // 110 px for the second. Other notched screens get 80 px in any orientation.
            if (RomUtil.isOppo() && ScreenAdaptationUtil.hasNotchInOppo(mActivity)){
                if(mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
                    mLocationY += 80;
                    GameLog.log_d("FloatLanternToast, SHOW on oppo notch height");
                }
            } else if (RomUtil.isMiui() && RomUtil.hasNotchScreen(mActivity)) {
                if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        || mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                    mLocationY += 110;
                    GameLog.log_e("FloatLanternToastSHOW MIUI_NOTCH_HEIGHT ");
                }
            } else if(RomUtil.hasNotchScreen(mActivity) && !RomUtil.isMiui() && !RomUtil.isOppo()){
                mLocationY += 80;
            }
            showLanternToast(0, mLocationY);
            mLocationY = 10;
        } catch (Exception e) {
            GameLog.log_e(e.toString());
            GameLog.log_d("FloatLanternToast, SHOW err");
        }

    }

    /**
     * Marks the current item read, hides the banner and drops the singleton; any exception is
     * logged, not thrown.
     */
    public void dismiss() {
        try {
            GamePlatform.getInstance().setLanternNewsHasRead(
                    mLanternNewsModels.get(msgQueen).msgId);
            hideFloatMenu();
            sFloatLanternToast = null;
        } catch (Exception e) {
            GameLog.log_e(e.toString());
        }

    }
    /**
     * Same as dismiss, but no item is marked read.
     */
    public void dismissWithNoMsg(){
        try {
            hideFloatMenu();
            sFloatLanternToast = null;
        } catch (Exception e) {
            GameLog.log_e(e.toString());
        }
    }

    /**
     * Builds or reuses the singleton and shows it. With an existing instance, the given list is
     * not used.
     */
    public static void showLanternToast(Activity activity,
            List<LanternNewsModel> lanternNewsModels) {

        getInstance(activity, lanternNewsModels).show();

    }

}
