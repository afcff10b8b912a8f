/*
 * Holds a list of InformationItem models that can be filled from XML, sent in a Parcel, or loaded
 * from the database. Simple XML uses the no-arg constructor and then fills items. The Parcel
 * constructor reads back, in order, the array that writeToParcel wrote. all() queries the stored
 * rows and puts one special root item at the front.
 */
package io.univercity.api.collections;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.query.Select;

import io.univercity.api.models.InformationItem;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "InformationItems")
public class InformationItems implements Collection<InformationItem> {
    /**
     * Inline entries put each InformationItem element directly under the InformationItems root,
     * with no element wrapping the list.
     */
    @ElementList(entry = "InformationItem", required = false, inline = true, empty = false)
    public List<InformationItem> items;

    public InformationItems() {
        items = new ArrayList<InformationItem>();
    }

    public InformationItems(Parcel p) {
        // Each element is cast on its own, because the returned array is a Parcelable[] and not an
        // InformationItem[].
        Parcelable[] pParcelables = p.readParcelableArray(InformationItem.class.getClassLoader());
        items = new ArrayList<InformationItem>(pParcelables.length);
        for (Parcelable parcelable : pParcelables) {
            items.add((InformationItem) parcelable);
        }
    }

    public static List<InformationItem> all() {
        return new Select()
                .from(InformationItem.class)
                .orderBy("CASE identifier WHEN 'root' THEN 0 ELSE id END")
                .execute();
    }

    @Override
    public List<InformationItem> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        InformationItem[] pItems = new InformationItem[items.size()];
        // toArray fills the presized array in list order, and that is the order the Parcel
        // constructor rebuilds.
        pItems = items.toArray(pItems);

        dest.writeParcelableArray(pItems, flags);
    }

    public static final Parcelable.Creator<InformationItems> CREATOR = new Parcelable.Creator<InformationItems>() {
        public InformationItems createFromParcel(Parcel in) {
            return new InformationItems(in);
        }

        public InformationItems[] newArray(int size) {
            return new InformationItems[size];
        }
    };
}
