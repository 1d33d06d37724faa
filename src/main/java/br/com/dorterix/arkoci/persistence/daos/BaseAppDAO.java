/*
 * Stores and queries count records in the base_app table, each tied to an inventory, an addressing
 * entry and a user. salvar stamps each new row with the current date and time. The read methods
 * filter by inventory and addressing id and map rows back with the AbstractDAO readers or by
 * column position. getAllBase lists the records newest first, getCountAllBase counts them and
 * getRankedItems totals them per barcode. The delete methods clear by barcode, by inventory and
 * addressing, or the whole table.
 */
package br.com.dorterix.arkoci.persistence.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dorterix.arkoci.io.dto.BaseAppDTO;
import br.com.dorterix.arkoci.persistence.beans.BaseApp;
import br.com.dorterix.arkoci.persistence.database.Database;
import br.com.dorterix.arkoci.utils.ArkoFlashStorage;
import br.com.dorterix.arkoci.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseAppDAO extends AbstractDAO {

    private static final String TABLE = "base_app";
    private static final String COL_ID = "id";
    private static final String COL_INVENTARIO = "inventario_id";
    private static final String COL_ENDERECAMENTO = "enderecamento_id";
    private static final String COL_USUARIO = "usuario_id";
    private static final String COL_ITENS = "itens_embalagem";
    private static final String COL_CAIXA = "caixa";
    private static final String COL_TOTAL = "total";
    private static final String COL_ENVIADO = "registro_enviado";
    private static final String COL_BARRA = "cod_barra";
    private static final String COL_DESC_ITEM = "descricao_item";
    private static final String COL_DATA = "data";
    private static final String COL_HORA = "hora";
    private static final String COL_LOTE = "lote";
    private static final String COL_VALIDADE = "validade";
    private static final String COL_FABRICACAO = "fabricacao";

    public static BaseApp salvar(BaseApp obj) {
        ContentValues values = new ContentValues();
        values.put(COL_INVENTARIO, obj.getInventario());
        values.put(COL_ENDERECAMENTO, obj.getEnderecamento());
        values.put(COL_USUARIO, obj.getUsuario());
        // The date and time of the save come from today's date formatted with its time part. The
        // first ten characters become the date and the text after index 10 the time, so the
        // formatted text must keep a ten-character date followed by one separator.
        String dateTime = CalendarUtils.formatDateDDMMYYYY(CalendarUtils.getTodayDate(), true);
        String date = dateTime.substring(0, 10);
        String time = dateTime.substring(11);
        values.put(COL_DATA, date);
        values.put(COL_HORA, time);
        values.put(COL_BARRA, obj.getCodigoBarra());
        values.put(COL_DESC_ITEM, obj.getDescricaoItem());
        // With no validade the column is left out of the insert, so the row gets the column's
        // default.
        if (obj.getValidade() != null) {
            String txtValidade = CalendarUtils.convertDateToString(obj.getValidade());
            values.put(COL_VALIDADE, txtValidade);
        }
        values.put(COL_LOTE, obj.getLote());
        values.put(COL_FABRICACAO, obj.getFabricacao());
        values.put(COL_ITENS, obj.getItensEmbalagem());
        values.put(COL_CAIXA, obj.getCaixa());
        values.put(COL_TOTAL, obj.getTotal());
        values.put(COL_ENVIADO, obj.getRegistroEnviado());
        SQLiteDatabase database = Database.getDatabase();
        if (database != null) {
            database.beginTransaction();
            // CONFLICT_REPLACE replaces an existing row on a key clash. The returned row id, or -1
            // on failure, is written into the bean.
            Long id = database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            obj.setId(id);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        return obj;
    }

    public static List<BaseApp> getAllBase(int inventario, int enderecamento) {
        List<BaseApp> allBases = new ArrayList<BaseApp>();
        SQLiteDatabase database = Database.getDatabase();
        // Returns null, not an empty list, when there is no database.
        if (database == null) return null;
        String sql = "select * \n" +
                "from base_app \n" +
                "where inventario_id = " + inventario + " and enderecamento_id = " + enderecamento + " \n" +
                "order by id desc";
        // Ordering by id descending puts higher ids, normally the later inserts, first.
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                BaseApp obj = new BaseApp();
                obj.setId(getLong(cursor, COL_ID));
                obj.setCodigoBarra(getString(cursor, COL_BARRA));
                obj.setDescricaoItem(getString(cursor, COL_DESC_ITEM));
                obj.setCaixa(getInt(cursor, COL_CAIXA));
                obj.setTotal(getInt(cursor, COL_TOTAL));
                String data = getString(cursor, COL_DATA);
                // The stored date text is parsed back into a date, while hora stays as text.
                obj.setData(CalendarUtils.converterTextoData(data));
                String hora = getString(cursor, COL_HORA);
                obj.setHora(hora);
                obj.setEnderecamento(getInt(cursor, COL_ENDERECAMENTO));
                obj.setUsuario(getInt(cursor, COL_USUARIO));
                obj.setInventario(getInt(cursor, COL_INVENTARIO));
                // itensEmbalagem comes from the itens_embalagem column in two cases: when
                // ArkoFlashStorage reports varredura with a non-exception addressing, or
                // semi-varredura with an exception addressing. Otherwise it is filled with the
                // row's total.
                if ((ArkoFlashStorage.isVarredura() && ArkoFlashStorage.isNotAddressmentException())
                        || ArkoFlashStorage.isSemiVarredura() && ArkoFlashStorage.isAddressmentException()) {
                    obj.setItensEmbalagem(getInt(cursor, COL_ITENS));
                } else {
                    obj.setItensEmbalagem(getInt(cursor, COL_TOTAL));
                }
                obj.setFabricacao(getString(cursor, COL_FABRICACAO));
                obj.setLote(getString(cursor, COL_LOTE));
                String txtValidade = getString(cursor, COL_VALIDADE);
                obj.setValidade(CalendarUtils.converterTextoData(txtValidade));
                allBases.add(obj);
            }
            cursor.close();
        }
        return allBases;
    }

    public static int getCountAllBase(int inventario, int enderecamento) {
        SQLiteDatabase database = Database.getDatabase();
        int count = 0;
        String sql = "select count(*) \n" +
                "from base_app \n" +
                "where inventario_id = " + inventario + " and enderecamento_id = " + enderecamento + " \n" +
                "order by id desc";
        if (database != null) {
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                // A count query returns exactly one row, so moveToFirst succeeds and column 0
                // holds the number of matching rows. Without a database the result stays 0.
                cursor.moveToFirst();
                count = cursor.getInt(0);
                cursor.close();
            }
        }
        return count;
    }

    public static List<BaseAppDTO> getRankedItems(int inventario, int enderecamento) {
        List<BaseAppDTO> allItems = new ArrayList<BaseAppDTO>();
        SQLiteDatabase database = Database.getDatabase();
        if (database == null) return null;
        // Groups the records of one inventory and addressing by barcode, sums their totals and
        // keeps the three largest. For rows A(2), A(5), B(4), C(1), D(3) the result is A 7, B 4, D
        // 3. descricao_item is a bare column in the grouped query, so SQLite takes it from one of
        // the group's rows.
        String sql = "SELECT cod_barra, descricao_item, SUM(total) AS somatotal FROM base_app " +
                " WHERE inventario_id = " + inventario + " and enderecamento_id = " + enderecamento +
                " GROUP BY cod_barra ORDER BY somatotal desc limit 3";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                BaseAppDTO obj = new BaseAppDTO();
                obj.setCodigoBarra(getString(cursor, COL_BARRA));
                obj.setDescricao(getString(cursor, COL_DESC_ITEM));
                // The sum is read by position because its alias somatotal has no column constant.
                int sum = cursor.getInt(2);
                obj.setQuantidade(sum);
                allItems.add(obj);
            }
            cursor.close();
        }
        return allItems;
    }

    /**
     * Deletes every record with this barcode in any inventory or addressing.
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

    /**
     * Clears only the records of one inventory and addressing pair.
     */
    public static boolean deleteAll(int inventario, int enderecamento) {
        SQLiteDatabase database = Database.getDatabase();
        if (database != null) {
            database.delete(TABLE, COL_INVENTARIO + " = ? and " + COL_ENDERECAMENTO + " = ? ",
                    new String[]{String.valueOf(inventario), String.valueOf(enderecamento)});
        }
        return true;
    }

}
