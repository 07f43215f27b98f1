/*
 * Stand-in for the Pangle (TT) ad SDK, an ad network that can't be had here. Every load is
 * filled, on the main looper, with one ad whose view is a placeholder: a solid shape with the word AD.
 * An express ad renders at the accepted size; a height of 0 is worked out from the width and the
 * slot's image size (2:3 without one), keeping the class of a placed view's layout parameters.
 * Tapping the view is a click; an interstitial shows in a dialog and is dismissed with it.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }

    private final View view;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;
    private Dialog dialog;

    TTNativeExpressAd(View view, AdSlot slot) {
        this.view = view;
        this.slot = slot;
    }

    public void setSlideIntervalTime(int intervalTime) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTNativeExpressAd.this.listener.onAdClicked(v, 1);
            }
        });
    }

    public void setVideoAdListener(ExpressVideoAdListener listener) {
    }

    /** Renders the ad; once the app has placed its view, the ad is shown. */
    public void render() {
        TTAdNative.MAIN.post(new Runnable() {
            @Override
            public void run() {
                float height = slot.expressHeight > 0 ? slot.expressHeight
                        : slot.imageWidth > 0 ? slot.expressWidth * slot.imageHeight / slot.imageWidth : slot.expressWidth * 2 / 3;
                float density = view.getResources().getDisplayMetrics().density;
                int w = (int) (slot.expressWidth * density + 0.5f), h = (int) (height * density + 0.5f);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(w, h);
                } else {
                    params.width = w;
                    params.height = h;
                }
                view.setLayoutParams(params);
                listener.onRenderSuccess(view, slot.expressWidth, height);
                if (view.getParent() != null && dialog == null) {
                    listener.onAdShow(view, 1);
                }
            }
        });
    }

    /** Shows the interstitial in its dialog; a dialog already on screen stays as it is. */
    public void showInteractionExpressAd(Activity activity) {
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.setContentView(view);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (listener instanceof AdInteractionListener) {
                        ((AdInteractionListener) listener).onAdDismiss();
                    }
                }
            });
        }
        dialog.show();
        listener.onAdShow(view, 1);
    }

    public void destroy() {
    }
}
