package com.iqiyi.sdk.service.aidl;

import org.json.JSONObject;

/**
 * One lantern (marquee) news item, as the platform plugin sends it: JSON with the keys msgId,
 * title and content.
 */
public class LanternNewsModel {

    public String msgId;
    public String title;
    public String content;

    /**
     * optString gives an empty string, never null, for a missing key; a JSON null becomes the text
     * "null". A null json throws.
     */
    public static LanternNewsModel getMessageFromJSONObject(JSONObject json) {
        LanternNewsModel model = new LanternNewsModel();
        model.msgId = json.optString("msgId");
        model.title = json.optString("title");
        model.content = json.optString("content");
        return model;
    }

    @Override
    public String toString() {
        return "LanternNewsModel{msgId=" + msgId + ", title=" + title + ", content=" + content + "}";
    }
}
