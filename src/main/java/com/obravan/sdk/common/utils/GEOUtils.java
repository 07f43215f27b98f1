/*
 * Keeps a device location record, resolved to a city code and address names, and refreshes it at
 * most once per configurable number of days. startLocationUpdate applies endpoint settings and
 * calls updateCurrentLocation, which first tries the device's last known fix and otherwise
 * registers a one-shot listener. The coordinates are sent to a reverse-geocoding HTTP request run
 * through App.execute. When device positioning fails (state 2), updateCurrentLocationWithIP asks
 * an IP lookup endpoint instead. Either result is written to the "geo_info" SharedPreferences and
 * to the in-memory cache that getLatestLocation reads, while the static LOCATION_QUERY_STATE and
 * locationListener, shared by these paths, decide whether a new request starts.
 */
package com.obravan.sdk.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.obravan.app.App;
import com.obravan.app.GameApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GEOUtils {

    private static final String TAG = "ENJOY_GAME";

    /**
     * In-memory copy of the last saved record; filled lazily from preferences by getLatestLocation
     * and replaced by saveLatestLocation.
     */
    private static GEOInfo _latestGEOInfo;

    /**
     * Not final: startLocationUpdate may replace this and IP_QUERY_URL from settings. The location
     * URL already carries a query string, so its parameters are appended with "&", while the IP
     * URL gets "?".
     */
    static String LOCATION_QUERY_URL = "https://api.map.baidu.com/geocoder/v2/?output=json&pois=0";
    static String IP_QUERY_URL = "https://api.map.baidu.com/location/ip";
    /**
     * Connect and read timeouts in milliseconds used by httpGet: 3 s to connect and 6 s for the
     * read timeout.
     */
    static final int TIMEOUT_CONN = 3000;
    static final int TIMEOUT_SO = 6000;

    // 0: none, 1: loading, 2: fail, 3: success
    private static int LOCATION_QUERY_STATE = 0;
    /**
     * Minimum age in days of the saved record before updateCurrentLocation refreshes it;
     * setUpdateInterval replaces the working value held below.
     */
    public static final int DEFAULT_LOCATION_UPDATE_INTERVAL = 7;
    private static int LOCATION_UPDATE_INTERVAL = DEFAULT_LOCATION_UPDATE_INTERVAL;


    /**
     * Returns the cached record, loading it from preferences on first use; when nothing valid is
     * stored the cache stays null, so each later call reads preferences again.
     */
    public static GEOInfo getLatestLocation(Context context) {
        if (_latestGEOInfo == null) {
            _latestGEOInfo = loadLatestLocation(context);
        }
        return _latestGEOInfo;
    }

    /**
     * Rebuilds a GEOInfo from the "geo_info" preferences; a missing citycode reads as "-1" and
     * yields null, and any parse error is caught and also yields null.
     */
    private static GEOInfo loadLatestLocation(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences("geo_info", Context.MODE_PRIVATE);
            // citycode is stored as a string by saveLatestLocation, so it is parsed here; a stored
            // citycode of 0 still passes this check.
            int cityCode = Integer.parseInt(sp.getString("citycode", "-1"));
            if (cityCode < 0) {
                Log.d(TAG, "No local Location info");
                return null;
            }
            // Defaults to 2, the type queryGEOInfoByLocation creates; the IP lookup stores 1.
            int geoType = sp.getInt("geotype", 2);
            GEOInfo info = new GEOInfo(geoType);
            info.setLatitude(Double.parseDouble(sp.getString("latitude", "0")));
            info.setLongitude(Double.parseDouble(sp.getString("longitude", "0")));
            info.setCityCode(cityCode);
            info.setCityName(sp.getString("cityname", ""));
            info.setProvinceName(sp.getString("province", ""));
            info.setDistrictName(sp.getString("district", ""));
            info.setStreetName(sp.getString("street", ""));
            info.setStreetNumber(sp.getString("streetnumber", ""));
            info.setAddress(sp.getString("address", ""));
            // A missing or unreadable timestamp gives a null update time, which makes
            // updateCurrentLocation refresh regardless of the interval.
            Date updateTime = getDateTimeFromStr(sp.getString("updatetime", ""));
            info.setUpdateTime(updateTime);
            Log.d(TAG, "Latest Location => " + info.toString());
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes every field to preferences and then makes info the cached record. A null info, as
     * returned by a failed query, leaves both the stored and the cached record unchanged.
     */
    private static void saveLatestLocation(Context context, GEOInfo info) {
        if (context == null || info == null) return;
        try {
            SharedPreferences sp = context.getSharedPreferences("geo_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("geotype", info.getGEOType());
            editor.putString("latitude", String.valueOf(info.getLatitude()));
            editor.putString("longitude", String.valueOf(info.getLongitude()));
            editor.putString("citycode", String.valueOf(info.getCityCode()));
            editor.putString("cityname", getEmptyStringWhenNull(info.getCityName()));
            editor.putString("province", getEmptyStringWhenNull(info.getProvinceName()));
            editor.putString("district", getEmptyStringWhenNull(info.getDistrictName()));
            editor.putString("street", getEmptyStringWhenNull(info.getStreetName()));
            editor.putString("streetnumber", getEmptyStringWhenNull(info.getStreetNumber()));
            editor.putString("address", getEmptyStringWhenNull(info.getAddress()));
            // The timestamp is the save time, not a time taken from info; the update interval is
            // measured from it.
            editor.putString("updatetime", getDateTimeStr(new Date()));
            // apply() commits asynchronously, so the cache assignment below does not wait for the
            // write to disk.
            editor.apply();
            _latestGEOInfo = info;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse-geocodes a coordinate pair with a blocking HTTP GET and returns null on an empty
     * response, a non-zero status, a missing or negative cityCode, or any thrown error.
     */
    private static GEOInfo queryGEOInfoByLocation(String ak, double latitude, double longitude) {
        // The location parameter puts latitude first, then longitude, e.g. "&location=31.2,121.5".
        String url = LOCATION_QUERY_URL + "&ak=" + ak + "&location=" + latitude + "," + longitude;
        try {
            String res = httpGet(url);
            Log.d(TAG, "Baidu Location GEO Query Response  ======== " + res);
            if (res == null || "".equals(res)) return null;

            JSONObject o = new JSONObject(res);
            int status = o.getInt("status");
            if (status != 0) return null;

            JSONObject result = o.getJSONObject("result");
            int cityCode = result.optInt("cityCode", -1);
            if (cityCode < 0) return null;

            String address = result.optString("formatted_address", "");

            // Type 2 marks a record derived from device coordinates.
            GEOInfo info = new GEOInfo(2);
            info.setCityCode(cityCode);
            info.setAddress(address);
            info.setLatitude(latitude);
            info.setLongitude(longitude);

            JSONObject addressComponent = result.optJSONObject("addressComponent");
            // Without addressComponent the record keeps only city code, address and coordinates;
            // the name fields are left unset.
            if (addressComponent == null) return info;

            info.setCityName(addressComponent.optString("city", ""));
            info.setDistrictName(addressComponent.optString("district", ""));
            info.setProvinceName(addressComponent.optString("province", ""));
            info.setStreetName(addressComponent.optString("street", ""));
            info.setStreetNumber(addressComponent.optString("street_number", ""));
            Log.d(TAG, "Baidu Location GEO Query Result  ======== " + info.toJSONStr());
            return info;

        } catch (Throwable t) {
            Log.e(TAG, "Query GEOINFO by Location fail => " + t.getMessage());
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up a position from the network address the request comes from, with the same null
     * rules as the coordinate query; a missing content or address_detail object makes
     * getJSONObject throw, which is caught and returns null.
     */
    private static GEOInfo queryGEOInfoByIP(String ak) {
        String url = IP_QUERY_URL + "?ak=" + ak + "&coor=bd09ll";
        try {
            String res = httpGet(url);
            Log.d(TAG, "Baidu IP GEO Query Response  ======== " + res);
            if (res == null || "".equals(res)) return null;

            JSONObject o = new JSONObject(res);
            int status = o.getInt("status");
            if (status != 0) return null;

            JSONObject content = o.getJSONObject("content");
            JSONObject addressComponent = content.getJSONObject("address_detail");

            int cityCode = addressComponent.optInt("city_code", -1);
            if (cityCode < 0) return null;

            String address = o.optString("address", "");

            // Type 1 marks an IP-derived record.
            GEOInfo info = new GEOInfo(1);
            info.setCityCode(cityCode);
            info.setCityName(addressComponent.optString("city", ""));
            info.setDistrictName(addressComponent.optString("district", ""));
            info.setProvinceName(addressComponent.optString("province", ""));
            info.setStreetName(addressComponent.optString("street", ""));
            info.setStreetNumber(addressComponent.optString("street_number", ""));
            info.setAddress(address);
            // Coordinates are optional: without point, latitude and longitude are left unset.
            // point.x is taken as longitude and point.y as latitude.
            JSONObject point = content.optJSONObject("point");
            if (point != null) {
                double lng = 0f, lat = 0f;
                // x is parsed before y, so if parsing fails part way, whichever coordinate was not
                // yet parsed stays 0.
                try {
                    lng = Double.parseDouble(point.optString("x", "0"));
                    lat = Double.parseDouble(point.optString("y", "0"));
                } catch (Throwable t) {
                    Log.e(TAG, "Point Data Format Error!");
                    t.printStackTrace();
                }
                info.setLatitude(lat);
                info.setLongitude(lng);
            }
            Log.d(TAG, "Baidu IP GEO Query Result  ======== " + info.toJSONStr());
            return info;
        } catch (Exception e) {
            Log.e(TAG, "Query GEOINFO by IP fail => " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the coordinates out of location, then hands the network query and save to App.execute
     * so this call returns at once; a failed query saves nothing because saveLatestLocation
     * ignores null.
     */
    private static void queryGEOInfo(final Context context, final String ak, Location location) {
        if (context == null || location == null) return;
        final double lng = location.getLongitude();
        final double lat = location.getLatitude();
        Log.d(TAG, "Location: Query for Location : " + lng + "," + lat);
        App.execute(new Runnable() {
            @Override
            public void run() {
                GEOInfo info = queryGEOInfoByLocation(ak, lat, lng);
                saveLatestLocation(context, info);
            }
        });
    }

    /**
     * Whole days from date1 to date2, truncated toward zero: 6 days 23 hours gives 6. The result
     * is negative when date2 is earlier, and 0 when either date is null.
     */
    private static int getIntervalDays(Date date1, Date date2) {
        if (date1 == null || date2 == null) return 0;
        return (int) ((date2.getTime() - date1.getTime()) / (1000 * 3600 * 24));
    }

    /**
     * Starts a device position request and returns the state code: 0 when the stored record is
     * recent enough, 1 when a listener is waiting, 2 on any failure and 3 when a last known fix
     * was used. Code 3 is set before the geocode query finishes, so it means a position was found,
     * not that a record was saved.
     */
    public static int updateCurrentLocation(Context context, String ak) {
        // Reset first so a skipped refresh reports 0, which updateCurrentLocationWithIP also
        // treats as nothing to do.
        LOCATION_QUERY_STATE = 0;
        GEOInfo info = getLatestLocation(context);
        // 本地最新信息已存在
        if (info != null && info.getCityCode() > 0 && info.getUpdateTime() != null) {
            // 距上次更新超过更新间隔才进行定位
            int days = Math.abs(getIntervalDays(info.getUpdateTime(), new Date()));
            Log.d(TAG, "Last Update : " + getDateTimeStr(info.getUpdateTime()) + " [ " + days + " days before ]");
            // With the default 7, a record saved 6 days 23 hours ago gives 6 and is kept, while
            // one saved 7 days ago is refreshed; abs() lets a timestamp in the future count the
            // same way. A stored city code of 0 or a null update time bypasses this check.
            if (days < LOCATION_UPDATE_INTERVAL) {
                Log.d(TAG, "Ignore Location Update, Interval < " + LOCATION_UPDATE_INTERVAL);
                return LOCATION_QUERY_STATE;
            }
        }
        LOCATION_QUERY_STATE = 1;
        // A listener from an earlier call is still waiting for a fix, so no second request is
        // registered and the caller sees 1.
        if (locationListener != null) return LOCATION_QUERY_STATE;
        // Positioning needs at least one of the coarse or fine permissions, checked against
        // GameApplication.getInstance() rather than the passed context.
        try {
            // 未获取定位权限
            if (ActivityCompat.checkSelfPermission(GameApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(GameApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Location: Location Permission Not Available.");
                LOCATION_QUERY_STATE = 2;
                return LOCATION_QUERY_STATE;
            }
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                Log.d(TAG, "Location: LocationManager Not Available.");
                LOCATION_QUERY_STATE = 2;
                return LOCATION_QUERY_STATE;
            }
            // A cached fix from any enabled provider is used first, which avoids waiting on a
            // listener.
            Location loc = getLastKnownLocation(locationManager);
            if (loc != null) {
                Log.d(TAG, "Location: Using LastKnownLocation.");
                queryGEOInfo(context, ak, loc);
                LOCATION_QUERY_STATE = 3;
                return LOCATION_QUERY_STATE;
            } else {
                Log.d(TAG, "Location: LastKnownLocation Not Found.");
            }
            // With no cached fix, the best enabled provider for default Criteria is chosen; an
            // empty name means none qualifies.
            String bestProvider = locationManager.getBestProvider(new Criteria(), true);
            if (TextUtils.isEmpty(bestProvider)) {
                Log.d(TAG, "Location: No available provider.");
                LOCATION_QUERY_STATE = 2;
                return LOCATION_QUERY_STATE;
            }
            // 位置提供者不可用
            if (!locationManager.isProviderEnabled(bestProvider)) {
                Log.d(TAG, "Location: Provider disabled : " + bestProvider);
                LOCATION_QUERY_STATE = 2;
                return LOCATION_QUERY_STATE;
            }

            // The listener is stored in locationListener as it is registered, so later calls see a
            // request in flight. A 100 ms minimum time and 0 m minimum distance ask for a fix as
            // soon as possible, and the first non-null fix unregisters it, making it one-shot.
            Log.d(TAG, "Location: Start Location Listener with Provider = " + bestProvider);

            // 获取单次定位
            locationManager.requestLocationUpdates(bestProvider, 100, 0, locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        Log.d(TAG, "Location: Location Changed");
                        queryGEOInfo(context, ak, location);
                        // Unregistering and clearing the field lets a later updateCurrentLocation
                        // register again.
                        locationManager.removeUpdates(this);
                        locationListener = null;
                        LOCATION_QUERY_STATE = 3;
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    Log.d(TAG, "Location: Status Changed : " + provider + " => " + status);
                }

                @Override
                public void onProviderEnabled(String provider) {
                    Log.d(TAG, "Location: Provider enabled : " + provider);
                }

                @Override
                public void onProviderDisabled(String provider) {
                    Log.d(TAG, "Location: Provider disabled : " + provider);
                    // A disabled provider will deliver no fix, so the request ends as failed and
                    // updateCurrentLocationWithIP may then run.
                    locationManager.removeUpdates(this);
                    locationListener = null;
                    LOCATION_QUERY_STATE = 2;
                }
            });

            // Returns 1; the outcome arrives later through the listener, which sets 3 or 2.
            return LOCATION_QUERY_STATE;

        } catch (Throwable t) {
            // Any thrown error, such as a SecurityException from the location service, counts as
            // failure.
            LOCATION_QUERY_STATE = 2;
        }
        return LOCATION_QUERY_STATE;
    }

    /**
     * Picks, among enabled providers, the cached fix with the smallest getAccuracy() value, the
     * tightest reported radius; null when no provider has one or an error is caught.
     */
    private static Location getLastKnownLocation(LocationManager locationManager) {
        if (locationManager == null) return null;
        try {
            List<String> allProviders = locationManager.getProviders(true);
            if (allProviders != null && !allProviders.isEmpty()) {
                Location fl = null;
                for (String provider : allProviders) {
                    Location l = locationManager.getLastKnownLocation(provider);
                    if (l == null) continue;

                    if (fl == null || l.getAccuracy() < fl.getAccuracy()) {
                        fl = l;
                    }
                }
                return fl;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Starts the location update with the settings' LOCATION section: the key AK, and
     * LOCATION_QUERY_URL and IP_QUERY_URL in place of the defaults. The device is asked first, the
     * IP lookup follows when that fails.
     */
    public static void startLocationUpdate(Context context, JSONObject settings) {
        // A null settings object starts nothing; absent keys keep the current URLs, and a missing
        // AK becomes the empty string.
        if (settings == null) return;
        LOCATION_QUERY_URL = settings.optString("LOCATION_QUERY_URL", LOCATION_QUERY_URL);
        IP_QUERY_URL = settings.optString("IP_QUERY_URL", IP_QUERY_URL);
        String ak = settings.optString("AK");
        // Only an immediate failure (2) falls back to the IP lookup; a pending listener (1) is
        // left to finish.
        if (updateCurrentLocation(context, ak) == 2) {
            updateCurrentLocationWithIP(context, ak);
        }
    }

    /**
     * Runs an IP lookup only when the state is 1 or 2, a device request pending or failed; 0 and 3
     * are logged and ignored. A pending listener is cancelled first so it cannot later overwrite
     * the IP result. The lookup and save run through App.execute, and the state becomes 3 or 2
     * from the lookup result.
     */
    public static void updateCurrentLocationWithIP(final Context context, final String ak) {
        if (LOCATION_QUERY_STATE != 0 && LOCATION_QUERY_STATE != 3) {
            if (locationListener != null) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    locationManager.removeUpdates(locationListener);
                    locationListener = null;
                }
            }
            LOCATION_QUERY_STATE = 1;
            App.execute(new Runnable() {
                @Override
                public void run() {
                    GEOInfo info = queryGEOInfoByIP(ak);
                    LOCATION_QUERY_STATE = info == null ? 2 : 3;
                    saveLatestLocation(context, info);
                }
            });
        } else {
            Log.d(TAG, "Location Query Ignored : " + LOCATION_QUERY_STATE);
        }
    }

    /**
     * Formats with dtFormat in the default time zone; a new SimpleDateFormat per call avoids
     * sharing one instance between threads, as SimpleDateFormat is not thread-safe. Returns null
     * for a null date.
     */
    private static String getDateTimeStr(Date dt) {
        if (dt == null) return null;
        try {
            return new SimpleDateFormat(dtFormat).format(dt);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shared by the stored updatetime text and its parsing, so both stay in step.
     */
    private static final String dtFormat = "yyyy-MM-dd HH:mm:ss";

    /**
     * Inverse of getDateTimeStr; returns null for empty or unparsable text.
     */
    private static Date getDateTimeFromStr(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) return null;
        try {
            return new SimpleDateFormat(dtFormat).parse(dateStr);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Blocking GET returning the body with a newline after each line, "" for an empty body and
     * null when any step throws; callers check for both. The reader and connection are closed in
     * finally whether or not the read succeeded.
     */
    private static String httpGet(String address) {
        String result = "";
        InputStreamReader ir = null;
        URL url;
        HttpURLConnection connection = null;
        try {
            url = new URL(address);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");// 模拟浏览器头域
            connection.setRequestProperty("Content-type", "text/html"); // 连接头域属性
            connection.setRequestProperty("Connection", "close"); // 关闭连接
            connection.setUseCaches(false); // 不使用缓存
            connection.setConnectTimeout(TIMEOUT_CONN);
            connection.setReadTimeout(TIMEOUT_SO);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            ir = new InputStreamReader(connection.getInputStream());
            BufferedReader reader = new BufferedReader(ir);
            String str;
            while ((str = reader.readLine()) != null) {
                result += str + "\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (null != ir)
                try {
                    ir.close();
                } catch (Exception e) {
                }
            if (null != connection) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * No range check: with 0 or a negative value the day count, never negative after abs, is never
     * below it, so every updateCurrentLocation call refreshes.
     */
    public static void setUpdateInterval(int days) {
        LOCATION_UPDATE_INTERVAL = days;
    }

    private static String getEmptyStringWhenNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Non-null while a device position request is registered; shared by updateCurrentLocation, to
     * avoid a duplicate request, and updateCurrentLocationWithIP, to cancel it.
     */
    private static LocationListener locationListener;

}
