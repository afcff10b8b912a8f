/*
 * Advertisement record that Simple XML parses, ActiveAndroid stores in the Advertisements table
 * and Android passes between components as a Parcelable. upsert merges a freshly parsed copy into
 * the stored row with the same identifier. Lookups by row id, identifier or url read back single
 * rows, and all() reads every row.
 */
package io.univercity.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Table(name = "Advertisements", id = "_id")
@Root(name = "Advertisement")
public class Advertisement extends Model<Advertisement> implements Parcelable {
    @Element(name = "Identifier")
    @Column(index = true)
    public String identifier;

    @Element(name = "ActionUrl", required = false)
    @Column
    public String actionUrl;

    @Element(name = "Content", data = true)
    @Column
    public String content;

    @Element(name = "CreatedAt")
    @Column
    public String createdAt;

    @Element(name = "UpdatedAt")
    @Column
    public String updatedAt;

    @Element(name = "DeletedAt", required = false)
    public String deletedAt;

    @Element(name = "Url")
    @Column
    public String url;

    public Advertisement() {
        super();
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; reordering either side
     * shifts values into the wrong fields.
     */
    public Advertisement(Parcel in) {
        super();
        this.identifier = in.readString();
        this.actionUrl = in.readString();
        this.content = in.readString();
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.deletedAt = in.readString();
        this.url = in.readString();
    }

    public static Advertisement get(long id) {
        return Advertisement.load(Advertisement.class, id);
    }

    public static Advertisement get(String identifier) {
        // A null identifier returns null without running a query; otherwise executeSingle yields
        // one matching row, or null when none matches.
        return (identifier == null) ? null : new Select().from(Advertisement.class).where("identifier = ?", identifier).executeSingle();
    }

    /**
     * Returns the instance that now stands for this identifier. With no stored row, this copy is
     * saved unless it carries deletedAt and is returned either way. With a stored row and
     * deletedAt set, the stored row is deleted and this copy is returned. Otherwise the stored row
     * is returned, updated first if the timestamps differ.
     */
    public Advertisement upsert() {
        Advertisement advertisement = Advertisement.get(identifier);
        if (advertisement == null) {
            if (deletedAt == null) {
                save();
            }
        } else if (deletedAt != null) {
            advertisement.delete();
        } else {
            // This copy's updatedAt must be non-null here; equal timestamps skip the write
            // entirely, and identifier is not copied because it already matches.
            if (!updatedAt.equals(advertisement.updatedAt)) {
                advertisement.actionUrl = actionUrl;
                advertisement.content = content;
                advertisement.createdAt = createdAt;
                advertisement.updatedAt = updatedAt;
                advertisement.deletedAt = deletedAt;
                advertisement.url = url;
                advertisement.save();
            }
            return advertisement;
        }

        return this;
    }

    public String getContent() {
        return this.content;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.identifier);
        dest.writeString(this.actionUrl);
        dest.writeString(this.content);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        dest.writeString(this.deletedAt);
        dest.writeString(this.url);
    }

    public static final Parcelable.Creator<Advertisement> CREATOR = new Parcelable.Creator<Advertisement>() {
        @Override
        public Advertisement createFromParcel(Parcel parcel) {
            return new Advertisement(parcel);
        }

        @Override
        public Advertisement[] newArray(int size) {
            return new Advertisement[size];
        }
    };

    /**
     * Returns null when no row has this url; if several share it, only one comes back.
     */
    public static Advertisement findByUrl(String url) {
        return new Select().from(Advertisement.class).where("url = ?", url).executeSingle();
    }

    public static ArrayList<Advertisement> all() {
        // Copies the query result into a new ArrayList.
        return new ArrayList<Advertisement>(new Select().from(Advertisement.class).execute());
    }
}
