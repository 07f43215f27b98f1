/*
 * Queues and sends pingback parameter maps through one shared instance. A caller sets the context
 * and a fresh map with addBasicCrashParams, may merge more entries with addOtherParams, then
 * either stores the map with savePingbackOnly or sends it with postPingBack. Unsent maps wait in a
 * static queue. That queue is mirrored to SharedPreferences as one delimited string under today's
 * date key, loaded lazily once a context is known, and rewritten after each change. A failed send
 * puts its map back and a successful one drains the queue.
 */
package com.iqiyi.game.bingo.pingback;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.game.bingo.utils.AppLog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class BingoPingBack {

    public static String POSTURLMSG = "http://msg.pingback.example/v5/yx/";
    public static String POST_YXFC = "yxfc";

    private static BingoPingBack bingoPingBack = null;

    private static boolean isFirstPBFailure = false;//是否是第一次时获取gs pb数据失败列表,
    // 若否,则可保证内存列表数据是最新的,若是,则需去SP中取发pb时发送失败的列表重新添加保证不丢失pb数据
    private final String SP_PING_BACK_FAILURE_CACHE = "PingBackFailureCacheBingo";
    private static LinkedList<Map<String, String>> linkedList;

    private Map<String, String> map;//发送pb时缓存
    private Context context;

    private BingoPingBack() {
        linkedList = new LinkedList<Map<String, String>>();
    }

    public static BingoPingBack getInstance() {

        if (bingoPingBack == null) {

            bingoPingBack = new BingoPingBack();
        }
        return bingoPingBack;
    }

    /**
     * Starts a new empty parameter map; it must run before addOtherParams or any send, since map
     * is only created here.
     */
    public BingoPingBack addBasicCrashParams(Context context) {

        this.context = context;
        map = new HashMap<>();
        return this;
    }

    public BingoPingBack addOtherParams(Map<String, String> params) {
        if (params == null || params.isEmpty())
            return this;
        map.putAll(params);
        return this;
    }

    /**
     * 保存pb没发TV
     */
    public void savePingbackOnly() {
        AppLog.d("savePingback data");
        tryGetFailureLinkedList();
        if (linkedList != null) {

            // The map is queued by reference, so entries later merged into it by addOtherParams
            // before the next addBasicCrashParams also change the queued entry.
            linkedList.add(map);
            if (context == null) {
                AppLog.e("savePingbackOnly null context!");
                return;
            }

            // Without a context the entry stays only in memory; with one, the whole queue is
            // rewritten under today's key.
            SharedPreferencesHelper.getInstance(context, SP_PING_BACK_FAILURE_CACHE).putStringValue(DateUtil.getToday(), savePBFailureURL(linkedList));
        }
    }

    /** 发送上次pb失败的pb */
    public void resendPreviousPingback() {
        tryGetFailureLinkedList();
        if (linkedList != null && linkedList.size() > 0) {

            // Takes the oldest queued map; it is removed and the cache rewritten right after
            // postPingBack returns, and if that request fails its onError appends it again at the
            // tail.
            map = linkedList.get(0);
            postPingBack();
            linkedList.remove(map);
            String savedNum = map.get("");
            if (context == null)
                return;
            SharedPreferencesHelper.getInstance(context, SP_PING_BACK_FAILURE_CACHE).putStringValue(DateUtil.getToday(), savePBFailureURL(linkedList));
        }
    }

    protected void tryGetFailureLinkedList() {
        // Loads the stored queue only while the static flag is false, the queue is empty and a
        // context is set; the first load sets the flag, so later calls of this method never
        // reload.
        if (!isFirstPBFailure && linkedList.size() == 0 && context != null) {

            getFailureLinkedList(context);
        }
    }

    public void postPingBack() {

        tryGetFailureLinkedList();
        RetrofitClient retrofitClient = RetrofitClient.getInstance(POSTURLMSG);
        // The entry being sent is kept in a local, so a later call that replaces map does not
        // change which entry onError re-queues.
        final Map<String, String> sentMap = map;
        retrofitClient.createBaseApi().get(POST_YXFC, sentMap, new BaseSubscriber<JSONObject>() {

            @Override
            public void onError(ExceptionHandle.ResponeThrowable e) {
                AppLog.d("send pingback failed:" + e.toString());
                if (e != null) {
                    e.printStackTrace();
                }
                if (linkedList != null) {

                    linkedList.add(sentMap);
                    if (context == null)
                        return;

                    SharedPreferencesHelper.getInstance(context, SP_PING_BACK_FAILURE_CACHE).putStringValue(DateUtil.getToday(), savePBFailureURL(linkedList));
                }
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                AppLog.d("send pingback success:" + jsonObject);
                if (linkedList != null && linkedList.size() > 0) {

                    // On success each queued map is posted in turn and removed right after
                    // postPingBack returns; size is re-read after each removal so the loop bound
                    // follows the shrinking queue.
                    int size = linkedList.size();
                    for (int i = 0; i < size; i++) {
                        map = linkedList.get(i);
                        postPingBack();
                        linkedList.remove(map);
                        size = linkedList.size();
                        if (context == null)
                            return;
                        SharedPreferencesHelper.getInstance(context, SP_PING_BACK_FAILURE_CACHE).putStringValue(DateUtil.getToday(), savePBFailureURL(linkedList));
                    }
                } else {
                    // An empty queue clears the whole preference file, not only today's key.
                    SharedPreferencesHelper.getInstance(context, SP_PING_BACK_FAILURE_CACHE).clear();
                }
            }
        });
    }

    /**
     * Joins the maps, each serialized by StringUtil.transMapToString, with ∑ between them: maps A
     * and B give "A∑B". An empty or null list gives "", which is what gets stored once the queue
     * is empty.
     */
    private String savePBFailureURL(LinkedList<Map<String, String>> linkedList) {
        StringBuffer stringBuffer = new StringBuffer();
        if (linkedList != null && linkedList.size() > 0) {
            for (int i = 0; i < linkedList.size(); i++) {
                stringBuffer.append(StringUtil.transMapToString(linkedList.get(i)));
                if (i != linkedList.size() - 1) {
                    stringBuffer.append("∑");
                }
            }
            return stringBuffer.toString();
        }
        return "";
    }

    private LinkedList getPBFailureURL(Context context) {
        // Reads only today's key, so entries stored under an earlier date are not restored.
        String failureUrl = SharedPreferencesHelper.getInstance(context, SP_PING_BACK_FAILURE_CACHE).getStringValue(DateUtil.getToday());
        LinkedList failureUrls = new LinkedList();
        if (!TextUtils.isEmpty(failureUrl) && failureUrl.length() > 0) {
            String[] s;
            s = failureUrl.split("∑");
            if (s.length > 0) {
                for (String temp : s) {
                    failureUrls.add(temp);
                }
            }
        }
        return failureUrls;
    }

    public void getFailureLinkedList(Context context) {
        LinkedList<String> pBFailureURLList = getPBFailureURL(context);
        // Marks the load as done even when nothing was stored, which stops tryGetFailureLinkedList
        // from loading again.
        isFirstPBFailure = true;
        if (pBFailureURLList != null && pBFailureURLList.size() > 0) {
            for (int i = 0; i < pBFailureURLList.size(); i++) {
                HashMap<String, String> map = (HashMap<String, String>) StringUtil.transStringToMap(pBFailureURLList.get(i));
                linkedList.add(map);
            }
        }
    }

}
