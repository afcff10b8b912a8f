/*
 * Photo album record that Simple XML parses, ActiveAndroid stores in the MediaCollections table
 * and Android parcels. The XML can embed the cover photo, the photo list and the section, but only
 * their identifiers are stored. getCoverPhoto, getSection and getPhotos reload those objects on
 * demand and cache them in the fields. Unlike the other models, upsert overwrites a kept row on
 * every call.
 */
package io.univercity.api.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import io.univercity.api.collections.Photos;

import java.util.List;
import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Table(id = "_id", name = "MediaCollections")
@Root(name = "MediaCollection")
public class MediaCollection extends Model<MediaCollection> implements Parcelable {
    /**
     * The order field is stored in the listingOrder column, so albums are listed by ascending
     * Order value.
     */
    public final static String DEFAULT_ORDER_STRING = "listingOrder ASC";

    @Element(name = "Id")
    @Column(index = true)
    public long id;

    @Element(name = "Identifier")
    @Column(index = true)
    public String identifier;

    @Element(name = "Title")
    @Column
    public String title;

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

    @Element(name = "Count")
    @Column
    public int count;

    /**
     * Required in the XML; upsert still falls back to coverPhoto.identifier when it is null.
     */
    @Element(name = "CoverPhotoIdentifier")
    @Column
    public String coverPhotoIdentifier;

    /**
     * Not a column: the embedded photo lives only in memory and in parcels, and getCoverPhoto
     * reloads it from coverPhotoIdentifier.
     */
    @Element(name = "CoverPhoto")
    public Photo coverPhoto;

    /**
     * Not a column; getPhotos reloads the list by this album's identifier when it is null or
     * empty.
     */
    @ElementList(name = "Photos", required = false, empty = false)
    public List<Photo> photos;

    @Element(name = "SectionIdentifier", required = false)
    @Column(index = true)
    public String sectionIdentifier;

    /**
     * Not a column; getSection looks the group up again from sectionIdentifier.
     */
    @Element(name = "Section", required = false)
    public MediaCollectionGroup section;

    @Element(name = "Order", required = false)
    @Column(index = true, name = "listingOrder")
    public int order;

    public MediaCollection() {
        super();
    }

    public MediaCollection(Parcel in) {
        super();
        this.id = in.readLong();
        this.identifier = in.readString();
        this.title = in.readString();
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.deletedAt = in.readString();
        this.url = in.readString();
        this.count = in.readInt();
        this.coverPhotoIdentifier = in.readString();
        // The cover photo, photo list and section are nested Parcelables read with their own class
        // loaders, in the same order writeToParcel writes them.
        this.coverPhoto = in.readParcelable(Photo.class.getClassLoader());
        this.photos = ((Photos) in.readParcelable(Photos.class.getClassLoader())).items;
        this.sectionIdentifier = in.readString();
        this.section = in.readParcelable(MediaCollectionGroup.class.getClassLoader());
        this.order = in.readInt();
    }

    public static MediaCollection get(long id) {
        return MediaCollection.load(MediaCollection.class, id);
    }

    public static MediaCollection get(String identifier) {
        return (identifier == null) ? null : new Select().from(MediaCollection.class).where("identifier = ?", identifier).executeSingle();
    }

    public MediaCollection upsert() {
        MediaCollection mediaCollection = MediaCollection.get(identifier);
        if (mediaCollection == null) {
            if (deletedAt == null) {
                save();
            }
        } else if (deletedAt != null) {
            mediaCollection.delete();
        } else {
            // There is no updatedAt check here: every non-deleted copy rewrites the stored row,
            // including its embedded objects and order.
            mediaCollection.id = id;
            mediaCollection.identifier = identifier;
            mediaCollection.title = title;
            mediaCollection.count = count;
            mediaCollection.coverPhoto = coverPhoto;
            // An explicit coverPhotoIdentifier wins; otherwise it comes from the embedded photo.
            // For example, a null identifier with an embedded photo whose identifier is "p1"
            // stores "p1", and with no embedded photo it stores null.
            mediaCollection.coverPhotoIdentifier = coverPhotoIdentifier == null ? (coverPhoto == null ? null : coverPhoto.identifier) : coverPhotoIdentifier;
            mediaCollection.createdAt = createdAt;
            mediaCollection.updatedAt = updatedAt;
            mediaCollection.deletedAt = deletedAt;
            mediaCollection.section = section;
            // The section identifier is chosen the same way: the explicit value first, then
            // section.identifier, then null.
            mediaCollection.sectionIdentifier = sectionIdentifier == null ? (section == null ? null : section.identifier) : sectionIdentifier;
            mediaCollection.photos = photos;
            mediaCollection.url = url;
            mediaCollection.order = order;
            mediaCollection.save();
            return mediaCollection;
        }

        return this;
    }

    public MediaCollectionGroup getSection() {
        // The first call loads the group by sectionIdentifier and caches it, so later calls skip
        // the lookup.
        if (section == null)
            section = MediaCollectionGroup.get(sectionIdentifier);
        return section;
    }

    public Photo getCoverPhoto() {
        // The cover photo is loaded the same way, by coverPhotoIdentifier, and cached.
        if (coverPhoto == null)
            coverPhoto = Photo.get(coverPhotoIdentifier);
        return coverPhoto;
    }

    public List<Photo> getPhotos() {
        Log.d("DD", photos == null ? "null" : (photos.isEmpty() ? "empty" : "??"));
        // An empty list also triggers a reload, so an album with no photos queries again on every
        // call.
        if (photos == null || photos.isEmpty())
            photos = Photos.get(identifier);
        return photos;
    }

    public String getContent() {
        // The title serves as this record's content.
        return this.title;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.identifier);
        dest.writeString(this.title);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        dest.writeString(this.deletedAt);
        dest.writeString(this.url);
        dest.writeInt(this.count);
        dest.writeString(this.coverPhotoIdentifier);
        dest.writeParcelable(this.coverPhoto, flags);
        // The list is wrapped in Photos so it can be written as one Parcelable.
        dest.writeParcelable(new Photos(this.photos), flags);
        dest.writeString(this.sectionIdentifier);
        dest.writeParcelable(this.section, flags);
        dest.writeInt(this.order);
    }

    public static final Parcelable.Creator<MediaCollection> CREATOR = new Parcelable.Creator<MediaCollection>() {
        @Override
        public MediaCollection createFromParcel(Parcel parcel) {
            return new MediaCollection(parcel);
        }

        @Override
        public MediaCollection[] newArray(int size) {
            return new MediaCollection[size];
        }
    };

    public String getTitle() {
        // Locale.US keeps the count in ASCII digits; a title of "Campus" with count 12 gives
        // "Campus (12)".
        return String.format(Locale.US, "%s (%d)", this.title, this.count);
    }
}
