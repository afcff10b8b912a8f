/*
 * Holds a list of DayProgram models that can be filled from XML, sent in a Parcel, or loaded from
 * the database. Simple XML uses the no-arg constructor and then fills items. Code that already has
 * a list can use the copying constructor. writeToParcel and the Parcel constructor pass the items
 * as one array, in order.
 */
package io.univercity.api.collections;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.query.Select;

import io.univercity.api.models.DayProgram;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "DayPrograms")
public class DayPrograms implements Collection<DayProgram>, Parcelable {

    /**
     * Inline entries put each DayProgram element directly under the DayPrograms root.
     */
    @ElementList(entry = "DayProgram", required = false, inline = true, empty = false)
    public List<DayProgram> items;

    public static List<DayProgram> all() {
        // DayProgram.DEFAULT_ORDER_STRING goes straight into the SQL ORDER BY clause, so it must
        // be a valid ordering expression for that table.
        return new Select().from(DayProgram.class).orderBy(DayProgram.DEFAULT_ORDER_STRING).execute();
    }

    public DayPrograms() {
        items = new ArrayList<DayProgram>();
    }

    public DayPrograms(List<DayProgram> pDayPrograms) {
        // Copies the given list, so later adds or removes on the caller's list do not change
        // items; the DayProgram objects themselves are still shared.
        items = new ArrayList<DayProgram>(pDayPrograms);
    }

    public DayPrograms(Parcel p) {
        // The element class's loader lets the Parcel find DayProgram's classes. Each element is
        // then cast one by one, because the array's runtime type is Parcelable[].
        Parcelable[] pParcelables = p.readParcelableArray(DayProgram.class.getClassLoader());
        items = new ArrayList<DayProgram>(pParcelables.length);
        for (Parcelable parcelable : pParcelables) {
            items.add((DayProgram) parcelable);
        }
    }

    @Override
    public List<DayProgram> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        DayProgram[] pItems = new DayProgram[items.size()];
        pItems = items.toArray(pItems);

        dest.writeParcelableArray(pItems, flags);
    }

    /**
     * Android unmarshals through a static field with this exact name. newArray only allocates a
     * typed array of nulls.
     */
    public static final Parcelable.Creator<DayPrograms> CREATOR = new Parcelable.Creator<DayPrograms>() {
        public DayPrograms createFromParcel(Parcel in) {
            return new DayPrograms(in);
        }

        public DayPrograms[] newArray(int size) {
            return new DayPrograms[size];
        }
    };
}
