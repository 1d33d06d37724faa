package br.com.dorterix.arkoci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import br.com.dorterix.arkoci.persistence.database.Database;
import br.com.dorterix.arkoci.ui.activity.BaseActivity;
import br.com.dorterix.arkoci.ui.activity.LoginActivity;
import br.com.dorterix.arkoci.utils.ArkoFlashStorage;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import inventoryserver.InventoryServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Drives the app as its user does, from the manifest's launcher activity on, against the
 * inventory server stand-in, which runs once for the whole run on the port of config_port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String CPF = "52998224725";
    protected static final String PASSWORD = "1234";

    private static InventoryServer server;

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    @Before
    public void startAppState() throws IOException {
        // Tasks run inline; their onPostExecute still waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        if (server == null) {
            server = new InventoryServer(InventoryServer.appPort(), new File("stubs/inventory-data.json"));
            server.start();
        }
        server.reset();
        CONTROLLERS.clear();
        // Statics of the app live on between tests of one run.
        ArkoFlashStorage.cleanAddressmentValues();
        ArkoFlashStorage.lastBarcode = "";
        ArkoFlashStorage.compareBase = false;
    }

    protected static InventoryServer server() {
        return server;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Starts the launcher activity that the manifest names and runs its start-up task.
     */
    protected static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /**
     * Starts the activity of the intent, as the system does.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Destroys a finished activity, as the system does once it has left the screen.
     */
    protected static void destroy(Activity activity) {
        assertTrue(activity.isFinishing());
        CONTROLLERS.remove(activity).pause().stop().destroy();
    }

    /**
     * Starts the activity that the given one started last, checking its class.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    /**
     * The login screen, as the launcher opens it after its delay.
     */
    protected static LoginActivity loginScreen() {
        Activity splash = launch();
        idleFor(3000);
        return next(splash, LoginActivity.class);
    }

    /**
     * Types the stand-in's address in the settings screen, opened from the login menu, and saves.
     */
    protected static void configureServer(LoginActivity login) {
        configureServer(login, "127.0.0.1");
    }

    protected static void configureServer(LoginActivity login, String host) {
        shadowOf(login).clickMenuItem(R.id.action_config_go);
        Activity config = next(login, br.com.dorterix.arkoci.ui.activity.ConfigActivity.class);
        EditText address = config.findViewById(R.id.config_ip);
        address.requestFocus();
        address.setText(config.getString(R.string.config_prefix_ip) + host);
        config.findViewById(R.id.config_save).performClick();
        idle();
    }

    protected static void typeLogin(LoginActivity login, String cpf, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(cpf);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        idle();
    }

    /**
     * Logs in with the stand-in's first user and opens the base screen, which loads the base.
     */
    protected static BaseActivity loggedIn() {
        LoginActivity login = loginScreen();
        configureServer(login);
        typeLogin(login, CPF, PASSWORD);
        return next(login, BaseActivity.class);
    }

    /**
     * Sends a code as the scanner does: one key press per character, then Enter.
     */
    protected static void scan(Activity activity, String code) {
        press(activity, code);
        idle();
    }

    /**
     * The key presses of a scan, with the main looper's work left waiting.
     */
    protected static void press(Activity activity, String code) {
        for (char c : code.toCharArray()) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (c - '0')));
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * The first column of the first row that the query gives on the app's database.
     */
    protected static String query(String sql) {
        Cursor cursor = Database.getDatabase().rawQuery(sql, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }
}
