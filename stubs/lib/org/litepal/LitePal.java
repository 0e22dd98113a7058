// Stand-in for LitePal: static entry points over the app's SQLite database.
package org.litepal;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Each call resolves its model's table first, so querying a class creates its table on first use.
 */
public class LitePal {

    public static void initialize(Context context) {
        LitePalDb.init(context);
    }

    public static SQLiteDatabase getDatabase() {
        return LitePalDb.database();
    }

    public static boolean isExist(Class<?> modelClass, String... conditions) {
        String table = LitePalDb.table(modelClass);
        return DatabaseUtils.queryNumEntries(LitePalDb.database(), table,
                LitePalDb.selection(conditions), LitePalDb.arguments(conditions)) > 0;
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String table = LitePalDb.table(modelClass);
        return LitePalDb.database().delete(table, LitePalDb.selection(conditions), LitePalDb.arguments(conditions));
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }
}
