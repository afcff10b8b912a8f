/*
 * Stand-in for ActiveAndroid's Model: a row of its class's table, keyed by the table's id column.
 */
package com.activeandroid;

import android.database.Cursor;

import com.activeandroid.query.Select;

public abstract class Model {
    /** The row key; kept apart from the models' own id fields, which hold the server's Id. */
    private Long rowId;

    public final void save() {
        TableInfo info = TableInfo.get(getClass());
        if (rowId == null) {
            rowId = ActiveAndroid.getDatabase(getClass()).insertOrThrow("\"" + info.name + "\"", null, info.toValues(this));
        } else {
            ActiveAndroid.getDatabase(getClass()).update("\"" + info.name + "\"", info.toValues(this),
                    "\"" + info.idName + "\" = ?", new String[]{rowId.toString()});
        }
    }

    public final void delete() {
        TableInfo info = TableInfo.get(getClass());
        ActiveAndroid.getDatabase(getClass()).delete("\"" + info.name + "\"", "\"" + info.idName + "\" = ?",
                new String[]{String.valueOf(rowId)});
        rowId = null;
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where("\"" + TableInfo.get(type).idName + "\" = ?", id).executeSingle();
    }

    /**
     * Fills this instance from the cursor's current row.
     */
    public final void loadFromCursor(Cursor cursor) {
        TableInfo info = TableInfo.get(getClass());
        rowId = cursor.getLong(cursor.getColumnIndexOrThrow(info.idName));
        info.fill(this, cursor);
    }
}
