/*
 * Singleton that loads the analytics providers listed in the app config and relays each lifecycle,
 * event, item, level, error, account and payment call to all of them in config order.
 * onApplicationCreate must run first. It reads ANALYTICS.PROVIDERS from ConfigManager, creates
 * each CLASS by reflection, gives the new provider its own JSON entry and keeps it in a list.
 * Every other method returns at once unless setup finished with at least one provider, so calls
 * made before setup, or with no ANALYTICS entry, do nothing.
 */
package com.obravan.plugins.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.obravan.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据分析功能提供器 管理器
 **/
public class AnalyticsManager {
  private static final String TAG = "ENJOY_GAME";
  /**
   * Created eagerly when the class loads, so getInstance never returns null.
   */
  private static final AnalyticsManager _instance = new AnalyticsManager();

  public static AnalyticsManager getInstance() {
    return _instance;
  }

  /**
   * Guards every relay method; true only after the whole provider loop finished with at least one
   * entry.
   */
  private boolean _isActive = false;

  /**
   * Providers in config order; filled only by onApplicationCreate, and a second call appends the
   * same classes again.
   */
  private List<IAnalyticsProvider> _PROVIDERS = new ArrayList<>();

  public void onApplicationCreate(final Application application) {
    try {
      // 读取配置
      JSONObject config = ConfigManager.getConfig(application);
      // No ANALYTICS key leaves the list empty and _isActive false, turning every later call into
      // a no-op.
      if (!config.has("ANALYTICS")) {
        Log.w(TAG, "No ANALYTICS Provider Defined.");
        return;
      }
      // A missing PROVIDERS array or CLASS key throws JSONException, which lands in the catch
      // below.
      JSONArray providers = config.getJSONObject("ANALYTICS").getJSONArray("PROVIDERS");
      int count = providers.length();
      for (int i = 0; i < count; i++) {
        JSONObject provider = providers.getJSONObject(i);
        String clazz = provider.getString("CLASS");
        Log.d(TAG, "Analytics Provider Initializing => " + clazz);

        // The class needs a public no-argument constructor and must implement IAnalyticsProvider;
        // otherwise reflection or the cast throws and the catch below ends setup.
        IAnalyticsProvider instance = (IAnalyticsProvider) Class.forName(clazz).newInstance();
        // The provider is set up before it joins the list, so one whose setup throws is never
        // added.
        instance.onApplicationCreate(application, provider);

        _PROVIDERS.add(instance);
      }

      // An exception in any entry jumps past this line, so _isActive stays false and even
      // providers set up earlier receive no calls. An empty PROVIDERS array also leaves it false.
      _isActive = _PROVIDERS.size() > 0;
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "Analytics Config Error => " + e.getMessage(), e);
    }
  }

  /**
   * Despite the name, each provider is called in turn on the caller's thread; nothing here starts
   * a thread.
   */
  public void onPreloadAsync() {
    if (!_isActive) {
      return;
    }

    // The relay loops catch nothing, so a provider that throws stops the loop, skips the providers
    // after it and passes the exception to the caller.
    for (IAnalyticsProvider provider : _PROVIDERS) {
      provider.onPreloadAsync();
    }
  }


  public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
    if (!_isActive) {
      return;
    }

    for (IAnalyticsProvider provider : _PROVIDERS) {
      provider.onActivityCreate(activity, savedInstanceState);
    }
  }

  public void onActivityResume(Activity activity) {
    if (!_isActive) {
      return;
    }

    for (IAnalyticsProvider provider : _PROVIDERS) {
      provider.onActivityResume(activity);
    }
  }

  public void onActivityPause(Activity activity) {
    if (!_isActive) {
      return;
    }

    for (IAnalyticsProvider provider : _PROVIDERS) {
      provider.onActivityPause(activity);
    }
  }

  public void onAppExit(Activity activity) {
    if (!_isActive) {
      return;
    }

    for (IAnalyticsProvider provider : _PROVIDERS) {
      provider.onAppExit(activity);
    }
  }

  /**
   * The three onEvent overloads map one to one onto the provider overloads with the same
   * arguments.
   */
  public void onEvent(Activity activity, String key) {
    if (!_isActive) {
      return;
    }

    for (IAnalyticsProvider provider : _PROVIDERS) {
      provider.onEvent(activity, key);
    }
  }

  public void onEvent(Activity activity, String key, String subKey) {
    if (!_isActive) {
      return;
    }

    for (IAnalyticsProvider provider : _PROVIDERS) {
      provider.onEvent(activity, key, subKey);
    }
  }

  public void onEvent(Activity activity, String key, Map<String, String> maps) {
    if (!_isActive) {
      return;
    }

    for (IAnalyticsProvider provider : _PROVIDERS) {
      provider.onEvent(activity, key, maps);
    }
  }

  /**
   * source is passed only to bonus; use and buy carry just item, count and cost.
   */
  public void bonus(Activity activity, String item, int count, float cost, int source) {
    if (!_isActive) {
      return;
    }

    for (IAnalyticsProvider provider : _PROVIDERS) {
      provider.bonus(activity, item, count, cost, source);
    }
  }

  public void use(Activity activity, String item, int count, float cost) {
    if (!_isActive) {
      return;
    }

    for (IAnalyticsProvider provider : _PROVIDERS) {
      provider.use(activity, item, count, cost);
    }
  }

  public void buy(Activity activity, String item, int count, float cost) {
    if (!_isActive) {
      return;
    }

    for (IAnalyticsProvider provider : _PROVIDERS) {
      provider.buy(activity, item, count, cost);
    }
  }

  public void startLevel(Activity activity, String level) {
    if (!_isActive) {
      return;
    }

    for (IAnalyticsProvider provider : _PROVIDERS) {
      provider.startLevel(activity, level);
    }
  }

  public void finishLevel(Activity activity, String level) {
    if (!_isActive) {
      return;
    }

    for (IAnalyticsProvider provider : _PROVIDERS) {
      provider.finishLevel(activity, level);
    }
  }

  public void failLevel(Activity activity, String level) {
    if (!_isActive) {
      return;
    }

    for (IAnalyticsProvider provider : _PROVIDERS) {
      provider.failLevel(activity, level);
    }
  }

  /**
   * Takes the Application rather than an Activity, matching the provider method.
   */
  public void reportError(Application application, String tag) {
    if (!_isActive) {
      return;
    }

    for (IAnalyticsProvider provider : _PROVIDERS) {
      provider.reportError(application, tag);
    }
  }

  /**
   * 设置账号信息，和 onAccountSignOut 成对调用
   *
   * @param accountId 账号 ID
   * @param accountType 账号类型
   */
  public void onAccountSignIn(String accountId, String accountType) {
    // Values pass through unchanged; nothing here checks that sign-in and sign-out alternate.
    if (!_isActive) {
      return;
    }

    for (IAnalyticsProvider provider : _PROVIDERS) {
      provider.onAccountSignIn(accountId, accountType);
    }
  }

  /**
   * 清除账号信息，和 onAccountSignIn 成对调用
   */
  public void onAccountSignOut() {
    if (!_isActive) {
      return;
    }

    for (IAnalyticsProvider provider : _PROVIDERS) {
      provider.onAccountSignOut();
    }
  }

  /**
   * All payment fields go to each provider as given; onPaymentEnd adds a status.
   */
  public void onPaymentStart(Activity activity, String orderId, String productId, double amount, String currency, String tag, int extra) {
    if (!_isActive) {
      return;
    }

    for (IAnalyticsProvider provider : _PROVIDERS) {
      provider.onPaymentStart(activity, orderId, productId, amount, currency, tag, extra);
    }
  }

  public void onPaymentEnd(Activity activity, String orderId, String productId, double amount, String currency, String tag, int status, int extra) {
    if (!_isActive) {
      return;
    }

    for (IAnalyticsProvider provider : _PROVIDERS) {
      provider.onPaymentEnd(activity, orderId, productId, amount, currency, tag, status, extra);
    }
  }
}
