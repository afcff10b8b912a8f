/*
 * Holds a list of Advertisement models that can be filled from XML, sent between Android
 * components in a Parcel, or loaded from the local database. Simple XML builds an instance through
 * the no-arg constructor and then fills items. The Parcel constructor rebuilds the list from the
 * array that writeToParcel wrote, in the same order. The static all() reads the stored table and
 * does not touch any instance.
 */
package io.univercity.api.collections;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.query.Select;

import io.univercity.api.models.Advertisement;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Advertisements")
public class Advertisements implements Collection<Advertisement> {

    /**
     * With inline = true, each Advertisement element sits directly under the Advertisements root,
     * with no element wrapping the list.
     */
    @ElementList(entry = "Advertisement", required = false, inline = true, empty = false)
    public List<Advertisement> items;

    public Advertisements() {
        items = new ArrayList<Advertisement>();
    }

    public Advertisements(Parcel p) {
        // At runtime readParcelableArray returns a Parcelable[], so each element is cast on its
        // own; casting the whole array to Advertisement[] would throw ClassCastException.
        Parcelable[] pParcelables = p.readParcelableArray(Advertisement.class.getClassLoader());
        items = new ArrayList<Advertisement>(pParcelables.length);
        for (Parcelable parcelable : pParcelables) {
            items.add((Advertisement) parcelable);
        }
    }

    public static List<Advertisement> all() {
        // Returns every stored advertisement, with the most recently updated rows first.
        return new Select().from(Advertisement.class).orderBy("updatedAt DESC").execute();
    }

    @Override
    public List<Advertisement> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Advertisement[] pItems = new Advertisement[items.size()];
        // The array already has the list's size, so toArray fills that same array in list order
        // and returns it.
        pItems = items.toArray(pItems);

        dest.writeParcelableArray(pItems, flags);
    }

    public static final Parcelable.Creator<Advertisements> CREATOR = new Parcelable.Creator<Advertisements>() {
        public Advertisements createFromParcel(Parcel in) {
            return new Advertisements(in);
        }

        public Advertisements[] newArray(int size) {
            return new Advertisements[size];
        }
    };
}
