/*
 * Persists inventory headers in the inventario table. salvar drops the row whose arko_id equals
 * the bean's inventory number and then inserts the bean. atualizar rewrites a row by its local id,
 * and getInventory reads one back by arko_id. Deletes work by arko_id or clear the table. Each
 * method takes the handle from Database.getDatabase() and does no database work when it is null.
 */
package br.com.dorterix.arkoci.persistence.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dorterix.arkoci.persistence.beans.Inventory;
import br.com.dorterix.arkoci.persistence.database.Database;

public class InventoryDAO extends AbstractDAO {

    private static final String TABLE = "inventario";
    private static final String COL_ID = "id";
    private static final String COL_ARKO_ID = "arko_id";
    private static final String COL_TIPO = "tipo_inventario";
    private static final String COL_VALIDADE = "validade";
    private static final String COL_FABRICACAO = "fabricacao";
    private static final String COL_LOTE = "lote";
    private static final String COL_ITENS = "itens_embalagem";
    private static final String COL_FORN = "fornecedor";
    private static final String COL_STATUS = "inventario_status";
    private static final String COL_DESCRICAO = "descricao";
    private static final String COL_NUM = "numero_inventario";

    public static Inventory salvar(Inventory obj) {
        ContentValues values = new ContentValues();
        // getInventory fills both inventario and arkoId from the arko_id column. For a bean read
        // back through it, this delete removes its previous row, so saving again leaves one row
        // per arko_id.
        InventoryDAO.delete(obj.getInventario());
        values.put(COL_TIPO, obj.getTipoInventario());
        values.put(COL_VALIDADE, obj.getValidade());
        values.put(COL_FABRICACAO, obj.getFabricacao());
        values.put(COL_LOTE, obj.getLote());
        values.put(COL_ITENS, obj.getItensEmbalagem());
        values.put(COL_FORN, obj.getFornecedor());
        values.put(COL_STATUS, obj.getStatus());
        values.put(COL_DESCRICAO, obj.getDescricao());
        values.put(COL_NUM, obj.getNumero());
        values.put(COL_ARKO_ID, obj.getArkoId());
        SQLiteDatabase database = Database.getDatabase();
        if (database != null) {
            database.beginTransaction();
            // CONFLICT_REPLACE covers a clash that remains after the delete. The new row id, or -1
            // on failure, goes into the bean.
            Long id = database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            obj.setId(id);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        return obj;
    }


    /**
     * Updates the row with the bean's local id. CONFLICT_IGNORE leaves it unchanged on a
     * constraint clash, and the bean's id is returned whether or not a row was updated.
     */
    public static Long atualizar(Inventory obj) {
        SQLiteDatabase database = Database.getDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_TIPO, obj.getTipoInventario());
        values.put(COL_VALIDADE, obj.getValidade());
        values.put(COL_FABRICACAO, obj.getFabricacao());
        values.put(COL_LOTE, obj.getLote());
        values.put(COL_ITENS, obj.getItensEmbalagem());
        values.put(COL_FORN, obj.getFornecedor());
        values.put(COL_STATUS, obj.getStatus());
        values.put(COL_NUM, obj.getNumero());
        values.put(COL_DESCRICAO, obj.getDescricao());
        values.put(COL_ARKO_ID, obj.getArkoId());
        if (database != null) {
            database.beginTransaction();
            database.updateWithOnConflict(TABLE, values, COL_ID + " = ?", new String[]{String.valueOf(obj.getId())}, SQLiteDatabase.CONFLICT_IGNORE);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        return obj.getId();
    }

    public static Inventory getInventory(int code) {
        SQLiteDatabase database = Database.getDatabase();
        if (database != null) {
            // The code is matched against arko_id, not the local id, and only the first row is
            // mapped.
            Cursor cursor = database.query(TABLE, null, COL_ARKO_ID + " = ?", new String[]{String.valueOf(code)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                Inventory obj = new Inventory();
                obj.setId(getLong(cursor, COL_ID));
                obj.setFabricacao(getString(cursor, COL_FABRICACAO));
                obj.setFornecedor(getString(cursor, COL_FORN));
                // The same arko_id value feeds inventario as a number here and arkoId as text
                // below.
                obj.setInventario(getInt(cursor, COL_ARKO_ID));
                obj.setItensEmbalagem(getString(cursor, COL_ITENS));
                obj.setValidade(getString(cursor, COL_VALIDADE));
                obj.setDescricao(getString(cursor, COL_DESCRICAO));
                obj.setArkoId(getString(cursor, COL_ARKO_ID));
                obj.setStatus(getString(cursor, COL_STATUS));
                obj.setNumero(getString(cursor, COL_NUM));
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
     * Removes by arko_id; salvar relies on this to clear the previous copy of an inventory.
     */
    public static boolean delete(int code) {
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
