/*
 * Keeps the product catalogue of the base table: barcode, internal code, cost, description and
 * arko_id per inventory. Rows are written one at a time or as a batch in a single transaction.
 * They are looked up by barcode, ranked by how often a barcode occurs, and deleted by barcode or
 * all at once. Every method obtains the handle from Database.getDatabase() and skips the database
 * work when it is null.
 */
package br.com.dorterix.arkoci.persistence.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dorterix.arkoci.persistence.beans.Base;
import br.com.dorterix.arkoci.persistence.database.Database;
import br.com.dorterix.arkoci.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseDAO extends AbstractDAO {

    private static final String TABLE = "base";
    private static final String COL_ID = "id";
    private static final String COL_INVENTARIO = "inventario_id";
    private static final String COL_BARRA = "cod_barra";
    private static final String COL_INTERNO = "cod_interno";
    private static final String COL_VALOR_C = "valor_custo";
    private static final String COL_DESC_ITEM = "descricao_item";
    private static final String COL_ARKO_ID = "arko_id";

    /**
     * No id is put, so the insert gets a new row id unless a uniqueness constraint of the table
     * clashes, in which case CONFLICT_REPLACE replaces that row. The row id is stored back into
     * the bean.
     */
    public static Base salvar(Base obj) {
        ContentValues values = new ContentValues();
        values.put(COL_INVENTARIO, obj.getInventario());
        values.put(COL_BARRA, obj.getCodigoBarra());
        values.put(COL_INTERNO, obj.getCodigoInterno());
        values.put(COL_VALOR_C, obj.getValorCusto());
        values.put(COL_DESC_ITEM, obj.getDescricaoItem());
        values.put(COL_ARKO_ID, obj.getArkoId());
        SQLiteDatabase database = Database.getDatabase();
        if (database != null) {
            database.beginTransaction();
            Long id = database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            obj.setId(id);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        return obj;
    }

    /**
     * Unlike the single save, the batch includes each bean's id and uses plain insert. That call
     * returns -1 on a constraint clash rather than throwing, so a duplicate id is skipped and the
     * loop goes on. Nothing is deleted first, and true is returned also without a database.
     */
    public static boolean salvar(final List<Base> objs) {
        try {
            SQLiteDatabase database = Database.getDatabase();
            if (database != null) {
                database.beginTransaction();
                for (Base obj : objs) {
                    ContentValues values = new ContentValues();
                    values.put(COL_ID, obj.getId());
                    values.put(COL_INVENTARIO, obj.getInventario());
                    values.put(COL_BARRA, obj.getCodigoBarra());
                    values.put(COL_INTERNO, obj.getCodigoInterno());
                    values.put(COL_VALOR_C, obj.getValorCusto());
                    values.put(COL_DESC_ITEM, obj.getDescricaoItem());
                    values.put(COL_ARKO_ID, obj.getArkoId());
                    database.insert(TABLE, null, values);
                }
                database.setTransactionSuccessful();
                database.endTransaction();
            }
            return true;
        } catch (Exception e) {
            UiUtils.log(e.getMessage());
            return false;
        }
    }

    public static Base getBase(String code) {
        SQLiteDatabase database = Database.getDatabase();
        if (database != null) {
            // Matches by barcode alone, across inventories, and maps only the first row.
            Cursor cursor = database.query(TABLE, null, COL_BARRA + " = ?", new String[]{code}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                Base obj = new Base();
                obj.setId(getLong(cursor, COL_ID));
                obj.setCodigoBarra(getString(cursor, COL_BARRA));
                obj.setCodigoInterno(getString(cursor, COL_INTERNO));
                obj.setValorCusto(getDouble(cursor, COL_VALOR_C));
                obj.setDescricaoItem(getString(cursor, COL_DESC_ITEM));
                obj.setArkoId(getString(cursor, COL_ARKO_ID));
                cursor.close();
                return obj;
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Counts rows per barcode over the whole table and keeps the three most frequent. With
     * barcodes A, A, A, B, B, C the result is A 3, B 2, C 1.
     */
    private static final String RANKED = "SELECT cod_barra, count(cod_barra) " +
            " FROM base " +
            " GROUP BY cod_barra ORDER BY count(cod_barra) desc " +
            " limit 3";


    public static List<Base> getRankedItems() {
        List<Base> allItems = new ArrayList<Base>();
        SQLiteDatabase database = Database.getDatabase();
        if (database == null) return null;
        Cursor cursor = database.rawQuery(RANKED, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Base obj = new Base();
                obj.setCodigoBarra(getString(cursor, COL_BARRA));
                // The count is read by position because the column has no alias. Only barcode and
                // quantidade are filled.
                int sum = cursor.getInt(1);
                obj.setQuantidade(sum);
                allItems.add(obj);
            }
            cursor.close();
        }
        return allItems;
    }

    /**
     * Removes all rows of that barcode in every inventory.
     */
    public static boolean delete(String code) {
        SQLiteDatabase database = Database.getDatabase();
        if (database != null) {
            database.delete(TABLE, COL_BARRA + " = ?", new String[]{code});
        }
        return true;
    }


    public static boolean deleteAll() {
        SQLiteDatabase database = Database.getDatabase();
        if (database != null) {
            database.delete(TABLE, null, null);
        }
        return true;
    }

}
