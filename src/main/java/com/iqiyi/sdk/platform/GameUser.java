/*
 * User record that can cross process boundaries as a Parcelable. writeToParcel and the protected
 * Parcel constructor must handle the seven fields in the same order and with the same types,
 * because a parcel is read back strictly by position.
 */
package com.iqiyi.sdk.platform;

import android.os.Parcel;
import android.os.Parcelable;

public class GameUser implements Parcelable {
	public String uid;// 用户id
	public String name;// 名称
	public String nickName;// 用户昵称
	public int timestamp;// 时间戳
	public String sign;// 签名
	public String phone;// 电话号码
	/**
	 * Held as a String rather than a boolean.
	 */
	public String isAdult;// 是否成年人

	public GameUser() {
	}

	/**
	 * desc:打印对象属性信息
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints only uid, name and nickName, with no trailing newline.
		StringBuffer sb = new StringBuffer();
		sb.append("uid => ").append(this.uid).append("\n");
		sb.append("name => ").append(this.name).append("\n");
		sb.append("nickName => ").append(this.nickName);
		return sb.toString();
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(uid);
		parcel.writeString(name);
		parcel.writeString(nickName);
		parcel.writeInt(timestamp);
		parcel.writeString(sign);
		parcel.writeString(phone);
		// Adding a field means writing it here and reading it at the same position in
		// GameUser(Parcel).
		parcel.writeString(isAdult);
	}

	public static final Creator<GameUser> CREATOR = new Creator<GameUser>() {

		/**
		 * 读取自定义Parcelable数据
		 */
		@Override
		public GameUser createFromParcel(Parcel parcel) {
			return new GameUser(parcel);
		}

		/**
		 * 返回Parcelable对象数组
		 */
		@Override
		public GameUser[] newArray(int length) {
			return new GameUser[length];
		}

	};

	/**
	 * 构造Parcelable对象，使对象得以初始化
	 *
	 * @param parcel
	 *            Parcelable对象
	 */
	protected GameUser(Parcel parcel) {
		uid = parcel.readString();
		name = parcel.readString();
		nickName = parcel.readString();
		timestamp = parcel.readInt();
		sign = parcel.readString();
		phone = parcel.readString();
		isAdult = parcel.readString();
	}
}
