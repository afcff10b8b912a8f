/*
 * Holds a list of Program models that can be filled from XML, sent in a Parcel, or loaded from the
 * database. Simple XML uses the no-arg constructor and then fills items. writeToParcel flattens
 * the items into an array, and the Parcel constructor reads that array back in the same order.
 */
package io.univercity.api.collections;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.query.Select;

import io.univercity.api.models.Program;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Programs")
public class Programs implements Collection<Program>, Parcelable {

    /**
     * With inline = true, each Program element sits directly under the Programs root.
     */
    @ElementList(entry = "Program", required = false, inline = true, empty = false)
    public List<Program> items;

    public static List<Program> all() {
        // Program.DEFAULT_ORDER_STRING is used as the raw SQL ORDER BY expression for the query
        // over all stored programs.
        return new Select().from(Program.class).orderBy(Program.DEFAULT_ORDER_STRING).execute();
    }

    public Programs() {
        items = new ArrayList<Program>();
    }

    public Programs(Parcel p) {
        // Each element is cast one by one, because readParcelableArray returns a Parcelable[].
        Parcelable[] pParcelables = p.readParcelableArray(Program.class.getClassLoader());
        items = new ArrayList<Program>(pParcelables.length);
        for (Parcelable parcelable : pParcelables) {
            items.add((Program) parcelable);
        }
    }

    @Override
    public List<Program> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Program[] pItems = new Program[items.size()];
        // toArray fills the presized array in list order and returns that same array.
        pItems = items.toArray(pItems);

        dest.writeParcelableArray(pItems, flags);
    }

    /**
     * Android finds this static CREATOR field by name when it unmarshals Programs.
     */
    public static final Parcelable.Creator<Programs> CREATOR = new Parcelable.Creator<Programs>() {
        public Programs createFromParcel(Parcel in) {
            return new Programs(in);
        }

        public Programs[] newArray(int size) {
            return new Programs[size];
        }
    };
}
