package br.com.dorterix.arkoci.persistence.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.dorterix.arkoci.utils.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class DatabaseOpenHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 2;

    private static final String DB_NAME = "arkoapp.sqlite";

    /**
     * The folder where SQLiteOpenHelper keeps DB_NAME, taken from context.getDatabasePath so that
     * checkDatabase and the copy reach the helper's file.
     */
    private final String DB_PATH;

    private SQLiteDatabase mDatabase;

    DatabaseOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + File.separator;
        // An existing file is opened directly. Otherwise createDb seeds the file from the bundled
        // asset.
        if (checkDatabase()) {
            mDatabase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        } else {
            createDb(context);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        mDatabase = db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        UiUtils.log("Upgrading database from version " + oldVersion + " to version " + newVersion);
        // Upgrading only swaps in the new handle; the existing tables are kept and no schema
        // change is run.
        onCreate(db);
    }

    private void createDb(Context context) {
        if (!checkDatabase()) {
            // Opening through the helper first makes sure the databases folder exists; it is closed
            // again so that no connection holds the file that the asset copy overwrites.
            this.getReadableDatabase().close();
            try {
                copyDatabase(context);
            } catch (Exception e) {
                UiUtils.printStackTrace(e);
            }
        }
    }

    @Override
    public synchronized void close() {
        mDatabase.close();
        super.close();
    }

    private boolean checkDatabase() {
        boolean ehDB = false;
        try {
            File dbFile = new File(DB_PATH + DB_NAME);
            ehDB = dbFile.exists();
        } catch (SQLiteException e) {
            UiUtils.printStackTrace(e);
        }
        return ehDB;
    }

    /**
     * Copies the bundled database from the assets into the databases folder.
     */
    private void copyDatabase(Context context) throws IOException{
        InputStream mInput = context.getAssets().open(DB_NAME);
        OutputStream mOutput = new FileOutputStream(DB_PATH + DB_NAME);
        // The buffer is sized from available(). If that reports 0, the buffer is empty, read
        // returns 0 and nothing is copied.
        byte[] mBuffer = new byte[mInput.available()];
        int mLength;
        while ((mLength = mInput.read(mBuffer)) > 0) {
            mOutput.write(mBuffer, 0, mLength);
        }
        mOutput.flush();
        mInput.close();
        mOutput.close();

    }
}
