/*
 * Maps a photo record read from XML onto a local database row and passes it as a Parcel. upsert
 * merges an incoming copy into the row stored under the same identifier.
 */
package io.univercity.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Table(name = "Photos", id = "_id")
@Root(name = "Photo")
public class Photo extends Model<Photo>
    implements Parcelable {
  /**
   * Puts the newest local rows first, by the _id primary key.
   */
  public static final String DEFAULT_ORDER_STRING = "_id DESC";

  @Element(name = "Id") @Column(index = true)
  public long id;

  @Element(name = "Identifier") @Column(index = true)
  public String identifier;

  @Element(name = "Picture") @Column
  public String picture;

  @Element(name = "Source") @Column
  public String source;

  @Element(name = "MediaCollectionIdentifier") @Column
  public String collectionIdentifier;

  public static Photo get(long id) {
    // Loads by the local _id key; getById below matches the id field read from XML instead.
    return load(Photo.class, id);
  }

  public static Photo getById(long id) {
    return new Select().from(Photo.class).where("id = ?", id).executeSingle();
  }

  public static Photo get(String identifier) {
    return identifier == null ? null
        : new Select().from(Photo.class).where("identifier = ?", identifier).executeSingle();
  }

  @Override public Photo upsert() {
    // Unlike the other records here, photos carry no deletion marker, so an unknown identifier is
    // always saved.
    Photo photo = get(this.identifier);
    if (photo == null) {
      photo = this;
      photo.save();
    } else {
      // A changed id is the only trigger for rewriting the stored row. With the same id the row is
      // kept as is, even if picture, source or collection differ.
      if (photo.id != this.id) {
        photo.id = this.id;
        photo.source = this.source;
        photo.picture = this.picture;
        photo.collectionIdentifier = this.collectionIdentifier;
        photo.save();
      }
    }
    return photo;
  }

  @Override public String getContent() {
    return this.source;
  }

  public Photo() { }

  /**
   * The read order must mirror writeToParcel field for field.
   */
  public Photo(Parcel in) {
    this.id = in.readLong();
    this.identifier = in.readString();
    this.picture = in.readString();
    this.source = in.readString();
    this.collectionIdentifier = in.readString();
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.id);
    dest.writeString(this.identifier);
    dest.writeString(this.picture);
    dest.writeString(this.source);
    dest.writeString(this.collectionIdentifier);
  }

  public static final Creator<Photo> CREATOR
      = new Creator<Photo>() {
    public Photo createFromParcel(Parcel source) {
      return new Photo(source);
    }

    public Photo[] newArray(int size) {
      return new Photo[size];
    }
  };
}
