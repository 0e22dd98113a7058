// Stand-in for LitePal: base class of the stored models; save() inserts a new row or updates the row it came from.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalDb;

public class LitePalSupport {
    private long baseObjId;

    public boolean save() {
        try {
            SQLiteDatabase db = LitePalDb.database();
            String table = LitePalDb.table(getClass());
            ContentValues values = LitePalDb.values(this);
            if (baseObjId > 0 && db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
                return true;
            }
            long id = db.insert(table, null, values);
            if (id == -1) {
                return false;
            }
            LitePalDb.setRowId(this, id);
            return true;
        } catch (IllegalAccessException | RuntimeException e) {
            return false;
        }
    }
}
