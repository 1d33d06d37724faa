/*
 * Checks the launcher. Starting it creates the app's tables and records the device maker. After a
 * three-second delay it opens login, unless back was pressed first.
 */
package br.com.dorterix.arkoci.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Build;

import br.com.dorterix.arkoci.AppTest;
import br.com.dorterix.arkoci.persistence.database.Database;
import br.com.dorterix.arkoci.utils.ArkoFlashStorage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SplashActivityTest extends AppTest {

    @Test
    public void launcherStartsTheDatabaseAndOpensLoginAfterItsDelay() {
        Activity splash = launch();

        List<String> tables = new ArrayList<>();
        // Lists the app's tables by name, leaving out those whose names end in metadata and
        // SQLite's sequence table.
        Cursor cursor = Database.getDatabase().rawQuery(
                "select name from sqlite_master where type = 'table' and name not like '%metadata' "
                        + "and name <> 'sqlite_sequence' order by name", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        assertEquals(List.of("base", "base_app", "enderecamento", "inventario", "login"), tables);
        // The maker string from Build ends up in ArkoFlashStorage.modelDevice.
        assertEquals(Build.MANUFACTURER, ArkoFlashStorage.modelDevice);

        // Nothing starts before the delay; 3000 ms of looper time lets it fire.
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(3000);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnTheSplashCancelsTheMoveToLogin() {
        Activity splash = launch();
        // Pressing back before the delay ends stops login from opening.
        splash.onBackPressed();
        idleFor(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
