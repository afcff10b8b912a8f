/*
 * Holds a list of MediaCollection models that can be filled from XML, sent in a Parcel, or loaded
 * from the database. Simple XML uses the no-arg constructor and then fills items. writeToParcel
 * writes the items as one array, and the Parcel constructor reads that array back in the same
 * order. The static all() works on stored rows only.
 */
package io.univercity.api.collections;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.query.Select;

import io.univercity.api.models.MediaCollection;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "MediaCollections")
public class MediaCollections implements Collection<MediaCollection>, Parcelable {

    /**
     * Inline entries put each MediaCollection element directly under the MediaCollections root,
     * with no element wrapping the list.
     */
    @ElementList(entry = "MediaCollection", required = false, inline = true, empty = false)
    public List<MediaCollection> items;

    public MediaCollections() {
        items = new ArrayList<MediaCollection>();
    }

    public MediaCollections(Parcel p) {
        // The element class's loader is passed in, and each element is cast on its own, because
        // the array comes back as Parcelable[].
        Parcelable[] pParcelables = p.readParcelableArray(MediaCollection.class.getClassLoader());
        items = new ArrayList<MediaCollection>(pParcelables.length);
        for (Parcelable parcelable : pParcelables) {
            items.add((MediaCollection) parcelable);
        }
    }

    public static List<MediaCollection> all() {
        // Returns every stored media collection, sorted alphabetically by title.
        return new Select().from(MediaCollection.class).orderBy("title ASC").execute();
    }

    @Override
    public List<MediaCollection> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        MediaCollection[] pItems = new MediaCollection[items.size()];
        // Because the array is presized to the list, toArray fills it in list order rather than
        // allocating a new one.
        pItems = items.toArray(pItems);

        dest.writeParcelableArray(pItems, flags);
    }

    /**
     * Android unmarshals through a static field named CREATOR; newArray only allocates an array of
     * nulls.
     */
    public static final Parcelable.Creator<MediaCollections> CREATOR = new Parcelable.Creator<MediaCollections>() {
        public MediaCollections createFromParcel(Parcel in) {
            return new MediaCollections(in);
        }

        public MediaCollections[] newArray(int size) {
            return new MediaCollections[size];
        }
    };
}
