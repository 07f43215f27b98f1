/*
 * Runs the app's runtime permission requests through AndPermission. needRequestPermission tells
 * whether runtime requests apply at all. The necessary-permission entry points read the level,
 * request limit and description flag from ConfigManager and SharedPreferences, then pass a
 * permission list to requestPermissions. requestPermissions starts the request on the UI thread
 * and routes the outcome to the caller's granted or denied action. If a permission is always
 * denied and no denied action is given, the list is stored in PENDING_PERMISSIONS and a prompt
 * offers the settings page.
 */
package com.obravan.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.obravan.app.App;
import com.obravan.config.ConfigManager;
import com.obravan.sdk.common.utils.BaseUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

public class PermissionHelper
{
  public static final String TAG = "ENJOY_GAME";

  /**
   * This caches the target SDK version; 0 means it has not been read yet, and
   * needRequestPermission fills it on first use.
   */
  private static int TARGET_SDK_VERSION = 0;

  public static boolean autoRequestNecessaryPermission()
  {
    JSONObject config = ConfigManager.getConfig();
    // Any mode other than 1 turns automatic requests off; a missing key counts as 1.
    return config.optInt("NECESSARY_PERMISSION_MODE", 1) == 1;
  }

  public static boolean needRequestPermission(Context context)
  {
    // If the lookup yields 0 or less, the cache stays empty and is read again on the next call.
    if (TARGET_SDK_VERSION <= 0)
    {
      TARGET_SDK_VERSION = BaseUtils.getTargetSdkVersion(context);
      Log.i(TAG, ">>> CURRENT_OS_VERSION => " + Build.VERSION.SDK_INT);
      Log.i(TAG, ">>> TARGET_SDK_VERSION => " + TARGET_SDK_VERSION);
    }

    boolean needRequest = false;
    // Runtime requests apply only when both the target SDK and the device are at API 23 or above.
    // For example, target 22 on an API 28 device gives false.
    if (TARGET_SDK_VERSION >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      needRequest = true;
    }
    Log.d(TAG, ">>> needRequestPermission => " + needRequest);

    return needRequest;
  }

  private static String[] getNecessaryPermission(int level)
  {
    String[] pls = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    String[] pls1 = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    // Level 1, the default wherever the level is read, adds the two location permissions. Any
    // other level gives only storage and phone state.
    if (level == 1) return pls;
    return pls1;
  }

  public static void requestNecessaryPermissionsWithDescDialog(final Activity activity,
                                                               final Action<List<String>> grantedAction,
                                                               final Action<List<String>> deniedAction,
                                                               final int requestCode)
  {
    boolean shouldShowDialog = false;
    int level = 1;
    try
    {
      JSONObject config = ConfigManager.getConfig();
      level = config.optInt("NECESSARY_PERMISSION_LEVEL", 1);

      SharedPreferences sharedPreferences = activity.getSharedPreferences("permission_desc", Context.MODE_PRIVATE);
      // shouldShowDialog ends true only when hadshown was already stored, and in that case the
      // dialog is skipped.
      shouldShowDialog = sharedPreferences.getBoolean("hadshown", false);
      SharedPreferences.Editor editor = sharedPreferences.edit();
      // The flag is saved before the dialog appears, so once saved the dialog is not offered
      // again, even if it was never confirmed.
      editor.putBoolean("hadshown", true);
      editor.apply();
    }
    catch (Exception e)
    {
      // On an exception shouldShowDialog stays false, so the dialog is shown with whatever level
      // had been read by then.
      e.printStackTrace();
    }
    if (shouldShowDialog)
    {
      // Later calls go through requestNecessaryPermissions and its request limit. The dialog path
      // below calls requestPermissions directly and leaves the request count untouched.
      requestNecessaryPermissions(activity, grantedAction, deniedAction, requestCode);
      return;
    }

    final String [] permissions = filterPermissions(getNecessaryPermission(level));
    new PermissionDialog(activity, permissions, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        requestPermissions(activity, permissions, grantedAction, deniedAction, requestCode);
      }
    }).show();
  }

  public static void requestNecessaryPermissions(final Activity activity,
                                                 final Action<List<String>> grantedAction,
                                                 final Action<List<String>> deniedAction,
                                                 final int requestCode)
  {
    try
    {
      JSONObject config = ConfigManager.getConfig();
      int level = config.optInt("NECESSARY_PERMISSION_LEVEL", 1);
      // A limit of -1 (the default) means no cap, 0 means never request, and a positive value caps
      // requests per app version.
      int limit = config.optInt("NECESSARY_PERMISSION_REQ_LIMIT", -1);
      Log.d(TAG, "Necessary Permission Config => " + level + " : " + limit);
      if (limit == 0)
      {
        // grantedAction wins when both actions are set, and whichever runs receives null instead
        // of a list, so actions passed here must accept null.
        if (grantedAction != null)
        {
          grantedAction.onAction(null);
        }
        else if (deniedAction != null)
        {
          deniedAction.onAction(null);
        }
        return;
      }

      if (limit > 0)
      {
        // The counter lives in a preferences file named after the version code, so it starts again
        // at 0 for each new version. With a limit of 3, the first three calls request and the
        // fourth skips.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("necessary_permission_" + BaseUtils.getVersionCode(activity), Context.MODE_PRIVATE);
        int count = sharedPreferences.getInt("req_count", 0);
        if (count >= limit)
        {
          Log.w(TAG, "Necessary Permission Request count out of limit : " + count + " >= " + limit);
          if (grantedAction != null)
          {
            grantedAction.onAction(null);
          }
          else if (deniedAction != null)
          {
            deniedAction.onAction(null);
          }
          return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The count rises before the request starts, so it counts attempts whatever the user
        // answers.
        editor.putInt("req_count", count + 1);
        editor.apply();
      }

      requestPermissions(activity, getNecessaryPermission(level), grantedAction, deniedAction, requestCode);
    }
    catch (Exception e)
    {
      // Neither action runs after an exception here.
      Log.e(TAG, "requestNecessaryPermissions Exception => " + e, e);
    }
  }

  public static void requestPermissions(final Activity activity,
                                        String[] permissions,
                                        final Action<List<String>> grantedAction,
                                        final Action<List<String>> deniedAction,
                                        final int requestCode)
  {
    // A null or empty list returns without calling either action.
    if (permissions == null) return;
    final String[] requestPermissions = filterPermissions(permissions);
    if (requestPermissions.length < 1) return;
    for (int i = 0, len = requestPermissions.length; i < len; i++)
    {
      Log.d(TAG, "Request Permissions => " + requestPermissions[i]);
    }

    // The request always starts on the UI thread, whichever thread calls this method.
    activity.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          AndPermission.with(activity)
              .runtime()
              .permission(requestPermissions)
              .rationale(new Rationale<List<String>>()
              {
                @Override
                public void showRationale(Context context, List<String> permissions, RequestExecutor executor)
                {
                  Log.i(TAG, "Permission showRationale.");
                  // The rationale step continues at once without showing anything.
                  executor.execute();
                }
              })
              .onGranted(new Action<List<String>>()
              {
                @Override
                public void onAction(List<String> permissions)
                {
                  for (String p : permissions)
                  {
                    Log.d(TAG, "Permission Granted : " + p);
                  }
                  if (grantedAction != null)
                  {
                    Log.d(TAG, "Execute Permission Granted Action.");
                    grantedAction.onAction(permissions);
                  }
                }
              })
              .onDenied(new Action<List<String>>()
              {
                @Override
                public void onAction(List<String> permissions)
                {
                  for (String p : permissions)
                  {
                    Log.w(TAG, "Permission Denied : " + p);
                  }

                  // deniedAction takes priority. The settings prompt appears only when no
                  // deniedAction was given and AndPermission reports at least one permission as
                  // always denied.
                  if (deniedAction != null)
                  {
                    deniedAction.onAction(permissions);
                  }
                  else if (AndPermission.hasAlwaysDeniedPermission(activity, permissions))
                  {
                    Log.d(TAG, "Open App Permission Setting Page");
                    // The denied list is kept in a public static field so it outlives this
                    // callback; each such denial overwrites it.
                    PENDING_PERMISSIONS = permissions.toArray(new String[0]);
                    openAppPermissionSetting(activity, OPEN_APP_SETTING_PERMISSION_HINT, requestCode);
                  }
                }
              })
              .start();
        }
        catch (Exception e)
        {
          Log.e(TAG, "requestPermissions Exception => " + e, e);
          App.showToast("权限申请失败.", true);
          if (deniedAction != null)
          {
            // Here deniedAction gets null rather than a list, and grantedAction is never called.
            deniedAction.onAction(null);
          }
        }
      }
    });
  }

  public static String[] PENDING_PERMISSIONS;
  public static final String OPEN_APP_SETTING_PERMISSION_HINT = "请开启权限管理中心，授予必须权限哦";

  public static void openAppPermissionSetting(final Activity activity, final String hintText, final int requestCode)
  {
    activity.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        String[] items = new String[]{"取消", "确定"};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(hintText);
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            //确定:打开设置界面
            if (which == 1)
            {
              // Index 1 is the second item; index 0 only closes the dialog. requestCode goes to
              // the settings request unchanged.
              AndPermission.with(activity)
                  .runtime()
                  .setting()
                  .start(requestCode);
            }
          }
        });
        builder.create().show();
      }
    });
  }

  public static void installApk(final Activity activity, File file)
  {
    AndPermission.with(activity)
        .install()
        .file(file)
        .rationale(new Rationale<File>()
        {
          @Override
          public void showRationale(Context context, File file, final RequestExecutor executor)
          {
            activity.runOnUiThread(new Runnable()
            {
              @Override
              public void run()
              {
                // The install request continues only when this single button is tapped. Dismissing
                // the dialog with back does not call executor.execute.
                String[] iItems = new String[]{"确定"};
                AlertDialog.Builder bBuilder = new AlertDialog.Builder(activity);
                bBuilder.setTitle("请开启应用安装权限，以便进行版本更新。");
                bBuilder.setCancelable(true);
                bBuilder.setItems(iItems, new DialogInterface.OnClickListener()
                {
                  @Override
                  public void onClick(DialogInterface dialog, int which)
                  {
                    executor.execute();
                  }
                });
                bBuilder.create().show();
              }
            });
          }
        })
        .onGranted(new Action<File>()
        {
          @Override
          public void onAction(File data)
          {
            // Both outcomes are only logged, and the caller gets no result.
            Log.d(TAG, "Install Apk Permission Granted.");
          }
        })
        .onDenied(new Action<File>()
        {
          @Override
          public void onAction(File data)
          {
            Log.w(TAG, "Install Apk Permission Denied.");
          }
        })
        .start();
  }

  private static String[] filterPermissions(String[] permissions)
  {
    // Returns its input as is, so callers work with the same array they passed in.
    return permissions;
  }
}
