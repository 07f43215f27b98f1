/*
 * Shows a modal list that explains the permissions about to be requested, with one row per
 * matching entry in the app's permission resource arrays. Its confirm button runs the caller's
 * listener and then closes the dialog. Back and outside touches are disabled, so confirm is the
 * only way out. onCreate inflates the layout, wires the button, fills the list and sizes the
 * window by screen orientation.
 */
package com.obravan.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obravan.gamesdk.R;

public class PermissionDialog extends AlertDialog
{
  private LinearLayout mListLayout;
  private Activity mActivity;
  private final String[] mReqPermissions;
  private final android.view.View.OnClickListener mOnCertainButtonClickListener;

  PermissionDialog(Activity activity, String[] reqPermissions, android.view.View.OnClickListener listener)
  {
    super(activity, R.style.style_permission_dialog);
    setCanceledOnTouchOutside(false);
    setCancelable(false);

    mActivity = activity;
    mReqPermissions = reqPermissions;
    mOnCertainButtonClickListener = listener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // setContentView must come first because initViews looks up views in this layout. initViews
    // must also come before initData, which adds rows to mListLayout.
    setContentView(R.layout.permission_dialog_layout);
    initViews();
    initData();
    try
    {
      DisplayMetrics dm = new DisplayMetrics();
      mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
      Window dialogWindow = getWindow();
      WindowManager.LayoutParams lp = dialogWindow.getAttributes();
      int ori = mActivity.getResources().getConfiguration().orientation;
      if(ori == Configuration.ORIENTATION_LANDSCAPE)
      {
        // Landscape uses 70% by 80% of the screen, so 1920x1080 gives 1344x864. Portrait uses 90%
        // by 50%, so 1080x1920 gives 972x960. Any other orientation keeps the default size.
        lp.width = (int) (dm.widthPixels * 0.7);
        lp.height = (int) (dm.heightPixels * 0.8);
      }
      else if(ori == Configuration.ORIENTATION_PORTRAIT)
      {
        lp.width = (int) (dm.widthPixels * 0.9);
        lp.height = (int) (dm.heightPixels * 0.5);
      }
      dialogWindow.setAttributes(lp);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void initViews()
  {
    mListLayout = (LinearLayout) findViewById(R.id.layout_list);

    TextView certainBtn = (TextView) findViewById(R.id.dialog_confirm_btn);
    certainBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mOnCertainButtonClickListener != null) {
          mOnCertainButtonClickListener.onClick(v);
        }
        // The activity reference is dropped only after the caller's listener has run.
        mActivity = null;
        dismiss();
      }
    });
  }

  private void initData()
  {
    int color = ContextCompat.getColor(mActivity, R.color.permission_dialog_img_color);
    int red = Color.red(color);
    int green = Color.green(color);
    int blue = Color.blue(color);
    // This is an identity colour matrix plus an offset. Each pixel's red, green and blue gain the
    // matching channel of the configured colour, clamped at 255, and alpha gains 1.
    float[] array = new float[]{1, 0, 0, 0, red, 0, 1, 0, 0, green, 0, 0, 1, 0, blue,
        0, 0, 0, 1, 1};
    final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(array);

    String[] permissionName = mActivity.getResources().getStringArray(R.array.permission_name);
    // The int array is used only for its length; the icon itself is read by resource ID through
    // obtainTypedArray below.
    int[] permissionIcon = mActivity.getResources().getIntArray(R.array.permission_icon);
    String[] permissionTitle = mActivity.getResources().getStringArray(R.array.permission_title);
    String[] permissionInfo = mActivity.getResources().getStringArray(R.array.permission_info);
    // The four arrays are read in parallel by index, and the loop runs to the icon array's length,
    // so the name, title and info arrays must be at least that long.
    out:
    for (int i = 0; i < permissionIcon.length; i++)
    {
      final String name = permissionName[i];
      final String title = permissionTitle[i];
      final String info = permissionInfo[i];

      for (String p : mReqPermissions)
      {
        // This is a substring test: a requested value such as android.permission.READ_PHONE_STATE
        // matches any resource name it contains.
        if (p.contains(name))
        {
          View view = View.inflate(mActivity, R.layout.permission_list_item, null);
          ((ImageView) view.findViewById(R.id.item_img)).setImageResource(
              mActivity.getResources().obtainTypedArray(R.array.permission_icon).getResourceId(i, 0));
          ((ImageView) view.findViewById(R.id.item_img)).setColorFilter(filter);
          ((TextView) view.findViewById(R.id.item_title)).setText(title);
          ((TextView) view.findViewById(R.id.item_info)).setText(info);
          mListLayout.addView(view);
          // Jumps to the next resource entry, so each entry adds at most one row even if several
          // requested permissions match it. Rows follow resource order, not request order.
          continue out;
        }
      }
    }
  }
}
