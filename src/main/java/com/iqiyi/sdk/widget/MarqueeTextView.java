/*
 * Animates a TextView's content through scrollTo on a frame loop in which run() posts itself every
 * 100 ms until stopped. Text of at most 18 characters rests for 5 s, then scrolls up 8 px a frame.
 * Longer text first scrolls left 4 px a frame, wrapping around, until a 5 s timer switches it to
 * the upward scroll. When the vertical offset passes 60 the pass ends: the offset resets to -80 so
 * the next pass slides in from below, and the OnScollFinishCallBack is told. Start begins the
 * loop, PaushY and Continue stop and resume it, and onTouch drives those two.
 */
package com.iqiyi.sdk.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selnorio.plugin.utils.GameLog;

public class MarqueeTextView extends TextView implements Runnable, View.OnTouchListener {

    /**
     * 上下滚动的当前Y坐标
     */
    public int mCoordinateY;

    /**
     * 横向滚动的当前X坐标
     */
    public int mCoordinateX = 0;
    /**
     * When true, run() does nothing and posts no next frame, so the loop ends until Continue or
     * Start posts again.
     */
    private boolean mStopMarquee;
    private String mText;
    private int mTextWidth;
    private OnScollFinishCallBack mCallBack;
    /**
     * Set by a delayed main-thread task 5 s after a long-text pass begins, and switches the
     * long-text branch from sideways to upward scrolling. mStartScrollToYY plays the same role for
     * short text.
     */
    private boolean mStartScrollToY = false;
    private boolean mStartScrollToYY = false;
    /**
     * Keeps short text to one 5 s timer per rest period; reset at the end of each pass.
     */
    private boolean isFirstY = true;
    /**
     * True until the first sideways frame of a pass; while true, upward scrolling keeps x at 0.
     */
    private boolean isFirst = true;
    /**
     * Offset the sideways scroll jumps back to, so wrapped text re-enters from the right edge.
     * Only the two-argument constructor sets it; otherwise it is 0.
     */
    int textViewWidth = 0;

    GestureDetector gestureDetector;

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public MarqueeTextView(Context context, int texttviewWidth) {
        super(context);
        this.textViewWidth = texttviewWidth;

    }

    /**
     * Needs a non-null callback, as run() calls onFinish without a check. Resets both coordinates
     * and schedules the first frame in place of any pending one.
     */
    public void Start(OnScollFinishCallBack mCallBack) {
        this.mCallBack = mCallBack;
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {


                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                GameLog.log_e("onShowPress");
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                GameLog.log_e("onSingleTapUp");
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                GameLog.log_e("onScroll");

                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                GameLog.log_e("onLongPress");
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        xOffset = 0;

        mStopMarquee = false;
        mText = getText().toString();
        mCoordinateY = 0;
        mCoordinateX = 0;
        removeCallbacks(this);
        post(this);

    }

    int xOffset;

    @Override
    public void run() {
        // Text is re-read every frame, so a setText during the loop takes effect on the next
        // frame. The 18 test counts chars, while the wrap point uses measured pixel width.
        mText = getText().toString();
        mTextWidth = (int) Math.abs(getPaint().measureText(mText));
        if (!mStopMarquee) {

            if (mText.length() <= 18) {//不超过18个字时只上下滚动
                if (mCoordinateY != 0 || mStartScrollToYY) {
                    // Worked pass: from 0, y climbs 8, 16 … 64, and at 64 (over 60) the pass
                    // finishes. After the reset to -80, frames run -72 … 0, ten frames or about 1
                    // s of text rising into view. At 0 with the flag cleared, the branch stops
                    // climbing and waits for a new 5 s timer.
                    mCoordinateY += 8;
                    scrollTo(0, mCoordinateY);

                } else {
                    if (isFirstY) {
                        isFirstY = false;
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mStartScrollToYY = true;
                            }
                        }, 5000);
                    }
                }

                if (mCoordinateY > 60) {
                    scrollTo(0, 80);
                    mCoordinateY = -80;
                    isFirstY = true;
                    mStartScrollToYY = false;
                    mCallBack.onFinish();
                }

                postDelayed(this, 100);
            }

            if (mText.length() > 18) {
                if (mCoordinateY != 0 || mStartScrollToY) {

                    mCoordinateY += 8;
                    if (isFirst) {
                        scrollTo(0, mCoordinateY);
                    } else {
                        scrollTo(mCoordinateX, mCoordinateY);
                    }

                } else {
                    if (mCoordinateX == 0) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mStartScrollToY = true;
                            }
                        }, 5000);
                    }
                    isFirst = false;
                    mCoordinateX += 4;
                    scrollTo(mCoordinateX, 0);

                    // For example, with a measured width of 300 px, x reaches 304 after 76 frames,
                    // jumps to -textViewWidth, and then keeps adding 4.
                    if (mCoordinateX > mTextWidth) {
                        scrollTo(-textViewWidth, 0);
                        mCoordinateX = -textViewWidth;
                    }

                }

                if (mCoordinateY > 60) {
                    scrollTo(0, 80);
                    mCoordinateY = -80;
                    mCoordinateX = 0;
                    isFirst = true;
                    mStartScrollToY = false;
                    mCallBack.onFinish();
                }

                postDelayed(this, 100);
            }
        }
    }


    /**
     * Restarts the frame loop only if it was stopped; a frame still pending from before the stop is
     * dropped first, so only one loop runs.
     */
    public void Continue() {
        if (mStopMarquee) {
            mStopMarquee = false;
            removeCallbacks(this);
            post(this);
        }
    }

    public void PaushY() {
        mStopMarquee = true;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Down, move and scroll pause the loop; any other action, such as up or cancel, resumes
        // it. Start must have run first, since it creates the gestureDetector used below.
        // Returning true consumes every event, and this method only runs once the view is
        // registered as an OnTouchListener.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_SCROLL:
                PaushY();
                break;
            default:
                Continue();
                break;
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }


    public interface OnScollFinishCallBack {

        void onFinish();
    }


    /**
     * Measures with a new default Paint, not this view's paint, so the result reflects the default
     * text size rather than the view's.
     */
    public int getTextWidth(String text) {
        Paint paint = new Paint();
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }
}
