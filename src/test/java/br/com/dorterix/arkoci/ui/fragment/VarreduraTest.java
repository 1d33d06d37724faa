/*
 * Robolectric tests that drive the address-scan flow through a logged-in BaseActivity and check
 * both the app's local database and the inventory server's live state. A flow starts by scanning
 * an address code, which opens a collect screen. Product codes scanned there become rows of
 * base_app, and scanning the same address again opens VerifyVarreduraFragment. On that screen a
 * typed total and the validate button decide whether the rows are sent, retried or dropped.
 * Assertions read the latest toast, the fragment in content_frame, the notify_flash colour and the
 * server's enderecamentos, coletas and alertas nodes.
 */
package br.com.dorterix.arkoci.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.dorterix.arkoci.AppTest;
import br.com.dorterix.arkoci.R;
import br.com.dorterix.arkoci.ui.activity.BaseActivity;
import br.com.dorterix.arkoci.utils.ArkoFlashStorage;
import br.com.dorterix.arkoci.utils.UiUtils;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VarreduraTest extends AppTest {

    /**
     * Two distinct product codes; the tests only need them to differ and to be accepted by the
     * collect screen.
     */
    private static final String CAFE = "7891000100103";
    private static final String ACUCAR = "7891000200200";

    @Test
    public void addressScanOpensTheScreenTheExceptionFlagChoosesOrShowsInvalid() {
        BaseActivity base = loggedIn();

        // An unknown address only toasts address_invalid and leaves the address list on screen.
        scan(base, "9999");
        assertEquals(base.getString(R.string.address_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(current(base) instanceof AddressmentFragment);

        // Address 1002 opens the semi screen and stores addressment id 12, while 1001 below opens
        // the full collect screen and marks server address 0 as INICIADO.
        scan(base, "1002");
        assertTrue(current(base) instanceof CollectSemiVarreduraFragment);
        assertEquals(12, ArkoFlashStorage.addressmentID);

        base.selectFragment(0);
        scan(base, "1001");
        assertTrue(current(base) instanceof CollectVarreduraFragment);
        assertEquals("INICIADO", address(0).get("status").asText());
    }

    @Test
    public void collectKeepsEachCodeDropsTheLastOnMinusOneAndSavesOneRecordPerCode() {
        BaseActivity base = loggedIn();
        scan(base, "1001");
        // Deleting with nothing scanned yet gives last_bar_none, and deleting after one code gives
        // last_bar_deleted, so ACUCAR is gone before the next scans.
        base.findViewById(R.id.btn_delete_former).performClick();
        assertEquals(base.getString(R.string.last_bar_none), ShadowToast.getTextOfLatestToast());
        scan(base, ACUCAR);
        base.findViewById(R.id.btn_delete_former).performClick();
        assertEquals("a single code", base.getString(R.string.last_bar_deleted), ShadowToast.getTextOfLatestToast());

        // CAFE, ACUCAR, CAFE: the EAN label shows the latest code, and one delete drops that last
        // CAFE, leaving CAFE then ACUCAR in id order, as the query below expects.
        scan(base, CAFE);
        scan(base, ACUCAR);
        scan(base, CAFE);
        assertEquals("EAN: " + CAFE, ((TextView) base.findViewById(R.id.collect_v_ean_text)).getText().toString());
        base.findViewById(R.id.btn_delete_former).performClick();
        assertEquals(base.getString(R.string.last_bar_deleted), ShadowToast.getTextOfLatestToast());
        shadowOf(base).clickMenuItem(R.id.action_collect_call);
        // The alert is counted only after idle(), once the menu's posted request has run.
        idle();
        assertEquals("help call from the collect screen", 1, server().state().get("alertas").size());

        // Scanning the address again is what moves from collect to check.
        scan(base, "1001");
        assertTrue(current(base) instanceof VerifyVarreduraFragment);
        assertEquals(CAFE + "," + ACUCAR, query("select group_concat(cod_barra) from (select cod_barra from base_app order by id)"));
    }

    @Test
    public void rightTotalSendsTheCollectionAndClosesTheAddress() {
        BaseActivity base = collected(CAFE, ACUCAR, CAFE);

        // Three codes and a typed total of 3 match, so every record is sent under coletas key 11,
        // the enderecamento_id the server files them by.
        typeTotal(base, "3");
        assertSent(base, 3);
        // The first record is the first CAFE scan, carrying user 7, address description 1001, one
        // item per package, and date and time shaped as dd/dd/dddd and dd:dd:dd.
        JsonNode record = server().state().get("coletas").get("11").get(0);
        assertEquals(CAFE, record.get("cod_barra").asText());
        assertEquals("7", record.get("usuario_id").asText());
        assertEquals("1001", record.get("enderecamento").asText());
        assertEquals(1, record.get("itens_embalagem").asInt());
        assertTrue(record.get("data").asText().matches("\\d\\d/\\d\\d/\\d{4}"));
        assertTrue(record.get("hora").asText().matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void inactiveValidationSendsAtOnceAndTheFlashFollowsItsPreference() {
        // With validation INATIVA, reaching the check screen sends at once without a typed total.
        server().state().put("validacao", "INATIVA");
        BaseActivity base = collected(CAFE, ACUCAR);
        assertSent(base, 2);

        // With config_notification turned off, a semi-screen round still toasts valid_ok, but
        // notify_flash stays GONE.
        UiUtils.savePreference(base, null, base.getString(R.string.config_notification), false);
        idleFor(300);
        scan(base, "1002");
        scan(base, CAFE);
        base.findViewById(R.id.btn_collect_save).performClick();
        scan(base, "1002");
        assertEquals(base.getString(R.string.valid_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, base.findViewById(R.id.notify_flash).getVisibility());
    }

    @Test
    public void nothingCollectedClosesTheAddress() {
        // No codes between the two scans of 1001: the address is closed as CONCLUIDO and nothing
        // reaches coletas.
        BaseActivity base = collected();
        assertEquals("CONCLUIDO", address(0).get("status").asText());
        assertTrue(current(base) instanceof AddressmentFragment);
        assertEquals(0, server().state().get("coletas").size());
    }

    @Test
    public void wrongTotalsRetryTwiceLocallyAndTwiceGloballyThenDropTheAddress() {
        BaseActivity base = collected(CAFE, ACUCAR);

        shadowOf(base).clickMenuItem(R.id.action_validate_call);
        idle();
        assertEquals("help call from the check screen", 1, server().state().get("alertas").size());
        // Two codes, so 5 is wrong: the first miss only toasts valid_fail and stays on the check
        // screen, while the second miss (1) starts a second round with base_app emptied.
        typeTotal(base, "5");
        assertEquals(base.getString(R.string.valid_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(current(base) instanceof VerifyVarreduraFragment);
        typeTotal(base, "1");
        assertTrue("second round", current(base) instanceof CollectVarreduraFragment);
        assertEquals("0", query("select count(*) from base_app"));

        // The second round has one code, and the label shows its 2ª attempt. Two more wrong totals
        // end it with the accent flash, the address set to ERRO, its local row and records
        // removed, and nothing sent.
        scan(base, CAFE);
        scan(base, "1001");
        assertTrue(((TextView) base.findViewById(R.id.valid_current_attempt_label)).getText().toString().contains("2ª"));
        typeTotal(base, "4");
        typeTotal(base, "4");
        assertEquals(base.getColor(R.color.colorAccent), flashColor(base));
        assertTrue(current(base) instanceof AddressmentFragment);
        assertEquals("ERRO", address(0).get("status").asText());
        assertEquals("0", query("select count(*) from base_app"));
        assertEquals("0", query("select count(*) from enderecamento where descricao = '1001'"));
        assertEquals(0, server().state().get("coletas").size());
    }

    @Test
    public void stoppedInventoryOrFailingServerShowsItsMessageAndKeepsTheRecordsToSendAgain() throws Exception {
        BaseActivity base = collected(CAFE);
        // With controle set to stop, the server stores nothing and the app toasts
        // send_base_return_inventory_fail but keeps its one row for a later send.
        server().state().put("controle", "stop");
        typeTotal(base, "1");
        assertEquals(base.getString(R.string.send_base_return_inventory_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server().state().get("coletas").size());
        assertEquals("1", query("select count(*) from base_app"));

        server().state().put("controle", "play");
        // With the server down, the send fails with send_base_return_fail and the row stays.
        // finally restarts the server even if an assert fails, so the retry below and later tests
        // have one.
        server().stop();
        try {
            typeTotal(base, "1");
            assertEquals(base.getString(R.string.send_base_return_fail), ShadowToast.getTextOfLatestToast());
            assertEquals("1", query("select count(*) from base_app"));
        } finally {
            server().start();
        }
        // Once the server is back, the same total resends the kept row.
        typeTotal(base, "1");
        assertSent(base, 1);
    }

    @Test
    public void leavingDuringTheCheckSendsNothing() {
        BaseActivity base = loggedIn();
        scan(base, "1001");
        scan(base, CAFE);
        // The check's request is still pending when the app is left, so no record is sent and the
        // collected row stays.
        leaveBeforeTheCheckAnswers(base, VerifyVarreduraFragment.class);
        assertEquals(0, server().state().get("coletas").size());
        assertEquals("1", query("select count(*) from base_app"));
    }

    /**
     * Logs in, scans address 1001, the given codes, and the address again to reach the check.
     */
    private static BaseActivity collected(String... codes) {
        BaseActivity base = loggedIn();
        scan(base, "1001");
        for (String code : codes) {
            scan(base, code);
        }
        // The closing scan of the same address moves the flow from collect to check.
        scan(base, "1001");
        return base;
    }

    private static void typeTotal(BaseActivity base, String total) {
        ((EditText) base.findViewById(R.id.valid_total_items)).setText(total);
        base.findViewById(R.id.validate).performClick();
        idle();
    }

    private static void assertSent(BaseActivity base, int records) {
        // Checks what a successful send leaves behind: the valid_ok toast, a colorPrimary flash,
        // the given count under coletas 11, the address CONCLUIDO on the server, an empty
        // base_app, no local 1001 row and the address list on screen.
        assertEquals(base.getString(R.string.valid_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(base.getColor(R.color.colorPrimary), flashColor(base));
        assertEquals(records, server().state().get("coletas").get("11").size());
        assertEquals("CONCLUIDO", address(0).get("status").asText());
        assertEquals("0", query("select count(*) from base_app"));
        assertEquals("0", query("select count(*) from enderecamento where descricao = '1001'"));
        assertTrue(current(base) instanceof AddressmentFragment);
    }

    private static int flashColor(BaseActivity base) {
        View flash = base.findViewById(R.id.notify_flash);
        // Fails unless the flash is visible. The cast expects a ColorDrawable background, so
        // another drawable throws ClassCastException.
        assertEquals(View.VISIBLE, flash.getVisibility());
        return ((ColorDrawable) flash.getBackground()).getColor();
    }

    /**
     * Scans address 1001 to open the check screen of the type, then leaves the app (back twice)
     * before the server's answer to the check, which that screen posted, is handled.
     */
    static void leaveBeforeTheCheckAnswers(BaseActivity base, Class<? extends Fragment> type) {
        // press, unlike scan, is followed by running the main looper one task at a time, stopping
        // as soon as the screen of the type shows. The check request that screen posted is then
        // still unanswered, and the assert ends the loop if the queue empties first.
        press(base, "1001");
        while (!type.isInstance(current(base))) {
            assertFalse("nothing left to run", shadowOf(Looper.getMainLooper()).isIdle());
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Two back presses and destroy() leave the app, then idle() runs the pending answer after
        // the activity is gone.
        base.onBackPressed();
        base.onBackPressed();
        destroy(base);
        idle();
    }

    static Fragment current(BaseActivity base) {
        // The fragment shown in content_frame, or null when none is attached there.
        return base.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static JsonNode address(int index) {
        // Index 0 is the entry that scanning 1001 changes in these tests.
        return server().state().get("enderecamentos").get(index);
    }
}
