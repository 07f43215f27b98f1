/*
 * Converts the payment protocol's "k=v&k=v" text to a HashMap and back, optionally URL-decoding on
 * the way in and URL-encoding values and sorting keys on the way out.
 */
package com.bramelio.plugin.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The payment protocol's "k=v&k=v" text and maps.
 */
public class PluginTools {

    /** A server response's values are URL-decoded; an order's are taken as they are. */
    public static HashMap parseToMap(String text, boolean isResponse) {
        HashMap<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            // A pair with no '=' or an empty key ("=x") is skipped. Only the first '=' splits, so
            // "a=b=c" gives key a with value "b=c".
            if (eq <= 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            if (isResponse) {
                try {
                    // If decoding throws, the raw value is kept.
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (Exception ignored) {
                }
            }
            map.put(pair.substring(0, eq), value);
        }
        return map;
    }

    /** Joins the entries; encode URL-encodes the values, sort orders the keys. */
    public static String mapToString(HashMap map, boolean encode, boolean sort) {
        List<String> keys = new ArrayList<>();
        for (Object key : map.keySet()) {
            keys.add(String.valueOf(key));
        }
        if (sort) {
            // Sorting makes the text independent of HashMap order: {b=2, a=1} always gives
            // "a=1&b=2".
            java.util.Collections.sort(keys);
        }
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            Object value = map.get(key);
            // A null value becomes "key=". Keys are never encoded.
            String text = value == null ? "" : String.valueOf(value);
            if (encode) {
                try {
                    text = URLEncoder.encode(text, "UTF-8");
                } catch (Exception ignored) {
                }
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(text);
        }
        return sb.toString();
    }
}
