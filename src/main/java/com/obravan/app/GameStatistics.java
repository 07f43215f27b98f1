/*
 * Keeps launch and play-time counters in a small JSON file, kept in the app files directory and,
 * when available, in an external game data directory. init reads the last saved data, preferring
 * the external copy. It keeps one parse as _lastStatistics and another as the working
 * _curStatistics, bumps lc, sets lt, and writes both files. updateGameStatistics then writes rt
 * and trt, at most once per 300 ms. init must run first, since updates write into _curStatistics.
 */
package com.obravan.app;

import android.text.TextUtils;
import android.util.Log;

import com.obravan.sdk.common.utils.FileUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * 描述说明：游戏运行统计
 */
public class GameStatistics {
    private static final String TAG = "ENJOY_GAME";
    private static final String STAT_FILENAME = "game_statistics";

    /**
     * Time of the last write, used to throttle updateGameStatistics; zero at start, so the first
     * call always writes.
     */
    private static long _lastUpdateTimestamp;// 统计数据更新时间
    /**
     * Parsed separately from _curStatistics, so changes to the working copy never alter the
     * previous session's values.
     */
    private static JSONObject _lastStatistics;
    private static JSONObject _curStatistics;

    public static void init() {
        String statFilePathOut = getExternalStatisticsFilePath();
        String statFilePathIn = getStatisticsFilePath();

        String statText = null;
        try {
            // 读取上次统计数据
            if (!TextUtils.isEmpty(statFilePathOut)) {
                // The external copy is tried first, which can keep counts across reinstalls if
                // that directory survives.
                statText = FileUtils.readTextFile(statFilePathOut);
            }
            if (TextUtils.isEmpty(statText)) {
                // Falls back to the internal file when the external path is missing or its text is
                // empty.
                statText = FileUtils.readTextFile(statFilePathIn);
            }

            // Debug Log
            if (App.IS_DEBUG_MODE) {
                Log.d(TAG, "Last Game Statistics => " + statText);
            }

            if (!TextUtils.isEmpty(statText)) {
                _lastStatistics = new JSONObject(statText);
                _curStatistics = new JSONObject(statText);
            }
        } catch (Exception e) {
            Log.d(TAG, "GameStatistics Init Fail => " + e, e);
            e.printStackTrace();
        }

        // 跟新本地统计
        if (_curStatistics == null) {
            // Starts empty when neither file had data or parsing failed, so counting starts fresh.
            _curStatistics = new JSONObject();
        }

        try {
            // 更新启动次数
            long launchCount = (_lastStatistics != null) ? (_lastStatistics.optLong("lc") + 1) : 1;
            _curStatistics.put("lc", launchCount);

            // 更新启动时间
            _curStatistics.put("lt", System.currentTimeMillis());

            // 写入本地
            FileUtils.writeToFile(statFilePathIn, _curStatistics.toString());
            if (!TextUtils.isEmpty(statFilePathOut)) {
                FileUtils.writeToFile(statFilePathOut, _curStatistics.toString());
            }
        } catch (Exception e) {
            Log.d(TAG, "GameStatistics Init Fail => " + e, e);
            e.printStackTrace();
        }
    }

    private static String getStatisticsFilePath() {
        return GameApplication.getInstance().getFilesDir().getAbsolutePath() + File.separatorChar + STAT_FILENAME;
    }

    private static String getExternalStatisticsFilePath() {
        String dir = FileUtils.getSDCardGameDataPath();
        // Null when no external directory exists, which makes callers skip the external write.
        return (TextUtils.isEmpty(dir)) ? null : (dir + File.separatorChar + STAT_FILENAME);
    }

    static void updateGameStatistics() {
        // 300ms更新一次
        if (System.currentTimeMillis() - _lastUpdateTimestamp < 300) {
            return;
        }
        _lastUpdateTimestamp = System.currentTimeMillis();

        try {
            String statFilePathIn = getStatisticsFilePath();
            String statFilePathOut = getExternalStatisticsFilePath();

            // 更新当次游戏运行时间，并累加总运行时间
            _curStatistics.put("rt", GameApplication.getInstance().getRunningTime());
            // trt is rebuilt from the saved total each time, not added up. Example: saved 60000
            // plus 5000 running gives 65000, so repeat calls never count time twice.
            _curStatistics.put("trt", ((_lastStatistics != null) ? _lastStatistics.optLong("trt") : 0) + GameApplication.getInstance().getRunningTime());

            // 写入本地
            FileUtils.writeToFile(statFilePathIn, _curStatistics.toString());
            if (!TextUtils.isEmpty(statFilePathOut)) {
                FileUtils.writeToFile(statFilePathOut, _curStatistics.toString());
            }
        } catch (Exception e) {
            Log.d(TAG, "updateGameStatistics => " + e, e);
            e.printStackTrace();
        }
    }

    public static JSONObject getLastStatistics() {
        // Returns the stored object itself, null when no earlier data was read.
        return _lastStatistics;
    }

    public static JSONObject getCurStatistics() {
        return _curStatistics;
    }
}
