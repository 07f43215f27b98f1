/*
 * Shows a draggable floating button in its own attached-dialog window over an Activity, with a
 * bottom drop target that offers to hide it. Instances, the WindowManager and the layout params
 * are cached in static fields and maps. Each map keeps only the newest Context, so the most
 * recently built instance's window state is shared. Showing runs on the UI thread: it adds the
 * bottom target, creates the view on first use, places it at a screen edge and starts a handler
 * timer that, after two idle seconds each, switches the view to a hidden and then a lighter hidden
 * status. Touches drag the view, snap it to the nearer edge, open a side bar on a tap, or open a
 * confirm dialog when it is dropped on the bottom target.
 */
package com.iqiyi.sdk.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.iqiyi.sdk.platform.GamePlatform;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GameLog;
import com.selnorio.plugin.utils.RomUtil;
import com.selnorio.plugin.utils.ScreenAdaptationUtil;
import com.selnorio.plugin.utils.UICommonUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class SmallFloatMenu {
    private static String TAG = SmallFloatMenu.class.getSimpleName();
    /**
     * Last instance returned by getInstance; being static, it is overwritten whenever a new
     * Context is asked for.
     */
    private static SmallFloatMenu mSmallFloatMenu;
    /**
     * Holds at most one entry: getInstance clears the map before putting, so a new Context evicts
     * the cached instance of the previous one.
     */
    private static Map<Context, SmallFloatMenu> hashMapSmallFloatMenu = new HashMap<Context, SmallFloatMenu>();

    /**
     * Same single-entry rule as the instance map, cleared and refilled in the constructor.
     */
    private static Map<Context, WindowManager> hashMapWindowManager = new HashMap<Context, WindowManager>();

    /**
     * Set after the user confirms hiding and the shrink animation ends; while true, both show
     * methods return at once. Only a newly built instance clears it.
     */
    private static boolean isNoShow = false;

    /**
     * When true, onActivityResume skips showing the menu even if logged in.
     */
    public boolean changeAccount = false;

    private BottomFloatButton mBottomFloatButton;
    /**
     * Static, so every instance uses the manager stored by the most recently built one.
     */
    private static WindowManager mWindowManager = null;
    /**
     * Created only when no manager is cached for the Context; carries the x/y that show and update
     * pass to the WindowManager.
     */
    private static WindowManager.LayoutParams sliderImageButtonWmParams;
    /**
     * Static last horizontal position; isLeft reads it, so the chosen edge survives across
     * instances.
     */
    private static float xInScreen;
    private static float yInScreen;
    /**
     * Window y of the view, clamped by updateLocation to the range yMoveMix..yMoveMax.
     */
    private float yLocation;
    private float yMoveMax;
    private float yMoveMix;
    /**
     * Holds half the screen height (set in createPopu and showpopwindowWithPos), while
     * displayWight holds the full width.
     */
    private float displayWight;
    private float displayHeight;

    /**
     * True between addView and removeViewImmediate; it keeps the same view from being added or
     * removed twice.
     */
    private static boolean showingFloatMenu = false;

    private FloatMenuView sFloatMenuView;
    /**
     * Last flag given to updateFloatMenuIcon; it picks the side bar opened on a tap and which
     * hidden status the timer shows.
     */
    private int updateStatus = 0;
    /**
     * 999,999 means the default position; otherwise x is -1 or 1 and y a percent. The dismiss
     * listener replays these values.
     */
    private int startPosX = 0;
    private int startPosY = 0;
    /**
     * True from the first touch event until ACTION_UP; while set, the handler drops its messages.
     */
    private boolean isTouching = false;
    private boolean portraitOrientation;//是否竖屏

    private final static int MSG_HIDE_FLOAT_MENU = 1;
    private final static int MSG_LIGHT_HIDE_FLOAT_MENU = 2;

    private final static int hideRabbitTime = 2000;
    private final static int STATUS_NO_HIDE = 0;
    private final static int STATUS_HIDE = 1;
    private final static int STATUS_LIGHT_HIDE = 2;
    /**
     * One of the STATUS_* values; it decides which timer stage hideHalfFloatMenu restarts.
     */
    private int currentHideStatus;
    private String uid;
    private Context context;
    /**
     * Bound to the main looper, so setStatus runs on the UI thread even though the messages are
     * delayed.
     */
    private Handler statusHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive during a drag are dropped; ACTION_UP restarts the timer through
            // updateFloatMenuIcon and hideHalfFloatMenu.
            if (isTouching)
                return;
            if (sFloatMenuView == null)
                return;
            if (context == null)
                return;
            switch (msg.what) {
                case MSG_HIDE_FLOAT_MENU:
                    // The light stage is queued before setStatus, so it still follows two seconds
                    // later even if setStatus throws.
                    statusHandler.sendEmptyMessageDelayed(MSG_LIGHT_HIDE_FLOAT_MENU, hideRabbitTime);
                    try {
                        // The status depends on the edge and on whether updateStatus is 0: left
                        // with 0 gives the first choice, right with a nonzero flag the last.
                        if (isLeft() && updateStatus == 0)
                            sFloatMenuView.setStatus(7);
                        else if (!isLeft() && updateStatus == 0)
                            sFloatMenuView.setStatus(8);
                        else if (isLeft())
                            sFloatMenuView.setStatus(9);
                        else
                            sFloatMenuView.setStatus(10);

                        currentHideStatus = STATUS_HIDE;
                        // Entering the hidden stage also dismisses the bottom drop target.
                        mBottomFloatButton.dissmis();
                    } catch (Exception e) {
                        e.printStackTrace();
                        GameLog.log_e(TAG + " 532 " + e.toString());
                    }
                    break;
                case MSG_LIGHT_HIDE_FLOAT_MENU:
                    // Same four-way choice for the light stage; nothing further is queued, so it
                    // lasts until a touch or an icon update.
                    if (isLeft() && updateStatus == 0)
                        sFloatMenuView.setStatus(11);
                    else if (!isLeft() && updateStatus == 0)
                        sFloatMenuView.setStatus(12);
                    else if (isLeft())
                        sFloatMenuView.setStatus(13);
                    else
                        sFloatMenuView.setStatus(14);
                    currentHideStatus = STATUS_LIGHT_HIDE;
                    break;
            }
        }
    };

    /**
     * Reuses the cached WindowManager for this Context; otherwise it fetches one and builds fresh
     * params, replacing the single cached entry.
     */
    private SmallFloatMenu(Context context) {
        this.context = context;
        if ((mWindowManager = hashMapWindowManager.get(context)) == null) {
            mWindowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            sliderImageButtonWmParams = new WindowManager.LayoutParams();
            hashMapWindowManager.clear();
            hashMapWindowManager.put(this.context, mWindowManager);
        }

        // Resets the shared params each time; x and y are filled in when the view is shown.
        initWMLayoutParams(sliderImageButtonWmParams);
        mBottomFloatButton = new BottomFloatButton(this.context);
        if (sFloatMenuView != null && this.context != null) {
            try {
                hideFloatMenu();
                sFloatMenuView = null;
            } catch (Exception e) {
                GameLog.log_e(TAG + " 122 " + e.toString());
            }
        }
        // Orientation is read once per instance and drives the default y, the notch offset and the
        // drag offsets.
        portraitOrientation = isPortraitOrientation();
        // A new instance may show again even after an earlier one was hidden by the user.
        isNoShow = false;
    }

    /**
     * Keyed by the exact Context object: the same Activity gets its cached instance, while a
     * different one builds a new instance and evicts the old.
     */
    public static SmallFloatMenu getInstance(Context context) {
        if ((mSmallFloatMenu = hashMapSmallFloatMenu.get(context)) == null) {
            mSmallFloatMenu = new SmallFloatMenu(context);
            hashMapSmallFloatMenu.clear();
            hashMapSmallFloatMenu.put(context, mSmallFloatMenu);
        }

        return mSmallFloatMenu;
    }

    /**
     * WRAP_CONTENT with top-start gravity makes x/y offsets from the top-left; NOT_FOCUSABLE and
     * NOT_TOUCH_MODAL leave focus and outside touches to the Activity.
     */
    private void initWMLayoutParams(WindowManager.LayoutParams sliderImageButtonWmParams) {
        sliderImageButtonWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        sliderImageButtonWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        sliderImageButtonWmParams.windowAnimations = android.R.anim.slide_in_left;
        sliderImageButtonWmParams.gravity = Gravity.TOP | Gravity.START;
        sliderImageButtonWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        sliderImageButtonWmParams.format = PixelFormat.RGBA_8888;
        sliderImageButtonWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    /**
     * Returns early when already added, since adding the same view twice is not allowed by
     * WindowManager.
     */
    private void showFloatMenu(int x, int y) {
        if (showingFloatMenu)
            return;

        sliderImageButtonWmParams.x = x;
        sliderImageButtonWmParams.y = y;

        mWindowManager.addView(sFloatMenuView, sliderImageButtonWmParams);
        showingFloatMenu = true;
    }

    /**
     * Moves the window only after it was added; otherwise the call does nothing.
     */
    private void updateFloatMenu(int x, int y) {
        if (!showingFloatMenu)
            return;

        sliderImageButtonWmParams.x = x;
        sliderImageButtonWmParams.y = y;

        mWindowManager.updateViewLayout(sFloatMenuView, sliderImageButtonWmParams);
    }

    /**
     * removeViewImmediate removes synchronously, so the flag is accurate as soon as this returns.
     */
    private void hideFloatMenu() {
        if (!showingFloatMenu)
            return;

        mWindowManager.removeViewImmediate(sFloatMenuView);
        showingFloatMenu = false;
    }

    /**
     * Acts only for an Activity context while not showing; the work is posted to the UI thread
     * because window and view calls belong there.
     */
    public void showpopwindow() {
        if (isNoShow) {
            return;
        }
        if (!showingFloatMenu && context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mBottomFloatButton != null) {
                        mBottomFloatButton.addToWindow();
                    }

                    if (sFloatMenuView == null) {
                        // The 999 sentinel makes createPopu use the default position and makes the
                        // dismiss listener call this method again.
                        startPosX = 999;
                        startPosY = 999;
                        createPopu(startPosX, startPosY);
                    } else {
                        try {
                            // Reshows at the last dragged y, with x snapped to the edge the view
                            // was last on.
                            showFloatMenu(getSmallFloatMenuX(), (int) yLocation);
                        } catch (Exception e) {
                            e.printStackTrace();
                            GameLog.log_e(TAG + " 243 " + e.toString());
                        }
                    }
                    // Restarts the hide timer from the current stage.
                    hideHalfFloatMenu();
                }
            });
        }
    }

    /**
     * x must be -1 (left) or 1 (right) and y a percent of 0..100; both are stored before the
     * isNoShow check so the dismiss listener can replay them.
     */
    public void showpopwindowWithPos(final int x, final int y) {
        startPosX = x;
        startPosY = y;

        if (isNoShow) {
            return;
        }

        if (!showingFloatMenu && context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mBottomFloatButton != null) {
                        mBottomFloatButton.addToWindow();
                    }
                    // Bad input only shows a toast; the bottom target has already been added, but
                    // the button is not shown.
                    if ((x != -1 && x != 1) || y < 0 || y > 100)
                        Toast.makeText(context, " x  y is erro,init sliderBar false", Toast.LENGTH_SHORT).show();
                    else {
                        // Maps y (0-100, percent from the bottom) onto 0..2*displayHeight, and
                        // displayHeight holds half the screen height. For example, with a 2000 px
                        // screen (displayHeight 1000), y=25 gives 2000 - 500 = 1500, and y=100
                        // gives 0 (top). The display is measured here, so this also holds before
                        // the first createPopu.
                        displayHeight = (mWindowManager.getDefaultDisplay().getHeight() / 2.0F);
                        displayWight = mWindowManager.getDefaultDisplay().getWidth();
                        yLocation = (2 * displayHeight) - (2 * displayHeight * y / 100);
                        // -1 puts the button at x 0, and 1 puts it at x equal to the display
                        // width.
                        if (x == -1)
                            xInScreen = 0;
                        else
                            xInScreen = displayWight;

                        if (sFloatMenuView == null) {
                            // Real coordinates go to createPopu here, so its sentinel branches are
                            // not taken.
                            createPopu((int) xInScreen, (int) yLocation);
                        } else {
                            try {
                                showFloatMenu((int) xInScreen, (int) yLocation);
                            } catch (Exception e) {
                                e.printStackTrace();
                                GameLog.log_e(TAG + " 243 " + e.toString());
                            }
                        }
                        hideHalfFloatMenu();
                    }
                }
            });
        }

    }

    /**
     * Each removal has its own try, so a failure removing the button still lets the bottom target
     * be removed.
     */
    private void hidePopWindow() {
        try {
            if (showingFloatMenu)
                hideFloatMenu();
        } catch (Exception e) {
            e.printStackTrace();
            GameLog.log_e(TAG + " 264 " + e.toString());
        }

        try {
            if (mBottomFloatButton != null)
                mBottomFloatButton.removeFromWindow();
        } catch (Exception e) {
            e.printStackTrace();
            GameLog.log_e(TAG + " 272 " + e.toString());
        }
    }

    /**
     * Measures the display, builds the view, shows it, sets the vertical drag bounds, then
     * attaches the touch listener.
     */
    private void createPopu(int x, int y) {
        // A new view starts fully visible, so the next hideHalfFloatMenu begins with the first
        // stage.
        currentHideStatus = STATUS_NO_HIDE;
        try {
            displayHeight = (mWindowManager.getDefaultDisplay().getHeight() / 2.0F);
            displayWight = mWindowManager.getDefaultDisplay().getWidth();

            sFloatMenuView = new FloatMenuView(context);
            sFloatMenuView.setBackground(null);
            sFloatMenuView.setPadding(0, 0, 0, 0);

            // Only when both are 999 is the default used: x from the current edge via xInScreen, y
            // from getDefaultYLocation.
            if (x == 999 && y == 999)
                showFloatMenu(getSmallFloatMenuX(), getDefaultYLocation());
            else
                showFloatMenu(x, y);
            // yInScreen takes the default whenever y is the sentinel.
            if (y == 999)
                yInScreen = getDefaultYLocation();
            else
                yInScreen = y;
            // Vertical bounds span 0..full height, e.g. 0..2000 on a 2000 px screen; in portrait,
            // when RomUtil and ScreenAdaptationUtil report their notch case, both shift by 80,
            // giving 80..2080.
            yMoveMax = 2 * displayHeight;
            yMoveMix = 0;
            if (RomUtil.isOppo() && ScreenAdaptationUtil.hasNotchInOppo(context) && portraitOrientation) {
                yMoveMix = 80;
                yMoveMax += 80;
            }
            // Later reshows and drags start from this y.
            yLocation = yInScreen;
        } catch (Exception e) {
            e.printStackTrace();
            GameLog.log_d(TAG + " createPopu Exception: " + e.getMessage());
        }

        // Called outside the try, so the listener is attached even if part of the setup threw.
        dragAndDropFunc();
    }

    private void dragAndDropFunc() {
        try {
            sFloatMenuView.setOnTouchListener(new View.OnTouchListener() {
                // Values captured at ACTION_DOWN and read by later MOVE and UP events of the same
                // gesture.
                float xInView;
                float yInView;
                float xDownInScreen;
                float yDownInScreen;
                int viewHight;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The status bar height is subtracted from raw screen coordinates when placing
                    // the view and when hit-testing the bottom target.
                    int height = UICommonUtil.getStatusBarHeight(context);
                    // Any touch clears the tips flag, so a later icon update with flags 2 to 6, 15
                    // or 16 falls back to the red-dot status.
                    GameConfigs.showMsgTips = false;
                    // Marks the view as not hidden; together with isTouching, this keeps pending
                    // timer messages from changing it mid-gesture.
                    currentHideStatus = STATUS_NO_HIDE;
                    isTouching = true;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Cancels the pending first stage; a queued light-stage message
                            // remains but is ignored while isTouching is true.
                            statusHandler.removeMessages(MSG_HIDE_FLOAT_MENU);
                            // Restores status 0, the same status updateFloatMenuIcon shows for
                            // flag 0.
                            sFloatMenuView.setStatus(0);
                            xDownInScreen = event.getRawX();
                            yDownInScreen = event.getRawY();
                            // The finger's offset inside the view is subtracted later so the view
                            // does not jump under the finger.
                            xInView = event.getX();
                            yInView = event.getY();
                            viewHight = v.getHeight();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            xInScreen = event.getRawX();
                            yInScreen = event.getRawY();
                            // Clamps y to the display height.
                            if (yInScreen >= mWindowManager.getDefaultDisplay().getHeight()) {
                                yInScreen = mWindowManager.getDefaultDisplay().getHeight();
                            }
                            // Squared distance from the down point; a drag starts only past 30 px,
                            // e.g. a move of 20 and 25 gives about 32 and moves the view.
                            float v2 = Math.abs(xDownInScreen - xInScreen) * (Math.abs(xDownInScreen - xInScreen)) + (Math.abs(yDownInScreen - yInScreen)) * Math.abs(yDownInScreen - yInScreen);
                            if (Math.sqrt(v2) >= 30) {
                                // Portrait subtracts the status bar from y, landscape from x.
                                if (portraitOrientation) {
                                    //竖屏状态
                                    yLocation = yInScreen - yInView - height;
                                    updateLocation((int) (xInScreen - xInView));
                                } else {
                                    yLocation = yInScreen - yInView;
                                    updateLocation((int) (xInScreen - xInView - height));
                                }
                                // The bottom drop target appears once a real drag starts.
                                mBottomFloatButton.show();
                            }
                            // Highlights the target while the finger is inside its bounds, with y
                            // corrected by the status bar.
                            if (xInScreen >= mBottomFloatButton.x_1
                                    && xInScreen <= mBottomFloatButton.x_2
                                    && yInScreen - height >= mBottomFloatButton.y_1
                                    && yInScreen - height <= mBottomFloatButton.y_2) {
                                mBottomFloatButton.setAnimation();
                            } else {
                                mBottomFloatButton.closeAnimation();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Cleared first so that the timer restarted later in this branch is
                            // honored.
                            isTouching = false;
                            xInScreen = event.getRawX();
                            yInScreen = event.getRawY();

                            if (yInScreen >= mWindowManager.getDefaultDisplay().getHeight()) {
                                yInScreen = mWindowManager.getDefaultDisplay().getHeight();
                            }
                            float distanceSquared = Math.abs(xDownInScreen - xInScreen) * (Math.abs(xDownInScreen - xInScreen)) + (Math.abs(yDownInScreen - yInScreen)) * Math.abs(yDownInScreen - yInScreen);
                            // Up to 30 px from the down point counts as a tap, even if the finger
                            // moved further during the gesture and came back.
                            if (Math.sqrt(distanceSquared) <= 30) {
                                onFloatMenuClicked();
                            } else {
                                if (xInScreen >= mBottomFloatButton.x_1
                                        && xInScreen <= mBottomFloatButton.x_2
                                        && yInScreen - height >= mBottomFloatButton.y_1
                                        && yInScreen - height <= mBottomFloatButton.y_2) {
                                    // Dropped on the bottom target: asks through a dialog whether
                                    // to hide the button.
                                    removeSmallFloatMenu(sFloatMenuView);
                                } else {
                                    // Otherwise snaps to the edge nearer the release x, keeping
                                    // the last clamped y.
                                    updateLocation(getSmallFloatMenuX());
                                }
                            }
                            // Reapplies the current icon, which also restarts the hide timer.
                            updateFloatMenuIcon(updateStatus);
                            mBottomFloatButton.dissmis();
                            break;
                    }
                    // Consuming every event keeps the whole gesture coming to this listener.
                    return true;
                }
            });
        } catch (Exception e) {
            GameLog.log_e(TAG + " 396 " + e.toString());
        }
    }

    /**
     * Clamps y to the drag bounds, e.g. with 0..2000 a y of -15 becomes 0 and 2300 becomes 2000.
     */
    private void updateLocation(int x) {
        if (showingFloatMenu && context != null) {
            if (yLocation > yMoveMix && yLocation < yMoveMax)
                updateFloatMenu(x, (int) yLocation);
            else if (yLocation <= yMoveMix)
                updateFloatMenu(x, (int) yMoveMix);
            else
                updateFloatMenu(x, (int) yMoveMax);
        }
    }


    /**
     * Left when x lies before the midpoint, e.g. width 1080: x 500 gives 1000 < 1080 (left), x 600
     * gives right.
     */
    private boolean isLeft() {
        return xInScreen * 2 < displayWight;
    }

    /**
     * Snaps to x 0 on the left, or to x equal to the display width on the right.
     */
    private int getSmallFloatMenuX() {
        if (isLeft()) {
            return 0;
        } else {
            return (int) displayWight;
        }
    }

    private void onFloatMenuClicked() {
        Log.e("channel", "  updateStatussss" + updateStatus);
        // Flags 2 and 3 share one target; 0, 1, 15, 16 and any other flag use the default call.
        switch (updateStatus) {
            case 2:
            case 3:
                GamePlatform.getInstance().openSideBar(103, 1001);
                break;
            case 4:
                GamePlatform.getInstance().openSideBar(101, 1001);
                break;
            case 5:
                GamePlatform.getInstance().openSideBar(105, 1001);
                break;
            case 6:
                GamePlatform.getInstance().openSideBar(106, 1001);
                break;
            default:
                GamePlatform.getInstance().openSideBar(100, 1001);
                break;

        }
    }

    /**
     * Logs which of view or context is null and does nothing in that case; otherwise the context
     * is cast to Activity to post the update.
     */
    public void updateFloatMenuIcon(final int flag) {
        if (sFloatMenuView == null)
            GameLog.log_e(TAG + ", updateFloatMenuIcon sFloatMenuView==null");
        else if (context == null)
            GameLog.log_e(TAG + ", updateFloatMenuIcon context==null");
        if (sFloatMenuView != null && context != null) {
            GameLog.log_d(TAG + ", updateFloatMenuIcon , flag :" + flag);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stored first so taps and hide stages use the new flag even if setStatus
                    // throws.
                    updateStatus = flag;
                    try {
                        switch (flag) {
                            case 0:
                                sFloatMenuView.setStatus(0);
                                break;
                            case 1:
                                setRedDotStatus();
                                break;
                            case 2:
                                // Flags 2 to 6, 15 and 16 show their own status only while
                                // showMsgTips is true; otherwise the red-dot status is shown.
                                if (GameConfigs.showMsgTips)
                                    sFloatMenuView.setStatus(2);
                                else
                                    setRedDotStatus();
                                break;
                            case 3:
                                if (GameConfigs.showMsgTips)
                                    sFloatMenuView.setStatus(3);
                                else
                                    setRedDotStatus();
                                break;
                            case 4:
                                if (GameConfigs.showMsgTips)
                                    sFloatMenuView.setStatus(4);
                                else
                                    setRedDotStatus();
                                break;
                            case 5:
                                if (GameConfigs.showMsgTips)
                                    sFloatMenuView.setStatus(5);
                                else
                                    setRedDotStatus();
                                break;
                            case 6:
                                if (GameConfigs.showMsgTips)
                                    sFloatMenuView.setStatus(6);
                                else
                                    setRedDotStatus();
                                break;
                            case 15:
                                if (GameConfigs.showMsgTips)
                                    sFloatMenuView.setStatus(15);
                                else
                                    setRedDotStatus();
                                break;
                            case 16:
                                if (GameConfigs.showMsgTips)
                                    sFloatMenuView.setStatus(16);
                                else
                                    setRedDotStatus();
                                break;
                            default:
                                sFloatMenuView.setStatus(0);
                                break;
                        }
                        // The tips are shown once: a repeat call with the same flag shows the red
                        // dot unless something sets the flag to true again, as resetAllStatus
                        // does.
                        GameConfigs.showMsgTips = false;
                        // Resets to fully visible and restarts the whole two-stage timer.
                        currentHideStatus = STATUS_NO_HIDE;
                        hideHalfFloatMenu();
                    } catch (Exception e) {
                        e.printStackTrace();
                        GameLog.log_e(TAG + " 497 " + e.toString());
                    }
                }
            });
        }
    }

    private void setRedDotStatus() {
        sFloatMenuView.setStatus(1);
    }

    /**
     * Removes both pending messages so only one timer chain runs; in the light stage no new
     * message is queued.
     */
    private void hideHalfFloatMenu() {
        statusHandler.removeMessages(MSG_HIDE_FLOAT_MENU);
        statusHandler.removeMessages(MSG_LIGHT_HIDE_FLOAT_MENU);
        GameLog.log_d(TAG + ",hideHalfFloatMenu, currentHideStatus :" + currentHideStatus);
        switch (currentHideStatus) {
            case STATUS_NO_HIDE:
                statusHandler.sendEmptyMessageDelayed(MSG_HIDE_FLOAT_MENU, hideRabbitTime);
                break;
            case STATUS_HIDE:
                statusHandler.sendEmptyMessageDelayed(MSG_LIGHT_HIDE_FLOAT_MENU, hideRabbitTime);
                break;
            case STATUS_LIGHT_HIDE:
                break;
        }
    }


    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        Class<?> c;
        Object obj;
        Field field;
        int x;
        int statusBarHeight = 0;
        // Resolves the internal dimen id by reflection and converts it to pixels; any failure
        // returns 0.
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * While the dialog shows, both windows are removed; its dismiss listener shows them again.
     */
    private void removeSmallFloatMenu(final View view) {
        GameHideFloatMenuWarningDialog removeFloatMenuDialog = new GameHideFloatMenuWarningDialog(context, uid);
        removeFloatMenuDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                onActivityPause();
            }
        });

        removeFloatMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Sentinel start: resets to the left edge at the default y and reshows; otherwise
                // it replays the stored position.
                if (startPosX == 999 && startPosY == 999) {
                    xInScreen = 0;
                    yLocation = getDefaultYLocation();
                    showpopwindow();
                } else
                    showpopwindowWithPos(startPosX, startPosY);

                // Restores the icon, which also restarts the hide timer.
                updateFloatMenuIcon(updateStatus);
                mBottomFloatButton.dissmis();
            }
        });
        removeFloatMenuDialog.setFlatMenuWarningDialogCallBack(new GameHideFloatMenuWarningDialog.FloatMenuHideWarningCallBack() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onHideFloatMenu() {
                // Shrinks the view to zero over 500 ms, then sets isNoShow and removes both
                // windows, so later show calls return early.
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1, 0);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1, 0);
                animatorSet.setDuration(500);
                animatorSet.play(scaleX).with(scaleY);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isNoShow = true;
                        hidePopWindow();
                    }
                });
                animatorSet.start();
            }
        });
        removeFloatMenuDialog.show();

    }

    /**
     * Shows the menu only when logged in and no account change is flagged.
     */
    public void onActivityResume() {
        try {
            if (GamePlatform.getInstance().isLogin() && !changeAccount) {
                GameLog.log_d(TAG + " onActivityResume showPopWindow" + yLocation);
                showpopwindow();
                // Clears a touch left open by a pause before ACTION_UP, which would otherwise keep
                // the handler ignoring its messages.
                isTouching = false;
                // Also called directly, because showpopwindow does nothing when already showing.
                hideHalfFloatMenu();
            }
        } catch (Exception e) {
            e.printStackTrace();
            GameLog.log_e(TAG + " on resume " + e.toString());
        }
    }

    /**
     * Removes both windows when logged in; the view itself is kept for the next resume.
     */
    public void onActivityPause() {
        try {
            if (GamePlatform.getInstance().isLogin()) {
                GameLog.log_d(TAG + " onActivityPause hidePopWindow");
                hidePopWindow();
            }
        } catch (Exception e) {
            e.printStackTrace();
            GameLog.log_e(TAG + " on pause " + e.toString());
        }
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    /**
     * 根据屏幕方向获取悬浮球默认Y坐标值
     */
    private int getDefaultYLocation() {
        // Portrait uses half the screen height (mid-screen); landscape uses a fixed 65.
        return portraitOrientation ? (int) displayHeight : 65;
    }

    private boolean isPortraitOrientation() {
        // Only the requested orientation is read, so values such as sensor or unspecified count as
        // landscape.
        int requestedOrientation = ((Activity) context).getRequestedOrientation();
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            return true;
        } else
            return false;
    }

    /**
     * Removes both windows and drops the view so the next show builds a new one; re-enables
     * message tips for the next icon update.
     */
    public void resetAllStatus() {
        hidePopWindow();
        sFloatMenuView = null;
        GameConfigs.showMsgTips = true;
    }

}
