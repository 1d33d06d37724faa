/*
 * Stores login accounts in the login table, with the password kept as a salted PBKDF2 hash instead
 * of the text given. salvar replaces any account with the same CPF, salts and hashes the password
 * and inserts the row. loginUser finds an account by CPF and returns it only when the password
 * hashes to the stored value, while getUser loads by local id without any check. hash, matches and
 * hex form the password scheme shared by these paths.
 */
package br.com.dorterix.arkoci.persistence.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dorterix.arkoci.persistence.beans.User;
import br.com.dorterix.arkoci.persistence.database.Database;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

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
        // Deleting by CPF first means this CPF has a single row after the insert.
        UserDAO.deleteUser(obj.getCpf());
        values.put(COL_NOME, obj.getNome());
        values.put(COL_CPF, obj.getCpf());
        // Each save draws a fresh 16-byte random salt. As hex it becomes 32 characters, which are
        // the salt text passed to hash.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        values.put(COL_SENHA, hash(obj.getSenha(), hex(salt)));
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
            Cursor cursor = database.query(TABLE, null, COL_CPF + " = ?",
                    new String[]{cpf}, null, null, null);
            if (cursor != null) {
                // Only the first row for the CPF is checked. A wrong password or an unknown CPF
                // yields null.
                if (cursor.moveToFirst() && matches(senha, getString(cursor, COL_SENHA))) {
                    user = new User();
                    user.setId(getLong(cursor, COL_ID));
                    user.setNome(getString(cursor, COL_NOME));
                    user.setCpf(getString(cursor, COL_CPF));
                    // senha receives the stored salt:hash text, not the plain password.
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

    /**
     * The password as stored: the salt, ':' and the PBKDF2 hash of the password with that salt, in
     * hexadecimal. A null password stays null.
     */
    private static String hash(String senha, String salt) {
        if (senha == null) {
            return null;
        }
        try {
            // The salt's hex text, as UTF-8 bytes, salts 10000 PBKDF2-HMAC-SHA1 iterations. These
            // produce a 256-bit key, which hex turns into 64 characters.
            PBEKeySpec spec = new PBEKeySpec(senha.toCharArray(),
                    salt.getBytes(StandardCharsets.UTF_8), 10000, 256);
            return salt + ":" + hex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(spec).getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean matches(String senha, String stored) {
        // The stored text must contain ':' after at least one character. Its part before the first
        // ':' is reused as the salt and the password is hashed again. The two full strings are
        // then compared with MessageDigest.isEqual, whose time does not depend on where they first
        // differ.
        return stored != null && stored.indexOf(':') > 0
                && MessageDigest.isEqual(stored.getBytes(StandardCharsets.UTF_8),
                hash(senha, stored.split(":")[0]).getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            // %02x writes each byte as two lowercase hex digits, padding with a zero and showing a
            // negative byte as its unsigned value: 10 gives 0a, -1 gives ff.
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

}
