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

/**
 * DAO for table "prices". Every method except the constructors, open() and close() needs open()
 * first.
 */
public class PriceDAO {
	
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	
	private String[] allColumns = {
			"_id",
			"client", 
			"employ"
	};
	
	public PriceDAO(Context pContext) {
		dbHelper = new MySQLiteHelper(pContext);

	}

	/**
	 * Uses the application context, for callers without one such as ProductDAO.
	 */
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
		values.put("client", price.getmClient());
		values.put("employ", price.getmEmploy());
		
		// _id is not supplied, so the row id returned by insert (-1 on failure) is the lookup key.
		long insertId = database.insert("prices", null, values);
		return get(insertId);
	}
	
	public void deletePrices(Price prices) {
		long id = prices.getmId();
		System.out.println("Comment deleted with id: " + id);
		// Only a long is concatenated into the where clause.
		database.delete("prices", "_id" + " = " + id, null);
	}
	
	public Price get(long id) {
		Cursor c = database.query("prices",
				allColumns, "_id" + "=?", new String[] { String.valueOf(id) }, null, null,
				null);
		c.moveToFirst();
		Price price = cursorToPrices(c);
		c.close();
		return price;
	}

	public boolean updatePrices(Price prices) {
		ContentValues values = new ContentValues();
		values.put("_id", prices.getmId());
		values.put("client", prices.getmClient());
		values.put("employ", prices.getmEmploy());
		int affect = database.update("prices", values, "_id" + "=?", new String[]{String.valueOf(prices.getmId())});
		return affect != 0;
	}
	
	public List<Price> getAllPrices() {
		List<Price> pricesList = new ArrayList<>();

		Cursor cursor = database.query("prices",
				allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Price comment = cursorToPrices(cursor);
			pricesList.add(comment);
			cursor.moveToNext();
		}
		cursor.close();
		return pricesList;
	}

	private Price cursorToPrices(Cursor cursor) {
		Price price;
		// Any read or parse failure yields null, so lists from getAllPrices can hold null entries.
		try {
			price = new Price();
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
