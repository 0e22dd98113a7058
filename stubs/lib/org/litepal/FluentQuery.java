// Stand-in for LitePal: a query built from where(..), order(..) and limit(..).
package org.litepal;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Only order and limit refine a query here, with none of LitePal's select, offset or async finds,
 * and findFirst overwrites any limit set before it.
 */
public class FluentQuery {
    private final String[] conditions;
    private String orderBy;
    private int limit = -1;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        limit = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        String table = LitePalDb.table(modelClass);
        List<T> result = new ArrayList<>();
        try (Cursor c = LitePalDb.database().query(table, null, LitePalDb.selection(conditions),
                LitePalDb.arguments(conditions), null, null, orderBy, limit < 0 ? null : String.valueOf(limit))) {
            while (c.moveToNext()) {
                result.add(LitePalDb.read(c, modelClass));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + modelClass.getName() + " from its row", e);
        }
        return result;
    }

    public <T> T findFirst(Class<T> modelClass) {
        limit = 1;
        List<T> found = find(modelClass);
        return found.isEmpty() ? null : found.get(0);
    }
}
