/*
 * Declares a database schema as data and maps model objects to rows. onCreate turns each Table and
 * its Field list into a CREATE TABLE statement, and upgrades go to an optional callback.
 * createProjection, constructContentValues and processResult all pick fields through
 * getColumnFields, so a column is reached only when its name equals a field name. A typical round
 * trip writes constructContentValues(cls, obj) and reads back with createProjection(cls), a query,
 * and processResult on each row.
 */
package com.zalratra.yellibbaselibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Opens the database at an absolute path and creates its tables from Table and Field lists. The
 * static helpers map the non-static, non-transient fields of a class to columns of the same name.
 * Dates are stored as local-time "yyyy-MM-dd HH:mm:ss" text and booleans as 0/1.
 */
public class YELUtilsSQLite extends SQLiteOpenHelper {

    /**
     * Shared by both date conversions, so text written here parses back; milliseconds are dropped,
     * since seconds are the finest unit kept.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private ArrayList<Table> mTables;
    private OnUpgradeResponse mOnUpgradeResponse;

    public enum FieldType {
        /**
         * Each constant carries the SQL type written into CREATE TABLE; BOOLEAN uses INTEGER,
         * which matches the 0/1 values constructContentValues writes.
         */
        TEXT("TEXT"), DATETIME("DATETIME"), BOOLEAN("INTEGER");

        private final String sqlType;

        FieldType(String sqlType) {
            this.sqlType = sqlType;
        }
    }

    /**
     * Column constraints. onCreate appends them after the type in the fixed order PRIMARY KEY,
     * AUTOINCREMENT, NOT NULL.
     */
    public static class FieldProperty {
        boolean autoIncrement;
        boolean primaryKey;
        boolean notNull;

        public FieldProperty(boolean autoIncrement, boolean primaryKey, boolean notNull) {
            this.autoIncrement = autoIncrement;
            this.primaryKey = primaryKey;
            this.notNull = notNull;
        }
    }

    /**
     * One column; its name is double-quoted in the DDL and must equal the model field name for the
     * reflection helpers to reach it.
     */
    public static class Field {
        String name;
        FieldType type;
        FieldProperty property;

        public Field(String name, FieldType type, FieldProperty property) {
            this.name = name;
            this.type = type;
            this.property = property;
        }
    }

    /**
     * A table name and its columns; CREATE TABLE lists the columns in the order add received them.
     */
    public static class Table {
        String name;
        ArrayList<Field> fields = new ArrayList<>();

        public Table(String name) {
            this.name = name;
        }

        public void add(Field field) {
            fields.add(field);
        }
    }

    public interface OnUpgradeResponse {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    public YELUtilsSQLite(Context context, String dbFilePath, ArrayList<Table> tables, int version, OnUpgradeResponse onUpgradeResponse) {
        // SQLiteOpenHelper opens an absolute path as given. The folder is made inside the super
        // argument because no statement may come before super.
        super(context, createParentFolder(dbFilePath), null, version);
        mTables = tables;
        mOnUpgradeResponse = onUpgradeResponse;
    }

    private static String createParentFolder(String path) {
        File folder = new File(path).getParentFile();
        // A bare name has no parent and skips this step; the result of mkdirs is not checked.
        if (folder != null) folder.mkdirs();
        return path;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Table table : mTables) {
            // Example: table "note" with field id TEXT, marked primary key, and field at DATETIME
            // gives CREATE TABLE IF NOT EXISTS "note" ("id" TEXT PRIMARY KEY, "at" DATETIME). IF
            // NOT EXISTS lets this run over a file that already holds some of the tables.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table.name + "\" (");
            for (int i = 0; i < table.fields.size(); i++) {
                Field field = table.fields.get(i);
                sql.append(i > 0 ? ", " : "").append('"').append(field.name).append("\" ").append(field.type.sqlType);
                if (field.property != null) {
                    if (field.property.primaryKey) sql.append(" PRIMARY KEY");
                    if (field.property.autoIncrement) sql.append(" AUTOINCREMENT");
                    if (field.property.notNull) sql.append(" NOT NULL");
                }
            }
            db.execSQL(sql.append(")").toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without a callback, a version change alters nothing in the schema, and SQLiteOpenHelper
        // still records the new version.
        if (mOnUpgradeResponse != null) mOnUpgradeResponse.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Only fields declared on cls itself count, not inherited ones. Synthetic fields, such as an
     * inner class's outer reference, are skipped. setAccessible lets private fields be read and
     * written, and the order follows getDeclaredFields.
     */
    private static ArrayList<java.lang.reflect.Field> getColumnFields(Class<?> cls) {
        ArrayList<java.lang.reflect.Field> fields = new ArrayList<>();
        for (java.lang.reflect.Field field : cls.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    /**
     * One column name per field from getColumnFields, in the same order.
     */
    public static String[] createProjection(Class<?> cls) {
        ArrayList<java.lang.reflect.Field> fields = getColumnFields(cls);
        String[] projection = new String[fields.size()];
        for (int i = 0; i < projection.length; i++) {
            projection[i] = fields.get(i).getName();
        }
        return projection;
    }

    /**
     * Builds an instance from the cursor's current row. Columns missing from the cursor, and
     * fields of other types, keep the value the no-argument constructor gave them.
     */
    public static <T> T processResult(Class<T> cls, Cursor cursor, String[] projection) {
        try {
            // Needs a no-argument constructor, which may be private; a non-static inner class has
            // none and ends in IllegalStateException.
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            T item = constructor.newInstance();
            for (String name : projection) {
                int index = cursor.getColumnIndex(name);
                // getColumnIndex gives -1 for a name the query did not return.
                if (index < 0) continue;
                // The field is looked up by name on cls itself, so a projection name with no
                // declared field throws NoSuchFieldException.
                java.lang.reflect.Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    // SQL NULL cannot be stored in a primitive, which keeps its constructor value.
                    if (!type.isPrimitive()) field.set(item, null);
                } else if (type == String.class) {
                    field.set(item, cursor.getString(index));
                } else if (type == Date.class) {
                    // Text that does not parse becomes null instead of an exception.
                    field.set(item, SQLiteDateTimeToDate(cursor.getString(index)));
                } else if (type == boolean.class || type == Boolean.class) {
                    // Any non-zero integer reads as true.
                    field.set(item, cursor.getInt(index) != 0);
                } else if (type == int.class || type == Integer.class) {
                    field.set(item, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(item, cursor.getLong(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(item, cursor.getDouble(index));
                }
            }
            return item;
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes one entry per field of cls, read from item, which must be an instance of cls. Any
     * type not listed, such as a float or an enum, is stored as its toString text.
     */
    public static ContentValues constructContentValues(Class<?> cls, Object item) {
        ContentValues values = new ContentValues();
        try {
            for (java.lang.reflect.Field field : getColumnFields(cls)) {
                String name = field.getName();
                Object value = field.get(item);
                if (value == null) values.putNull(name);
                else if (value instanceof Date) values.put(name, DateToSQLiteDateTimeString((Date) value));
                else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
                else if (value instanceof Integer) values.put(name, (Integer) value);
                else if (value instanceof Long) values.put(name, (Long) value);
                else if (value instanceof Double) values.put(name, (Double) value);
                else values.put(name, value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    public static String DateToSQLiteDateTimeString(Date date) {
        if (date == null) return null;
        // A new formatter per call, since SimpleDateFormat is not thread-safe; Locale.US keeps the
        // digits ASCII whatever the device language.
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(date);
    }

    public static Date SQLiteDateTimeToDate(String dateTime) {
        // parse reads from the start and ignores trailing text, so a value with extra characters
        // after the seconds still parses.
        if (dateTime == null || dateTime.isEmpty()) return null;
        try {
            return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }
}
