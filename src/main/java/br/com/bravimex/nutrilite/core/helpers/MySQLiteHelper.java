/*
 * Opens the app's SQLite database and defines its schema. The price and product tables come from
 * their model classes' create statements, and the ages and questions tables are declared inline.
 * Any version change deletes all four tables and builds them again.
 */
package br.com.bravimex.nutrilite.core.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.bravimex.nutrilite.core.modelsdb.Price;
import br.com.bravimex.nutrilite.core.modelsdb.Product;

public class MySQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "nutrilite.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
     * deletes every stored row.
     */
    private static final int DATABASE_VERSION = 3;

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Price.DATABASE_CREATE);
        db.execSQL(Product.DATABASE_CREATE);
        db.execSQL("create table ages( _id integer primary key, ordering integer not null, question text not null);");
        db.execSQL("create table questions( _id integer primary key, ordering integer not null, question text not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(MySQLiteHelper.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
                db.execSQL("DROP TABLE IF EXISTS " + Price.TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + Product.TABLE);
                db.execSQL("DROP TABLE IF EXISTS ages");
                db.execSQL("DROP TABLE IF EXISTS questions");
                // Rebuilding through onCreate keeps one schema definition for both fresh and
                // upgraded installs.
                onCreate(db);
    }

}
