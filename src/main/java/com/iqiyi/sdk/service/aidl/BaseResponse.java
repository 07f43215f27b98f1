/*
 * A Parcel is read back in write order, so writeToParcel and the Parcel constructor must keep the
 * same sequence of the nine fields.
 */
package com.iqiyi.sdk.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A WeChat sign-in response, carried from the game's process to the platform service.
 */
public class BaseResponse implements Parcelable {

    public String code;
    public String country;
    public String lang;
    public String errStr;
    public String openId;
    public String state;
    public String transaction;
    public String url;
    public int errCode;

    public BaseResponse() {
    }

    /**
     * Reads code through url, then errCode, exactly as writeToParcel writes them. A new field must
     * go in at the same position in both places. A null string comes back as null.
     */
    protected BaseResponse(Parcel in) {
        code = in.readString();
        country = in.readString();
        lang = in.readString();
        errStr = in.readString();
        openId = in.readString();
        state = in.readString();
        transaction = in.readString();
        url = in.readString();
        errCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(country);
        dest.writeString(lang);
        dest.writeString(errStr);
        dest.writeString(openId);
        dest.writeString(state);
        dest.writeString(transaction);
        dest.writeString(url);
        dest.writeInt(errCode);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android finds the unparceling factory by this field's name, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<BaseResponse> CREATOR = new Creator<BaseResponse>() {
        @Override
        public BaseResponse createFromParcel(Parcel in) {
            return new BaseResponse(in);
        }

        @Override
        public BaseResponse[] newArray(int size) {
            return new BaseResponse[size];
        }
    };

    @Override
    public String toString() {
        // country, lang, transaction and url are left out of this text.
        return "BaseResponse{code=" + code + ", errCode=" + errCode + ", errStr=" + errStr + ", state=" + state + ", openId=" + openId + "}";
    }
}
