/*
 * Keeps a single SQLite helper and writable handle in static fields. startDatabase builds both;
 * the getters return the handle and reopen it through the helper when it was cleared;
 * closeCurrentDatabase releases it. Only the Context getter can create the helper, so the
 * no-argument getter depends on an earlier start.
 */
package br.com.dorterix.arkoci.persistence.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.dorterix.arkoci.utils.UiUtils;

/**
 * Holds one process-wide helper and writable handle that all callers share. Every accessor is
 * synchronized on the class.
 */
public class Database {

    private static SQLiteDatabase dbArkoApp;
    private static SQLiteOpenHelper dbHelper;

    /**
     * A failure is only logged. If the helper was built but getWritableDatabase threw, the helper
     * stays set and a later getter retries the open.
     */
    public static synchronized void startDatabase(Context context) {
        try {
            dbHelper = new DatabaseOpenHelper(context);
            dbArkoApp = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            UiUtils.printStackTrace(e);
        }
    }

    /**
     * Returns null when no helper exists yet, so callers without a Context must handle null.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (dbArkoApp == null) {
            if (dbHelper == null) {
                return null;
            }
            dbArkoApp = dbHelper.getWritableDatabase();
        }
        return dbArkoApp;
    }

    /**
     * On first use this starts the database; if that start fails it still returns null.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (dbArkoApp == null) {
            if (dbHelper == null) {
                startDatabase(context);
                return dbArkoApp;
            }
            dbArkoApp = dbHelper.getWritableDatabase();
        }
        return dbArkoApp;
    }

    /**
     * With no open handle this does nothing, so a second call has no effect.
     */
    public static synchronized void closeCurrentDatabase() {
        if (dbArkoApp != null) {
            dbArkoApp.releaseReference();
            dbHelper.close();
            // A later getter opens the database again through the helper.
            dbArkoApp = null;
        }
    }
}
