/*
 * Maps a timed program entry read from XML onto a database row, merges incoming copies through
 * upsert, and passes it as a Parcel. Each item links by identifier to a DayProgram and to a
 * Location. program() and location() resolve those links, and the two belongsTo overloads list the
 * items of a given day program or location, sorted by start.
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

@Table(name = "ProgramItems", id = "_id")
@Root(name = "ProgramItem")
public class ProgramItem extends Model<ProgramItem>
    implements Parcelable {
  /**
   * Orders ascending by the stored text of the start column.
   */
  public static final String DEFAULT_ORDER_STRING = "Start ASC";

  @Element(name = "Id") @Column(index = true)
  public long id;

  @Element(name = "Identifier") @Column(index = true)
  public String identifier;

  @Element(name = "ProgramIdentifier") @Column(index = true)
  public String programIdentifier;

  @Element(name = "LocationIdentifier") @Column(index = true)
  public String locationIdentifier;

  @Element(name = "Title", required = false) @Column
  public String title;

  /**
   * data = true makes the XML binding read and write this element as CDATA, so markup inside it
   * passes through as plain text.
   */
  @Element(name = "Content", data = true) @Column
  public String content;

  @Element(name = "Start") @Column
  public String start;

  @Element(name = "End") @Column
  public String end;

  @Element(name = "CreatedAt") @Column
  public String createdAt;

  @Element(name = "UpdatedAt") @Column
  public String updatedAt;

  /**
   * Not stored; a non-null value only tells upsert to delete the matching row.
   */
  @Element(name = "DeletedAt", required = false)
  public String deletedAt;

  @Element(name = "Url") @Column
  public String url;

  public static ProgramItem get(long id) {
    return load(ProgramItem.class, id);
  }

  public static ProgramItem get(String identifier) {
    // A null identifier gives null with no query; otherwise the first row with that identifier, or
    // null.
    return identifier == null ? null
        : new Select().from(ProgramItem.class).where("identifier = ?", identifier).executeSingle();
  }

  @Override public ProgramItem upsert() {
    ProgramItem item = get(this.identifier);
    if (item == null) {
      item = this;
      // A record that arrives already deleted and was never stored is returned without being
      // saved.
      if (this.deletedAt == null) {
        item.save();
      }
    } else if (this.deletedAt != null) {
      item.delete();
      item = this;
    } else if (!item.updatedAt.equals(this.updatedAt)) {
      item.id = this.id;
      item.programIdentifier = this.programIdentifier;
      item.locationIdentifier = this.locationIdentifier;
      item.title = this.title;
      item.content = this.content;
      item.start = this.start;
      item.end = this.end;
      item.createdAt = this.createdAt;
      item.updatedAt = this.updatedAt;
      item.deletedAt = this.deletedAt;
      item.url = this.url;
      item.save();
    }
    return item;
  }

  @Override public String getContent() {
    return this.content;
  }

  public ProgramItem() { }

  /**
   * Reads all twelve fields back in the same order writeToParcel writes them.
   */
  public ProgramItem(Parcel in) {
    this.id = in.readLong();
    this.identifier = in.readString();
    this.programIdentifier = in.readString();
    this.locationIdentifier = in.readString();
    this.title = in.readString();
    this.content = in.readString();
    this.start = in.readString();
    this.end = in.readString();
    this.createdAt = in.readString();
    this.updatedAt = in.readString();
    this.deletedAt = in.readString();
    this.url = in.readString();
  }

  public DayProgram program() {
    // Looks up the day program by the stored programIdentifier, not by a foreign key.
    return DayProgram.get(programIdentifier);
  }

  public Location location() {
    return Location.get(locationIdentifier);
  }

  /**
   * Matches on the day program's identifier, so the argument must carry one; results follow
   * DEFAULT_ORDER_STRING.
   */
  public static List<ProgramItem> belongsTo(DayProgram program) {
    return new Select()
        .from(ProgramItem.class)
        .where("programIdentifier = ?", program.identifier)
        .orderBy(DEFAULT_ORDER_STRING).execute();
  }

  public static List<ProgramItem> belongsTo(Location location) {
    return new Select()
        .from(ProgramItem.class)
        .where("locationIdentifier = ?", location.identifier)
        .orderBy(DEFAULT_ORDER_STRING).execute();
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.id);
    dest.writeString(this.identifier);
    dest.writeString(this.programIdentifier);
    dest.writeString(this.locationIdentifier);
    dest.writeString(this.title);
    dest.writeString(this.content);
    dest.writeString(this.start);
    dest.writeString(this.end);
    dest.writeString(this.createdAt);
    dest.writeString(this.updatedAt);
    dest.writeString(this.deletedAt);
    dest.writeString(this.url);
  }

  public static final Creator<ProgramItem> CREATOR
      = new Creator<ProgramItem>() {
    public ProgramItem createFromParcel(Parcel source) {
      return new ProgramItem(source);
    }

    public ProgramItem[] newArray(int size) {
      return new ProgramItem[size];
    }
  };

  public static ProgramItem findByUrl(String url) {
    // Exact url match; returns the first row, or null.
    return new Select().from(ProgramItem.class)
        .where("url = ?", url).executeSingle();
  }

  public static List<ProgramItem> all() {
    // Unlike belongsTo, this query sets no order on the rows.
    return new Select().from(ProgramItem.class).execute();
  }
}
