package br.com.dorterix.arkoci.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import br.com.dorterix.arkoci.R;
import br.com.dorterix.arkoci.persistence.beans.BaseApp;
import br.com.dorterix.arkoci.persistence.beans.StatusAddressEnum;
import br.com.dorterix.arkoci.persistence.daos.BaseAppDAO;
import br.com.dorterix.arkoci.ui.activity.BaseActivity;
import br.com.dorterix.arkoci.utils.ArkoFlashStorage;
import br.com.dorterix.arkoci.utils.FragUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment de coleta de produtos na varredura.
 *
 */
public class CollectVarreduraFragment extends AbstractFragment {

    /**
     * EditText para o Lote.
     */
    private EditText loteText;

    /**
     * EditText para o MFC.
     */
    private EditText mfcText;

    /**
     * EditText para a Descrição
     */

    private EditText descriptionText;

    /**
     * EditText para a data de validade
     */
    private EditText dateExpirationText;

    /**
     * EditText para a quantidade de itens por caixa.
     */
    private EditText amountText;

    /**
     * EditText para o número de caixas fechadas.
     */
    private EditText boxesText;

    /**
     * EditText para o total de caixas + unidades.
     */
    private EditText totalText;

    /**
     * Bean BaseApp.
     */
    private BaseApp baseApp;

    private boolean getValues = false;

    /**
     * TextView para o EAN
     */
    private TextView eanTextView;

    /**
     * Lista de códigos de barras para salvar.
     */
    private List<String> codigosBarra = new ArrayList<>();

    /**
     * Each time the view is created, the start status is sent for the current addressment and the
     * fields are set up. No status is sent while the fragment is detached.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect_v, container, false);
        setHasOptionsMenu(true);

        // Envia o status de início do endereçamento.
        if (getActivity() != null) {
            // The cast assumes the host is a BaseActivity, which provides sendStatusInfo.
            BaseActivity activity = (BaseActivity) getActivity();
            activity.sendStatusInfo(ArkoFlashStorage.addressmentID, StatusAddressEnum.INICIADO.name());
        }
        configureElements(view);
        return view;
    }

    /**
     * Inicializa as views.
     *
     * @param view View principal.
     */
    private void configureElements(View view) {

        // Endereço atual.
        TextView currentAddressLabel = view.findViewById(R.id.collect_v_current_address_label);
        // The label text from the layout is kept as a prefix and the current addressment is
        // appended to it. The view was just inflated, so the suffix is added only once.
        currentAddressLabel.setText(currentAddressLabel.getText().toString() + ArkoFlashStorage.addressment);

        // EAN
        eanTextView = view.findViewById(R.id.collect_v_ean_text);

        // Descrição
        descriptionText = view.findViewById(R.id.collect_v_description);
        // The product fields are shown read-only. In this mode only barcodes are read, and the
        // other values are fixed when saving.
        descriptionText.setEnabled(false);

        // EditText de Validade
        dateExpirationText = view.findViewById(R.id.collect_v_date_exp);
        dateExpirationText.setEnabled(false);

        // EditText do mês de validade
        EditText monthExpirationText = view.findViewById(R.id.collect_v_exp_month);
        monthExpirationText.setEnabled(false);

        // EditText de MFC
        mfcText = view.findViewById(R.id.collect_v_mfc);
        mfcText.setEnabled(false);

        // EditText de Lote
        loteText = view.findViewById(R.id.collect_v_lote);
        loteText.setEnabled(false);

        // EditText da quantidade
        amountText = view.findViewById(R.id.collect_v_amount);
        amountText.setEnabled(false);

        // EditText Caixas
        boxesText = view.findViewById(R.id.collect_v_cashier);
        boxesText.setEnabled(false);

        // EditText Total
        totalText = view.findViewById(R.id.collect_v_total);
        totalText.setEnabled(false);

        // Botão (-1) para deletar a última bipada
        Button deleteButton = view.findViewById(R.id.btn_delete_former);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The latest scanned code is removed. With no code held, the "none" message is
                // shown instead.
                if (codigosBarra.size() > 0) {
                    codigosBarra.remove(codigosBarra.size() - 1);
                    Toast.makeText(getActivity(), getString(R.string.last_bar_deleted), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.last_bar_none), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Método utilizado para atualizar o código de barras na tela.
     *
     * @param codigoBarra Código a ser utilizado na atualização.
     */
    public void setCodigosBarra(String codigoBarra) {

        // Null and empty reads are ignored. Repeated codes are kept, since each read counts as one
        // unit when saved.
        if(codigoBarra != null && !"".equals(codigoBarra)) {
            eanTextView.setText("EAN: " + codigoBarra);
            // The list keeps scan order, which the -1 button relies on to drop the latest read.
            codigosBarra.add(codigoBarra);
        }
    }

    /**
     * Salva os dados coletados na varredura normal.
     */
    public void collectVarreduraData() {

        // One record is saved per entry, repeats included. For example, three reads of the same
        // code save three records. With an empty list nothing is saved and the screen still moves
        // on.
        for(String codigoBarra : codigosBarra) {
            // Cria um novo base app, e salva os dados da coleta.
            baseApp = new BaseApp();
            baseApp.setCodigoBarra(codigoBarra);
            baseApp.setEnderecamento(ArkoFlashStorage.addressmentID);
            baseApp.setInventario(ArkoFlashStorage.inventory.getInventario());
            baseApp.setUsuario(ArkoFlashStorage.userID);
            // Each read stands for one box of one item. Validity, manufacture and lot are not
            // captured in this mode.
            baseApp.setCaixa(1);
            baseApp.setItensEmbalagem(1);
            baseApp.setValidade(null);
            baseApp.setFabricacao("");
            baseApp.setLote("");

            // Every record is saved inside the loop, before the screen changes.
            BaseAppDAO.salvar(baseApp);
        }
        // Seleciona o próximo fragment.
        ((BaseActivity) getActivity()).selectFragment(FragUtils.FRAG_VERIFY_V);
    }

    /**
     * Método que recarrega o menu de opções no cabeçalho da app.
     *
     * @param menu Menu de opções.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {

        // Remove os itens anteriores do menu.
        menu.clear();

        // Verifica a atividade atual.
        if(getActivity() != null) {

            // Busca a ActionBar no BaseActivity.
            MenuInflater menuInflater = getActivity().getMenuInflater();
            // getSupportActionBar can return null, hence the check below.
            ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();

            // Se houver a ActionBar, habilita o botão de voltar.
            if(actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            // Inflate o menu, pois definimos ação para a situação dos itens.
            menuInflater.inflate(R.menu.menu_collect, menu);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Trata as ações dos itens do menu do cabeçalho.
     *
     * @param item Item do menu selecionado.
     * @return Retorna sempre falso.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // This returns false for every item, so the event is not marked as consumed and later
        // handlers still receive it.
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Verifica a atividade, para voltar a tela anterior.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            }
            case R.id.action_collect_call: {
                // Alerta com as opções de chamadas.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).alertCall();
                }
                break;
            }
        }
        return false;
    }
}
