/*
 * Builds its screen in code and starts UpdateAgent's resource update with the current update info
 * at once. Download callbacks may arrive off the UI thread, so every view change and the game
 * start are posted through runOnUiThread. Only a failed download keeps the user here. Failed
 * validation, a failed merge and ready-to-install all go on to SplashADProvider.startGameActivity.
 */
package com.obravan.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obravan.plugins.ad.SplashADProvider;
import com.obravan.sdk.common.net.ProgressListener;
import com.obravan.updater.LocalUpgradeInfo;
import com.obravan.updater.UpdateAgent;

/**
 * The resource update that must end before the game starts (update mode 7 or more): shows the
 * download's progress, offers a retry when the download fails, then starts the game activity
 * (with the old resources when the new ones can't be merged).
 */
public class UpdateActivity extends Activity {

    private TextView mStatus;
    private ProgressBar mProgress;
    private Button mRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the orientation that LauncherActivity reports, so this screen turns the same way
        // as the game.
        setRequestedOrientation(LauncherActivity.getActivityOrientation());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.BLACK);
        mStatus = new TextView(this);
        mStatus.setTextColor(Color.WHITE);
        mProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        mProgress.setMax(100);
        mRetry = new Button(this);
        mRetry.setText("重试");
        mRetry.setVisibility(View.GONE);
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdate();
            }
        });
        root.addView(mStatus);
        root.addView(mProgress, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(mRetry);
        setContentView(root);

        startUpdate();
    }

    /**
     * Retry calls this again. The button is hidden, and status and bar reset to 0, before a fresh
     * startUpdateResource, so the button shows only after a failure.
     */
    private void startUpdate() {
        mRetry.setVisibility(View.GONE);
        mStatus.setText("资源更新中...");
        mProgress.setProgress(0);
        UpdateAgent.startUpdateResource(UpdateAgent.getUpdateInfo(), new ProgressListener() {
            @Override
            public void onDownloadProgress(final long doneSize, final long totalSize) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (totalSize > 0) {
                            // Computed in long before the int cast, so large sizes can't overflow.
                            // For example, 512 of 2048 bytes gives 51200 / 2048 = 25. A total of 0
                            // or less leaves the bar as it is.
                            mProgress.setProgress((int) (doneSize * 100 / totalSize));
                        }
                    }
                });
            }

            @Override
            public void onDownloadFinished() {
            }

            @Override
            public void onDownloadFailed() {
                showRetry("资源下载失败");
            }

            @Override
            public void onValidationFailed() {
                // A failed validation also starts the game instead of offering retry.
                startGame();
            }

            @Override
            public void onMergeFailed() {
                startGame();
            }

            @Override
            public void onReadyToInstall(LocalUpgradeInfo info) {
                startGame();
            }
        });
    }

    /**
     * This activity is the context the game activity is started from.
     */
    private void startGame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SplashADProvider.startGameActivity(UpdateActivity.this);
            }
        });
    }

    /**
     * Posted to the UI thread because onDownloadFailed may come from the download's thread.
     */
    private void showRetry(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatus.setText(text);
                mRetry.setVisibility(View.VISIBLE);
            }
        });
    }
}
