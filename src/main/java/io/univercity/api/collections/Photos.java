/*
 * Holds a list of Photo models that can be filled from XML, sent in a Parcel, wrapped around an
 * existing list, or loaded from the database. Simple XML uses the no-arg constructor and then
 * fills items. writeToParcel and the Parcel constructor pass the items as one ordered array. get()
 * narrows the stored photos to one collection identifier.
 */
package io.univercity.api.collections;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.query.Select;

import io.univercity.api.models.Photo;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Photos")
public class Photos implements Collection<Photo>, Parcelable {
    /**
     * With inline = true, each Photo element sits directly under the Photos root.
     */
    @ElementList(entry = "Photo", required = false, inline = true, empty = false)
    public List<Photo> items;

    public Photos() {
        items = new ArrayList<Photo>();
    }

    public Photos(Parcel p) {
        // Each element is cast one by one, because the array's runtime type is Parcelable[].
        Parcelable[] pParcelables = p.readParcelableArray(Photo.class.getClassLoader());
        items = new ArrayList<Photo>(pParcelables.length);
        for (Parcelable parcelable : pParcelables) {
            items.add((Photo) parcelable);
        }
    }

    public Photos(List<Photo> pPhotos) {
        // Keeps the caller's list itself rather than a copy, so later changes to either list show
        // up in the other.
        items = pPhotos;
    }

    public static List<Photo> all() {
        // Photos have no title column; they come in Photo.DEFAULT_ORDER_STRING's order.
        return new Select().from(Photo.class).orderBy(Photo.DEFAULT_ORDER_STRING).execute();
    }

    public static List<Photo> get(String pCollectionIdentifier) {
        // The identifier is bound to the ? placeholder, not spliced into the SQL. With no orderBy,
        // SQLite decides the order of the matching rows.
        return new Select().from(Photo.class).where("collectionIdentifier = ?", pCollectionIdentifier).execute();
    }

    @Override
    public List<Photo> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Photo[] pItems = new Photo[items.size()];
        // toArray fills the presized array in list order, and the Parcel constructor reads the
        // items back in that order.
        pItems = items.toArray(pItems);

        dest.writeParcelableArray(pItems, flags);
    }

    public static final Parcelable.Creator<Photos> CREATOR = new Parcelable.Creator<Photos>() {
        public Photos createFromParcel(Parcel in) {
            return new Photos(in);
        }

        public Photos[] newArray(int size) {
            return new Photos[size];
        }
    };
}
