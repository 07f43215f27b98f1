/*
 * Screen that asks for the two permissions listed in permissionGroup and reports the outcome
 * through a static listener, then closes itself. Set the listener before this activity starts,
 * because it is shared by all instances and is not cleared when they finish. Each onResume
 * collects the permissions that are not yet granted. If there are none, it calls onAllow and
 * finishes. Otherwise it requests them, and onRequestPermissionsResult decides between onAllow and
 * onDeny.
 */
package com.iqiyi.sdk.platform;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.iqiyi.iflex.iFlex;
import com.selnorio.plugin.utils.GameLog;

import java.util.ArrayList;
import java.util.List;

public class PermissionCheckActivity extends FragmentActivity {

	/**
	 * Tags the permission request; onRequestPermissionsResult acts only on results that carry this
	 * same code.
	 */
	private final static int requestPermission = 0x006e;

	private static String permissionGroup[] = new String[]{
			"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_PHONE_STATE"
	};

	static private GamePlatformCheckPermissionListener permissionListener;

	private List<String> unauthorionGroup = new ArrayList<>();

	public static void setPermissionListener(GamePlatformCheckPermissionListener listener){
		permissionListener = listener;
	}

	/**
	 * Lets a caller check whether every listed permission is already granted without starting this
	 * activity; it returns false as soon as one is missing.
	 */
	static public boolean checkPermission(Activity  activity){
		for (String perItem : permissionGroup){
			if (ContextCompat.checkSelfPermission(activity,perItem)!= PackageManager.PERMISSION_GRANTED){
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int orientation = iFlex.getOrientation();
		// A negative orientation from iFlex leaves the activity's orientation unchanged.
		if(orientation >= 0){
			this.setRequestedOrientation(orientation);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getUnAuthorizePermission(this);
		if (unauthorionGroup.size() > 0) {
			ActivityCompat.requestPermissions(this,unauthorionGroup.toArray(new String[0]),requestPermission);
		} else {
			if (permissionListener != null)
				permissionListener.onAllow();
			finish();
		}

	}

	private void getUnAuthorizePermission(Activity activity){
		for (String perItem : permissionGroup){
			if (ContextCompat.checkSelfPermission(activity,perItem)!= PackageManager.PERMISSION_GRANTED){
				unauthorionGroup.add(perItem);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestPermission == requestCode){
			// Each pending permission is looked up by name in the results. One denied match stops
			// the loop with false. An empty results array leaves this false, so the listener gets
			// onDeny.
			boolean isAllowed = false;
			for (String unPermissionItem : unauthorionGroup){
				for (int i = 0;i<permissions.length;i++){
					GameLog.log_d("permission : " + permissions[i]);
					if (TextUtils.equals(unPermissionItem,permissions[i])){
						if (grantResults[i] !=  PackageManager.PERMISSION_GRANTED){
							isAllowed = false;
							break;
						}else{
							isAllowed = true;
						}
					}
				}
				if (!isAllowed){
					break;
				}
			}
			if (isAllowed){
				if (permissionListener != null)
					permissionListener.onAllow();
			}else{
				if (permissionListener != null)
					permissionListener.onDeny();
			}
			finish();
		}
	}
}
