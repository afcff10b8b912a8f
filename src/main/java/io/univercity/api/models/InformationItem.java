/*
 * Information page record that Simple XML parses, ActiveAndroid stores in the InformationItems
 * table and Android parcels. upsert merges a parsed copy into the row with the same identifier,
 * saving new rows, deleting rows the server marked deleted and overwriting rows whose updatedAt
 * changed. Rows are looked up by table key, identifier or url.
 */
package io.univercity.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Table(name = "InformationItems", id = "_id")
@Root(name = "InformationItem")
public class InformationItem extends Model<InformationItem> implements Parcelable {
    /**
     * SQL ordering that puts the 'root' item first (key 0) and then sorts the rest by the id
     * column; ids 7 ('root'), 2 and 4 give 7, 2, 4.
     */
    public static final String DEFAULT_ORDER_STRING = "CASE identifier WHEN 'root' THEN 0 ELSE id END";

    @Element(name = "Id")
    @Column(index = true)
    public long id;

    @Element(name = "Identifier")
    @Column(index = true)
    public String identifier;

    @Element(name = "Title", required = false)
    @Column
    public String title;

    /**
     * data = true makes Simple XML treat the content as a CDATA section, which keeps markup in the
     * body intact.
     */
    @Element(name = "Content", data = true)
    @Column
    public String content;

    @Element(name = "CreatedAt")
    @Column
    public String createdAt;

    @Element(name = "UpdatedAt")
    @Column
    public String updatedAt;

    /**
     * Not a column, so it is never stored; upsert reads it to decide on deletion.
     */
    @Element(name = "DeletedAt", required = false)
    public String deletedAt;

    @Element(name = "Url")
    @Column
    public String url;

    public InformationItem() {
        super();
    }

    /**
     * Reads in the same order writeToParcel writes, starting with the long id; any mismatch
     * corrupts every later field.
     */
    public InformationItem(Parcel in) {
        super();
        this.id = in.readLong();
        this.identifier = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.deletedAt = in.readString();
        this.url = in.readString();
    }

    public static InformationItem get(long id) {
        return InformationItem.load(InformationItem.class, id);
    }

    public static InformationItem get(String identifier) {
        return (identifier == null) ? null : new Select().from(InformationItem.class).where("identifier = ?", identifier).executeSingle();
    }

    /**
     * Returns the stored row when one exists and is kept, otherwise this copy. A copy with
     * deletedAt and no stored row is neither saved nor deleted.
     */
    public InformationItem upsert() {
        InformationItem informationItem = InformationItem.get(this.identifier);
        if (informationItem == null) {
            if (deletedAt == null) {
                save();
            }
        } else if (deletedAt != null) {
            informationItem.delete();
        } else {
            // This copy's updatedAt must be non-null; equal timestamps mean nothing is written.
            if (!updatedAt.equals(informationItem.updatedAt)) {
                // The server id is copied, along with every other field except identifier.
                informationItem.id = id;
                informationItem.title = title;
                informationItem.content = content;
                informationItem.createdAt = createdAt;
                informationItem.updatedAt = updatedAt;
                informationItem.deletedAt = deletedAt;
                informationItem.url = url;
                informationItem.save();
            }
            return informationItem;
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
        dest.writeLong(this.id);
        dest.writeString(this.identifier);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        dest.writeString(this.deletedAt);
        dest.writeString(this.url);
    }

    public static final Parcelable.Creator<InformationItem> CREATOR = new Parcelable.Creator<InformationItem>() {
        @Override
        public InformationItem createFromParcel(Parcel parcel) {
            return new InformationItem(parcel);
        }

        @Override
        public InformationItem[] newArray(int size) {
            return new InformationItem[size];
        }
    };

    /**
     * Returns null when no row has this url.
     */
    public static InformationItem findByUrl(String url) {
        return new Select().from(InformationItem.class).where("url = ?", url).executeSingle();
    }
}
