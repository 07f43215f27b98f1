/*
 * Fetches remote images over HTTP with OkHttp, sharing one on-disk cache that init must create
 * before any fetch, or every client request fails. Each call builds a fresh client with the
 * caller's timeouts and, when caching is on, attaches the shared cache plus a network interceptor
 * given a lifetime in seconds. Synchronous fetches either decode the body into a Bitmap or, in
 * prefetch mode, only read the body so the response is stored in the cache, then remember the URL
 * so later prefetches skip it. The async path enqueues the call and reports through
 * IBitmapDownloadCallback; one overload uses it to fill an ImageView on the activity's UI thread,
 * and preFetchFiles runs prefetches for a list on an App.execute task.
 */
package com.obravan.sdk.common.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.obravan.app.App;
import com.obravan.sdk.common.utils.BaseUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    private static final String TAG = "ENJOY_GAME";
    /**
     * Shared by every client built here; it stays null until init, and init returns early once it
     * is set, so a later init with another context keeps the first directory.
     */
    private static Cache mCache = null;
    /**
     * Set only after mCache exists; getHttpClient checks this flag rather than mCache.
     */
    private static boolean _inited = false;

    //  3 天 缓存时间
    private static final int DEFAULT_CACHE_LIFE = 259200;

    //  32 MB 缓存大小
    private static final long CACHE_SIZE = 32 * 1024 * 1024;

    /**
     * Keys are URLs already prefetched in this process; values are always empty strings, so the
     * map acts as a set that is lost on restart and may be touched from worker threads.
     */
    private static final ConcurrentHashMap<String, String> cachedFileMap = new ConcurrentHashMap<>();

    public static void init(Context applicationContext) {
        if (mCache != null) {
            return;
        }
        //  缓存文件目录
        File cacheDir = new File(applicationContext.getCacheDir().toString(), "EnjoyGameCache");
        //  创建缓存对象
        mCache = new Cache(cacheDir, CACHE_SIZE);
        _inited = true;
    }

    /**
     * Builds a new client per call so each request gets its own timeouts; returns null before
     * init, which callers must handle.
     */
    private static OkHttpClient getHttpClient(int connTimeOutSec, int readTimeOutSec, boolean useCache, int cacheLifeSec) {
        if (!_inited) {
            Log.e(TAG, "OkHttpUtils not inited.");
            return null;
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connTimeOutSec, TimeUnit.SECONDS)
                .readTimeout(readTimeOutSec, TimeUnit.SECONDS);

        // As a network interceptor it runs only on responses fetched from the server, not on those
        // served from mCache.
        if (useCache) {
            //  对一些不支持缓存的返回进行强制性缓存
            builder = builder.cache(mCache).addNetworkInterceptor(new OkHttpCacheInterceptor(cacheLifeSec));

        }
        return builder.build();

    }

    /**
     * Returns null on any failure (no client, non-2xx status, exception) and always returns null
     * in prefetch mode; for example useCache=true with isPreFetch=true reads the body, records the
     * URI and returns null.
     */
    private static Bitmap getRemoteBitmap(String uri, int connTimeOutSec, int readTimeOutSec, boolean useCache, boolean isPreFetch, int cacheLifeSec) {
        Log.d(TAG, "getRemoteBitmap => " + uri + " useCache: " + useCache + " isPreFetch :" + isPreFetch);

        InputStream inputStream = null;
        long timecost = System.currentTimeMillis();
        try {
            OkHttpClient client = getHttpClient(connTimeOutSec, readTimeOutSec, useCache, cacheLifeSec);
            if (client == null) {
                Log.e(TAG, "getRemoteBitmap getHttpClient fail.");
                return null;
            }

            Request.Builder builder = new Request.Builder()
                    .url(uri);

            // 执行Get请求
            Request request = builder.build();
            Response response = client.newCall(request).execute();

            if (!response.isSuccessful()) {
                Log.e(TAG, "getRemoteBitmap Http Status Error => " + response.code());
                return null;
            }

            Bitmap bitmap = null;
            // The stream is taken before the branch so the finally block closes it on both paths.
            inputStream = response.body().byteStream();

            // isPreFetch has effect only with useCache; with caching off the image is decoded even
            // when prefetching.
            if (useCache && isPreFetch) {
                //  只写cache文件，不解码图片
                response.body().bytes();
                // The URL is recorded only after the whole body was read, so a failed prefetch is
                // retried next time.
                cachedFileMap.put(uri, "");
            } else {
                // decodeStream yields null for data it cannot decode, so a 200 response can still
                // return null.
                bitmap = BitmapFactory.decodeStream(inputStream);
            }

            // contentLength is -1 when the server sent no length.
            Log.d(TAG, "getRemoteBitmap Finished => " + response.body().contentLength() + " bytes in " + (System.currentTimeMillis() - timecost) + "ms fromCache : " + (response.cacheResponse() != null));
            return bitmap;
        } catch (Exception ex) {
            Log.e(TAG, "getRemoteBitmap Error : " + ex + " => " + uri, ex);
            ex.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Blocks on the network with caching on and the default lifetime; on Android's main thread the
     * network check throws and the catch turns that into null.
     */
    public static Bitmap getRemoteBitmap(String uri, int connTimeOutSec, int readTimeOutSec) {
        return getRemoteBitmap(uri, connTimeOutSec, readTimeOutSec, true, false, DEFAULT_CACHE_LIFE);
    }

    /**
     * Skips URLs already prefetched in this process, so repeated calls for one URL hit the network
     * once.
     */
    public static void cacheRemoteBitmap(String uri, int connTimeOutSec, int readTimeOutSec) {
        if (cachedFileMap.containsKey(uri)) {
            return;
        }
        getRemoteBitmap(uri, connTimeOutSec, readTimeOutSec, true, true, DEFAULT_CACHE_LIFE);
    }

    /**
     * Error codes passed to the callback: -1 transport failure or read exception, 0 non-success
     * HTTP status, -2 body not decodable, -3 failure while setting up the call. Both callback
     * methods run on OkHttp's worker thread. If init has not run, the null client makes newCall
     * throw and that is reported as -3.
     */
    public static void getRemoteBitmapAsync(String uri, int connTimeOutSec, int readTimeOutSec, boolean useCache, final IBitmapDownloadCallback callback) {
        Log.d(TAG, "getRemoteBitmapAsync => " + uri + " useCache: " + useCache);
        try {
            final OkHttpClient client = getHttpClient(connTimeOutSec, readTimeOutSec, useCache, DEFAULT_CACHE_LIFE);
            Request request = new Request.Builder().url(uri).build();
            final long timestamp = System.currentTimeMillis();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                //失败回调
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp's failure callback is guarded against a null exception before reading
                    // its message.
                    String errorMsg = e == null ? null : e.getMessage();
                    Log.d(TAG, "getRemoteBitmapAsync onFailure => " + errorMsg);
                    callback.onError(-1, errorMsg);
                }

                //成功回调
                @Override
                public void onResponse(Call call, Response response) {
                    if (!response.isSuccessful()) {
                        callback.onError(0, "http status error: " + response.code());
                        return;
                    }

                    Log.d(TAG, "getRemoteBitmapAsync Success.");
                    Bitmap bitmap = null;
                    InputStream inputStream = null;
                    try {
                        inputStream = response.body().byteStream();
                        if (inputStream != null) {
                            bitmap = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                        }

                        if (bitmap != null) {
                            long time = System.currentTimeMillis() - timestamp;
                            callback.onSuccess(uri, bitmap, response.cacheResponse() != null, time);
                        } else {
                            Log.d(TAG, "getRemoteBitmapAsync Decode Fail.");
                            callback.onError(-2, "read or decode fail");
                        }
                    } catch (Exception ex) {
                        Log.d(TAG, "getRemoteBitmapAsync Error => " + ex, ex);
                        ex.printStackTrace();
                        callback.onError(-1, ex.getMessage());
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                }
            });
        } catch (Exception e) {
            Log.d(TAG, "getRemoteBitmapAsync Error => " + e, e);
            e.printStackTrace();
            callback.onError(-3, e.getMessage());
        }
    }

    /**
     * Loads an image into a view; errors are only logged, and a missing bitmap or invalid activity
     * leaves the view unchanged.
     */
    public static void getRemoteBitmapAsync(final Activity activity, final ImageView imgView, String strUrl, int connTimeOutSec, int readTimeOutSec, boolean netWorkCache) {
        getRemoteBitmapAsync(strUrl, connTimeOutSec, readTimeOutSec, netWorkCache, new IBitmapDownloadCallback() {
            @Override
            public void onSuccess(String uri, final Bitmap bitmap, boolean fromCache, long timecost) {
                Log.d(TAG, "OkHttpUtils.getRemoteBitmapAsync onSuccess in " + timecost + " ms fromCache : " + fromCache + " => " + uri);
                // The view may only be touched on the UI thread, so the bitmap is posted there
                // after checking the activity is still usable.
                if (bitmap != null && BaseUtils.isValidActivity(activity)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                imgView.setImageBitmap(bitmap);
                            } catch (Exception ex) {
                                Log.e(TAG, "OkHttpUtils.getRemoteBitmapAsync setImageBitmap Error : " + ex, ex);
                                ex.printStackTrace();
                            }
                        }
                    });
                } else {
                    Log.e(TAG, "OkHttpUtils.getRemoteBitmapAsync callback on invalid context");
                }
            }

            @Override
            public void onError(int errcode, String errmsg) {
                Log.e(TAG, "OkHttpUtils.getRemoteBitmapAsync Error => " + errcode + " : " + errmsg);
            }
        });
    }

    /**
     * Prefetches every URL one after another on a single background task; since ConcurrentHashMap
     * rejects null keys, a null entry throws in cacheRemoteBitmap and ends the loop for the
     * remaining files.
     */
    public static void preFetchFiles(final List<String> fileList, final int connTimeOutSec, final int readTimeOutSec) {
        // Nothing is scheduled for a null or empty list.
        if (fileList == null || fileList.isEmpty()) {
            return;
        }
        App.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String file : fileList) {
                        long timestamp = System.currentTimeMillis();
                        //  缓存到 Disk，在返回结果上，不解码
                        OkHttpUtils.cacheRemoteBitmap(file, connTimeOutSec, readTimeOutSec);
                        Log.d(TAG, "OkHttpUtils.preFetchFiles Finished timecost : " + (System.currentTimeMillis() - timestamp) + " ms => " + file);
                    }
                } catch (Exception ex) {
                    //  线程内部所有异常，都自己消化
                    Log.e(TAG, "OkHttpUtils.preFetchFiles Exception => " + ex, ex);
                    ex.printStackTrace();
                }
            }
        });
    }
}
