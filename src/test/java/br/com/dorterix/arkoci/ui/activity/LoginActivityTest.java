/*
 * Checks the login screen against the test server. A known user opens the base screen and is
 * cached locally, and empty fields are refused before any request is sent. Each kind of refused
 * login shows its own message.
 */
package br.com.dorterix.arkoci.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;

import br.com.dorterix.arkoci.AppTest;
import br.com.dorterix.arkoci.R;
import br.com.dorterix.arkoci.persistence.database.Database;
import br.com.dorterix.arkoci.utils.ArkoFlashStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    @Test
    public void knownUserOpensTheBaseScreenAndIsCachedLocally() {
        LoginActivity login = loginScreen();
        configureServer(login);
        typeLogin(login, CPF, PASSWORD);

        // A successful login starts the base screen and fills the user's id and name in
        // ArkoFlashStorage.
        assertEquals(BaseActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(7, ArkoFlashStorage.userID);
        assertEquals("Maria Souza", ArkoFlashStorage.username);
        Cursor cursor = Database.getDatabase().rawQuery(
                "select username, usuario_id, password, id from login where cpf = ?", new String[]{CPF});
        cursor.moveToFirst();
        assertEquals("Maria Souza", cursor.getString(0));
        assertEquals(7, cursor.getInt(1));
        // The login table holds the password in a different form from the one typed.
        assertNotEquals("no clear-text password", PASSWORD, cursor.getString(2));
        String id = cursor.getString(3);
        cursor.close();

        // A second login by the same user leaves the first row's id unchanged.
        typeLogin(login, CPF, PASSWORD);
        assertEquals("the next login finds the cached user", id, query("select id from login"));
    }

    @Test
    public void emptyFieldShakesAndSendsNothingAndTheCheckboxShowsThePassword() {
        LoginActivity login = loginScreen();

        ((EditText) login.findViewById(R.id.username)).setText(" ");
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.login).performClick();
        // The empty field gets an animation and nothing is sent. A field holding only a space
        // counts as empty.
        assertNotNull(login.findViewById(R.id.username).getAnimation());
        ((EditText) login.findViewById(R.id.username)).setText(CPF);
        ((EditText) login.findViewById(R.id.password)).setText("");
        login.findViewById(R.id.login).performClick();
        assertNotNull(login.findViewById(R.id.password).getAnimation());
        ((CheckBox) login.findViewById(R.id.login_checkbox_pass)).setChecked(true);
        // Checking the box switches the password field to visible text input.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) login.findViewById(R.id.password)).getInputType());
        idle();
        // Once the looper has run, the absence of any toast and of any next activity shows that no
        // request went out.
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void refusedLoginsShowTheirMessages() {
        LoginActivity login = loginScreen();
        // Before any address is saved, the login fails to connect.
        typeLogin(login, CPF, PASSWORD);
        assertEquals(login.getString(R.string.login_return_conn_fail), ShadowToast.getTextOfLatestToast());

        // Another loopback host has no server listening, so it gives the same connection message.
        configureServer(login, "127.0.0.2");
        typeLogin(login, CPF, PASSWORD);
        assertEquals("no server there", login.getString(R.string.login_return_conn_fail), ShadowToast.getTextOfLatestToast());

        configureServer(login);
        // A wrong password gets the authentication message.
        typeLogin(login, CPF, "4321");
        assertEquals(login.getString(R.string.login_return_auth_fail), ShadowToast.getTextOfLatestToast());

        // With the inventory's control state set to stop, an otherwise valid login is refused with
        // the inventory message and no screen opens.
        server().state().put("controle", "stop");
        typeLogin(login, CPF, PASSWORD);
        assertEquals(login.getString(R.string.login_return_inventory_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
