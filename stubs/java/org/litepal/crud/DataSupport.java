// Stand-in for the LitePal ORM (org.litepal.crud.DataSupport): base class of a table row. The
// table is named after the model class (lower case) and created on first use, with an
// autoincrement id column plus one column per non-static field of a supported type (String,
// boolean, int, long, float, double and their wrappers; booleans as 0/1), named after the field in
// lower case. A model field named id holds the row id. As in LitePal, save() writes every field,
// while update(id) writes only the fields that differ from a new instance's values and those named
// to setToDefault.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.crud.async.UpdateOrDeleteExecutor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

public class DataSupport {

    private static final Set<Class<?>> createdTables = new HashSet<>();
    private static SQLiteDatabase createdTablesDb;

    private long baseObjId;

    private final List<String> fieldsToSetToDefault = new ArrayList<>();

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /**
     * sql[0] is the statement, the rest its ? arguments.
     */
    public static Cursor findBySQL(String... sql) {
        return LitePal.getDatabase().rawQuery(sql[0], Arrays.copyOfRange(sql, 1, sql.length));
    }

    public static int count(Class<?> modelClass) {
        Cursor cursor = LitePal.getDatabase().rawQuery("SELECT COUNT(*) FROM " + table(modelClass), null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * conditions[0] is the where clause, the rest its ? arguments; no conditions updates every row.
     */
    public static int updateAll(String tableName, ContentValues values, String... conditions) {
        return LitePal.getDatabase().update(tableName, values, conditions.length > 0 ? conditions[0] : null,
                conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null);
    }

    public static UpdateOrDeleteExecutor updateAsync(final Class<?> modelClass, final ContentValues values, final long id) {
        return new UpdateOrDeleteExecutor(new Callable<Integer>() {
            @Override
            public Integer call() {
                return LitePal.getDatabase().update(table(modelClass), values, "id = ?", new String[]{String.valueOf(id)});
            }
        });
    }

    /**
     * Only this row's own columns are written, while LitePal's save also stores the associations
     * of the model.
     */
    public boolean save() {
        try {
            String table = table(getClass());
            ContentValues values = new ContentValues();
            for (Field field : columns(getClass())) {
                put(values, field.getName().toLowerCase(), field.get(this));
            }
            SQLiteDatabase db = LitePal.getDatabase();
            if (baseObjId > 0) {
                db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)});
            } else {
                long id = db.insert(table, null, values);
                if (id == -1) {
                    return false;
                }
                assignId(id);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public int update(long id) {
        try {
            Object defaults = newInstance(getClass());
            ContentValues values = new ContentValues();
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                String column = field.getName().toLowerCase();
                if (!Objects.equals(value, field.get(defaults)) || fieldsToSetToDefault.contains(column)) {
                    put(values, column, value);
                }
            }
            fieldsToSetToDefault.clear();
            if (values.size() == 0) {
                return 0;
            }
            return LitePal.getDatabase().update(table(getClass()), values, "id = ?", new String[]{String.valueOf(id)});
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Makes the next update(id) write this field's default value, which it otherwise leaves out.
     */
    public void setToDefault(String fieldName) {
        fieldsToSetToDefault.add(fieldName.toLowerCase());
    }

    public UpdateOrDeleteExecutor updateAsync(final long id) {
        return new UpdateOrDeleteExecutor(new Callable<Integer>() {
            @Override
            public Integer call() {
                return update(id);
            }
        });
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions, String order, String limit) {
        Cursor cursor = LitePal.getDatabase().query(table(modelClass), null,
                conditions.length > 0 ? conditions[0] : null,
                conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null,
                null, null, order, limit);
        List<T> models = new ArrayList<>();
        try {
            List<Field> columns = columns(modelClass);
            while (cursor.moveToNext()) {
                T model = newInstance(modelClass);
                for (Field field : columns) {
                    int index = cursor.getColumnIndex(field.getName().toLowerCase());
                    if (!cursor.isNull(index)) {
                        field.set(model, get(cursor, index, field.getType()));
                    }
                }
                ((DataSupport) model).assignId(cursor.getLong(cursor.getColumnIndex("id")));
                models.add(model);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return models;
    }

    /**
     * The table of modelClass, created if this process has not yet made sure it exists.
     */
    private static String table(Class<?> modelClass) {
        // The table is created on the class's first use here, while LitePal creates the tables of
        // the classes listed in litepal.xml when it opens the database.
        String table = modelClass.getSimpleName().toLowerCase();
        SQLiteDatabase db = LitePal.getDatabase();
        synchronized (createdTables) {
            // The tables made so far belong to the database open then.
            if (db != createdTablesDb) {
                createdTables.clear();
                createdTablesDb = db;
            }
            if (!createdTables.contains(modelClass)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table
                        + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field field : columns(modelClass)) {
                    sql.append(", ").append(field.getName().toLowerCase()).append(' ').append(sqlType(field.getType()));
                }
                db.execSQL(sql.append(')').toString());
                createdTables.add(modelClass);
            }
        }
        return table;
    }

    /**
     * The fields stored as columns: the model class's own non-static fields of a supported type, except id.
     */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> columns = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
                    && sqlType(field.getType()) != null && !field.getName().equalsIgnoreCase("id")) {
                field.setAccessible(true);
                columns.add(field);
            }
        }
        return columns;
    }

    /**
     * Fields of type short, char or java.util.Date give null here, so they get no column and are
     * never stored, while LitePal maps them to columns.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == boolean.class || type == Boolean.class || type == int.class || type == Integer.class
                || type == long.class || type == Long.class) {
            return "INTEGER";
        } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else {
            values.put(column, value.toString());
        }
    }

    private static Object get(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getDouble(index);
    }

    private static <T> T newInstance(Class<T> modelClass) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Records the row id, also in the model's own (long) id field when it has one.
     */
    private void assignId(long id) {
        baseObjId = id;
        try {
            Field field = getClass().getDeclaredField("id");
            field.setAccessible(true);
            field.setLong(this, id);
        } catch (NoSuchFieldException e) {
            // The model keeps no id field of its own.
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
