/*
 * Base class for table access objects. Each instance owns its own MySQLiteHelper, open() stores a
 * writable database that subclasses reach through getDatabase(), and close() closes the helper.
 * Subclasses supply the create, read, update and delete methods and the row mapping.
 */
package br.com.bravimex.nutrilite.core.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import br.com.bravimex.nutrilite.core.helpers.MySQLiteHelper;
import br.com.bravimex.nutrilite.ui.Nutrilite;

import java.util.List;

public abstract class DAO<T> {

    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;

    public DAO(Context pContext) {
        dbHelper = new MySQLiteHelper(pContext);
    }

    private Context getContext() {
        return Nutrilite.getAppContext();
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public abstract T create(T object);

    public abstract void delete(T object);

    public abstract boolean update(T object);

    public abstract T get(long id);

    public abstract List<T> getAll();

    /**
     * Returns null until open() has run, so subclass queries need open() first.
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    public abstract T cursorToObject(Cursor cursor);
}
