/*
 * Collection screen for one address. A product code is read either from hardware key events on the
 * scanner field or from the manual EAN field. Either path goes through verifyData, which fills the
 * description from BaseDAO and moves focus to the amount. Save builds a BaseApp from the form and
 * the ArkoFlashStorage state, stores it with BaseAppDAO, and optionally checks the code against
 * the base before clearing the form. Scanning the current address itself opens the verify screen
 * instead. The stored lastBarcode lets the last save be deleted.
 */
package br.com.dorterix.arkoci.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import br.com.dorterix.arkoci.R;
import br.com.dorterix.arkoci.persistence.beans.Base;
import br.com.dorterix.arkoci.persistence.beans.BaseApp;
import br.com.dorterix.arkoci.persistence.beans.StatusAddressEnum;
import br.com.dorterix.arkoci.persistence.daos.AddressmentDAO;
import br.com.dorterix.arkoci.persistence.daos.BaseAppDAO;
import br.com.dorterix.arkoci.persistence.daos.BaseDAO;
import br.com.dorterix.arkoci.ui.activity.BaseActivity;
import br.com.dorterix.arkoci.utils.ArkoFlashStorage;
import br.com.dorterix.arkoci.utils.CalendarUtils;
import br.com.dorterix.arkoci.utils.FragUtils;
import br.com.dorterix.arkoci.utils.MaskEditUtil;
import br.com.dorterix.arkoci.utils.UiUtils;

public class CollectSemiVarreduraFragment extends AbstractFragment {

    private View layout;

    private EditText eanTextScanner;
    private EditText eanTextManual;
    private EditText descriptionText;
    private EditText dateExpirationText;
    private EditText mfcText;
    private EditText loteText;
    private EditText amountText;
    private EditText boxesText;
    private EditText totalText;

    private Button btnClean;
    private CheckBox checkManualEan;

    /**
     * The scanned or looked-up code; "" means none is pending for save.
     */
    private String ean = "";
    /**
     * Collects key labels between Enter presses; it is replaced with a new builder after each
     * Enter.
     */
    StringBuilder sb = new StringBuilder();

    /**
     * Rebuilt by fillObject on every save.
     */
    private BaseApp baseApp;

    /**
     * Maps key codes to the labels a virtual keyboard would show, so hardware scanner keys can be
     * turned into characters.
     */
    private final KeyCharacterMap characterMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_collect_sv, container, false);

        setHasOptionsMenu(true);

        // Marks the current address as INICIADO each time this view is created.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendStatusInfo(ArkoFlashStorage.addressmentID, StatusAddressEnum.INICIADO.name());
        }

        this.configureElements();

        return layout;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void configureElements() {

        final TextView addressmentText = layout.findViewById(R.id.collect_current_address_label);

        eanTextScanner = layout.findViewById(R.id.collect_ean_scanner);
        eanTextManual = layout.findViewById(R.id.collect_ean_manual);

        // Next on the manual EAN looks the code up in the base, as a scan does, and jumps straight
        // to the amount, skipping the optional fields.
        eanTextManual.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    verifyData(eanTextManual.getText().toString());
                    handled = true;
                }

                return handled;
            }

        });

        checkManualEan = layout.findViewById(R.id.collect_enable_ean);

        descriptionText = layout.findViewById(R.id.collect_description);
        descriptionText.setEnabled(false);

        dateExpirationText = layout.findViewById(R.id.collect_date_exp);
        // The optional fields below are enabled or disabled by the current inventory's flags.
        dateExpirationText.setEnabled(ArkoFlashStorage.inventory.isValidadeOn());

        final EditText dateExpirationMesesText = layout.findViewById(R.id.collect_exp_month);
        dateExpirationMesesText.setEnabled(ArkoFlashStorage.inventory.isValidadeMesesOn());

        mfcText = layout.findViewById(R.id.collect_mfc);
        mfcText.setEnabled(ArkoFlashStorage.inventory.isFabricacaoOn());

        loteText = layout.findViewById(R.id.collect_lote);
        loteText.setEnabled(ArkoFlashStorage.inventory.isLoteOn());

        amountText = layout.findViewById(R.id.collect_amount);

        // In varredura mode the amount is always editable; otherwise the inventory's quantity flag
        // decides.
        if (ArkoFlashStorage.isVarredura()) {
            amountText.setEnabled(true);
        } else {
            amountText.setEnabled(ArkoFlashStorage.inventory.isQuantidadeOn());
        }

        boxesText = layout.findViewById(R.id.collect_cashier);
        boxesText.setEnabled(true);

        totalText = layout.findViewById(R.id.collect_total);
        totalText.setEnabled(false);

        btnClean = layout.findViewById(R.id.btn_clean);

        final Button btnDeleteFormer = layout.findViewById(R.id.btn_delete_former);

        final Button btnCollectSave = layout.findViewById(R.id.btn_collect_save);

        // Appends the address to the label's text from the freshly inflated layout, so it is added
        // once per view creation.
        addressmentText.setText(addressmentText.getText().toString() + ArkoFlashStorage.addressment);

        // Keeps the total as amount × boxes, with an empty field counting as 0, e.g. amount 12
        // and boxes 3 give 36. Non-numeric text, or a number too large for an int, resets both
        // fields to "0".
        final TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {

                try {

                    final int amount = !"".equals(amountText.getText().toString()) ? Integer.parseInt(amountText.getText().toString()) : 0;
                    final int boxes = !"".equals(boxesText.getText().toString()) ? Integer.parseInt(boxesText.getText().toString()) : 0;

                    // This is int arithmetic, so two parsable values whose product exceeds
                    // Integer.MAX_VALUE wrap around rather than throw.
                    totalText.setText(String.valueOf(amount * boxes));

                } catch (NumberFormatException e) {
                    // The field that failed is reset first, so the resets below parse.
                    s.replace(0, s.length(), "0");
                    // Each reset re-enters this watcher, which then finds parsable values and sets
                    // the total to 0.
                    amountText.setText("0");
                    boxesText.setText("0");
                }

            }

        };

        eanTextScanner.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Keeps the soft keyboard away whenever focus enters or leaves the scanner field.
                UiUtils.hideKeyboard(v);
            }

        });

        eanTextScanner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes the touch, so a tap only gives focus and does none of
                // the field's default touch handling.
                eanTextScanner.requestFocus();

                return true;
            }

        });

        eanTextScanner.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The reader always returns true, so the field never takes typed characters
                // itself; its text changes only through setText when Enter completes a code.
                return collectSemiVarreduraBarcodeReader(event);
            }

        });

        amountText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {

                // Unlike the scanner field, the amount field brings up the keyboard for typing.
                if (hasFocus) {
                    UiUtils.showKeyboard(v);
                } else {
                    UiUtils.hideKeyboard(v);
                }

            }

        });

        checkManualEan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

                // Only one input is visible at a time. Checking clears the scanned code and ean,
                // and unchecking clears the manual text.
                if (isChecked) {

                    eanTextScanner.setVisibility(View.GONE);
                    eanTextScanner.setText("");
                    ean = "";

                    eanTextManual.setVisibility(View.VISIBLE);
                    eanTextManual.requestFocus();

                } else {

                    eanTextManual.setVisibility(View.GONE);
                    eanTextManual.setText("");

                    eanTextScanner.setVisibility(View.VISIBLE);
                    eanTextScanner.requestFocus();

                }

            }

        });

        // Toque simulado para dar o foco inicial ao campo do leitor
        MotionEvent me = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
        // Sent after the touch listener is set, so it is handled by that listener's requestFocus.
        eanTextScanner.dispatchTouchEvent(me);

        // One watcher on both fields, so a change to either one recomputes the total.
        amountText.addTextChangedListener(textWatcher);
        boxesText.addTextChangedListener(textWatcher);

        dateExpirationText.addTextChangedListener(MaskEditUtil.mask(dateExpirationText, "##/##/####"));

        btnCollectSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A scanned ean takes precedence: with ean "789" and manual text "123", "789" is
                // saved.
                if (!"".equals(ean) && ean != null || !eanTextManual.getText().toString().equals("")) {

                    ArkoFlashStorage.lastBarcode = "".equals(ean) ? eanTextManual.getText().toString() : ean;
                    // fillObject reads lastBarcode, so it must be set first. The record is saved
                    // before the base check, so a code missing from the base is still stored.
                    fillObject();

                    BaseAppDAO.salvar(baseApp);
                    baseCompare(ArkoFlashStorage.lastBarcode);

                    // Clears every EditText under the activity's fragment_collect container, then
                    // restores the defaults set in clearForm.
                    clearForm(getActivity().findViewById(R.id.fragment_collect));

                    eanTextScanner.setVisibility(View.VISIBLE);

                    eanTextScanner.requestFocus();

                    eanTextManual.setVisibility(View.GONE);

                    // Reset so the next save needs a new read.
                    ean = "";

                    Toast.makeText(getContext(), getString(R.string.collect_unique_saved), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getContext(), getString(R.string.collect_ean_empty), Toast.LENGTH_LONG).show();
                }

            }

        });

        btnClean.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                clearForm(getActivity().findViewById(R.id.fragment_collect));
                // clearForm leaves ean alone, so it is reset here.
                ean = "";

            }

        });

        btnDeleteFormer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // "" means nothing saved since the last delete; resetting it after the delete
                // makes a second press show the none message.
                if (!"".equals(ArkoFlashStorage.lastBarcode)) {
                    BaseAppDAO.delete(ArkoFlashStorage.lastBarcode);
                    ArkoFlashStorage.lastBarcode="";
                    Toast.makeText(getActivity(), getString(R.string.last_bar_deleted), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getActivity(), getString(R.string.last_bar_none), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }


    /**
     * Builds a barcode from key events. On a strange device, UP events are skipped; otherwise
     * every event's label is appended. Enter on ACTION_DOWN completes the code. Always
     * returns true, consuming the event.
     */
    public boolean collectSemiVarreduraBarcodeReader(final KeyEvent event) {

        // Keys with no display label give char 0, a control character that is stripped when Enter
        // completes the code.
        final char pressedKey = (char) characterMap.getDisplayLabel(event.getKeyCode());

        // On a strange device only non-UP events add a character; on other devices both the DOWN
        // and the UP event of a key are appended.
        if (ArkoFlashStorage.isStrangeDevice()) {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                sb.append(pressedKey);
            }
        } else {
            sb.append(pressedKey);
        }

        // Only the DOWN event of Enter completes a code.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                // Removes every Unicode C-category character, such as the char 0 from unlabeled
                // keys.
                String barcode = sb.toString().replaceAll("\\p{C}", "");

                eanTextScanner.setText(barcode);


                //Código lido igual ao endereçamento atual
                if (barcode.equals(ArkoFlashStorage.addressment)) {

                    ((BaseActivity) getActivity()).selectFragment(FragUtils.FRAG_VERIFY_SV);

                } else {

                    // Any code other than the current address is treated as a product code.
                    verifyData(barcode);

                }
                // Reset only after Enter, so all keys since the last Enter form one code.
                sb = new StringBuilder();

            }

        }

        return true;
    }

    /**
     * Stores the code as ean before the lookup. When BaseDAO finds no match, the description field
     * keeps whatever text it already had.
     */
    public void verifyData(String barCode) {

        this.ean = barCode;

        final Base base = BaseDAO.getBase(ean);

        if (base != null) {

            final String description = base.getDescricaoItem();

            descriptionText.setText(description);
        }

        // Focus moves to the amount 100 ms later, posted to the calling thread's looper rather
        // than done at once.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                amountText.requestFocus();

            }

        }, 100);

    }

    /**
     * <p>
     * Limpa formulário de cadastro de coleta
     * </p>
     *
     * @param parentView view pai do formulário
     */
    private void clearForm(final ViewGroup parentView) {

        // Walks the view tree depth-first, clearing every EditText in it, including the disabled
        // description and total.
        final int childCount = parentView.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View childView = parentView.getChildAt(i);

            if (childView instanceof EditText) {
                ((EditText) childView).getText().clear();
            }

            if (childView instanceof ViewGroup) {
                final ViewGroup child = (ViewGroup) childView;

                if (child.getChildCount() > 0) {
                    clearForm(child);
                }

            }

        }

        // These defaults are set after the recursive walk so that the walk does not wipe them.
        amountText.setText("");

        // After this reset, total stays 0 until an amount is entered with boxes at 1.
        boxesText.setText("1");
        totalText.setText("0");

        // When the box was checked, this fires its listener, which hides the manual field. The
        // lines below repeat that work for the case where it was already unchecked.
        checkManualEan.setChecked(false);

        eanTextScanner.setVisibility(View.VISIBLE);
        eanTextScanner.requestFocus();

        eanTextManual.setVisibility(View.GONE);

    }

    /**
     * <p>
     * Compara o EAN com os EANs da base, se não existir o usuário é notificado
     * </p>
     */
    public void baseCompare(String barCode) {

        // Set only by AddressmentFragment on the SV path; while it is false, no check runs.
        if (ArkoFlashStorage.compareBase) {
            if (BaseDAO.getBase(barCode) == null) {
                ((BaseActivity) getActivity()).notifyUser(BaseActivity.VALIDATION_ERROR);
            }
        }
    }

    /**
     * True when the address exists in the current inventory.
     */
    private boolean getAddressment(final String addressment) {
        return AddressmentDAO.getAddressment(addressment, ArkoFlashStorage.inventory.getInventario()) != null;
    }

    /**
     * An empty box count or amount counts as 1 here, unlike the live total where empty means 0;
     * e.g. amount 6 with an empty box count saves total 6.
     */
    private void fillObject() {

        final boolean boxesEmpty = boxesText.getText().toString().equals("");

        baseApp = new BaseApp();

        baseApp.setCodigoBarra(ArkoFlashStorage.lastBarcode);
        baseApp.setEnderecamento(ArkoFlashStorage.addressmentID);
        baseApp.setInventario(ArkoFlashStorage.inventory.getInventario());
        baseApp.setUsuario(ArkoFlashStorage.userID);
        // The description shown for the code, which the semi-varredura check lists.
        baseApp.setDescricaoItem(descriptionText.getText().toString());

        final int boxes = boxesEmpty ? 1
                : Integer.parseInt(boxesText.getText().toString());

        // Non-numeric text never reaches here as such, since the watcher resets it to "0"; that
        // gives a saved total of 0.
        final int amount = amountText.getText().toString().equals("") ? 1
                : Integer.parseInt(amountText.getText().toString());

        baseApp.setCaixa(boxes);
        baseApp.setItensEmbalagem(amount);
        baseApp.setTotal(boxes * amount);

        // Converted by CalendarUtils from the text typed under the ##/##/#### mask.
        baseApp.setValidade(CalendarUtils.converterTextoData(dateExpirationText.getText().toString()));
        baseApp.setFabricacao(mfcText.getText().toString());
        baseApp.setLote(loteText.getText().toString());
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull final Menu menu) {

        // Cleared first so that menu_collect is not added again on top of earlier items.
        menu.clear();

        if (getActivity() != null) {
            final MenuInflater inflater = getActivity().getMenuInflater();

            final ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            inflater.inflate(R.menu.menu_collect, menu);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;

            case R.id.action_collect_call:
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).alertCall();
                }
                break;

            default:
                // Every branch returns false, so even handled items continue to normal menu
                // processing.
                return false;
        }

        return false;
    }

}
