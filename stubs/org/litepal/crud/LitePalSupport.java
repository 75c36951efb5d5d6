// Stand-in for LitePal (org.litepal, not served): base class of the stored models.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A model extends this class; its non-static, non-transient fields of plain types (String,
 * numbers, boolean) are its columns, except those marked {@code @Column(ignore = true)}.
 */
public class LitePalSupport {
    /** Row id; 0 until the object is saved. */
    private transient long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /**
     * Saves this object. Without conditions it inserts it (or updates its own row once saved).
     * With conditions (a where clause with '?' placeholders, then one value per placeholder) it
     * updates every row that matches, or inserts a new row when none does.
     *
     * @return true when a row was written
     */
    public boolean saveOrUpdate(String... conditions) {
        SQLiteDatabase db = LitePal.getDatabase();
        LitePal.ensureTable(db, getClass());
        String table = tableName(getClass());
        ContentValues values = toValues();
        if (conditions == null || conditions.length == 0) {
            if (isSaved()) {
                return db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
            }
            baseObjId = db.insert(table, null, values);
            return baseObjId != -1;
        }
        String where = conditions[0];
        String[] args = Arrays.copyOfRange(conditions, 1, conditions.length);
        try (Cursor cursor = db.query(table, new String[]{"id"}, where, args, null, null, "id")) {
            if (cursor.moveToFirst()) {
                long firstId = cursor.getLong(0);
                int updated = db.update(table, values, where, args);
                baseObjId = firstId;
                return updated > 0;
            }
        }
        baseObjId = db.insert(table, null, values);
        return baseObjId != -1;
    }

    private ContentValues toValues() {
        ContentValues values = new ContentValues();
        for (Field field : persistedFields(getClass())) {
            try {
                Object value = field.get(this);
                String column = field.getName().toLowerCase();
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                    values.put(column, ((Number) value).intValue());
                } else if (value instanceof Long) {
                    values.put(column, (Long) value);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Character) {
                    values.put(column, String.valueOf(value));
                } else {
                    values.put(column, value.toString());
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return values;
    }

    public static void readRow(Object target, Cursor cursor) {
        int idIndex = cursor.getColumnIndex("id");
        if (target instanceof LitePalSupport && idIndex >= 0) {
            ((LitePalSupport) target).baseObjId = cursor.getLong(idIndex);
        }
        for (Field field : persistedFields(target.getClass())) {
            int index = cursor.getColumnIndex(field.getName().toLowerCase());
            if (index < 0 || cursor.isNull(index)) continue;
            Class<?> type = field.getType();
            try {
                if (type == String.class) {
                    field.set(target, cursor.getString(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(target, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(target, cursor.getLong(index));
                } else if (type == short.class || type == Short.class) {
                    field.set(target, cursor.getShort(index));
                } else if (type == byte.class || type == Byte.class) {
                    field.set(target, (byte) cursor.getInt(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(target, cursor.getInt(index) != 0);
                } else if (type == float.class || type == Float.class) {
                    field.set(target, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(target, cursor.getDouble(index));
                } else if (type == char.class || type == Character.class) {
                    String s = cursor.getString(index);
                    if (s != null && s.length() > 0) field.set(target, s.charAt(0));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    public static List<Field> persistedFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) continue;
                Column column = field.getAnnotation(Column.class);
                if (column != null && column.ignore()) continue;
                if (!isPlainType(field.getType())) continue;
                if ("id".equalsIgnoreCase(field.getName())) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Fields of any other type, such as java.util.Date, are dropped by persistedFields and never
     * stored in this stub, unlike LitePal, which persists Date fields.
     */
    private static boolean isPlainType(Class<?> type) {
        return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
                || type == Boolean.class || type == Character.class;
    }

    public static String sqlType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) return "TEXT";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        return "INTEGER";
    }
}
