/*
 * Maps a news update read from XML onto a database row, merges incoming copies through upsert, and
 * passes it as a Parcel. Both content and header are CDATA elements. Lookups work by identifier,
 * by local _id, or by part of the url.
 */
package io.univercity.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Table(name = "Updates", id = "_id")
@Root(name = "Update")
public class Update extends Model<Update>
    implements Parcelable {
  /**
   * Puts the newest first, by the stored createdAt text.
   */
  public static final String DEFAULT_ORDER_STRING = "createdAt DESC";

  @Element(name = "Id") @Column(index = true)
  public long id;

  @Element(name = "Identifier") @Column(index = true)
  public String identifier;

  @Element(name = "Title", required = false) @Column
  public String title;

  @Element(name = "Content", data = true) @Column
  public String content;

  /**
   * Read and written as CDATA, like content.
   */
  @Element(name = "Header", data = true) @Column
  public String header;

  @Element(name = "CreatedAt") @Column
  public String createdAt;

  @Element(name = "UpdatedAt") @Column
  public String updatedAt;

  @Element(name = "DeletedAt", required = false)
  public String deletedAt;

  @Element(name = "Url") @Column
  public String url;

  public static Update get(long id) {
    // Loads by the local _id key, not the id field read from XML.
    return load(Update.class, id);
  }

  public static Update get(String identifier) {
    return identifier == null ? null
        : new Select().from(Update.class).where("identifier = ?", identifier).executeSingle();
  }

  @Override public Update upsert() {
    // Same merge as the other records: save when the record is new and not deleted, delete on a
    // marker, overwrite when the updatedAt text differs, and otherwise keep the stored row.
    Update update = get(this.identifier);
    if (update == null) {
      update = this;
      if (this.deletedAt == null) {
        update.save();
      }
    } else if (this.deletedAt != null) {
      update.delete();
      // The returned object is the incoming copy, which was never saved.
      update = this;
    } else if (!update.updatedAt.equals(this.updatedAt)) {
      // Every field except identifier is copied, because identifier is what matched the row.
      update.id = this.id;
      update.title = this.title;
      update.content = this.content;
      update.header = this.header;
      update.createdAt = this.createdAt;
      update.updatedAt = this.updatedAt;
      update.deletedAt = this.deletedAt;
      update.url = this.url;
      update.save();
    }
    return update;
  }

  @Override public String getContent() {
    return this.content;
  }

  public Update() { }

  /**
   * Field order matches writeToParcel exactly.
   */
  public Update(Parcel in) {
    this.id = in.readLong();
    this.identifier = in.readString();
    this.title = in.readString();
    this.content = in.readString();
    this.header = in.readString();
    this.createdAt = in.readString();
    this.updatedAt = in.readString();
    this.deletedAt = in.readString();
    this.url = in.readString();
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.id);
    dest.writeString(this.identifier);
    dest.writeString(this.title);
    dest.writeString(this.content);
    dest.writeString(this.header);
    dest.writeString(this.createdAt);
    dest.writeString(this.updatedAt);
    dest.writeString(this.deletedAt);
    dest.writeString(this.url);
  }

  public static final Creator<Update> CREATOR
      = new Creator<Update>() {
    public Update createFromParcel(Parcel source) {
      return new Update(source);
    }

    public Update[] newArray(int size) {
      return new Update[size];
    }
  };

  public static Update findByUrl(String url) {
    // LIKE with % on both sides matches any url that contains the argument, and the first match
    // wins, so 'news/5' also matches a url ending in 'news/50'. A % or _ inside the argument acts
    // as a wildcard.
    return new Select().from(Update.class)
        .where("url LIKE ?", "%" + url + "%")
        .executeSingle();
  }
}
