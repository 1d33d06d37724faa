/*
 * Static helpers shared by the DAO subclasses: each looks up a column by name with getColumnIndex
 * and reads that column from the cursor's current row, so callers must position the cursor first.
 */
package br.com.dorterix.arkoci.persistence.daos;

import android.database.Cursor;

abstract class AbstractDAO{

    static int getInt(Cursor cursor, String col) {
        int index = cursor.getColumnIndex(col);
        return cursor.getInt(index);
    }
    static double getDouble(Cursor cursor, String col) {
        int index = cursor.getColumnIndex(col);
        return cursor.getDouble(index);
    }
    static String getString(Cursor cursor, String col) {
        int index = cursor.getColumnIndex(col);
        return cursor.getString(index);
    }
    static Long getLong(Cursor cursor, String col) {
        int index = cursor.getColumnIndex(col);
        return cursor.getLong(index);
    }

}
