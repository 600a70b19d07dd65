/*
 * Reads and writes Price rows (id, client, employ) in Price.TABLE through its own MySQLiteHelper,
 * outside the DAO base class. All methods except open and close use the field set by open(), so
 * callers open, work, then close. ProductDAO.deleteProduct follows this order through the
 * no-argument constructor, which takes the application context from Nutrilite.
 */
package br.com.bravimex.nutrilite.core.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import br.com.bravimex.nutrilite.core.helpers.MySQLiteHelper;
import br.com.bravimex.nutrilite.core.modelsdb.Price;
import br.com.bravimex.nutrilite.ui.Nutrilite;

import java.util.ArrayList;
import java.util.List;

public class PriceDAO {
	
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	
	private String[] allColumns = {
			Price.COLUMN_ID,
			Price.COLUMN_CLIENT, 
			Price.COLUMN_EMPLOY
	};
	
	public PriceDAO(Context pContext) {
		dbHelper = new MySQLiteHelper(pContext);

	}

	public PriceDAO() {
		dbHelper = new MySQLiteHelper(getContext());
	}
	private Context getContext(){
		return Nutrilite.getAppContext();
	}

	
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}
	
	public void close () {
		dbHelper.close();
	}
	
	public Price createPrices(Price price) {
		ContentValues values = new ContentValues();
		values.put(Price.COLUMN_CLIENT, price.getmClient());
		values.put(Price.COLUMN_EMPLOY, price.getmEmploy());
		
		// The id column is left out, so the database assigns it, and the row id that insert
		// returns (or -1 on failure) is then read back through get.
		long insertId = database.insert(Price.TABLE, null, values);
		return get(insertId);
	}
	
	public void deletePrices(Price prices) {
		long id = prices.getmId();
		System.out.println("Comment deleted with id: " + id);
		database.delete(Price.TABLE, Price.COLUMN_ID + " = " + id, null);
	}
	
	public Price get(long id) {
		Cursor c = database.query(Price.TABLE,
				allColumns, Price.COLUMN_ID + "=?", new String[] { String.valueOf(id) }, null, null,
				null);
		// moveToFirst is not checked: with no matching row, reading the cursor throws inside
		// cursorToPrices, which returns null.
		c.moveToFirst();
		Price price = cursorToPrices(c);
		c.close();
		return price;
	}

	public boolean updatePrices(Price prices) {
		ContentValues values = new ContentValues();
		values.put(Price.COLUMN_ID, prices.getmId());
		values.put(Price.COLUMN_CLIENT, prices.getmClient());
		values.put(Price.COLUMN_EMPLOY, prices.getmEmploy());
		int affect = database.update(Price.TABLE, values, Price.COLUMN_ID + "=?", new String[]{String.valueOf(prices.getmId())});
		return affect != 0;
	}
	
	public List<Price> getAllPrices() {
		List<Price> pricesList = new ArrayList<>();

		Cursor cursor = database.query(Price.TABLE,
				allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Rows that fail to map are added as null entries.
			Price price = cursorToPrices(cursor);
			pricesList.add(price);
			cursor.moveToNext();
		}
		cursor.close();
		return pricesList;
	}

	private Price cursorToPrices(Cursor cursor) {
		Price price;
		try {
			price = new Price();
			// Indices follow allColumns; an id that does not parse, or any other read error, is
			// printed and gives null rather than a partial Price.
			price.setmId(Long.parseLong(cursor.getString(0)));
			price.setmClient(cursor.getString(1));
			price.setmEmploy(cursor.getString(2));
		} catch (Exception e) {
			e.printStackTrace();
			price = null;
		}
		return price;
	}
	
}
