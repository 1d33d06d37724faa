package br.com.dorterix.arkoci.persistence.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dorterix.arkoci.persistence.beans.User;
import br.com.dorterix.arkoci.persistence.database.Database;

public class UserDAO extends AbstractDAO {

    private static final String TABLE = "login";
    private static final String COL_ID = "id";
    private static final String COL_NOME = "username";
    private static final String COL_CPF = "cpf";
    private static final String COL_SENHA = "password";
    private static final String COL_ARKO_ID = "arko_id";
    private static final String COL_USUARIO = "usuario_id";

    public static User salvar(User obj) {
        ContentValues values = new ContentValues();
        UserDAO.deleteUser(obj.getCpf());
        values.put(COL_NOME, obj.getNome());
        values.put(COL_CPF, obj.getCpf());
        values.put(COL_SENHA, obj.getSenha());
        values.put(COL_ARKO_ID, obj.getArkoId());
        values.put(COL_USUARIO, obj.getUsuario());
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

    private static boolean deleteUser(String cpf) {
        SQLiteDatabase database = Database.getDatabase();
        if (database != null) {
            database.delete(TABLE, COL_CPF + " = ?", new String[]{cpf});
        }
        return true;
    }

    public static User loginUser(String cpf, String senha) {
        User user = null;
        SQLiteDatabase database = Database.getDatabase();
        if (database != null) {
            Cursor cursor = database.query(TABLE, null, COL_CPF + " = ? AND " +
                            COL_SENHA + " = ?",
                    new String[]{cpf, senha}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    user = new User();
                    user.setId(getLong(cursor, COL_ID));
                    user.setNome(getString(cursor, COL_NOME));
                    user.setCpf(getString(cursor, COL_CPF));
                    user.setSenha(getString(cursor, COL_SENHA));
                    user.setArkoId(getString(cursor, COL_ARKO_ID));
                    user.setUsuario(getInt(cursor, COL_USUARIO));
                }
                cursor.close();
            }
        }
        return user;
    }

    public static User getUser(Long id) {
        User user = null;
        SQLiteDatabase database = Database.getDatabase();
        if (database != null) {
            Cursor cursor = database.query(TABLE, null, COL_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    user = new User();
                    user.setId(getLong(cursor, COL_ID));
                    user.setNome(getString(cursor, COL_NOME));
                    user.setCpf(getString(cursor, COL_CPF));
                    user.setSenha(getString(cursor, COL_SENHA));
                    user.setArkoId(getString(cursor, COL_ARKO_ID));
                    user.setUsuario(getInt(cursor, COL_USUARIO));
                }
                cursor.close();
            }
        }
        return user;
    }

}
