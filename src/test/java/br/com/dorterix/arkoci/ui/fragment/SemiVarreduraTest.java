/*
 * Drives a semi-varredura inventory from start to finish. Scanning an address opens the collect
 * form, and each scanned or typed barcode is saved to the local base_app table with its package
 * and box counts. Scanning the address again opens a check that asks for the totals of the three
 * largest items. Right answers send every record and close the address; a second wrong answer
 * discards the collection, and two wrong answers on the recount drop the address. The address and
 * fragment lookups come from VarreduraTest.
 */
package br.com.dorterix.arkoci.ui.fragment;

import static br.com.dorterix.arkoci.ui.fragment.VarreduraTest.address;
import static br.com.dorterix.arkoci.ui.fragment.VarreduraTest.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.dorterix.arkoci.AppTest;
import br.com.dorterix.arkoci.R;
import br.com.dorterix.arkoci.ui.activity.BaseActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SemiVarreduraTest extends AppTest {

    /**
     * Barcodes of four products in the server's base data.
     */
    private static final String CAFE = "7891000100103";
    private static final String ACUCAR = "7891000200200";
    private static final String ARROZ = "7891000300307";
    private static final String FEIJAO = "7891000400404";

    @Before
    public void semiVarreduraInventory() {
        ((ObjectNode) server().state().get("inventario")).put("tipo_inventario", "SEMI VARREDURA");
    }

    @Test
    public void collectFillsTheFormAndSavesTheRecordAsEntered() {
        BaseActivity base = loggedIn();
        scan(base, "1001");
        assertTrue(current(base) instanceof CollectSemiVarreduraFragment);
        // Opening the address marks it as started on the server.
        assertEquals("INICIADO", address(0).get("status").asText());
        // Following the data's NAO and SIM flags, the month field is disabled and the lot field is
        // enabled.
        assertFalse("flag NAO", base.findViewById(R.id.collect_exp_month).isEnabled());
        assertTrue("flag SIM", base.findViewById(R.id.collect_lote).isEnabled());

        scan(base, CAFE);
        assertEquals("Cafe 500 g", text(base, R.id.collect_description));
        type(base, R.id.collect_amount, "6");
        type(base, R.id.collect_cashier, "2");
        // The live total is the amount times the boxes: 6 × 2 = 12.
        assertEquals("12", text(base, R.id.collect_total));
        type(base, R.id.collect_date_exp, "31122026");
        assertEquals("31/12/2026", text(base, R.id.collect_date_exp));
        type(base, R.id.collect_mfc, "01/2026");
        type(base, R.id.collect_lote, "L7");
        base.findViewById(R.id.btn_collect_save).performClick();

        assertEquals(base.getString(R.string.collect_unique_saved), ShadowToast.getTextOfLatestToast());
        // The saved row keeps each field as typed; the query joins them with '|' into one string.
        assertEquals(CAFE + "|Cafe 500 g|6|2|12|31/12/2026|01/2026|L7", query(
                "select cod_barra || '|' || descricao_item || '|' || itens_embalagem || '|' || caixa || '|' "
                        + "|| total || '|' || validade || '|' || fabricacao || '|' || lote from base_app"));
        assertEquals("form cleared", "", text(base, R.id.collect_description));
        // Saving clears the form and sets the box count back to 1.
        assertEquals("1", text(base, R.id.collect_cashier));
    }

    @Test
    public void typedCodeFillsTheDescriptionAndEmptyFieldsFollowTheirRules() {
        BaseActivity base = loggedIn();
        scan(base, "1001");

        base.findViewById(R.id.btn_collect_save).performClick();
        // Saving with no barcode only shows a toast.
        assertEquals(base.getString(R.string.collect_ean_empty), ShadowToast.getTextOfLatestToast());

        ((CheckBox) base.findViewById(R.id.collect_enable_ean)).setChecked(true);
        EditText manual = base.findViewById(R.id.collect_ean_manual);
        assertEquals(View.VISIBLE, manual.getVisibility());
        manual.setText(ACUCAR);
        // The manual code looks up its description when the keyboard's next action fires.
        manual.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals("Acucar 1 kg", text(base, R.id.collect_description));
        type(base, R.id.collect_amount, "5");
        type(base, R.id.collect_cashier, "");
        // An empty box field counts as 0 in the live total (5 × 0 = 0) but is saved as 1, so the
        // record holds 5 × 1 = 5.
        assertEquals("an empty field counts 0 in the live total", "0", text(base, R.id.collect_total));
        base.findViewById(R.id.btn_collect_save).performClick();
        assertEquals("and 1 in the record", "5|1|5", query("select itens_embalagem || '|' || caixa || '|' || total from base_app"));

        scan(base, CAFE);
        type(base, R.id.collect_amount, "3");
        // Clean empties the amount and the code and resets the total. The next save is therefore
        // refused, and the table keeps its single row.
        base.findViewById(R.id.btn_clean).performClick();
        assertEquals("", text(base, R.id.collect_amount));
        assertEquals("0", text(base, R.id.collect_total));
        base.findViewById(R.id.btn_collect_save).performClick();
        assertEquals("the cleared code", base.getString(R.string.collect_ean_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("1", query("select count(*) from base_app"));

        type(base, R.id.collect_amount, "3");
        type(base, R.id.collect_cashier, "99999999999");
        // A box count of 99999999999 exceeds Integer.MAX_VALUE (2147483647), and the form then
        // shows 0 in the amount, box and total fields.
        assertEquals("too large for an int", "0|0|0", text(base, R.id.collect_amount) + "|"
                + text(base, R.id.collect_cashier) + "|" + text(base, R.id.collect_total));
    }

    @Test
    public void unknownCodeNotifiesAndMinusOneDeletesTheLastSavedCode() {
        BaseActivity base = loggedIn();
        scan(base, "1001");

        scan(base, "123");
        base.findViewById(R.id.btn_collect_save).performClick();
        // Code 123 is not in the base, yet it is still saved and the flash notice appears.
        assertEquals(View.VISIBLE, base.findViewById(R.id.notify_flash).getVisibility());
        scan(base, CAFE);
        base.findViewById(R.id.btn_collect_save).performClick();

        // Minus one removes only the code saved last, so the unknown code remains. A second press
        // gets the no-last-code message even though 123 is still stored.
        base.findViewById(R.id.btn_delete_former).performClick();
        assertEquals(base.getString(R.string.last_bar_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals("123", query("select group_concat(cod_barra) from base_app"));
        base.findViewById(R.id.btn_delete_former).performClick();
        assertEquals(base.getString(R.string.last_bar_none), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkListsTheTopThreeAndRightQuantitiesSendTheRecordsAsEntered() {
        BaseActivity base = collected();

        LinearLayout items = base.findViewById(R.id.valid_items);
        // The collected totals are Arroz 4 × 2 = 8, Acucar 4 × 1 = 4, Cafe 2 × 1 = 2 and Feijao 1
        // × 1 = 1. The check lists only the three largest, starting with Arroz.
        assertEquals(3, items.getChildCount());
        assertEquals(ARROZ + " - Arroz 5 kg", ((TextView) ((LinearLayout) items.getChildAt(0)).getChildAt(0)).getText().toString());
        answer(base, "8", "4", "2");

        assertEquals(base.getString(R.string.valid_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("CONCLUIDO", address(0).get("status").asText());
        // All four records reach the server under key 11 of coletas, and quotes inside a
        // description arrive intact.
        assertEquals(4, server().state().get("coletas").get("11").size());
        JsonNode arroz = null;
        JsonNode feijao = null;
        for (JsonNode record : server().state().get("coletas").get("11")) {
            if (ARROZ.equals(record.get("cod_barra").asText())) {
                arroz = record;
            } else if (FEIJAO.equals(record.get("cod_barra").asText())) {
                feijao = record;
            }
        }
        assertEquals("Feijao \"tipo 1\" 1 kg", feijao.get("descricao_item").asText());
        assertEquals(8, arroz.get("itens_embalagem").asInt());
        assertEquals(2, arroz.get("caixa").asInt());
        assertEquals("31/12/2026", arroz.get("validade").asText());
        assertEquals("L9", arroz.get("lote").asText());
        // A sent collection empties base_app and returns to the address list.
        assertEquals("0", query("select count(*) from base_app"));
        assertTrue(current(base) instanceof AddressmentFragment);
    }

    @Test
    public void wrongQuantitiesResetThenRecollectThenDropTheAddress() {
        BaseActivity base = collected();

        // The third answer is 1 instead of 2. The first wrong try sets the first field back to 0
        // and keeps the check open.
        answer(base, "8", "4", "1");
        assertEquals("0", ((EditText) base.findViewById(1)).getText().toString());
        answer(base, "8", "4", "1");
        // A second wrong try discards the local records and reopens the collect form for a
        // recount.
        assertEquals(base.getString(R.string.valid_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(current(base) instanceof CollectSemiVarreduraFragment);
        assertEquals("0", query("select count(*) from base_app"));

        // The recount holds one product, so the check asks for one quantity. Two wrong answers
        // mark the address ERRO on the server, remove it locally and send nothing.
        save(base, CAFE, "1", "1");
        scan(base, "1001");
        answer(base, "2");
        answer(base, "2");
        assertTrue(current(base) instanceof AddressmentFragment);
        assertEquals("ERRO", address(0).get("status").asText());
        assertEquals("0", query("select count(*) from enderecamento where descricao = '1001'"));
        assertEquals(0, server().state().get("coletas").size());
    }

    @Test
    public void leavingDuringTheCheckSendsNothing() {
        BaseActivity base = loggedIn();
        scan(base, "1001");
        save(base, CAFE, "2", "1");
        // Leaving while the check waits for answers sends nothing and keeps the saved record.
        VarreduraTest.leaveBeforeTheCheckAnswers(base, VerifySemiVarreduraFragment.class);
        assertEquals(0, server().state().get("coletas").size());
        assertEquals("1", query("select count(*) from base_app"));
    }

    @Test
    public void inactiveValidationSendsAtOnce() {
        // With validation inactive, scanning the address again sends the records without any
        // check.
        server().state().put("validacao", "INATIVA");
        collected();
        assertEquals(4, server().state().get("coletas").get("11").size());
        assertEquals("CONCLUIDO", address(0).get("status").asText());
    }

    /**
     * Logs in, collects four products at address 1001 and scans the address again.
     */
    private static BaseActivity collected() {
        BaseActivity base = loggedIn();
        scan(base, "1001");
        save(base, ARROZ, "4", "2");
        save(base, ACUCAR, "4", "1");
        save(base, FEIJAO, "1", "1");
        save(base, CAFE, "2", "1");
        scan(base, "1001");
        return base;
    }

    private static void save(BaseActivity base, String code, String amount, String boxes) {
        scan(base, code);
        // Lets main-looper work posted up to 100 ms after the scan run before the fields are
        // typed.
        idleFor(100);
        type(base, R.id.collect_amount, amount);
        type(base, R.id.collect_cashier, boxes);
        type(base, R.id.collect_date_exp, "31122026");
        type(base, R.id.collect_lote, "L9");
        base.findViewById(R.id.btn_collect_save).performClick();
    }

    private static void answer(BaseActivity base, String... quantities) {
        // The check's quantity fields have view ids 1, 2 and 3, in the order they are listed.
        for (int i = 0; i < quantities.length; i++) {
            ((EditText) base.findViewById(i + 1)).setText(quantities[i]);
        }
        base.findViewById(R.id.validate).performClick();
        idle();
    }

    private static void type(BaseActivity base, int id, String text) {
        ((EditText) base.findViewById(id)).setText(text);
    }

    private static String text(BaseActivity base, int id) {
        return ((TextView) base.findViewById(id)).getText().toString();
    }
}
