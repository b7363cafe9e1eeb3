// Stand-in for xUtils 2.x (com.lidroid.xutils, not served by any registry): stores beans in a real
// SQLite database, one table per bean class (created on first use), one column per instance
// field, keyed by the @Id field (or a field named id).
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
    /** One instance per database file, as xUtils keeps them. */
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private final SQLiteDatabase database;
    private final Set<Class<?>> created = new HashSet<Class<?>>();

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static synchronized DbUtils create(Context context, String dbName) {
        String path = context.getApplicationContext().getDatabasePath(dbName).getPath();
        DbUtils db = INSTANCES.get(path);
        if (db == null || !db.database.isOpen()) {
            db = new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName,
                    Context.MODE_PRIVATE, null));
            INSTANCES.put(path, db);
        }
        return db;
    }

    /**
     * Creates the table and returns null when the table does not exist, unlike xUtils, whose
     * findFirst returns null without creating the table.
     */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> all = query(selector, "1");
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Creates the table and returns an empty list when the table does not exist, unlike xUtils,
     * whose findAll returns null in that case.
     */
    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, null);
    }

    public void saveOrUpdate(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            createTableIfNotExist(type);
            Field id = idField(type);
            ContentValues values = new ContentValues();
            for (Field f : columns(type)) {
                if (f == id && !f.isAnnotationPresent(NoAutoIncrement.class) && f.getLong(entity) == 0) {
                    continue;
                }
                put(values, columnName(f), f.get(entity));
            }
            long rowId = database.insertWithOnConflict(tableName(type), null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId == -1) {
                throw new DbException("save failed: " + entity);
            }
            if (!id.isAnnotationPresent(NoAutoIncrement.class) && id.getLong(entity) == 0) {
                setValue(id, entity, rowId);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null) {
            return;
        }
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        Class<?> type = selector.getEntityType();
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            createTableIfNotExist(type);
            cursor = database.query(tableName(type), null, selector.getWhere(), selector.getArgs(),
                    null, null, null, limit);
            while (cursor.moveToNext()) {
                Object bean = newInstance(type);
                for (Field f : columns(type)) {
                    int index = cursor.getColumnIndex(columnName(f));
                    if (index >= 0 && !cursor.isNull(index)) {
                        setValue(f, bean, readColumn(cursor, index, f.getType()));
                    }
                }
                result.add((T) bean);
            }
            return result;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private synchronized void createTableIfNotExist(Class<?> type) {
        if (created.contains(type)) {
            return;
        }
        Field id = idField(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(tableName(type)).append("\" (");
        boolean first = true;
        for (Field f : columns(type)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append('"').append(columnName(f)).append("\" ").append(sqlType(f.getType()));
            if (f == id) {
                sql.append(" PRIMARY KEY");
                if (!f.isAnnotationPresent(NoAutoIncrement.class)) {
                    sql.append(" AUTOINCREMENT");
                }
            }
        }
        database.execSQL(sql.append(')').toString());
        created.add(type);
    }

    private static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        if (table != null && table.name().length() > 0) {
            return table.name();
        }
        return type.getName().replace('.', '_');
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) {
        Field named = null;
        for (Field f : columns(type)) {
            if (f.isAnnotationPresent(Id.class)) {
                return f;
            }
            if ("id".equals(f.getName()) || "_id".equals(f.getName())) {
                named = f;
            }
        }
        if (named == null) {
            throw new IllegalArgumentException("no id field in " + type.getName());
        }
        return named;
    }

    private static String columnName(Field f) {
        Id id = f.getAnnotation(Id.class);
        return id != null && id.column().length() > 0 ? id.column() : f.getName();
    }

    /**
     * A type outside these gives no column, so such a field is never stored or read here, unlike
     * xUtils, which also stores java.util.Date and java.sql.Date fields through its converters.
     */
    private static String sqlType(Class<?> t) {
        if (t == long.class || t == Long.class || t == int.class || t == Integer.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static void put(ContentValues values, String column, Object v) {
        if (v == null) {
            values.putNull(column);
        } else if (v instanceof Boolean) {
            values.put(column, (Boolean) v ? 1 : 0);
        } else if (v instanceof Number) {
            if (v instanceof Double || v instanceof Float) {
                values.put(column, ((Number) v).doubleValue());
            } else {
                values.put(column, ((Number) v).longValue());
            }
        } else if (v instanceof byte[]) {
            values.put(column, (byte[]) v);
        } else {
            values.put(column, v.toString());
        }
    }

    private static Object readColumn(Cursor c, int i, Class<?> t) {
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == char.class || t == Character.class) return c.getString(i).charAt(0);
        if (t == byte[].class) return c.getBlob(i);
        return c.getString(i);
    }

    private static void setValue(Field f, Object bean, Object value) throws IllegalAccessException {
        if (value instanceof Long && (f.getType() == int.class || f.getType() == Integer.class)) {
            value = ((Long) value).intValue();
        }
        f.set(bean, value);
    }

    private static Object newInstance(Class<?> type) throws Exception {
        java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
        ctor.setAccessible(true);
        return ctor.newInstance();
    }
}
