/*
 * Holds a list of ProgramItem models that can be filled from XML, sent in a Parcel, wrapped around
 * an existing list, or loaded from the database. Simple XML uses the no-arg constructor and then
 * fills items. The Parcel constructor rebuilds, in order, the array that writeToParcel wrote.
 */
package io.univercity.api.collections;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.query.Select;

import io.univercity.api.models.ProgramItem;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ProgramItems")
public class ProgramItems implements Collection<ProgramItem>, Parcelable {
    /**
     * Inline entries put each ProgramItem element directly under the ProgramItems root, with no
     * element wrapping the list.
     */
    @ElementList(entry = "ProgramItem", required = false, inline = true, empty = false)
    public List<ProgramItem> items;

    public ProgramItems() {
        items = new ArrayList<ProgramItem>();
    }

    public ProgramItems(List<ProgramItem> pProgramItems) {
        // Stores the given list by reference, unlike the Parcel constructor, which builds a new
        // ArrayList; later changes to the caller's list show up in items.
        items = pProgramItems;
    }

    public ProgramItems(Parcel p) {
        // The array comes back as Parcelable[], so each element is cast on its own instead of
        // casting the whole array.
        Parcelable[] pParcelables = p.readParcelableArray(ProgramItem.class.getClassLoader());
        items = new ArrayList<ProgramItem>(pParcelables.length);
        for (Parcelable parcelable : pParcelables) {
            items.add((ProgramItem) parcelable);
        }
    }

    public static List<ProgramItem> all() {
        // Returns every stored program item, sorted ascending on the Start column, so the earliest
        // start comes first.
        return new Select().from(ProgramItem.class).orderBy("Start ASC").execute();
    }

    @Override
    public List<ProgramItem> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ProgramItem[] pItems = new ProgramItem[items.size()];
        // The presized array is filled in list order, and that order is kept across the Parcel
        // round trip.
        pItems = items.toArray(pItems);

        dest.writeParcelableArray(pItems, flags);
    }

    public static final Parcelable.Creator<ProgramItems> CREATOR = new Parcelable.Creator<ProgramItems>() {
        public ProgramItems createFromParcel(Parcel in) {
            return new ProgramItems(in);
        }

        public ProgramItems[] newArray(int size) {
            return new ProgramItems[size];
        }
    };
}
