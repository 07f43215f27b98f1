/*
 * Finds a storage volume's root path through StorageManager from Android 11 on, and through the
 * primary external storage directory before that. StorageItem wraps the path and reports the size
 * of its partition.
 */
package org.velreren.video.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.List;

/**
 * The device's storage volumes.
 */
public class StorageUtil {

    public static class StorageItem {
        public String mPath;

        StorageItem(String path) {
            mPath = path;
        }

        public long getTotalSize() {
            // getTotalSpace returns 0 when the path names no partition, and the size is recomputed
            // on each call.
            return new File(mPath).getTotalSpace();
        }
    }

    /** The first volume that can't be removed, or null. */
    public static StorageItem getUnRemovableStorage(Context context) {
        // From API 30 (R), volumes that are not mounted have a null directory and are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            for (StorageVolume volume : sm.getStorageVolumes()) {
                if (!volume.isRemovable() && volume.getDirectory() != null) {
                    return new StorageItem(volume.getDirectory().getAbsolutePath());
                }
            }
            return null;
        }
        // Before R only the primary external storage is checked, and null is returned when it is
        // removable.
        return Environment.isExternalStorageRemovable() ? null : new StorageItem(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /** The first volume, or null. */
    public static StorageItem getFirstStorage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            List<StorageVolume> volumes = sm.getStorageVolumes();
            // Only the first listed volume is checked. If it has no directory the result is null,
            // and no other volume is tried.
            return volumes.isEmpty() || volumes.get(0).getDirectory() == null ? null : new StorageItem(volumes.get(0).getDirectory().getAbsolutePath());
        }
        // Before R the primary external storage is returned without any removability or mount
        // check.
        return new StorageItem(Environment.getExternalStorageDirectory().getAbsolutePath());
    }
}
