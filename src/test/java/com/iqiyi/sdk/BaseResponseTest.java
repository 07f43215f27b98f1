/*
 * Round-trips a BaseResponse through a Parcel and checks that each set field comes back. It then
 * builds a LanternNewsModel from JSON and checks that a missing content key becomes an empty
 * string.
 */
package com.iqiyi.sdk;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.iqiyi.sdk.service.aidl.BaseResponse;
import com.iqiyi.sdk.service.aidl.LanternNewsModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What crosses from the game's process to the platform service. */
@RunWith(RobolectricTestRunner.class)
public class BaseResponseTest {
    @Test
    public void weChatResponseCrossesTheBinderWhole() throws Exception {
        BaseResponse resp = new BaseResponse();
        resp.code = "c";
        resp.errCode = -2;
        resp.openId = "o";
        resp.url = "u";
        Parcel parcel = Parcel.obtain();
        resp.writeToParcel(parcel, 0);
        // Rewinding is needed because reading otherwise starts where writing ended and finds no
        // data.
        parcel.setDataPosition(0);
        BaseResponse back = BaseResponse.CREATOR.createFromParcel(parcel);
        assertEquals("c", back.code);
        assertEquals(-2, back.errCode);
        assertEquals("o", back.openId);
        assertEquals("u", back.url);

        LanternNewsModel news = LanternNewsModel.getMessageFromJSONObject(new JSONObject("{\"msgId\":\"1\",\"title\":\"t\"}"));
        assertEquals("1", news.msgId);
        assertEquals("", news.content);
    }
}
