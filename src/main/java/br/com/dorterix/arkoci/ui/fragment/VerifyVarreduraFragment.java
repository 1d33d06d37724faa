package br.com.dorterix.arkoci.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import br.com.dorterix.arkoci.R;
import br.com.dorterix.arkoci.io.response.ScapeValidationResponse;
import br.com.dorterix.arkoci.io.tasks.ScapeValidationTask;
import br.com.dorterix.arkoci.persistence.beans.StatusAddressEnum;
import br.com.dorterix.arkoci.persistence.daos.AddressmentDAO;
import br.com.dorterix.arkoci.persistence.daos.BaseAppDAO;
import br.com.dorterix.arkoci.ui.activity.BaseActivity;
import br.com.dorterix.arkoci.ui.activity.LoginActivity;
import br.com.dorterix.arkoci.utils.ArkoFlashStorage;
import br.com.dorterix.arkoci.utils.FragUtils;

/**
 * Classe de validação para o inventário de varredura.
 *
 */
public class VerifyVarreduraFragment extends AbstractFragment {

    /**
     * TextView para a tentativa atual.
     */
    private TextView currentAttempt;

    /**
     * Campo do número total de itens.
     */
    private EditText totalItems;

    /**
     * View principal deste fragment.
     */
    private View layout;

    /**
     * Número de itens encontrados.
     */
    private int numberOfItems = 0;

    /**
     * The total field and expected count are set up only after the server asks for validation.
     * Until then the layout is shown as inflated.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_verify, container, false);
        setHasOptionsMenu(true);
        verifyScapeValidation();
        return layout;
    }

    /**
     * Verifica no servidor a tarefa de scape validate. Sem a resposta de sucesso do servidor,
     * os dados de coleta NÃO devem ser enviados.
     */
    private synchronized void verifyScapeValidation() {
        new ScapeValidationTask(getContext()) {
            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(ScapeValidationResponse response) {
                super.onPostExecute(response);

                // Nothing is done if the fragment is already detached when the result arrives.
                if (getActivity() == null) {
                    return;
                }

                // A tarefa não foi bem sucedida, não deve enviar os dados. Sinaliza.
                if (!response.success()) {
                    // Any failure returns the user to login and closes this activity, so no
                    // collected data is sent. -1 shows the cancelled message, while 0 and every
                    // other code show the failure message.
                    Intent intent = new Intent(getActivity(), LoginActivity.class);

                    int returnType = response.getReturnType();

                    if (returnType == ScapeValidationResponse.RETURN_CANCELLED) {
                        // A tarefa foi cancelada.
                        Toast.makeText(getActivity(), getString(R.string.valid_return_cancelled), Toast.LENGTH_LONG).show();
                        startActivity(intent);
                        getActivity().finish();
                    } else if (returnType == ScapeValidationResponse.RETURN_FAIL) {
                        // Houve uma falha. Finaliza a tarefa, e alerta o usuário.
                        Toast.makeText(getActivity(), getString(R.string.valid_return_fail), Toast.LENGTH_LONG).show();
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        // Demais retornos também são tratados como falha.
                        Toast.makeText(getActivity(), getString(R.string.valid_return_fail), Toast.LENGTH_LONG).show();
                        startActivity(intent);
                        getActivity().finish();
                    }
                } else {
                    // A tarefa retornou sucesso. Os dados poderão ser enviados. Sinaliza.
                    ArkoFlashStorage.validateAddressment = response.getStatus();

                    // A lista de final de inventário está vazia.
                    // O endereçamento é dado por concluído.
                    if (response.getBaseAppList().size() == 0) {
                        // Chama a Activity de base.
                        ((BaseActivity) getActivity()).
                                sendStatusInfo(ArkoFlashStorage.addressmentID,
                                        StatusAddressEnum.CONCLUIDO.name());
                        // Values are cleared only after the status call has been given the
                        // addressment ID.
                        ArkoFlashStorage.cleanAddressmentValues();

                        // Seleciona a tela inicial.
                        ((BaseActivity) getActivity()).selectFragment(FragUtils.FRAG_ADDRESSMENT);
                    } else {

                        // Caso não seja necessário validar o que foi coletado, o envio
                        // deverá ser feito.
                        if(!ArkoFlashStorage.isValidateAddressment()) {
                            // Chama a Activity de base.
                            ((BaseActivity) getActivity()).
                                    sendBaseAppData();
                        } else {

                            // É necessário validar o que foi coletado. Prossegue.
                            configureElements();
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Define o texto da TextView de tentativas.
     */
    private void setAttemptText() {
        // The global count starts at zero, so one is added for display. For example, 0 global
        // failures shows 1ª tentativa.
        String str = getString(R.string.valid_current_attempt) + ": " + (ArkoFlashStorage.
                validationGlobalTimes + 1) + "ª tentativa";
        currentAttempt.setText(str);
    }

    /**
     * Inicializa e configura todas as views.
     */
    private void configureElements() {

        currentAttempt = layout.findViewById(R.id.valid_current_attempt_label);
        setAttemptText();

        LinearLayout totalItemsLayout = layout.findViewById(R.id.layout_valid_total_items);
        TextView totalLabel = layout.findViewById(R.id.valid_total_label);
        totalItems = layout.findViewById(R.id.valid_total_items);
        // The total field gets focus so the count can be typed right away.
        totalItems.requestFocus();

        // The expected total is the number of records stored for this inventory and addressment.
        // It is read once when the screen is set up, not at each check.
        numberOfItems = BaseAppDAO.getCountAllBase(ArkoFlashStorage.inventory.getInventario(),
                ArkoFlashStorage.addressmentID);

        Button validateButton = layout.findViewById(R.id.validate);
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Valida o total de itens informado.
                validateVarredura();
            }
        });
    }

    /**
     * Valida o número de itens informado em contraste com o total coletado.
     * Válido: Envia o conteúdo coletado.
     * Inválido: Incrementa o número de tentativas locais. Ao exceder o limite local,
     * incrementa o valor global e reinicia a coleta.
     * Inválido: Caso o valor global exceda o limite, a coleta e o endereçamento são excluídos.
     */
    private void validateVarredura() {
        if (!validateTotalItems()) {
            // Incrementa a contagem de tentativas locais.
            ++ArkoFlashStorage.validationTimes;
            // Here the failure message shows on every wrong total. Below the local limit, the
            // typed value stays in place for the next try.
            Toast.makeText(getContext(), getString(R.string.valid_fail), Toast.LENGTH_LONG).show();

            // Excedeu a quantidade de tentativas locais. Incrementa a global.
            if(ArkoFlashStorage.isLocalValidationExceed()) {

                // Incrementa as tentativas globais
                ++ArkoFlashStorage.validationGlobalTimes;

                // Verifica a tentativa, já que a local estourou.
                if (ArkoFlashStorage.isGlobalValidationExceed()) {

                    // Reseta e deleta os dados coletados e o endereçamento.
                    ArkoFlashStorage.validationGlobalTimes = 0;
                    // Both counters go back to zero before the data is dropped, so the next
                    // addressment starts with fresh counts.
                    ArkoFlashStorage.validationTimes = 0;
                    BaseAppDAO.deleteAll(ArkoFlashStorage.inventory.getInventario(),
                            ArkoFlashStorage.addressmentID);
                    // Collected records are deleted first, then the addressment. The ERRO status
                    // below still uses the ID held in storage.
                    AddressmentDAO.deleteById(ArkoFlashStorage.addressmentID);
                    ((BaseActivity) getActivity()).sendStatusInfo(ArkoFlashStorage.addressmentID,
                            StatusAddressEnum.ERRO.name());
                    ((BaseActivity) getActivity()).selectFragment(FragUtils.FRAG_ADDRESSMENT);

                    // Notifica o usuário.
                    ((BaseActivity) getActivity()).notifyUser(BaseActivity.VALIDATION_ERROR);
                } else {

                    // Ainda existe outra oportunidade. Inicia a coleta novamente.
                    ArkoFlashStorage.validationTimes = 0;
                    // The global count carries over. The collected records are dropped and screen
                    // 1 starts the collection again.
                    BaseAppDAO.deleteAll(ArkoFlashStorage.inventory.getInventario(),
                            ArkoFlashStorage.addressmentID);
                    ((BaseActivity) getActivity()).selectFragment(FragUtils.FRAG_COLLECT_V);

                    // Notifica o usuário.
                    ((BaseActivity) getActivity()).notifyUser(BaseActivity.VALIDATION_ERROR);
                }
            }
        } else { // Preenche corretamente, a tarefa pode ser finalizada.
            // Only the local counter resets on success. The global count is left as it is.
            ArkoFlashStorage.validationTimes = 0;

            // Chama a Activity de base.
            ((BaseActivity) getActivity()).sendBaseAppData();
        }
    }

    /**
     * Retorna o status da quantidade de itens preenchida corretamente.
     *
     * @return Booleana.
     */
    private boolean validateTotalItems() {

        // A blank field is written back as 0 and counts as zero, so a blank total passes only when
        // no records are stored.
        if("".equals(totalItems.getText().toString())) {
            totalItems.setText("0");
        }

        // The typed total must equal the stored count exactly. For example, typing 12 against 12
        // stored records passes, and 11 fails, as does a number too large for an int.
        try {
            return Integer.parseInt(totalItems.getText().toString()) == numberOfItems;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Método de configuração das opções na toolbar.
     *
     * @param menu Menu de opções a ser configurado.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {

        // Remove todos os itens.
        menu.clear();

        // Verifica a activity.
        if(getActivity() == null) {
            return;
        }

        // Busca a ActionBar no BaseActivity.
        MenuInflater menuInflater = getActivity().getMenuInflater();
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();

        // getSupportActionBar can return null, hence the check.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Inflate o menu, pois definimos ação para a situação dos itens.
        menuInflater.inflate(R.menu.menu_validate, menu);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Método de ações a serem tomadas ao clicar nos itens da toolbar.
     *
     * @param item Item clicado.
     * @return Retorna sempre falso.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {

                // Verifica se a activity é nula.
                if (getActivity() != null) {

                    // Volta para a tela anterior.
                    getActivity().onBackPressed();
                }
                break;
            }
            // Ao selecionar o botão help.
            case R.id.action_validate_call: {

                // Menu de opções de chamadas.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).alertCall();
                }
            }
        }

        // This always returns false, so the selection is not marked as consumed.
        return false;
    }
}
