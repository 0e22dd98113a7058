// Stand-in for LitePal: the SQLite file, tables made from model fields, and row <-> object mapping.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Opens one database per application on first use, and on first use of each model class creates
 * its table from the class's fields and adds any columns an older table lacks; unlike LitePal, the
 * mapping list in litepal.xml is never read, and a version change only records the number, so
 * tables change only by gaining columns.
 */
public final class LitePalDb {
    private static Context context;
    private static SQLiteDatabase database;
    private static final Map<Class<?>, List<Field>> COLUMNS = new HashMap<>();
    private static final Set<Class<?>> CREATED = new HashSet<>();
    private static final Field ROW_ID;

    static {
        try {
            ROW_ID = LitePalSupport.class.getDeclaredField("baseObjId");
            ROW_ID.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private LitePalDb() {
    }

    /** A new application (a new process) opens its own database file. */
    static synchronized void init(Context appContext) {
        Context app = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        if (app != context) {
            database = null;
            CREATED.clear();
        }
        context = app;
    }

    public static synchronized SQLiteDatabase database() {
        if (database == null) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(Context) has not been called");
            }
            String name = "litepal";
            int version = 1;
            try (InputStream in = context.getAssets().open("litepal.xml")) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                    if (e == XmlPullParser.START_TAG && "dbname".equals(parser.getName())) {
                        name = parser.getAttributeValue(null, "value");
                    } else if (e == XmlPullParser.START_TAG && "version".equals(parser.getName())) {
                        version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                    }
                }
            } catch (Exception e) {
                // no or unreadable litepal.xml: defaults above
            }
            database = context.openOrCreateDatabase(name.endsWith(".db") ? name : name + ".db", Context.MODE_PRIVATE, null);
            if (database.getVersion() != version) {
                database.setVersion(version);
            }
        }
        return database;
    }

    /**
     * Only String, numeric and boolean fields map to a column; LitePal also stores fields such as
     * java.util.Date and byte[], which this stub leaves out of the table entirely.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        boolean integer = t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class;
        return integer ? "INTEGER" : null;
    }

    /** Declared non-static fields of storable types, from the model class up to LitePalSupport. */
    private static synchronized List<Field> columns(Class<?> type) {
        List<Field> fields = COLUMNS.get(type);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = type; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic() && sqlType(f.getType()) != null) {
                        f.setAccessible(true);
                        fields.add(f);
                    }
                }
            }
            COLUMNS.put(type, fields);
        }
        return fields;
    }

    private static boolean isId(Field f) {
        return "id".equalsIgnoreCase(f.getName());
    }

    /** Table name of a model; creates the table, or adds the columns it lacks, on first use. */
    public static synchronized String table(Class<?> type) {
        String table = type.getSimpleName().toLowerCase(Locale.ROOT);
        if (CREATED.add(type)) {
            SQLiteDatabase db = database();
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table + "\" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(type)) {
                if (!isId(f)) {
                    sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
                }
            }
            db.execSQL(sql.append(")").toString());
            Set<String> existing = new HashSet<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
                while (c.moveToNext()) {
                    existing.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase(Locale.ROOT));
                }
            }
            for (Field f : columns(type)) {
                if (!existing.contains(f.getName().toLowerCase(Locale.ROOT))) {
                    db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + f.getName() + "\" " + sqlType(f.getType()));
                }
            }
        }
        return table;
    }

    public static ContentValues values(Object model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : columns(model.getClass())) {
            Object v = f.get(model);
            if (isId(f)) {
                continue;
            } else if (v == null) {
                values.putNull(f.getName());
            } else if (v instanceof Boolean) {
                values.put(f.getName(), (Boolean) v ? 1 : 0);
            } else if (v instanceof Float || v instanceof Double) {
                values.put(f.getName(), ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                values.put(f.getName(), ((Number) v).longValue());
            } else {
                values.put(f.getName(), v.toString());
            }
        }
        return values;
    }

    public static void setRowId(Object model, long id) throws IllegalAccessException {
        if (model instanceof LitePalSupport) {
            ROW_ID.setLong(model, id);
        }
        for (Field f : columns(model.getClass())) {
            if (isId(f) && (f.getType() == long.class || f.getType() == Long.class)) {
                f.set(model, id);
            } else if (isId(f) && (f.getType() == int.class || f.getType() == Integer.class)) {
                f.set(model, (int) id);
            }
        }
    }

    static <T> T read(Cursor c, Class<T> type) throws ReflectiveOperationException {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        T model = constructor.newInstance();
        for (Field f : columns(type)) {
            int i = c.getColumnIndex(f.getName());
            Class<?> t = f.getType();
            if (i < 0 || isId(f)) {
                continue;
            } else if (c.isNull(i)) {
                if (!t.isPrimitive()) {
                    f.set(model, null);
                }
            } else if (t == String.class) {
                f.set(model, c.getString(i));
            } else if (t == int.class || t == Integer.class) {
                f.set(model, c.getInt(i));
            } else if (t == long.class || t == Long.class) {
                f.set(model, c.getLong(i));
            } else if (t == short.class || t == Short.class) {
                f.set(model, c.getShort(i));
            } else if (t == boolean.class || t == Boolean.class) {
                f.set(model, c.getInt(i) != 0);
            } else if (t == float.class || t == Float.class) {
                f.set(model, c.getFloat(i));
            } else {
                f.set(model, c.getDouble(i));
            }
        }
        setRowId(model, c.getLong(c.getColumnIndexOrThrow("id")));
        return model;
    }

    /** LitePal-style conditions: the clause with '?' first, then its arguments. */
    static String selection(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] arguments(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
