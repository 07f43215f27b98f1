package com.obravan.permission;

/**
 * Android 7.0 uri to file
 */

public class FileProvider extends android.support.v4.content.FileProvider
{
}
