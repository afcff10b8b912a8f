/*
 * Day schedule record that Simple XML parses, ActiveAndroid stores in the DayPrograms table and
 * Android parcels. It carries a list of program items that travels through XML and parcels only;
 * stored items are read back through ProgramItem. upsert merges a parsed copy into the row with
 * the same identifier, and getFor picks today's entry for an identifier with a fallback through
 * Program.
 */
package io.univercity.api.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.text.format.Time;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import io.univercity.api.collections.ProgramItems;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Table(name = "DayPrograms", id = "_id")
@Root(name = "DayProgram")
public class DayProgram extends Model<DayProgram> implements Parcelable {
    /**
     * SQL ordering that puts the row whose identifier is 'default' first (key 0) and then sorts by
     * the id column; rows with ids 9 ('default'), 3 and 5 come out as 9, 3, 5.
     */
    public static String DEFAULT_ORDER_STRING = "CASE identifier WHEN 'default' THEN 0 ELSE id END";

    /**
     * The server Id lives in its own "id" column, apart from the table key "_id" that get(long)
     * loads by.
     */
    @Element(name = "Id")
    @Column(index = true)
    public long id;

    @Element(name = "Identifier")
    @Column(index = true)
    public String identifier;

    @Element(name = "Title", required = false)
    @Column
    public String title;

    @Element(name = "CreatedAt")
    @Column
    public String createdAt;

    @Element(name = "UpdatedAt")
    @Column
    public String updatedAt;

    /**
     * Not a column; it only signals deletion during upsert.
     */
    @Element(name = "DeletedAt", required = false)
    public String deletedAt;

    @Element(name = "Url")
    @Column
    public String url;

    /**
     * Not a column: the list is filled from XML or a parcel, and programItems() reads stored items
     * from the database instead.
     */
    @ElementList(name = "ProgramItems", entry = "ProgramItem")
    public List<ProgramItem> programItems;

    @Element(name = "Content", required = false)
    @Column
    public String content;

    @Element(name = "Day", required = false)
    @Column
    public String day;

    public DayProgram() {
        super();
        // Starts empty, so a newly built instance carries an empty list rather than null.
        programItems = new ArrayList<ProgramItem>();
    }

    public DayProgram(Parcel in) {
        super();
        this.id = in.readLong();
        this.identifier = in.readString();
        this.title = in.readString();
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.deletedAt = in.readString();
        this.url = in.readString();
        // Reads back the ProgramItems wrapper written by writeToParcel and keeps its items list;
        // its place in the sequence must match the write order.
        this.programItems = ((ProgramItems)in.readParcelable(ProgramItems.class.getClassLoader())).items;
        this.content = in.readString();
        this.day = in.readString();
    }

    public static DayProgram get(long id) {
        return DayProgram.load(DayProgram.class, id);
    }

    public static DayProgram get(String identifier) {
        return (identifier == null) ? null : new Select().from(DayProgram.class).where("identifier = ?", identifier).executeSingle();
    }

    public DayProgram upsert() {
        DayProgram dayProgram = DayProgram.get(identifier);
        if (dayProgram == null) {
            if (deletedAt == null) {
                save();
            }
        } else if (deletedAt != null) {
            dayProgram.delete();
        } else {
            // The comparison is made on the stored row, so its updatedAt must be non-null; equal
            // timestamps skip the write.
            if (!dayProgram.updatedAt.equals(updatedAt)) {
                // The stored row takes the server id from the parsed copy; programItems is not
                // copied onto it.
                dayProgram.id = id;
                dayProgram.title = title;
                dayProgram.createdAt = createdAt;
                dayProgram.updatedAt = updatedAt;
                dayProgram.deletedAt = deletedAt;
                dayProgram.content = content;
                dayProgram.day = day;
                dayProgram.url = url;
                dayProgram.save();
            }
            return dayProgram;
        }

        return this;

    }

    public String getContent() {
        return this.content;
    }

    /**
     * Goes to the database through ProgramItem.belongsTo and does not return the programItems
     * field.
     */
    public List<ProgramItem> programItems() {
        return ProgramItem.belongsTo(this);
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
        // The list is wrapped in ProgramItems so it can be written as one Parcelable.
        dest.writeParcelable(new ProgramItems(this.programItems), flags);
        dest.writeString(this.content);
        dest.writeString(this.day);
    }

    public static final Parcelable.Creator<DayProgram> CREATOR = new Parcelable.Creator<DayProgram>() {
        @Override
        public DayProgram createFromParcel(Parcel parcel) {
            return new DayProgram(parcel);
        }

        @Override
        public DayProgram[] newArray(int size) {
            return new DayProgram[size];
        }
    };

    public static DayProgram findByUrl(String url) {
        return new Select().from(DayProgram.class).where("url = ?", url).executeSingle();
    }

    public static List<DayProgram> belongsTo(Program program) {
        // Matches this table's id column against program.id.
        return new Select().from(DayProgram.class).where("id = ?", program.id).execute();
    }

    /**
     * Looks for today's entry under the identifier plus the local date, e.g. "main" becomes
     * "main-yyyy-MM-dd". If none is found, it falls back to the first DayProgram from
     * belongsTo(Program.get(identifier)), and to null when there is no such program or it has no
     * day programs.
     */
    public static DayProgram getFor(String identifier) {
        Time today = new Time();
        today.setToNow();
        String date = DateFormat.format("yyyy-MM-dd", today.toMillis(true)).toString();
        DayProgram res = DayProgram.get(identifier + "-" + date);
        if (res == null) {
            Program program = Program.get(identifier);
            // A missing Program gives an empty list, so belongsTo is never called with null.
            List<DayProgram> dayPrograms = program == null ? new ArrayList<DayProgram>() : DayProgram.belongsTo(program);
            // No order clause is given, so the fallback is whichever matching row the database
            // returns first.
            res = dayPrograms.isEmpty() ? null : dayPrograms.get(0);
        }

        return res;
    }
}
