/*
 * Maps a section record read from XML onto a local database row, merges incoming copies into the
 * stored row, and passes it between Android components as a Parcel. upsert finds the stored row by
 * identifier and then saves, deletes or overwrites it. Collections link to a group through their
 * sectionIdentifier, which collections() and size() query, and groups sort by order, then id.
 */
package io.univercity.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Comparator;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Table(name = "MediaCollectionGroups", id = "_id")
@Root(name = "Section")
public class MediaCollectionGroup extends Model<MediaCollectionGroup>
    implements Parcelable, Comparator<MediaCollectionGroup>, Comparable<MediaCollectionGroup> {
  /**
   * Sorts ascending on listingOrder, the column the order field maps to; used by all().
   */
  public static final String DEFAULT_ORDER_STRING = "listingOrder ASC";

  @Element(name = "Id") @Column(index = true)
  public long id;

  @Element(name = "Identifier") @Column(index = true)
  public String identifier;

  @Element(name = "Title") @Column
  public String title;

  @Element(name = "Color") @Column
  public String color;

  /**
   * ORDER is a reserved SQL word, so this column is named listingOrder, and queries must use that
   * name.
   */
  @Element(name = "Order") @Column(name = "listingOrder")
  public int order;

  @Element(name = "DeletedAt", required = false)
  public String deletedAt;

  @Element(name = "UpdatedAt") @Column
  public String updatedAt;

  @Element(name = "CreatedAt") @Column
  public String createdAt;

  public static MediaCollectionGroup get(long id) {
    // Loads by the table's local _id key, not by the id field read from XML.
    return load(MediaCollectionGroup.class, id);
  }

  public static MediaCollectionGroup get(String identifier) {
    // A null identifier gives null with no query; otherwise the first row with that identifier, or
    // null.
    return identifier == null ? null
        : new Select()
            .from(MediaCollectionGroup.class)
            .where("identifier = ?", identifier)
            .executeSingle();
  }

  public List<MediaCollection> collections() {
    return new Select()
        .from(MediaCollection.class)
        .where("sectionIdentifier = ?", identifier)
        .execute();
  }

  /**
   * Counts the matching collections in the database instead of loading them as collections() does.
   */
  public int size() {
    return new Select()
        .from(MediaCollection.class)
        .where("sectionIdentifier = ?", identifier)
        .count();
  }

  @Override public MediaCollectionGroup upsert() {
    // Rows match by identifier alone, so identifier is never copied below.
    MediaCollectionGroup group = get(this.identifier);
    if (group == null) {
      group = this;
      if (this.deletedAt == null) {
        group.save();
      }
    } else {
      if (this.deletedAt != null) {
        // The returned object is the incoming copy, which was never saved.
        group.delete();
        group = this;
      } else if (!group.updatedAt.equals(this.updatedAt)) {
        group.id = this.id;
        group.title = this.title;
        group.color = this.color;
        group.order = this.order;
        group.deletedAt = this.deletedAt;
        group.updatedAt = this.updatedAt;
        group.createdAt = this.createdAt;
        group.save();
      }
    }
    return group;
  }

  @Override public String getContent() {
    return this.title;
  }

  public MediaCollectionGroup() {}

  /**
   * Reads the fields in exactly the order writeToParcel writes them; changing one side alone
   * misreads the parcel.
   */
  public MediaCollectionGroup(Parcel in) {
    this.id = in.readLong();
    this.identifier = in.readString();
    this.title = in.readString();
    this.color = in.readString();
    this.order = in.readInt();
    this.deletedAt = in.readString();
    this.updatedAt = in.readString();
    this.createdAt = in.readString();
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.id);
    dest.writeString(this.identifier);
    dest.writeString(this.title);
    dest.writeString(this.color);
    dest.writeInt(this.order);
    dest.writeString(this.deletedAt);
    dest.writeString(this.updatedAt);
    dest.writeString(this.createdAt);
  }

  /**
   * Sorts by order, with id breaking ties: order 2 comes before order 3, and at equal order 1, id
   * 5 comes before id 7; equal in both gives 0.
   */
  @Override public int compareTo(MediaCollectionGroup another) {
    int result;
    if (this.order < another.order) {
      result = -1;
    } else if (this.order > another.order) {
      result = 1;
    } else {
      if (this.id < another.id) {
        result = -1;
      } else if (this.id > another.id) {
        result = 1;
      } else {
        result = 0;
      }
    }
    return result;
  }

  @Override public int compare(MediaCollectionGroup lhs, MediaCollectionGroup rhs) {
    // Lets any instance act as a Comparator with the same ordering as compareTo.
    return lhs.compareTo(rhs);
  }

  public static final Creator<MediaCollectionGroup> CREATOR =
      new Creator<MediaCollectionGroup>() {
        public MediaCollectionGroup createFromParcel(Parcel source) {
          return new MediaCollectionGroup(source);
        }

        public MediaCollectionGroup[] newArray(int size) {
          return new MediaCollectionGroup[size];
        }
      };

  public static List<MediaCollectionGroup> all() {
    return new Select()
        .from(MediaCollectionGroup.class)
        .orderBy(DEFAULT_ORDER_STRING)
        .execute();
  }
}
