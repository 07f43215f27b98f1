/*
 * Caches drawables as image files in a hidden folder on external storage and loads them back as
 * drawables, keyed by file name.
 */
package com.selnorio.plugin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PersonalityImageResourceUtil {

	private static String imgFolderName = "/selnorio/.img/";

	/**
	 * The path ends with a slash so fileToDrawable can append the file name directly.
	 */
	private static String imgPath = Environment.getExternalStorageDirectory()
			+ imgFolderName;

	/**
	 * 保存图片资源
	 * 
	 * @param drawables
	 *            图片资源
	 * @param fileName
	 *            图片资源名称
	 */
	public static void drawableToFile(Drawable drawables, String fileName,
			Bitmap.CompressFormat compressFormat) {
		FileOutputStream outputStream = null;
		try {
			File file = new File(imgPath, fileName);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// The old file is deleted before the null check, so passing a null drawable clears the
			// cached image.
			if (file.exists()) {
				file.delete();
			}
			if (drawables == null) {
				return;
			}
			file.createNewFile();
			outputStream = new FileOutputStream(file);
			// The cast requires a BitmapDrawable; quality 100 gives the best lossy output, and
			// lossless formats such as PNG ignore it.
			Bitmap bitmap = ((BitmapDrawable) drawables).getBitmap();
			bitmap.compress(compressFormat, 100, outputStream);
		} catch (IOException e) {
			GameLog.log_e("PersonalityImageResourceUtil SaveImageResourceUtil IOException = " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static Drawable fileToDrawable(String fileName) {
		Drawable drawable = null;
		File file = new File(imgPath, fileName);
		// A missing or zero-length file returns null instead of decoding.
		if (!file.exists() || file.length() == 0) {
			return drawable;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath + fileName);
		drawable = new BitmapDrawable(bitmap);
		return drawable;
	}
}
