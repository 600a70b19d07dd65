/*
 * Stores Product rows in Product.TABLE, keyed by a string id and linked to a prices row through
 * the price id column. All queries use the handle set by open(), so callers must open before and
 * close after; the constructor takes the application context from Nutrilite. Lookups by id, by id
 * list or by product line all map rows through cursorToProduct, and deleteProduct also removes the
 * linked Price through a separate PriceDAO.
 */
package br.com.bravimex.nutrilite.core.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import br.com.bravimex.nutrilite.core.helpers.MySQLiteHelper;
import br.com.bravimex.nutrilite.core.modelsdb.Price;
import br.com.bravimex.nutrilite.core.modelsdb.Product;
import br.com.bravimex.nutrilite.ui.Nutrilite;

import java.util.ArrayList;
import java.util.List;

public class ProductDAO {

    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;

    /**
     * This order sets the indices cursorToProduct reads, from 0 for the id to 9 for ordering, so
     * adding a column means updating both.
     */
    private String[] allColumns = {
            Product.COLUMN_ID,
            Product.COLUMN_LINE,
            Product.COLUMN_NAME,
            Product.COLUMN_SHORT_DESCRIPTION,
            Product.COLUMN_DESCRIPTION,
            Product.COLUMN_IMAGE,
            Product.COLUMN_PRICE_ID,
            Product.COLUMN_QUANTITY,
            Product.COLUMN_POINTS,
            Product.COLUMN_ORDERING
    };

    public ProductDAO() {
        dbHelper = new MySQLiteHelper(getContext());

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

    public Product createProduct(Product product) {
        ContentValues values = new ContentValues();
        values.put(Product.COLUMN_ID, product.getmId());
        values.put(Product.COLUMN_LINE, product.getmLine());
        values.put(Product.COLUMN_NAME, product.getmName());
        values.put(Product.COLUMN_SHORT_DESCRIPTION, product.getmShortDescription());
        values.put(Product.COLUMN_DESCRIPTION, product.getmDescription());
        values.put(Product.COLUMN_IMAGE, product.getmImage());
        values.put(Product.COLUMN_PRICE_ID, product.getmIdPrice());
        values.put(Product.COLUMN_QUANTITY, product.getQuantity());
        values.put(Product.COLUMN_POINTS, product.getPoints());
        values.put(Product.COLUMN_ORDERING, product.getOrdering());
        // The insert result is ignored and the row is read back by the product's own id. If insert
        // fails, as on a duplicate id where it returns -1, get returns the row already stored
        // under that id, or null if there is none.
        database.insert(Product.TABLE, null, values);
        return get(product.getmId());
    }

    public void deleteProduct(Product product) {
        String id = product.getmId();
        System.out.println("Comment deleted with id: " + id);
        // The id is a string, so it is bound as an argument.
        database.delete(Product.TABLE, Product.COLUMN_ID + " = ?", new String[]{id});
        // Also removes the product's own prices row (id_price), through a separate PriceDAO that
        // opens and closes its own helper.
        Price price = new Price();
        price.setmId(product.getmIdPrice());
        PriceDAO dao = new PriceDAO();
        dao.open();
        dao.deletePrices(price);
        dao.close();
    }

    public boolean updateProduct(Product product) {
        ContentValues values = new ContentValues();
        values.put(Product.COLUMN_ID, product.getmId());
        values.put(Product.COLUMN_LINE, product.getmLine());
        values.put(Product.COLUMN_NAME, product.getmName());
        values.put(Product.COLUMN_SHORT_DESCRIPTION, product.getmShortDescription());
        values.put(Product.COLUMN_DESCRIPTION, product.getmDescription());
        values.put(Product.COLUMN_IMAGE, product.getmImage());
        values.put(Product.COLUMN_PRICE_ID, product.getmIdPrice());
        values.put(Product.COLUMN_QUANTITY, product.getQuantity());
        values.put(Product.COLUMN_POINTS, product.getPoints());
        values.put(Product.COLUMN_ORDERING, product.getOrdering());
        // Returns true when at least one row with this id changed; the id column is also rewritten
        // with the same value.
        int affect = database.update(Product.TABLE, values, Product.COLUMN_ID + "=?", new String[]{String.valueOf(product.getmId())});
        return affect != 0;
    }

    public List<Product> getAllProducts() {
        List<Product> productsList = new ArrayList<>();

        // Rows come back sorted by the ordering column.
        Cursor cursor = database.query(Product.TABLE,
                allColumns, null, null, null, null, Product.COLUMN_ORDERING, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Product product = cursorToProduct(cursor);
            productsList.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        return productsList;
    }

    public Product get(String id) {
        Cursor c = database.query(Product.TABLE,
                allColumns, Product.COLUMN_ID + "=?", new String[]{id}, null, null,
                null);
        // With no matching row, reading the cursor throws inside cursorToProduct, which returns
        // null.
        c.moveToFirst();
        Product product = cursorToProduct(c);
        c.close();
        return product;
    }

    private Product cursorToProduct(Cursor cursor) {
        Product product;
        try {
            product = new Product();
            product.setmId(cursor.getString(0));
            product.setmLine(cursor.getString(1));
            product.setmName(cursor.getString(2));
            product.setmShortDescription(cursor.getString(3));
            product.setmDescription(cursor.getString(4));
            product.setmImage(cursor.getString(5));
            // A price id that is missing or not a number makes parseLong throw, so the whole
            // product becomes null.
            product.setmIdPrice(Long.parseLong(cursor.getString(6)));
            product.setQuantity(cursor.getString(7));
            product.setPoints(cursor.getString(8));
            // ordering is read with getInt, while quantity and points stay strings.
            product.setOrdering(cursor.getInt(9));
        } catch (Exception e) {
            e.printStackTrace();
            product = null;
        }
        return product;
    }

    public List<Product> getById(List<Long> idsProducts) {
        String[] ids = new String[idsProducts.size()];
        StringBuilder stringBuilder = new StringBuilder();
        // Builds one placeholder per id, with the comma skipped after the last one: ids [4, 7, 9]
        // give "IN (?,?,?)" with arguments {"4","7","9"}. An empty list gives "IN ()" with no
        // arguments.
        stringBuilder.append(Product.COLUMN_ID + " IN (");

        for (int i = 0; i < idsProducts.size(); i++) {
            ids[i] = String.valueOf(idsProducts.get(i));
            stringBuilder.append("?");
            if (i < idsProducts.size() - 1) {
                stringBuilder.append(",");
            }
        }

        stringBuilder.append(")");
        String query = stringBuilder.toString();
        Cursor cursor = database.query(Product.TABLE, allColumns,
                query, ids, null, null, null);

        return getProductsByCursor(cursor);
    }

    public List<Product> getAllWithLine(List<String> lines) {
        String[] ids = new String[lines.size()];

        StringBuilder stringBuilder = new StringBuilder();
        // lines must hold at least one entry, because the first placeholder and lines.get(0) are
        // written unconditionally and an empty list throws. For ["A","B"] the clause is "IN (?,?)"
        // with arguments {"A","B"}.
        stringBuilder.append(Product.COLUMN_LINE + " IN (?");
        ids[0] = lines.get(0);

        for (int i = 1; i < lines.size(); i++) {
            stringBuilder.append(",?");
            ids[i] = lines.get(i);
        }

        stringBuilder.append(")");
        String query = stringBuilder.toString();
        Cursor cursor = database.query(Product.TABLE, allColumns,
                query, ids, null, null, null);
        return getProductsByCursor(cursor);
    }

    @NonNull
    private List<Product> getProductsByCursor(Cursor cursor) {
        // Shared by getById and getAllWithLine; it closes the cursor it is given, and rows that
        // fail to map appear as null entries.
        List<Product> productsList = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Product product = cursorToProduct(cursor);
            productsList.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        return productsList;
    }
}
