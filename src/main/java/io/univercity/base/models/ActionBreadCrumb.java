/*
 * Parcelable pair of an action id and its title.
 */
package io.univercity.base.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionBreadCrumb implements Parcelable {

	public final int actionId;
	public CharSequence title;

	public ActionBreadCrumb(int actionId, CharSequence title) {
		this.actionId = actionId;
		this.title = title;
	}

	public ActionBreadCrumb(Parcel in) {
		actionId = in.readInt();
		title = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(actionId);
		// The title is flattened to a String, so any styling in the CharSequence is lost; the
		// parcel constructor reads the int and then the string in this same order.
		parcel.writeString(title.toString());
	}

	public static final Parcelable.Creator<ActionBreadCrumb> CREATOR = new Parcelable.Creator<ActionBreadCrumb>() {
		public ActionBreadCrumb createFromParcel(Parcel in) { return new ActionBreadCrumb(in); }
		public ActionBreadCrumb[] newArray(int size) { return new ActionBreadCrumb[size]; }
	};

	/**
	 * The copy gets its own String title, so later changes to this crumb's title leave the copy
	 * alone.
	 */
	public ActionBreadCrumb deepClone() {
		return new ActionBreadCrumb(actionId, title.toString());
	}
}
