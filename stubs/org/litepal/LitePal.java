// Stand-in for LitePal (org.litepal, not served): a small object store on Android's SQLite.
package org.litepal;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads assets/litepal.xml ({@code <dbname value>}, {@code <version value>},
 * {@code <list><mapping class/></list>}), opens the database and keeps one table per mapped
 * model class (table = class simple name, one column per persisted field, plus {@code id}).
 * Tables of classes used without a mapping are created on first use.
 */
public class LitePal {
    private static final String TAG = "LitePal";
    private static Context appContext;
    private static SQLiteOpenHelper helper;
    private static final List<String> mappings = new ArrayList<>();
    private static final List<String> createdTables = new ArrayList<>();

    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != appContext && helper != null) {
            // A new application (e.g. a new test run) gets its own database.
            helper.close();
            helper = null;
            createdTables.clear();
        }
        appContext = app;
    }

    /**
     * Opens (creating when needed) the database and the tables of the mapped classes.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            if (appContext == null) {
                throw new IllegalStateException("LitePal.initialize(context) was not called");
            }
            String dbName = "litepal";
            int version = 1;
            mappings.clear();
            try (InputStream in = appContext.getAssets().open("litepal.xml")) {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(in, "UTF-8");
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG) {
                        String value = parser.getAttributeValue(null, "value");
                        if ("dbname".equals(parser.getName()) && value != null) {
                            dbName = value;
                        } else if ("version".equals(parser.getName()) && value != null) {
                            version = Integer.parseInt(value.trim());
                        } else if ("mapping".equals(parser.getName())) {
                            String cls = parser.getAttributeValue(null, "class");
                            if (cls != null) mappings.add(cls.trim());
                        }
                    }
                    event = parser.next();
                }
            } catch (IOException | org.xmlpull.v1.XmlPullParserException | NumberFormatException e) {
                Log.w(TAG, "litepal.xml not read: " + e.getMessage());
            }
            if (!dbName.endsWith(".db")) {
                dbName = dbName + ".db";
            }
            helper = new SQLiteOpenHelper(appContext, dbName, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Columns are added on demand by ensureTable; rows are kept.
                }
            };
            SQLiteDatabase db = helper.getWritableDatabase();
            for (String cls : mappings) {
                try {
                    ensureTable(db, Class.forName(cls));
                } catch (ClassNotFoundException e) {
                    Log.w(TAG, "mapping class not found: " + cls);
                }
            }
        }
        return helper.getWritableDatabase();
    }

    /**
     * Every row of the model's table, in insertion order.
     */
    public static <T> List<T> findAll(Class<T> modelClass) {
        SQLiteDatabase db = getDatabase();
        ensureTable(db, modelClass);
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.query(LitePalSupport.tableName(modelClass), null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                T item = modelClass.newInstance();
                LitePalSupport.readRow(item, cursor);
                result.add(item);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("model class needs a public no-argument constructor: " + modelClass, e);
        }
        return result;
    }

    /**
     * Creates the table of the class, or adds the columns it lacks.
     */
    public static synchronized void ensureTable(SQLiteDatabase db, Class<?> modelClass) {
        String table = LitePalSupport.tableName(modelClass);
        if (createdTables.contains(table)) return;
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        List<String> existing = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                existing.add(c.getString(c.getColumnIndex("name")).toLowerCase());
            }
        }
        for (java.lang.reflect.Field field : LitePalSupport.persistedFields(modelClass)) {
            String column = field.getName().toLowerCase();
            if (!existing.contains(column)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + LitePalSupport.sqlType(field.getType()));
            }
        }
        createdTables.add(table);
    }
}
