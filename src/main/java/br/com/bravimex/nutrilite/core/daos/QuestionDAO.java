/*
 * Stores Question rows in the "questions" table (_id, ordering, question) through the handle that
 * DAO.open() sets, in the same pattern as AgeDAO. create, get, update, delete and deleteAll need
 * open() first. getAll opens and closes by itself, which leaves the handle closed for later calls
 * until open() runs again.
 */
package br.com.bravimex.nutrilite.core.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import br.com.bravimex.nutrilite.core.modelsdb.Question;

import java.util.ArrayList;
import java.util.List;

public class QuestionDAO extends DAO<Question> {

    private static final String TAG = "QuestionDAO";

    /**
     * cursorToObject reads indices 0, 1 and 2 in this order.
     */
    private String[] allColumns = {
            "_id",
            "ordering",
            "question"
    };

    public QuestionDAO(Context pContext) {
        super(pContext);
    }

    @Override
    public Question create(Question object) {
        ContentValues values = new ContentValues();
        values.put("_id", object.getId());
        values.put("ordering", object.getOrder());
        values.put("question", object.getQuestion());
        // On failure insert returns -1, and get(-1) then finds no row and returns null.
        long questionId = getDatabase().insert("questions", null, values);
        return get(questionId);
    }

    public void deleteAll() {
        // With a null where clause, delete removes every row in the table.
        getDatabase().delete("questions", null, null);
    }

    @Override
    public void delete(Question object) {
        long id = object.getId();
        // The id is a long, so it is written into the clause directly rather than bound.
        getDatabase().delete("questions", "_id" + " = " + id, null);
    }

    @Override
    public Question get(long id) {
        Cursor c = getDatabase().query("questions",
                allColumns, "_id" + " = ?", new String[]{String.valueOf(id)}, null, null,
                null);
        // With no matching row (as after a failed insert) null is returned.
        Question object = c.moveToFirst() ? cursorToObject(c) : null;
        c.close();
        return object;
    }

    @Override
    public boolean update(Question object) {
        ContentValues values = new ContentValues();
        values.put("_id", object.getId());
        values.put("ordering", object.getOrder());
        values.put("question", object.getQuestion());
        // Returns true when at least one row matched the id.
        int affect = getDatabase().update("questions", values, "_id" + " = ?", new String[]{String.valueOf(object.getId())});
        return affect != 0;
    }

    @Override
    public List<Question> getAll() {
        List<Question> questionsList = new ArrayList<>();
        open();
        Cursor cursor = getDatabase().query("questions",
                allColumns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Question question = cursorToObject(cursor);
            questionsList.add(question);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return questionsList;
    }

    @Override
    public Question cursorToObject(Cursor cursor) {
        Question object = null;
        try {
            object = new Question();
            // A parse failure is logged and the partly filled Question is returned, not null; a
            // non-numeric ordering, for example, leaves only the id set.
            object.setId(Integer.parseInt(cursor.getString(0)));
            object.setOrder(Integer.parseInt(cursor.getString(1)));
            object.setQuestion(cursor.getString(2));
        } catch (Exception e) {
            Log.e(TAG, "cursorToObject ", e);
        }
        return object;
    }

}
