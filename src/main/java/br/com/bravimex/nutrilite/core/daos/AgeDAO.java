/*
 * Stores Age rows in the "ages" table, with columns _id, ordering and question, through the
 * database handle that DAO.open() sets. create, get, update and delete use that handle as it
 * stands, so open() must be called first, while getAll opens and closes by itself. cursorToObject
 * turns one row, read in allColumns order, into an Age for both get and getAll.
 */
package br.com.bravimex.nutrilite.core.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import br.com.bravimex.nutrilite.core.modelsdb.Age;

import java.util.ArrayList;
import java.util.List;

public class AgeDAO extends DAO<Age> {

    private static final String TAG = "AgeDAO";

    /**
     * This order fixes the indices cursorToObject reads: 0 is _id, 1 is ordering, 2 is question.
     */
    private String[] allColumns = {
            "_id",
            "ordering",
            "question"
    };

    public AgeDAO(Context pContext) {
        super(pContext);
    }

    @Override
    public Age create(Age object) {
        ContentValues values = new ContentValues();
        values.put("_id", object.getId());
        values.put("ordering", object.getOrder());
        values.put("question", object.getQuestion());
        // insert returns the new row id, or -1 on failure, and get(-1) then matches no row and
        // returns null.
        long ageId = getDatabase().insert("ages", null, values);
        return get(ageId);
    }

    public void deleteAll() {
        getDatabase().delete("ages", null, null);
    }

    @Override
    public void delete(Age object) {
        long id = object.getId();
        getDatabase().delete("ages", "_id" + " = " + id, null);
    }

    @Override
    public Age get(long id) {
        Cursor c = getDatabase().query("ages",
                allColumns, "_id" + " = ?", new String[]{String.valueOf(id)}, null, null,
                null);
        // With no matching row (as after a failed insert) null is returned.
        Age object = c.moveToFirst() ? cursorToObject(c) : null;
        c.close();
        return object;
    }

    @Override
    public boolean update(Age object) {
        ContentValues values = new ContentValues();
        values.put("_id", object.getId());
        values.put("ordering", object.getOrder());
        values.put("question", object.getQuestion());
        int affect = getDatabase().update("ages", values, "_id" + " = ?", new String[]{String.valueOf(object.getId())});
        return affect != 0;
    }

    @Override
    public List<Age> getAll() {
        List<Age> ageList = new ArrayList<>();
        open();
        Cursor cursor = getDatabase().query("ages",
                allColumns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Age age = cursorToObject(cursor);
            ageList.add(age);
            cursor.moveToNext();
        }
        cursor.close();
        // close() shuts the helper and with it the handle, so a caller that opened before getAll
        // must call open() again before any other call.
        close();
        return ageList;
    }

    @Override
    public Age cursorToObject(Cursor cursor) {
        Age object = null;
        try {
            object = new Age();
            // If parsing fails, the error is logged and the partly filled Age is returned, not
            // null; a non-numeric ordering, for example, yields an Age with only its id set.
            object.setId(Integer.parseInt(cursor.getString(0)));
            object.setOrder(Integer.parseInt(cursor.getString(1)));
            object.setQuestion(cursor.getString(2));
        } catch (Exception e) {
            Log.e(TAG, "cursorToObject ", e);
        }
        return object;
    }

}
