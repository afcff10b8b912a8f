/*
 * Parcelable record of a base URL, HTML content and a scroll position, the same four values that
 * WebViewFragment passes to addHistory.
 */
package io.univercity.base.models;

import android.os.Parcel;
import android.os.Parcelable;

public class WebViewBreadCrumb implements Parcelable {
	public String baseUrl;
	public String content;
	public int scrollX;
	public int scrollY;

	public WebViewBreadCrumb(String baseUrl, String content, int scrollX, int scrollY) {
		this.baseUrl = baseUrl;
		this.content = content;
		this.scrollX = scrollX;
		this.scrollY = scrollY;
	}

	/**
	 * Fields are read in the order writeToParcel writes them, so the two methods must change
	 * together.
	 */
	public WebViewBreadCrumb(Parcel in) {
		this.baseUrl = in.readString();
		this.content = in.readString();
		this.scrollX = in.readInt();
		this.scrollY = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(baseUrl);
		parcel.writeString(content);
		parcel.writeInt(scrollX);
		parcel.writeInt(scrollY);
	}

	public static Parcelable.Creator<WebViewBreadCrumb> CREATOR = new Parcelable.Creator<WebViewBreadCrumb>() {
		public WebViewBreadCrumb createFromParcel(Parcel in) { return new WebViewBreadCrumb(in); }
		public WebViewBreadCrumb[] newArray(int size) { return new WebViewBreadCrumb[size]; }
	};
}
