/*
 * Persists addressing records in the enderecamento SQLite table through static methods that each
 * fetch the shared handle from Database.getDatabase() and skip the database work when it is null.
 * Beans are flattened into ContentValues for inserts and updates, and a query row is mapped back
 * with the AbstractDAO column readers. The list save first clears the rows of the first bean's
 * inventory and then inserts the whole list in one transaction, so a batch replaces what was
 * stored for that inventory. Deletes can target an inventory, an arko_id or the whole table.
 */
package br.com.dorterix.arkoci.persistence.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dorterix.arkoci.persistence.beans.Addressment;
import br.com.dorterix.arkoci.persistence.database.Database;
import br.com.dorterix.arkoci.utils.UiUtils;

import java.util.List;

public class AddressmentDAO extends AbstractDAO {

    private static final String TABLE = "enderecamento";
    private static final String COL_ID = "id";
    private static final String COL_ARKO_ID = "arko_id";
    private static final String COL_DESCRICAO = "descricao";
    private static final String COL_EXCECAO = "excecao";
    private static final String COL_STATUS = "status";
    /**
     * Written only by atualizar; neither save method writes it and getAddressment does not read
     * it.
     */
    private static final String COL_STATUS_INT = "status_interno";
    private static final String COL_INVENTARIO = "inventario_id";

    /**
     * Inserts the row or, on a key conflict such as an existing id, replaces it. The row id
     * returned by insertWithOnConflict (-1 if the insert failed) is stored back into the bean.
     * With no database the bean comes back untouched.
     */
    public static Addressment salvar(Addressment obj) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, obj.getId());
        values.put(COL_DESCRICAO, obj.getDescricao());
        values.put(COL_EXCECAO, obj.getExcecao());
        values.put(COL_STATUS, obj.getStatus());
        values.put(COL_INVENTARIO, obj.getInventario());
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

    public static boolean salvar(final List<Addressment> objs) {
        // Clears the stored rows of the first bean's inventory before inserting. This assumes
        // every bean in the batch belongs to that inventory. An empty list deletes nothing.
        if (objs.size() > 0) {
            delete(objs.get(0).getInventario());
        }
        // Returns true also when there is no database. It returns false only when an exception
        // reaches the catch, after its message is logged.
        try {
            SQLiteDatabase database = Database.getDatabase();
            if (database != null) {
                database.beginTransaction();
                for (Addressment obj : objs) {
                    ContentValues values = new ContentValues();
                    values.put(COL_ID, obj.getId());
                    values.put(COL_DESCRICAO, obj.getDescricao());
                    values.put(COL_EXCECAO, obj.getExcecao());
                    values.put(COL_STATUS, obj.getStatus());
                    values.put(COL_ARKO_ID, obj.getArkoId());
                    values.put(COL_INVENTARIO, obj.getInventario());
                    // CONFLICT_REPLACE lets a bean whose id already exists overwrite that row
                    // instead of failing the batch.
                    database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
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

    /**
     * Rewrites the row whose id equals the bean's id, including status_interno. Under
     * CONFLICT_IGNORE a constraint clash leaves the row as it was. The bean's own id is returned
     * whether or not a row changed.
     */
    public static Long atualizar(Addressment obj) {
        SQLiteDatabase database = Database.getDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_ID, obj.getId());
        values.put(COL_DESCRICAO, obj.getDescricao());
        values.put(COL_EXCECAO, obj.getExcecao());
        values.put(COL_ARKO_ID, obj.getArkoId());
        values.put(COL_INVENTARIO, obj.getInventario());
        values.put(COL_STATUS, obj.getStatus());
        values.put(COL_STATUS_INT, obj.getStatusInterno());
        if (database != null) {
            database.beginTransaction();
            database.updateWithOnConflict(TABLE, values, COL_ID + " = ?", new String[]{String.valueOf(obj.getId())}, SQLiteDatabase.CONFLICT_IGNORE);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        return obj.getId();
    }

    public static Addressment getAddressment(String code, int inventario) {
        SQLiteDatabase database = Database.getDatabase();
        if (database != null) {
            // Looks up by description and inventory together, so the same description may exist in
            // several inventories. Only the first matching row is mapped.
            Cursor cursor = database.query(TABLE, null, COL_DESCRICAO + " = ? and " + COL_INVENTARIO + " = ? ",
                            new String[]{code, String.valueOf(inventario)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                Addressment obj = new Addressment();
                obj.setId(getLong(cursor, COL_ID));
                obj.setArkoId(getString(cursor, COL_ARKO_ID));
                obj.setInventario(getInt(cursor, COL_INVENTARIO));
                obj.setStatus(getString(cursor, COL_STATUS));
                obj.setExcecao(getString(cursor, COL_EXCECAO));
                obj.setDescricao(getString(cursor, COL_DESCRICAO));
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
     * Despite its parameter name, code is an inventory id: every addressing row of that inventory
     * is removed. The result is always true.
     */
    public static boolean delete(int code) {
        SQLiteDatabase database = Database.getDatabase();
        if (database != null) {
            database.delete(TABLE, COL_INVENTARIO + " = ?", new String[]{String.valueOf(code)});
        }
        return true;
    }

    /**
     * Removes by the arko_id column, not the local id.
     */
    public static boolean deleteById(int code) {
        SQLiteDatabase database = Database.getDatabase();
        if (database != null) {
            database.delete(TABLE, COL_ARKO_ID + " = ?", new String[]{String.valueOf(code)});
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
