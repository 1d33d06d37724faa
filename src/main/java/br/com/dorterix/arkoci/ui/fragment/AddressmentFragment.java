/*
 * Lets the user enter an address for the current inventory and, when it exists, opens one of two
 * collect screens. verifyAddressment looks the address up through AddressmentDAO, scoped by
 * ArkoFlashStorage.inventory. A match is written into ArkoFlashStorage's static fields, the
 * validation counters are reset, and the hosting BaseActivity is asked to switch fragments; a miss
 * shows a short toast. The host activity must be a BaseActivity for the casts to hold, and
 * setAddressmentText needs the view to exist first.
 */
package br.com.dorterix.arkoci.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import br.com.dorterix.arkoci.R;
import br.com.dorterix.arkoci.persistence.beans.Addressment;
import br.com.dorterix.arkoci.persistence.daos.AddressmentDAO;
import br.com.dorterix.arkoci.ui.activity.BaseActivity;
import br.com.dorterix.arkoci.utils.ArkoFlashStorage;
import br.com.dorterix.arkoci.utils.FragUtils;

public class AddressmentFragment extends AbstractFragment {

    private View layout;
    private TextView addressmentText;
    private TextView inventoryStatus;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_adressment, container, false);

        configureElements(layout);

        // Without this, onPrepareOptionsMenu and onOptionsItemSelected below are not called for
        // this fragment.
        setHasOptionsMenu(true);

        return layout;
    }

    private void configureElements(final View layout) {
        addressmentText = layout.findViewById(R.id.addressment);
        inventoryStatus = layout.findViewById(R.id.inventory_status);
    }


    /**
     * <p>
     * Checa se o endereçamento existe para a base do inventario.
     * </p>
     *
     * @param addressment {@link String} de endereçamento
     */
    public void verifyAddressment(final String addressment) {

        // With no attached activity there is no BaseActivity to switch fragments on, so the check
        // does nothing.
        if (getActivity() == null) {
            return;
        }

        // The toast is built before the lookup but shown only on a miss; on a hit, cancel runs on
        // a toast that was never shown.
        final Toast toast = Toast.makeText(getContext(), getString(R.string.address_invalid), Toast.LENGTH_SHORT);

        // ArkoFlashStorage.inventory must already be set, because its inventory id scopes the
        // lookup.
        final Addressment addressmentFound = AddressmentDAO.getAddressment(addressment, ArkoFlashStorage.inventory.getInventario());

        // Verificar se existe o endereçamento para a base
        if (addressmentFound != null) {

            toast.cancel();
            ArkoFlashStorage.addressment = addressment;
            // Counts successful address reads across calls; nothing in this method resets it.
            ArkoFlashStorage.addressTimes++;
            // Salvando o endereçamento no storage
            ArkoFlashStorage.addressmentID = Integer.parseInt(addressmentFound.getArkoId());
            ArkoFlashStorage.isAddressmentException = addressmentFound.getExcecao();

            // A newly accepted address starts its validation counts from zero.
            ArkoFlashStorage.validationTimes = 0;
            ArkoFlashStorage.validationGlobalTimes = 0;

            // && binds tighter than ||. Varredura with a normal address, or semi-varredura with an
            // exception address, opens FRAG_COLLECT_V. Any other mix opens FRAG_COLLECT_SV, e.g.
            // varredura with an exception address.
            if (ArkoFlashStorage.isVarredura() && ArkoFlashStorage.isNotAddressmentException() || ArkoFlashStorage.isSemiVarredura() && ArkoFlashStorage.isAddressmentException()) {
                ((BaseActivity) getActivity()).selectFragment(FragUtils.FRAG_COLLECT_V);
            } else {
                // Only this branch sets the flag that CollectSemiVarreduraFragment.baseCompare
                // reads; nothing here sets it back to false.
                ArkoFlashStorage.compareBase = true; //pode comparar a base
                ((BaseActivity) getActivity()).selectFragment(FragUtils.FRAG_COLLECT_SV);
            }

        } else {
            toast.show();
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull final Menu menu) {

        // Clearing first keeps items from an earlier preparation, or from another fragment, from
        // piling up before menu_base is inflated.
        menu.clear();

        if (getActivity() == null) {
            return;
        }

        final MenuInflater inflater = getActivity().getMenuInflater();

        final ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        inflater.inflate(R.menu.menu_base, menu);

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

            case R.id.action_base_call:
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).alertCall();
                }
                break;

            case R.id.action_base_update:
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).loadBaseData();
                }

                break;

            default:

                break;

        }

        // Every branch returns false, so the selection still goes on to normal menu processing.
        return false;

    }

    /**
     * addressmentText is bound in onCreateView; a call before that throws NullPointerException.
     */
    public void setAddressmentText(final String addressment) {
        this.addressmentText.setText(addressment);
    }
}
