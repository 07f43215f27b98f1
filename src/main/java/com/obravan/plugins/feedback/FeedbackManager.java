/*
 * A process-wide singleton whose only state is one flag read from the settings when the
 * application is created; the activity lifecycle hooks do nothing. While active it shows a dialog
 * with the service phone and QQ from BaseGame, and reports an unread count of 0 to GameActivity.
 * While inactive both calls return -1.
 */
package com.obravan.plugins.feedback;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;

import com.obravan.app.BaseGame;
import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.config.ConfigManager;

/**
 * 客服反馈插件管理器: active when the settings hold a FEEDBACK section. Feedback shows the
 * customer service contacts (SERVICE_TEL, SERVICE_QQ); there are no messages, so the unread count is 0.
 */
public class FeedbackManager {
    private static final String TAG = "ENJOY_GAME";

    private static final FeedbackManager _instance = new FeedbackManager();

    private boolean _isActive = false;

    public static FeedbackManager getInstance() {
        return _instance;
    }

    public void onApplicationCreate(GameApplication application) {
        try {
            // Stays false when the settings cannot be read, as the exception skips the assignment.
            _isActive = ConfigManager.getConfig(application).has("FEEDBACK");
        } catch (Exception e) {
            Log.e(TAG, "Feedback Config Error => " + e.getMessage(), e);
        }
    }

    public void onActivityCreate(GameActivity activity, Bundle savedInstanceState) {
    }

    public void onActivityStop(GameActivity activity) {
    }

    public void onActivityResume(GameActivity activity) {
    }

    public void onActivityPause(GameActivity activity) {
    }

    public void onActivityDestroy(GameActivity activity) {
    }

    public boolean isEnabled() {
        return _isActive;
    }

    public int launchFeedback(GameActivity activity, String orientation, String type, String extraData, String uid) {
        if (!_isActive) {
            return -1;
        }
        // The dialog has only a confirm button with no action, and 1 is returned as soon as it is
        // shown.
        new AlertDialog.Builder(activity)
                .setMessage("客服电话" + BaseGame.getServiceTel() + "客服QQ:" + BaseGame.getServiceQQ())
                .setPositiveButton("确定", null)
                .show();
        return 1;
    }

    public int getUnreadMessageCount(GameActivity activity) {
        if (!_isActive) {
            return -1;
        }
        GameActivity.updateFeedbackUnreadCount(0);
        return 0;
    }
}
