/*
 * Holds a list of Location models that can be filled from XML, sent in a Parcel, or loaded from
 * the database. Simple XML uses the no-arg constructor and then fills items. writeToParcel
 * flattens the list into an array, and the Parcel constructor reads that array back in the same
 * order.
 */
package io.univercity.api.collections;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.query.Select;

import io.univercity.api.models.Location;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Locations")
public class Locations implements Collection<Location>, Parcelable {
    /**
     * With inline = true, each Location element sits directly under the Locations root.
     */
    @ElementList(entry = "Location", required = false, inline = true, empty = false)
    public List<Location> items;

    public Locations() {
        items = new ArrayList<Location>();
    }

    public Locations(Parcel p) {
        Parcelable[] pParcelables = p.readParcelableArray(Location.class.getClassLoader());
        // The list is sized to the array read back, and each element is cast, because the array's
        // runtime type is Parcelable[].
        items = new ArrayList<Location>(pParcelables.length);
        for (Parcelable parcelable : pParcelables) {
            items.add((Location) parcelable);
        }
    }

    public static List<Location> all() {
        // Returns every stored location, sorted alphabetically by title.
        return new Select().from(Location.class).orderBy("title ASC").execute();
    }

    @Override
    public List<Location> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Location[] pItems = new Location[items.size()];
        pItems = items.toArray(pItems);

        dest.writeParcelableArray(pItems, flags);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Locations from a Parcel.
     */
    public static final Parcelable.Creator<Locations> CREATOR = new Parcelable.Creator<Locations>() {
        public Locations createFromParcel(Parcel in) {
            return new Locations(in);
        }

        public Locations[] newArray(int size) {
            return new Locations[size];
        }
    };
}
