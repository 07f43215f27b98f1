/*
 * Contract each analytics provider implements so that AnalyticsManager can create it by reflection
 * and relay calls to it. onApplicationCreate comes first, with the provider's own config entry;
 * every other call is forwarded with its arguments unchanged, and only while setup has succeeded.
 */
package com.obravan.plugins.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

/**
 * 数据分析功能提供器接口 定义
 **/
public interface IAnalyticsProvider {

  /**
   * config is this provider's element of ANALYTICS.PROVIDERS, including its CLASS key. If this
   * throws, the provider is not kept.
   */
  void onApplicationCreate(final Application application, JSONObject config);

  /**
   * 初始化 耗时的功能尽量异步进行
   */
  void onPreloadAsync();

  // 生命周期
  void onActivityCreate(Activity activity, Bundle savedInstanceState);
  /**
   * Pause and resume are relayed with the same activity the manager receives.
   */
  void onActivityPause(Activity activity);
  void onActivityResume(Activity activity);
  void onAppExit(Activity activity);

  // 纯事件
  void onEvent(Activity activity, String key);
  /**
   * Besides a bare key, an event can carry one sub-key or a string map.
   */
  void onEvent(Activity activity, String key, String subKey);
  void onEvent(Activity activity, String key, Map<String, String> maps);

  // 虚拟币、物品、货币 等事件
  void bonus(Activity activity, String item, int count, float cost, int source);
  /**
   * bonus alone also takes a source code.
   */
  void use(Activity activity, String item, int count, float cost);
  void buy(Activity activity, String item, int count, float cost);

  // 关卡历程
  void startLevel(Activity activity, String level);
  void finishLevel(Activity activity, String level);
  void failLevel(Activity activity, String level);

  // 错误上报和提醒
  void reportError(Application application, String tag);

  /**
   * AnalyticsManager documents sign-in and sign-out as a pair.
   */
  void onAccountSignIn(String accountId, String accountType);
  void onAccountSignOut();

  void onPaymentStart(Activity activity, String orderId, String productId, double amount, String currency, String tag, int extra);
  /**
   * Same arguments as onPaymentStart plus the status before extra.
   */
  void onPaymentEnd(Activity activity, String orderId, String productId, double amount, String currency, String tag, int status, int extra);
}
