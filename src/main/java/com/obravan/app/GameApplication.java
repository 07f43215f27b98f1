/*
 * Application entry point that starts the game's modules in a fixed order. Android calls
 * attachBaseContext before onCreate, which gives the account, payment and ad managers an early
 * hook. onCreate records the start time behind getRunningTime, initialises crash capture, App,
 * hosts, OAID, OkHttp and GameStatistics, then the plugin managers. startAsyncTasks queues
 * background work through App.execute, and the game environment and network tasks run only in the
 * main process. Low-memory, trim and configuration events go only to AccountManager.
 */
package com.obravan.app;

import android.content.Context;
import android.content.res.Configuration;

import com.obravan.account.AccountManager;
import com.obravan.config.ConfigManager;
import com.obravan.config.ExConfigUpdater;
import com.obravan.net.Hosts;
import com.obravan.payment.PaymentManager;
import com.obravan.plugins.ad.ADManager;
import com.obravan.plugins.analytics.AnalyticsManager;
import com.obravan.plugins.feedback.FeedbackManager;
import com.obravan.plugins.ota.OTAManager;
import com.obravan.plugins.push.PushManager;
import com.obravan.plugins.share.ShareManager;
import com.obravan.report.BuglyAgent;
import com.obravan.report.EventReporter;
import com.obravan.sdk.common.net.OkHttpUtils;
import com.obravan.sdk.common.net.UDPUtils;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.OAIDHelper;
import com.obravan.updater.UpdateAgent;

/**
 * 描述说明：游戏Application
 */
public class GameApplication extends BaseApplication {
    /**
     * Set in both attachBaseContext and onCreate, so getInstance is usable from attachBaseContext
     * onward.
     */
    private static GameApplication _instance;

    /**
     * Zero until onCreate sets it, so getRunningTime returns the full epoch time before that
     * point.
     */
    private long startTimestamp;

    @Override
    public void onCreate() {
        // Assigned before super.onCreate so code run from the base class can already call
        // getInstance.
        _instance = this;

        super.onCreate();
        // Taken after super.onCreate, so running time counts from this point and not from process
        // start.
        startTimestamp = System.currentTimeMillis();

        // 初始化崩溃异常捕获
        BuglyAgent.initSDK(this);

        // 应用初始化
        App.init(BaseUtils.isDebugMode());

        // 初始化Host
        Hosts.init(this);

        // OAID初始化
        OAIDHelper.init(this);

        // OKHttp初始化
        OkHttpUtils.init(this);

        // 游戏运行统计
        GameStatistics.init();

        // OTA插件
        OTAManager.getInstance().onApplicationCreate(this);

        // 统计插件
        AnalyticsManager.getInstance().onApplicationCreate(this);

        // 账号插件
        AccountManager.getInstance().onApplicationCreate(this);

        // 支付插件
        PaymentManager.getInstance().onApplicationCreate(this);

        // 游戏客服插件
        FeedbackManager.getInstance().onApplicationCreate(this);

        // 消息推送插件
        PushManager.getInstance().onApplicationCreate(this);

        // 分享插件
        ShareManager.getInstance().onApplicationCreate(this);

        // 异步任务
        startAsyncTasks();

        // 广告插件
        ADManager.getInstance().onApplicationCreate(this);
    }

    /**
     * Runs before onCreate; the managers receive both this application and the base context.
     */
    @Override
    public void attachBaseContext(Context base) {
        _instance = this;
        // The base context must be attached before the managers' hooks run.
        super.attachBaseContext(base);

        // 账号插件
        AccountManager.getInstance().onApplicationAttachBaseContext(this, base);

        // 支付插件
        PaymentManager.getInstance().onApplicationAttachBaseContext(this, base);

        // 广告插件
        ADManager.getInstance().onApplicationAttachBaseContext(this, base);
    }

    /**
     * Only the account plugin is told about low memory; the other managers get no such call.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AccountManager.getInstance().onApplicationLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        AccountManager.getInstance().onApplicationTrimMemory(this, level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AccountManager.getInstance().onApplicationConfigurationChanged(this, newConfig);
    }

    public static GameApplication getInstance() {
        return _instance;
    }

    /**
     * GameStatistics stores this as the session's run time. Example: a start at 1000 ms and a call
     * at 61000 ms give 60000.
     */
    public long getRunningTime() {
        return System.currentTimeMillis() - startTimestamp;
    }

    /**
     * start async initial tasks
     */
    private void startAsyncTasks() {
        // 分析
        App.execute(new Runnable() {
            @Override
            public void run() {
                // Queued before the main-process check, so the analytics preload runs in every
                // process of the app.
                AnalyticsManager.getInstance().onPreloadAsync();
            }
        });

        // 只在主进程启动游戏和相关模块
        if (!BaseUtils.isMainProcess(this)) {
            // Secondary processes stop here: no game environment, version check, remote config,
            // reporting or host checks.
            return;
        }

        // 游戏环境初始化
        BaseGame.initGameEnv();

        // 版本检查
        App.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the App pool, so it does not hold up onCreate.
                UpdateAgent.checkForNewVersion(null);
            }
        });

        // 游戏数据上报
        App.execute(new Runnable() {
            // Remote config is fetched before reporting starts, and both run in order on one pool
            // thread.
            @Override
            public void run() {
                // 获取远程参数
                ExConfigUpdater.getRemoteConfig();

                // 开启数据上报线程
                EventReporter.startReport();
            }
        });

        // Host预解析与UDP检测
        App.execute(new Runnable() {
            // Host preheat and the UDP ping share one task, so the ping starts only after preheat
            // returns.
            @Override
            public void run() {
                // 尝试预解析Host
                Hosts.preheat();

                // 保持Gateway的UDP通道
                if (!ConfigManager.isCreatorGame()) {
                    // Creator games skip this UDP ping to the service server on port 5055.
                    UDPUtils.ping(Hosts.SERVICE_SERVER, 5055, 1 * 1000, 3);
                }
            }
        });
    }
}
