/*
 * Encodes a map as one line of URL-encoded pairs and decodes such a line back, both in UTF-8. Any
 * encoding error is rethrown as a RuntimeException, so no partial result is returned.
 */
package com.iqiyi.game.bingo.pingback;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A pingback's parameters as one line of text, URL-encoded k=v pairs joined by '&', and back.
 */
public class StringUtil {

    /** A null value is written as "". */
    public static String transMapToString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are both encoded, so a '&' or '=' inside either cannot break the
                // line. Pair order follows the map's iteration order.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    public static Map<String, String> transStringToMap(String str) {
        HashMap<String, String> map = new HashMap<>();
        try {
            for (String pair : str.split("&")) {
                int eq = pair.indexOf('=');
                // A pair with no '=' or an empty key is dropped. A repeated key keeps its last
                // value, so "a=1&a=2" gives a=2.
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return map;
    }
}
