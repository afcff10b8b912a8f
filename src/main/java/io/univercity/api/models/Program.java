/*
 * Maps a program record from XML, including its nested day programs, onto a database row, merges
 * incoming copies through upsert, and passes it as a Parcel. The nested list travels in the parcel
 * wrapped in a DayPrograms object. programs() reads the stored day programs through
 * DayProgram.belongsTo.
 */
package io.univercity.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import io.univercity.api.collections.DayPrograms;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Table(name = "Program", id = "_id")
@Root(name = "Program")
public class Program extends Model<Program>
    implements Parcelable {
  /**
   * Sorts the row with identifier 'default' first by treating its key as 0, and the rest by id.
   * Ids 4 and 2 plus a default row with id 9 come out as default, 2, 4.
   */
  public static String DEFAULT_ORDER_STRING =
      "CASE identifier WHEN 'default' THEN 0 ELSE id END";

  @Element(name = "Id") @Column(index = true)
  public long id;

  @Element(name = "Identifier") @Column(index = true)
  public String identifier;

  @Element(name = "Title", required = false) @Column
  public String title;

  @Element(name = "CreatedAt") @Column
  public String createdAt;

  @Element(name = "UpdatedAt") @Column
  public String updatedAt;

  @Element(name = "DeletedAt", required = false)
  public String deletedAt;

  @Element(name = "Url") @Column
  public String url;

  @ElementList(name = "DayPrograms", entry = "DayProgram")
  public List<DayProgram> programs;

  public Program() {
    // Starts as an empty list rather than null for records built without XML.
    this.programs = new ArrayList<>();
  }

  public Program(Parcel in) {
    this.id = in.readLong();
    this.identifier = in.readString();
    this.title = in.readString();
    this.createdAt = in.readString();
    this.updatedAt = in.readString();
    this.deletedAt = in.readString();
    this.url = in.readString();
    // Reads the wrapper that writeToParcel writes and keeps only its item list.
    DayPrograms dayPrograms
        = in.readParcelable(DayPrograms.class.getClassLoader());
    this.programs = dayPrograms.items;
  }

  public static Program get(long id) {
    return load(Program.class, id);
  }

  public static Program get(String identifier) {
    return identifier == null ? null
        : new Select().from(Program.class).where("identifier = ?", identifier).executeSingle();
  }

  @Override public Program upsert() {
    Program program = get(this.identifier);
    if (program == null) {
      program = this;
      if (this.deletedAt == null) {
        program.save();
      }
    } else if (this.deletedAt != null) {
      // A deletion marker removes the stored row and returns the unsaved incoming copy.
      program.delete();
      program = this;
    } else if (!program.updatedAt.equals(this.updatedAt)) {
      program.id = this.id;
      program.title = this.title;
      program.createdAt = this.createdAt;
      program.updatedAt = this.updatedAt;
      program.deletedAt = this.deletedAt;
      program.url = this.url;
      program.programs = this.programs;
      program.save();
    }
    return program;
  }

  @Override public String getContent() {
    // Programs have no display text, so callers of getContent must handle null.
    return null;
  }

  public List<DayProgram> programs() {
    return DayProgram.belongsTo(this);
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.id);
    dest.writeString(this.identifier);
    dest.writeString(this.title);
    dest.writeString(this.createdAt);
    dest.writeString(this.updatedAt);
    dest.writeString(this.deletedAt);
    dest.writeString(this.url);
    dest.writeParcelable(
        new DayPrograms(this.programs), flags);
  }

  public static final Creator<Program> CREATOR
      = new Creator<Program>() {
    public Program createFromParcel(Parcel source) {
      return new Program(source);
    }

    public Program[] newArray(int size) {
      return new Program[size];
    }
  };

  public static Program findByUrl(String url) {
    // Exact match on url; returns the first row, or null.
    return new Select().from(Program.class)
        .where("url = ?", url).executeSingle();
  }
}
