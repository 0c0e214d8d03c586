/*
 * Wraps any Serializable object so it can travel in a Bundle: it writes the object with
 * writeSerializable and reads back a deserialized copy.
 */
package com.welnetro.androidbaike.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 在Activity之间传递文章或文章id列表
 */
public class AppParcelable implements Parcelable {
	private Object info;

	public AppParcelable(Object info) {
		this.info = info;
	}

	public Object getInfo() {
		return info;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The cast throws ClassCastException at write time if info is not Serializable.
		dest.writeSerializable((Serializable) info);
	}

	public static final Parcelable.Creator<AppParcelable> CREATOR = new Parcelable.Creator<AppParcelable>() {
		public AppParcelable createFromParcel(Parcel source) {
			return new AppParcelable(source.readSerializable());
		}

		public AppParcelable[] newArray(int size) {
			return new AppParcelable[size];
		}
	};
}
