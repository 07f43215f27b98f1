/*
 * Minimal provider for the plugin tests in which only getType has content. It returns
 * "vnd.testplugin/" plus the URI's last path segment, so .../item yields vnd.testplugin/item; that
 * lets a test confirm a proxied request reached this provider.
 */
package com.iqiyi.iflex.testplugin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/** A content provider of the test plugin. */
public class PluginProvider extends ContentProvider {
    public boolean onCreate() { return true; }
    public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    public String getType(Uri uri) { return "vnd.testplugin/" + uri.getLastPathSegment(); }
    public Uri insert(Uri uri, ContentValues values) { return null; }
    public int delete(Uri uri, String s, String[] a) { return 0; }
    public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
