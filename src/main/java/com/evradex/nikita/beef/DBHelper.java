/*
 * Defines the local SQLite database "Beef.db" with one shared helper instance, a seven-table
 * schema created on first open, and an upgrade path that drops every table and recreates it.
 * Dishes live in mytable2, and the category hierarchy lives in categories, categories_lunch,
 * subcategories and subsubcategories. Lunch items go in lunch, and rows with name, description,
 * category and date go in mytable1.
 */
package com.evradex.nikita.beef;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The type Db helper.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * The constant dbHelper.
     */
    static DBHelper dbHelper = null;

    /**
     * Instantiates a new Db helper.
     *
     * @param context the context
     */
    public DBHelper(Context context) {

        // конструктор суперкласса
        super(context, "Beef.db", null, 8);
    }

    /**
     * Gets instance.
     *
     * @param context the context
     * @return the instance
     */
    public static synchronized DBHelper getInstance(Context context) {
        // Synchronized so two threads cannot each create a helper. The context from the first call
        // is the one kept, and later arguments are ignored.
        if (dbHelper == null) {
            dbHelper = new DBHelper(context);
        }
        return dbHelper;
    }

    /**
     * SQLiteOpenHelper calls this only when the database has no schema yet, on the first
     * getWritableDatabase or getReadableDatabase.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
// создаем таблицу с полями
        db.execSQL("create table mytable2 ("
                + "id integer primary key autoincrement,"
                + "name text,"
                + "description text,"
                + "price text,"
                + "weight text,"
                + "category text,"
                + "cat_priority integer,"
                + "subcategory text,"
                + "sub_priority integer,"
                + "subsubcategory text,"
                + "subsub_priority integer,"
                + "isLunch integer DEFAULT 0,"
                + "url text,"
                + "updated_at text,"
                + "isDiscount integer DEFAULT 0,"
                + "im64 blob);");
        // categories and categories_lunch share identical columns; id_from is a plain integer kept
        // alongside the autoincrement key.
        db.execSQL("create table categories ("
                + "id integer primary key autoincrement,"
                + "id_from integer,"
                + "is_wine integer DEFAULT 0,"
                + "is_bar integer DEFAULT 0,"
                + "name text,"
                + "priority integer);");
        db.execSQL("create table categories_lunch ("
                + "id integer primary key autoincrement,"
                + "id_from integer,"
                + "is_wine integer DEFAULT 0,"
                + "is_bar integer DEFAULT 0,"
                + "name text,"
                + "priority integer);");
        db.execSQL("create table subcategories ("
                + "id integer primary key autoincrement,"
                + "id_from integer,"
                + "name text,"
                + "priority integer);");

        db.execSQL("create table subsubcategories ("
                + "id integer primary key autoincrement,"
                + "id_from integer,"
                + "name text,"
                + "priority integer);");

        // lunch names its key lunch_id rather than id, so queries on this table must use that
        // column.
        db.execSQL("create table lunch ("
                + "lunch_id integer primary key autoincrement,"
                + "dishId integer,"
                + "name text,"
                + "price text,"
                + "subcategory text);");

        db.execSQL("create table mytable1 ("
                + "id integer primary key autoincrement,"
                + "name text,"
                + "description text,"
                + "category text,"
                + "date text,"
                + "im64 blob);");
    }

    /**
     * Runs when the version given to the constructor exceeds the stored one. Every row in all
     * seven tables is lost and nothing is migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps a drop from failing when a table in this list was absent from the older
        // schema.
        db.execSQL("DROP TABLE IF EXISTS mytable2");
        db.execSQL("DROP TABLE IF EXISTS mytable1");
        db.execSQL("DROP TABLE IF EXISTS lunch");
        db.execSQL("DROP TABLE IF EXISTS categories");
        db.execSQL("DROP TABLE IF EXISTS categories_lunch");
        db.execSQL("DROP TABLE IF EXISTS subcategories");
        db.execSQL("DROP TABLE IF EXISTS subsubcategories");
// Создаём новую таблицу
        onCreate(db);
    }
}
