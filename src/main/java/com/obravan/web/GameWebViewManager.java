/*
 * Sets up the game's WebViews and answers their requests from local files while a cache mode above
 * 0 is set. init stores that mode in static state shared by every view and turns remote debugging
 * on or off. createGameWebView installs a client that asks findStaticFile for a file matching the
 * URL's path under each registered search path, in the order they were added. The add, remove and
 * clear methods edit that list and, like findStaticFile, synchronize on the class. A request with
 * no matching file gets the default WebView handling.
 */
package com.obravan.web;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the game's WebViews. With a cache mode above 0, a request whose path stands as a file
 * under one of the game's search paths (the static cache) is answered from that file.
 */
public class GameWebViewManager {

    /**
     * 0 or below, which is the default, turns file answering off in findStaticFile.
     */
    private static int sCacheMode;
    /**
     * Search roots are tried in the order they were added, and the first root that holds the file
     * wins.
     */
    private static final List<String> sStaticCachePaths = new ArrayList<>();

    public static void init(Context context, int cacheMode, boolean debug) {
        sCacheMode = cacheMode;
        WebView.setWebContentsDebuggingEnabled(debug);
    }

    public static GameWebView createGameWebView(Activity activity, int id) {
        GameWebView webView = new GameWebView(activity);
        webView.setId(id);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                File file = findStaticFile(request.getUrl());
                if (file != null) {
                    try {
                        // The MIME type is derived from the file name's extension, for example
                        // "a.png" gives "png" and then "image/png". An unknown extension gives a
                        // null type.
                        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                        // If opening the stream fails, for example because the file was removed
                        // after the check, the empty catch falls through to default handling.
                        return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext), "UTF-8", new FileInputStream(file));
                    } catch (Exception ignored) {
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }
        });
        return webView;
    }

    /** The file that answers the url from the static cache, or null. */
    static synchronized File findStaticFile(Uri url) {
        // In off mode, or for a URL with no path, the disk is never touched.
        if (sCacheMode <= 0 || url.getPath() == null) {
            return null;
        }
        for (String path : sStaticCachePaths) {
            // The URL path is resolved under the root, so "/js/a.js" under "/data/game" gives
            // "/data/game/js/a.js".
            File file = new File(path, url.getPath());
            // The containment test turns away paths that leave the root through "..", even when
            // such a file exists.
            if (file.isFile() && isInside(path, file)) {
                return file;
            }
        }
        return null;
    }

    private static boolean isInside(String root, File file) {
        try {
            // Both sides are canonicalized, so ".." and symbolic links are resolved before the
            // prefix test.
            String base = new File(root).getCanonicalPath();
            String target = file.getCanonicalPath();
            // A separator is appended before the prefix test so that root "/data/game" does not
            // match "/data/gamex/a.js".
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // A path that can't be canonicalized counts as outside the root.
            return false;
        }
    }

    public static void clearCache() {
        // Clears Web Storage data for all origins. The static cache paths and their files stay as
        // they are.
        WebStorage.getInstance().deleteAllData();
    }

    public static synchronized void addPathToStaticCache(String path) {
        // Adding a path that is already present does nothing, so each root is searched only once.
        if (!sStaticCachePaths.contains(path)) {
            sStaticCachePaths.add(path);
        }
    }

    public static synchronized void removePathFromStaticCache(String path) {
        sStaticCachePaths.remove(path);
    }

    public static synchronized void clearStaticCachePath() {
        sStaticCachePaths.clear();
    }
}
