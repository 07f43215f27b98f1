/*
 * Static helpers for strings, URLs, JSON reads, and display formatting of byte sizes, counts,
 * durations and relative dates, plus a version comparison. Many methods run input through isEmpty,
 * which counts null, "" and the text "null" in any case as empty, and several swallow encoding or
 * JSON exceptions and return "" or null. The URL helpers build on one another:
 * appendOrReplaceUrlParameter rewrites keys already in the URL and passes the rest to appendParam,
 * which joins them with "?" or "&". Many deprecated members forward unchanged to FpNumConvertUtils
 * or FpCollectionUtils.
 */
package com.velreren.security.fingerprint.utils;

import android.graphics.Paint;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

final class FpStringUtils {

    /**
     * Throws even when reached through reflection, so the class is used only through its static
     * members.
     */
    private FpStringUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * An empty charset makes the three-argument encoding fall back to the platform-default
     * URLEncoder.encode(String).
     */
    @Deprecated
    public static String encoding(String pStr) {
        return encoding(pStr, "");
    }

    public static String encodingUTF8(String str) {
        return encoding(str, "UTF-8");
    }

    /**
     * URL编码，charset为空时使用默认编码
     * @param pStr
     * @param charset
     * @return
     */
    public static String encoding(String pStr, String charset) {
        // Starts as "" so that empty input, an unknown charset or an illegal argument all return
        // an empty string instead of throwing.
        String result = "";
        try {
            // Uses TextUtils.isEmpty, so the text "null" is still encoded here, while decoding
            // uses this class's isEmpty and returns "" for it.
            if (!TextUtils.isEmpty(pStr)) {
                if (TextUtils.isEmpty(charset)) {
                    result = java.net.URLEncoder.encode(pStr);
                } else {
                    result = java.net.URLEncoder.encode(pStr, charset);
                }
            }
        } catch (UnsupportedEncodingException e) {
        } catch (IllegalArgumentException e) {
        }
        return result;
    }

    @Deprecated
    public static String decoding(String pStr) {
        return decoding(pStr, "");
    }
    public static String decoding(String pStr, String charset) {
        String result = "";
        // Unlike encoding, this check treats "null" in any case as empty, so that input decodes to
        // "".
        if (!isEmpty(pStr)) {
            try {
                if (TextUtils.isEmpty(charset)) {
                    result = java.net.URLDecoder.decode(pStr);
                } else {
                    result = URLDecoder.decode(pStr, charset);
                }
            } catch (IllegalArgumentException e) {
            } catch (UnsupportedEncodingException e) {
            }
        }
        return result;
    }

    /**
     * Maps null, "" and any-case "null" to "" and returns every other string unchanged.
     */
    public static String maskNull(String str) {
        return isEmpty(str) ? "" : str;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 解析url中的参数
     * @param url
     * @return
     */
    public static final HashMap<String, String> getQueryParams(String url) {
        // A '?' is stripped only when it is past index 0; a string with no '?' is parsed whole as
        // a query.
        if (url == null) {
            return null;
        }
        int pos = url.indexOf('?');
        if (pos > 0) {
            url = url.substring(pos + 1, url.length());
        }

        // A query shorter than four characters, such as "a=1", gives null rather than a one-entry
        // map.
        if (url.length() < 4) {
            return null;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        String[] urlParts = url.split("&");
        for (String params_item : urlParts) {
            // Pairs that split into anything other than two parts are skipped, so "a=" and "a=b=c"
            // are dropped. Values are not URL-decoded, and for a repeated key the last value wins.
            String[] param = params_item.split("=");
            if (param.length != 2) {
                continue;
            }
            params.put(param[0], param[1]);
        }
        return params;
    }

    /**
     * 获取url中指定参数的值
     * @param url
     * @return
     */
    public static final String getQueryParams(String url, String key) {
        // Returns null both when the URL yields no map and when the key is absent from it.
        HashMap<String, String> params = getQueryParams(url);
        if (params != null) {
            return params.get(key);
        } else {
            return null;
        }
    }

    /**
     * null、空串以及"null"（不区分大小写）都视为空
     * @param str
     * @return
     */
    public static boolean isEmpty(String str) {
        // For example null, "", "null" and "NULL" are all empty, while " " and "nul" are not.
        return str == null
                || "".equals(str)
                || "null".equals(str)
                || (str.length() == 4 && str.toLowerCase().equals("null"));
    }


    public static boolean isEmpty(int nums) {
        return isEmpty(nums, 0);
    }
    /**
     * Treats the chosen sentinel as empty; the one-argument form uses 0.
     */
    public static boolean isEmpty(int nums, int empty) {
        return nums ==empty;
    }


    /**
     * Unlike isEmpty, the text "null" counts as non-empty here.
     */
    public static boolean isEmptyStr(String str) {
        if (str == null) {
            return true;
        } else if ("".equals(str)) {
            return true;
        }
        return false;
    }


    public static String toStr(Object obj, String defaultVal) {
        // defaultVal is returned only when the string form of obj is empty, as for "" or an empty
        // StringBuilder.
        if(android.text.TextUtils.isEmpty(String.valueOf(obj))){
            return defaultVal;
        }else{
            return String.valueOf(obj);
        }
    }


    public static boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String s1, String s2) {


        // Two nulls are equal, and a null on only one side gives false.
        return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
    }




    /**
     * Returns null if either argument is null. Text without the separator gives a one-element
     * array holding the whole text.
     */
    public static String[] split(String splitStr, String value) {
        if (splitStr == null || value == null) {
            return null;
        }

        Vector vector = new Vector();
        int pre = 0;
        int pos = value.indexOf(splitStr);
        if (pos == -1) {
            vector.addElement(value);
        }
        // Each pass adds the text before the next separator and cuts the value after it. "a,,b"
        // gives [a, "", b], ",a" gives ["", a], and a trailing piece is added only when it is
        // non-empty, so "a," gives [a].
        while (pos != -1) {
            vector.addElement(value.substring(0, pos));
            // The next search starts after the whole separator, so a multi-character separator
            // is skipped entirely; for example, "a::b" split on "::" gives [a, b].
            pre = pos + Math.max(splitStr.length(), 1);
            value = value.substring(pre, value.length());
            pos = value.indexOf(splitStr);
            if (pos == -1 && value.length() != 0) {
                vector.addElement(value);
                pos = -1;
            }
        }

        String[] result = new String[vector.size()];
        vector.copyInto(result);
        return result;
    }

    /**
     * These numeric conversions forward unchanged to FpNumConvertUtils; the decimalToInt and
     * decimalToLong forms without a flag pass true.
     */
    @Deprecated
    public static int toInt(Object value, int defaultVal) {
        return FpNumConvertUtils.toInt(value,defaultVal);
    }



    @Deprecated
    public static final int decimalToInt(Object objStr, int defaultVal) {
        return FpNumConvertUtils.decimalToInt(objStr,defaultVal,true);
    }
    @Deprecated
    public static final int decimalToInt(Object objStr, int defaultVal, boolean separatorFlag) {
        return FpNumConvertUtils.decimalToInt(objStr,defaultVal,separatorFlag);
    }

    @Deprecated
    public static boolean toBoolean(Object obj, boolean defaultValue) {
        return FpNumConvertUtils.toBoolean(obj,defaultValue);
    }

    @Deprecated
    public static int getInt(String num, int defaultVal) {
        return FpNumConvertUtils.getInt(num,defaultVal);
    }


    @Deprecated
    public static final float toFloat(Object objStr, float defaultVal) {
        return FpNumConvertUtils.toFloat(objStr, defaultVal);
    }

    @Deprecated
    public static final double toDouble(Object objStr, double defaultVal) {
        return FpNumConvertUtils.toDouble(objStr, defaultVal);
    }

    @Deprecated
    public static final long toLong(Object objStr, long defaultVal) {
        return FpNumConvertUtils.toLong(objStr, defaultVal);
    }

    @Deprecated
    public static final long decimalToLong(Object objStr, long defaultVal) {
        return FpNumConvertUtils.decimalToLong(objStr, defaultVal, true);
    }

    @Deprecated
    public static final long decimalToLong(Object objStr, long defaultVal, boolean removePoint) {
        return FpNumConvertUtils.decimalToLong(objStr, defaultVal, removePoint);
    }

    @Deprecated
    public static float parseFloat(String value, float nDefault) {
        return FpNumConvertUtils.parseFloat(value,nDefault);
    }
    @Deprecated
    public static int parseInt(String pStr, int nDefault) {
        return FpNumConvertUtils.parseInt(pStr,nDefault);
    }

    @Deprecated
    public static int parseInt(Object pObj, int nDefault) {
        return FpNumConvertUtils.parseInt(pObj,nDefault);
    }

    @Deprecated
    public static long parseLong(String pStr, long nDefault) {
        return FpNumConvertUtils.parseLong(pStr,nDefault);
    }

    @Deprecated
    public static long parseLong(Object pObj, long nDefault) {
        return FpNumConvertUtils.parseLong(pObj,nDefault);
    }
    @Deprecated
    public static final int parseInt(String str) {
        return FpNumConvertUtils.parseInt(str);
    }



    /**
     * These emptiness checks forward to FpCollectionUtils. The one-argument isEmpty and
     * isEmptyArray forms pass 1 as the size, and isNotEmpty negates the one-argument
     * FpCollectionUtils.isEmpty.
     */
    @Deprecated
    public static boolean isEmptyList(List<?> list) {
        return FpCollectionUtils.isEmptyList(list);
    }

    @Deprecated
    public static boolean isEmpty(Collection<?> c) {
        return FpCollectionUtils.isEmpty(c,1);
    }

    @Deprecated
    public static <T> boolean isEmpty(T[] c) {
        return FpCollectionUtils.isEmpty(c, 1);
    }

    @Deprecated
    public static <T> boolean isEmpty(T[] c, int size) {
        return FpCollectionUtils.isEmpty(c, size);
    }

    @Deprecated
    public static boolean isEmpty(Map<?, ?> map) {
        return FpCollectionUtils.isEmpty(map, 1);
    }

    @Deprecated
    public static boolean isEmpty(Collection<?> c, int size) {
        return FpCollectionUtils.isEmpty(c,size);
    }

    @Deprecated
    public static boolean isEmpty(Map<?, ?> map, int size) {
        return FpCollectionUtils.isEmpty(map,size);
    }

    @Deprecated
    public static boolean isEmptyList(List<?> list, int size) {
        return FpCollectionUtils.isEmptyList(list, size);
    }

    @Deprecated
    public static boolean isEmptyMap(Map<?, ?> map) {
        return FpCollectionUtils.isEmptyMap(map);
    }

    @Deprecated
    public static boolean isEmptyArray(Object[] array) {
        return FpCollectionUtils.isEmptyArray(array, 1);
    }
    @Deprecated
    public static boolean isEmptyArray(Object arrayObj) {
        return FpCollectionUtils.isEmptyArray(arrayObj);
    }

    @Deprecated
    public static boolean isEmptyArray(Object[] array, int size) {
        return FpCollectionUtils.isEmptyArray(array, size);
    }

    @Deprecated
    public static boolean isNotEmpty(Collection<?> c) {
        return !FpCollectionUtils.isEmpty(c);
    }

    @Deprecated
    public static <T> boolean isNotEmpty(T[] c) {
        return !FpCollectionUtils.isEmpty(c);
    }

    @Deprecated
    public static boolean isNotEmpty(Map<?, ?> map) {
        return !FpCollectionUtils.isEmpty(map);
    }


    /**
     * format
     * @param formatStr  "yyyy-MM-dd HH:mm:ss"
     * @return
     */
    public static String dataFormat(Date date, String formatStr) {
        // A new SimpleDateFormat is built on each call with the default locale and time zone, so
        // no formatter instance is shared between threads.
        if (date == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        return sdf.format(date);
    }

    /**
     * format "yyyy-MM-dd HH:mm:ss"
     * @return
     */
    public static String dateFormat(Date date) {
        return dataFormat(date, "yyyy-MM-dd HH:mm:ss");
    }


    /**
     * 将字节数转换为B/K/M/G/T表示
     * @param size
     * @return
     */
    public static String byte2XB(long size) {
        String xsize = "";
        // Each branch divides by the power of 1024 for its unit and cuts to one decimal through
        // calXB; 1536 gives "1.5K", while 1023 and negative sizes give plain bytes such as
        // "1023B".
        if(size<1024){
            xsize = size+"B";
        }else if(size<(1024*1024)){
            float kb=(float) size*1.0f/1024;
            xsize = calXB(kb)+"K";
        }else if(size<(1024*1024*1024)){
            float mb=(float) size*1.0f/(1024*1024);
            xsize = calXB(mb)+"M";
        }else if(size<(1024*1024*1024*1024L)){
            float gb=(float) size*1.0f/(1024*1024*1024);
            xsize = calXB(gb)+"G";
        }else if(size<(1024L*1024*1024*1024L*1024)){
            float tb=(float) size*1.0f/(1024L*1024*1024*1024);
            xsize = calXB(tb)+"T";
        }else{
            xsize = size+"B";
        }
        return xsize;
    }

    /**
     * 保留一位小数
     * @param xb
     * @return
     */
    public static String calXB(float xb){
        // Cuts the float's text to one digit after the point without rounding, so 1.99f gives
        // "1.9" and 2.0f gives "2.0".
        String pb_str = xb+"";
        int start = pb_str.indexOf(".") + 1;
        String pre = pb_str.substring(0, start);
        String end = pb_str.substring(start);
        if(end.length()>=1){
            end = end.substring(0, 1);
        }
        return pre+end;
    }


    /**
     * Accepts an optional leading '-' followed by digits, so "-12" is true and "-" or "1.5" are
     * false. Character.digit also accepts non-ASCII decimal digits, and the value is not
     * range-checked, so an overlong number still returns true.
     */
    public static boolean isInteger(String input){
        if(isEmpty(input)){
            return false;
        }
        for(int i=0;i<input.length();i++){
            if((i==0) && (input.charAt(i)=='-')){
                if(input.length()==1){
                    return false;
                }
                continue;
            }
            if(Character.digit(input.charAt(i),10)<0){
                return false;
            }
        }
        return true;
    }

    public static String readString(JSONObject json, String key) {
        return readString(json,key,"");
    }



    public static String readString(JSONObject json, String key, String defaultValue) {
        // defaultValue is returned when json is null, the key is empty or the key is missing.
        if(json!=null && !isEmpty(key) && json.has(key)){
            // maskNull turns a value that isEmpty treats as empty, including the text "null", into
            // "", so a present key never yields defaultValue through this path.
            String result = maskNull(json.optString(key,defaultValue));
            return result;
        }
        return defaultValue;
    }

    /**
     *  json object
     * @param json
     * @param key
     * @return
     */
    public static JSONObject readObj(JSONObject json, String key){
        // Returns null for a null json or key, or when the value under the key is not a JSON
        // object.
        if(json!=null && key!=null){
            return json.optJSONObject(key);
        }
        return null;
    }

    public static String appendUserInfo(String url,String userToken,String uid) {
        if (!isEmpty(url)) {
            // The separator depends on the URL: none after a trailing "?" or "&", "&" after an
            // existing query, "?" when there is none. For example "a?x=1" becomes
            // "a?x=1&token=T&uid=U". The values are appended without URL encoding.
            if (url.contains("?")) {
                if (url.endsWith("?") || url.endsWith("&")) {
                    url += ("token=" + userToken + "&uid=" + uid);
                }else{
                    url += ("&token=" + userToken + "&uid=" + uid);
                }
            } else {
                url += ("?token=" + userToken + "&uid=" + uid);
            }
        }
        return url;
    }

    /**
     * 从可变参数中获取 String
     * @param objs
     * @param index
     * @return
     */
    public static String getStringFromParas(Object[] objs,int index){
        String str = "";
        // Returns "" for a null array, for a failed size check with index + 1 as the needed size,
        // or for a null element; other elements are converted through string concatenation.
        if(objs==null || isEmptyArray(objs, index + 1) || objs[index]==null){
            return str;
        }else{
            str = objs[index] + "";
        }
        return str;
    }

    public static String getStringFromParasNew(String[] objs, int index){
        // Same checks as getStringFromParas, but it returns null instead of "" and returns the
        // element as it is.
        if(objs==null || isEmptyArray(objs, index + 1) || objs[index]==null){
            return null;
        }else{
            return objs[index];
        }
    }

    public static String appendGateway(String url,int networkType,int result) {
        if (!isEmpty(url)) {
            // The parameter is added only when networkType + result is positive and the URL has no
            // "gateway=" yet; networkType 1 and result 2 append "gateway=1:2".
            if(result + networkType > 0) {
                if (!url.contains("gateway=")) {
                    if (url.contains("?")) {
                        if (url.endsWith("?") || url.endsWith("&")) {
                            url += ("gateway=" + networkType + ":" + result);
                        } else {
                            url += ("&gateway=" + networkType + ":" + result);
                        }
                    } else {
                        url += ("?gateway=" + networkType + ":" + result);
                    }
                }
            }
        }
        return url;
    }


    /**
     * 替换url中已有的参数，没有的追加到末尾
     *
     * @param url
     * @param params
     * @return
     */
    public static String appendOrReplaceUrlParameter(String url, LinkedHashMap<String,String> params) {
        if(url!=null && params!=null){
            // Collects, in iteration order, the keys not found in the URL so appendParam can add
            // them at the end.
            LinkedHashMap<String,String> map = new LinkedHashMap<>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                if(key!=null){
                    String str = "?"+key+"=";
                    if(url.contains(str)){
                        // The backslash escapes '?', which is a regex quantifier. The pattern
                        // matches the key and its value up to the next '&', or an empty value, and
                        // puts the new value in their place.
                        url = url.replaceAll("\\" + str + "([^&]+|)", str + entry.getValue());
                    }else{
                        str = "&"+key+"=";
                        if(url.contains(str)){
                            // For "a?x=1&y=2" with {y=3, z=4}, y is rewritten in place here and z
                            // is sent to appendParam, giving "a?x=1&y=3&z=4".
                            url = url.replaceAll(str + "([^&]+|)", str + entry.getValue());
                        }else{
                            map.put(key,entry.getValue());
                        }
                    }
                }
            }
            url = appendParam(url, map);
        }
        return url;
    }

    public static String appendOrReplaceUrlParameter(String url, HashMap<String,String> params) {
        // Copies into a LinkedHashMap in the HashMap's own iteration order, so the order of
        // appended parameters is not fixed.
        return appendOrReplaceUrlParameter(url, new LinkedHashMap<String, String>(params));
    }

    /**
     * Each thread gets its own holder built with 256 and "appendParam", so calls on different
     * threads never share a StringBuilder.
     */
    private static final ThreadLocal<FpStringBuilderHolder> appendParamSb = new ThreadLocal<FpStringBuilderHolder>() {
        @Override
        protected FpStringBuilderHolder initialValue() {
            return new FpStringBuilderHolder(256,"appendParam");
        }
    };
    /**
     * 向url追加参数
     * @param url
     * @param map
     * @return
     */
    public static String appendParam(String url, LinkedHashMap<String,String> map){
        StringBuilder sb = null;
        String params = "";
        if(map!=null){
            sb = appendParamSb.get().getStringBuilder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                if(!isEmpty(key)){
                    // Keys that isEmpty treats as empty are skipped, and each kept pair is written
                    // as "key=value&" with the value as given.
                    sb.append(key+"="+entry.getValue()+"&");
                }
            }
            params = sb.toString();
        }
        // Drops the single trailing "&" left by the loop, so {x=1, y=2} becomes "x=1&y=2".
        int index = params.lastIndexOf("&");
        if(index>=0 && index + 1 == params.length() ){
            params = params.substring(0,index);
        }
        // A URL that isEmpty treats as empty, including null, is returned unchanged. Otherwise the
        // query is joined with "?" or "&", so "a" becomes "a?x=1&y=2".
        if(!isEmpty(params) && !isEmpty(url)){
            if(url.contains("?")){
                if(url.endsWith("&")){
                    url = url+params;
                }else{
                    url = url+"&"+params;
                }
            }else{
                url = url+"?"+params;
            }
        }
        return url;
    }
    /**
     * 设置实时日志,时间间隔带参数
     * @return
     */
    public static String getBackgroundInterval(final String intervalList, final long timeLong, final int needNum, final String match){
        if(TextUtils.isEmpty(intervalList)){
            return String.valueOf(timeLong);
        }
        // match is a regular expression for String.split. While the list has fewer than needNum
        // items, timeLong is appended. After that only the newest needNum - 1 items are kept
        // before it, so the list never grows past needNum entries.
        String[] items = intervalList.split(match);
        int itemLen = items.length;
        if(itemLen < needNum){
            return intervalList + match + timeLong;
        }
        String result = String.valueOf(timeLong);
        // For "1,2,3" with timeLong 4, needNum 3 and match ",", the loop visits indices 2 then 1
        // and builds "3,4" then "2,3,4".
        for(int i = itemLen - 1 ;i >= itemLen + 1 - needNum;i --){
            result =  items[i] + match + result;
        }
        return result;
    }


    public static String valueOf(Object obj) {
        // Elements of an array or collection are concatenated with no separator, so [1, 2] gives
        // "12"; null gives "null".
        if(obj instanceof Object[]) {
            StringBuilder sb = new StringBuilder();

            for(Object t : (Object[])obj) {
                sb.append(String.valueOf(t));
            }
            return sb.toString();
        } else if(obj instanceof Collection) {
            StringBuilder sb = new StringBuilder();
            for(Object o : (Collection<?>)obj) {
                sb.append(String.valueOf(o));
            }
            return sb.toString();
        } else {
            return String.valueOf(obj);
        }
    }

    public static String getNumString(String str, int maxNum) {
        String result = str;
        // Input that isEmpty treats as empty, including null, is returned as it is; anything else
        // is cut to at most maxNum characters.
        if(isEmpty(str)){
            return result;
        }
        if(str.length()>maxNum){
            result = str.substring(0,maxNum);
        }
        return result;
    }

    public static boolean isNumber(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // The whole string must be ASCII digits, so signs, spaces and decimal points give false;
        // the empty case was already rejected above.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * 提取url中的host
     *
     * @param url
     * @return
     */
    public static String getHost(String url) {
        if (url == null || "".equals(url.trim()))
            return null;
        Pattern p1 = Pattern
                .compile("(?<=//|)([\\w\\-]+\\.)+\\w+");
        Matcher matcher = p1.matcher(url);
        String host;
        if (matcher.find()) {
            host = matcher.group();
            return host;

        } else {
            return null;

        }
    }
    /**
     *
     *  <p>Title: 数字转化稍大数量级的数字 eg:120000=12万</p>
     * @param num
     * @return
     */
    public static String getCountDisplay(long num) {
        String str = "";
        DecimalFormat df = new DecimalFormat("#");
        DecimalFormat df2 = new DecimalFormat("#.#");
        // Numbers of 1e9 and above show whole 亿, 1e8 to 1e9 show one decimal of 亿, 1e5 to 1e8 show
        // whole 万, and 1e4 to 1e5 show one decimal of 万. For example 250000000 gives "2.5亿",
        // 123456 gives "12万" and 15000 gives "1.5万". The "#" patterns drop a trailing zero, so
        // 10000 gives "1万". Smaller and negative values are printed as they are.
        if (num >= 1000000000) {
            str = df.format((double) num / 100000000d) + "亿";
        } else if (num >= 100000000) {
            str = df2.format((double) num / 100000000d) + "亿";
        } else if (num < 100000000 && num >= 100000) {
            str = df.format((double) num / 10000d) + "万";
        } else if (num >= 10000) {
            str = df2.format((double) num / 10000d) + "万";
        } else {
            str = num + "";
        }
        return str;
    }

    /**
     *  去除最后一个给定的字符
     *
     *  <p>Title: removeLastSign</p>
     * @param str
     * @param sign
     * @return
     */
    public static String removeLastSign(String str, String sign){
        String returnStr = null;
        // Returns null, not the input, when str is empty or does not end with sign. Because str
        // ends with sign, lastIndexOf finds that final occurrence, so "a,b," with "," gives "a,b".
        if(!TextUtils.isEmpty(str) && str.endsWith(sign)){
            returnStr = str.substring(0, str.lastIndexOf(sign));
        }
        return returnStr;
    }

    public static JSONObject optJSONObject(String recomend){
        JSONObject recomendJO = null;
        // Returns null both for empty input, including the text "null", and for text that fails to
        // parse as a JSON object.
        if(FpStringUtils.isEmpty(recomend)){
            return recomendJO;
        }
        try{
            recomendJO = new JSONObject(recomend);
        }catch (JSONException e){
        }
        return recomendJO;
    }

    /**
     * 比较版本a是否比版本b大
     * <p>Title: compareVersion</p>
     * @param version1 - 版本a
     * @param version2 - 版本b
     * @return
     */
    public static int compareVersion(String version1, String version2) {
        int retn = 1;

        // Two equal strings, including two nulls, give 0. A null first version gives -1, and a
        // null second version gives 1.
        if (TextUtils.equals(version1, version2)) {
            retn = 0;
        } else if (null == version1) {
            retn = -1;
        } else if (null == version2) {
            retn = 1;
        } else if (version1.contains(".") && version2.contains(".")) {
            String[] versionArr1 = version1.split("\\.");
            String[] versionArr2 = version2.split("\\.");

            int min = Math.min(versionArr1.length, versionArr2.length);
            int diff = 0;

            // In each segment, a longer segment counts as greater before any text comparison, so
            // "1.10" beats "1.9". Segments of equal length are compared lexicographically.
            for (int i = 0; i < min; i++) {
                diff = versionArr1[i].length() - versionArr2[i].length();

                if (0 != diff) {
                    break;
                }

                diff = versionArr1[i].compareTo(versionArr2[i]);

                if (0 != diff) {
                    break;
                }
            }

            // When all shared segments match, the version with more segments is greater: "1.2"
            // against "1.2.0" gives -1. The result's sign matters, not its size.
            diff = 0 != diff ? diff : versionArr1.length - versionArr2.length;
            retn = diff;

        } else {
            // When either version has no dot, plain String.compareTo decides, so "2" against "1.5"
            // compares '2' with '1'.
            retn = version1.compareTo(version2);
        }

        return retn;
    }


    public static <T> int indexOf(Object obj,T... arr) {

        for(int i = 0 ;i <arr.length ;i ++){

            T tmp=arr[i];
            // equals is called on each array element, so the elements must be non-null. The first
            // matching index is returned.
            if(tmp.equals(obj))
                return i;

        }
        return -1;

    }

    /**
     *  查询key是否在key组内(equals)
     *  <p>Title: isInStringArray</p>
     * @param key
     * @param strs
     * @return
     */
    public static boolean isInStringArray(String key,String[] strs){
        if(strs==null || strs.length==0 || key==null){
            return false;
        }
        for(int i =0;i<strs.length;i++){
            if (key.equals(strs[i])) {
                return true;
            }
        }
        return false;

    }

    /**
     *    返回文字按给定字号绘制时的宽度
     *  <p>Title: getStringMeasuredWidth</p>
     * @param str
     * @return
     */
    public static float getStringMeasuredWidth(String str, int sizePX){
        float result = 0;
        if(isEmpty(str)){
            return result;
        }
        // A new Paint with default settings is made on each call; only the text size in pixels is
        // set before measuring. Empty text, including "null", measures 0.
        Paint p = new Paint();
        p.setTextSize(sizePX);
        result = p.measureText(str);
        return result;
    }

    /**
     * 从参数串中取出key对应的值
     * @param paramStr
     * @param paramKey
     * @return
     */
    public static String getParamByKey(String paramStr, String paramKey) {
        if(!TextUtils.isEmpty(paramStr) && !TextUtils.isEmpty(paramKey)){
            String[] paramStrArray = paramStr.split("&");
            try {
                for(String str : paramStrArray){
                    // The "key=" prefix check keeps key "a" from matching "ab=1", and entries with
                    // an empty value are passed over, so "a=&a=2" yields "2".
                    if(!TextUtils.isEmpty(str) && str.startsWith(paramKey + "=")){
                        String paramValue = str.substring(paramKey.length()+1);
                        if(!TextUtils.isEmpty(paramValue)){
                            // Only the first non-empty value for the key is decoded as UTF-8. Bad
                            // escape sequences throw IllegalArgumentException, and null is
                            // returned.
                            return URLDecoder.decode(paramValue, "UTF-8");
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
            } catch (IllegalArgumentException e) {
            }
        }
        return null;
    }

    /**
     * 将字符串第一个字母变为大写
     *
     * @param method
     * @return
     */
    public static String upperFirstLetter(String method) {
        if ((method == null)
                || (method.length() == 0)) {
            return "";
        }

        // Only a lowercase first character is changed; other strings come back as they are.
        if (!Character.isLowerCase(method.charAt(0)))
            return method;
        // Subtracting the space character (32) maps ASCII 'a'..'z' to 'A'..'Z', for example 'm'
        // (109) to 'M' (77).
        return String.valueOf((char) (method.charAt(0) - ' '))
                + method.substring(1);
    }


    /**
     * 将字符串第一个字母变为小写
     *
     * @param method
     * @return
     */
    public static String lowerFirstLetter(String method) {
        if ((method == null)
                || (method.length() == 0)) {
            return "";
        }

        if (!Character.isUpperCase(method.charAt(0)))
            return method;
        // Adding the space character (32) maps ASCII 'A'..'Z' to 'a'..'z', for example 'Q' (81) to
        // 'q' (113).
        return String.valueOf((char) (method.charAt(0) + ' '))
                + method.substring(1);
    }



    public static String reverse(String str)
    {
        if (str == null)
            return "";
        int len = str.length();
        if (len <= 1)
            return str;
        // Only the first half is walked, and each char is swapped with its mirror. For "abcde",
        // mid is 2, indices 0 and 4 and then 1 and 3 are swapped, and the middle 'c' stays.
        int mid = len >> 1;

        char[] chars = str.toCharArray();
        for (int i = 0; i < mid; i++)
        {
            char c = chars[i];
            chars[i] = chars[len - i - 1];
            chars[len - i - 1] = c;
        }
        return new String(chars);
    }



    public static String stringForTime(int timeMs) {
        // Multiplying by 1L widens to long before the long overload runs.
        return stringForTime(timeMs * 1l);
    }


    /**
     * 将时间转成25:52
     *
     * @param timeMs
     * @return
     */
    public static String stringForTime(long timeMs) {
        StringBuilder mFormatBuilder = new StringBuilder();
        // For 3725000 ms, totalSeconds is 3725, giving 1 hour, 2 minutes and 5 seconds, which is
        // "01:02:05". Under one hour only "MM:SS" is printed, and the hours field is not capped,
        // so 100 hours prints three digits.
        long totalSeconds = timeMs / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            if (hours < 10) {
                mFormatBuilder.append("0");
            }
            mFormatBuilder.append(hours).append(":");
        }

        if (minutes < 10) {
            mFormatBuilder.append("0");
        }
        mFormatBuilder.append(minutes).append(":");

        if (seconds < 10) {
            mFormatBuilder.append("0");
        }

        mFormatBuilder.append(seconds);

        return mFormatBuilder.toString();
    }

    /**
     * 根据两个时间戳返回相对时间描述
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public static String getDataUtil(long startTime, long endTime) {
        if (isEmpty(String.valueOf(startTime))) {
            return "";
        }
        if (isEmpty(String.valueOf(endTime))) {
            return "";
        }
        // A zero timestamp on either side gives "".
        if (0 == startTime || 0 == endTime)
            return "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        // Values with fewer than 13 digits are taken as seconds and scaled to milliseconds, so
        // both arguments may mix seconds and milliseconds.
        if (String.valueOf(startTime).length() < 13) {
            startTime = startTime * 1000;
        }
        Date date = new Date(startTime);//从服务器上获得的时间戳乘以1000
        if (String.valueOf(endTime).length() < 13) {
            endTime = endTime * 1000;
        }
        Date date2 = new Date(endTime);
        // Each step only checks whether startTime's field is greater than endTime's, using the
        // deprecated Date getters in the default time zone. When it is not, the next finer field
        // decides: year, then month, then day of month, then hour, then minute.
        if (date.getYear() > date2.getYear()) {

            return sdf.format(date2);

        } else {

            if (date.getMonth() > date2.getMonth()) {

                String time = sdf.format(date2);
                // The full "yyyy年MM月dd日" text is cut after "年", leaving month and day.
                if (isEmpty(time)) {
                    return "";
                }
                if (time.indexOf("月") != -1) {
                    return time.substring(time.indexOf("年") + 1);
                } else {
                    return "";
                }

            } else {

                if (date.getDate() > date2.getDate()) {

                    // A day difference of exactly 1 gives "昨天"; larger gaps fall back to month and
                    // day.
                    if (date.getDate() - date2.getDate() == 1) {
                        return "昨天";
                    } else {

                        String time = sdf.format(date2);
                        if (isEmpty(time)) {
                            return "";
                        }
                        if (time.indexOf("月") != -1) {
                            return time.substring(time.indexOf("年") + 1);
                        } else {
                            return "";
                        }

                    }
                } else {

                    if (date.getHours() > date2.getHours()) {
                        return date.getHours() - date2.getHours() + "小时前";
                    }else {

                        if (date.getMinutes() > date2.getMinutes()) {
                            return date.getMinutes() - date2.getMinutes() + "分钟前";
                        }else if (date.getSeconds() >= date2.getSeconds()) {
                            return "1分钟前";
                        } else {
                            return "";
                        }
                    }
                }
            }

        }
    }
    /**
     * 格式化大数字，如：播放数、平均时长等
     *
     * @param data
     * @return
     */
    public static String getFormatLargeNum(String data) {
        double num = toDouble(data, 0);

        return getFormatLargeNum(num);
    }

    /**
     * 格式大数字 如：播放数、平均时长等
     *
     * @param num
     * @return
     */
    public static String getFormatLargeNum(double num) {

        String str = "";

        // The number format uses the default locale, so the decimal mark can differ by device;
        // grouping is off, so no thousands separators appear.
        NumberFormat nf = NumberFormat.getNumberInstance();

        nf.setMaximumFractionDigits(1);

        nf.setGroupingUsed(false);

        if (num < 10000) {
            // Below 10000 the value is cut to an int, so 9999.9 gives "9999".
            str = (int) num + "";
        } else if (num < 10000000) {

            // From 10000 up to 1e7 one decimal of 万 is kept, so 12345 gives "1.2万".
            str = nf.format(num / 10000d) + "万";
        } else if (num < 100000000) {

            // From 1e7 up to 1e8 no decimals are kept, so 25000000 gives "2500万". Above that, one
            // decimal of 亿 is shown, so 150000000 gives "1.5亿".
            nf.setMaximumFractionDigits(0);
            str = nf.format(num / 10000d) + "万";
        } else {
            str = nf.format(num / 100000000d) + "亿";
        }

        return str;
    }

    public static String getValue(String value) {
        // Maps null to the text "null"; any other value, including "", is returned as it is.
        return (value == null) ? "null" : value;
    }


}
