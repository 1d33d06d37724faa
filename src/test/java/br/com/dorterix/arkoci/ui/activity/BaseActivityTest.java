/*
 * Checks the screen that follows login. Its first start loads the inventory, its addresses and the
 * base into the local database. A failed load sends the user back to login, the help call posts an
 * alert, and back must be pressed twice to leave.
 */
package br.com.dorterix.arkoci.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import br.com.dorterix.arkoci.AppTest;
import br.com.dorterix.arkoci.R;
import br.com.dorterix.arkoci.ui.fragment.AddressmentFragment;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BaseActivityTest extends AppTest {

    @Test
    public void firstStartLoadsTheBaseAndShowsTheAddressScreenAndUpdateLoadsAgain() {
        BaseActivity base = loggedIn();

        assertTrue(base.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AddressmentFragment);
        // One inventory row, the two open addresses and four base products come from the server's
        // data file.
        assertEquals("1", query("select arko_id from inventario"));
        assertEquals("1001,1002", query("select group_concat(descricao) from enderecamento"));
        assertEquals("4", query("select count(*) from base"));
        assertEquals("Cafe 500 g", query("select descricao_item from base where cod_barra = '7891000100103'"));

        ((ObjectNode) server().state().get("enderecamentos").get(0))
                .put("status", "CONCLUIDO");
        // After the first address is marked finished on the server, the update menu reloads the
        // addresses and only the open one stays in the local table.
        shadowOf(base).clickMenuItem(R.id.action_base_update);
        idle();
        assertEquals("1002", query("select group_concat(descricao) from enderecamento"));
    }

    @Test
    public void failingServerGivesTheMessageAndGoesBackToLoginWhereTheNextLoginLoads() throws Exception {
        LoginActivity login = loginScreen();
        configureServer(login);
        typeLogin(login, CPF, PASSWORD);
        // The server stops after the login answer but before the base screen starts, so the base
        // load fails. The finally restarts it because one server serves every test of the run.
        server().stop();
        BaseActivity base;
        try {
            base = next(login, BaseActivity.class);
            assertEquals(base.getString(R.string.base_return_fail), ShadowToast.getTextOfLatestToast());
            assertTrue(base.isFinishing());
        } finally {
            server().start();
        }
        // The finishing base screen has started login, and a second try there, with the server
        // back, loads normally.
        LoginActivity again = next(base, LoginActivity.class);
        typeLogin(again, CPF, PASSWORD);
        base = next(again, BaseActivity.class);
        assertTrue(base.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AddressmentFragment);
    }

    @Test
    public void helpCallReachesTheServerWithTheUserOrShowsTheFailure() throws Exception {
        BaseActivity base = loggedIn();

        shadowOf(base).clickMenuItem(R.id.action_base_call);
        idle();
        assertEquals(base.getString(R.string.alert_return_ok), ShadowToast.getTextOfLatestToast());
        JsonNode alert = server().state().get("alertas").get(0);
        // The alert carries the logged-in user's id and name.
        assertEquals("7", alert.get("usuario_id").asText());
        assertEquals("Maria Souza", alert.get("usuario_nome").asText());

        server().stop();
        try {
            shadowOf(base).clickMenuItem(R.id.action_base_call);
            idle();
            assertEquals(base.getString(R.string.alert_return_fail), ShadowToast.getTextOfLatestToast());
        } finally {
            server().start();
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        BaseActivity base = loggedIn();

        base.onBackPressed();
        assertEquals(base.getString(R.string.base_out), ShadowToast.getTextOfLatestToast());
        // 2100 ms passes the two-second window, so the next back counts as a first press again and
        // only the press after it leaves.
        idleFor(2100);
        base.onBackPressed();
        assertFalse("the window has passed", base.isFinishing());
        base.onBackPressed();
        assertTrue(base.isFinishing());
    }
}
