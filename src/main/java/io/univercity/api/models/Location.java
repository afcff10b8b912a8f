/*
 * Map location record that Simple XML parses, ActiveAndroid stores in the Locations table and
 * Android parcels. It holds coordinates, marker styling and an optional action url. upsert merges
 * a parsed copy into the row with the same identifier, and programItems() lists program items tied
 * to this location through ProgramItem.
 */
package io.univercity.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Table(name = "Locations", id = "_id")
@Root(name = "Location")
public class Location extends Model<Location> implements Parcelable {
    /**
     * Locations are listed alphabetically by title.
     */
    public static final String DEFAULT_ORDER_STRING = "title ASC";

    @Element(name = "Id")
    @Column(index = true)
    public long id;

    @Element(name = "Identifier")
    @Column(index = true)
    public String identifier;

    @Element(name = "Title", required = false)
    @Column
    public String title;

    @Element(name = "Snippet", required = false)
    @Column
    public String snippet;

    @Element(name = "MarkerImage", required = false)
    @Column
    public String markerImage;

    /**
     * Optional and numeric: when the XML has no MarkerColor it stays 0.0.
     */
    @Element(name = "MarkerColor", required = false)
    @Column
    public double markerColor;

    @Element(name = "ActionUrl", required = false)
    @Column
    public String actionUrl;

    /**
     * Latitude and Longitude are required, so parsing fails when either is missing.
     */
    @Element(name = "Latitude")
    @Column
    public double latitude;

    @Element(name = "Longitude")
    @Column
    public double longitude;

    @Element(name = "CreatedAt")
    @Column
    public String createdAt;

    @Element(name = "UpdatedAt")
    @Column
    public String updatedAt;

    /**
     * Not a column; it only tells upsert whether to drop the row.
     */
    @Element(name = "DeletedAt", required = false)
    public String deletedAt;

    @Element(name = "Url")
    @Column
    public String url;

    public Location() {
        super();
    }

    /**
     * Doubles and strings are interleaved, so each read must use the same type and position as its
     * write in writeToParcel; a mismatch throws off every later field.
     */
    public Location(Parcel in) {
        super();
        this.id = in.readLong();
        this.identifier = in.readString();
        this.title = in.readString();
        this.snippet = in.readString();
        this.markerImage = in.readString();
        this.markerColor = in.readDouble();
        this.actionUrl = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.deletedAt = in.readString();
        this.url = in.readString();
    }

    public static Location get(long id) {
        return Location.load(Location.class, id);
    }

    public static Location get(String identifier) {
        return (identifier == null) ? null : new Select().from(Location.class).where("identifier = ?", identifier).executeSingle();
    }

    /**
     * With no stored row the copy is saved unless deleted. A deleted copy removes the stored row,
     * and otherwise the stored row is refreshed when updatedAt changed. The stored row is returned
     * only in that last case; this copy is returned in every other case.
     */
    public Location upsert() {
        Location location = Location.get(this.identifier);
        if (location == null) {
            if (deletedAt == null) {
                save();
            }
        } else if (deletedAt != null) {
            location.delete();
        } else {
            // The stored row's updatedAt must be non-null, since the comparison is made on it.
            if (!location.updatedAt.equals(updatedAt)) {
                location.id = id;
                location.title = title;
                location.snippet = snippet;
                location.markerImage = markerImage;
                location.markerColor = markerColor;
                location.actionUrl = actionUrl;
                location.latitude = latitude;
                location.longitude = longitude;
                location.createdAt = createdAt;
                location.updatedAt = updatedAt;
                location.deletedAt = deletedAt;
                location.url = url;
                location.save();
            }
            return location;
        }

        return this;
    }

    /**
     * Returns null for every location, so callers reading content get nothing here.
     */
    public String getContent() {
        return null;
    }

    public List<ProgramItem> programItems() {
        // Delegates to ProgramItem.belongsTo with this location.
        return ProgramItem.belongsTo(this);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.identifier);
        dest.writeString(this.title);
        dest.writeString(this.snippet);
        dest.writeString(this.markerImage);
        dest.writeDouble(this.markerColor);
        dest.writeString(this.actionUrl);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        dest.writeString(this.deletedAt);
        dest.writeString(this.url);
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel parcel) {
            return new Location(parcel);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    public static Location findByUrl(String url) {
        // Returns null when no row has this url.
        return new Select().from(Location.class).where("url = ?", url).executeSingle();
    }
}
