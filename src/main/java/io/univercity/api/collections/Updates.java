/*
 * Holds a list of Update models that can be filled from XML, sent in a Parcel, or loaded from the
 * database. Simple XML uses the no-arg constructor and then fills items. writeToParcel writes the
 * items as one ordered array, and the Parcel constructor reads it back in the same order.
 */
package io.univercity.api.collections;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.query.Select;

import io.univercity.api.models.Update;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Updates")
public class Updates implements Collection<Update>, Parcelable {
    /**
     * Inline entries put each Update element directly under the Updates root.
     */
    @ElementList(entry = "Update", required = false, inline = true, empty = false)
    public List<Update> items;

    public Updates() {
        items = new ArrayList<Update>();
    }

    public static List<Update> all() {
        // Returns every stored update, newest first by createdAt.
        return new Select().from(Update.class).orderBy("createdAt DESC").execute();
    }

    public Updates(Parcel p) {
        Parcelable[] pParcelables = p.readParcelableArray(Update.class.getClassLoader());
        // The list is sized to the array read back, and each element is cast, because the array's
        // runtime type is Parcelable[].
        items = new ArrayList<Update>(pParcelables.length);
        for (Parcelable parcelable : pParcelables) {
            items.add((Update) parcelable);
        }
    }

    @Override
    public List<Update> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Update[] pItems = new Update[items.size()];
        // Because the array is presized, toArray fills it in list order and does not allocate a
        // new one.
        pItems = items.toArray(pItems);

        dest.writeParcelableArray(pItems, flags);
    }

    /**
     * Android unmarshals through this static CREATOR field; newArray only allocates an array of
     * nulls.
     */
    public static final Parcelable.Creator<Updates> CREATOR = new Parcelable.Creator<Updates>() {
        public Updates createFromParcel(Parcel in) {
            return new Updates(in);
        }

        public Updates[] newArray(int size) {
            return new Updates[size];
        }
    };
}
