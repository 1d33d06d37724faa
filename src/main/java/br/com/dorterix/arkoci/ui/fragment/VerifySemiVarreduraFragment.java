package br.com.dorterix.arkoci.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import br.com.dorterix.arkoci.io.dto.BaseAppDTO;
import br.com.dorterix.arkoci.io.response.ScapeValidationResponse;
import br.com.dorterix.arkoci.io.tasks.ScapeValidationTask;
import br.com.dorterix.arkoci.persistence.beans.Base;
import br.com.dorterix.arkoci.persistence.beans.StatusAddressEnum;
import br.com.dorterix.arkoci.persistence.daos.AddressmentDAO;
import br.com.dorterix.arkoci.persistence.daos.BaseAppDAO;
import br.com.dorterix.arkoci.persistence.daos.BaseDAO;
import br.com.dorterix.arkoci.ui.activity.BaseActivity;
import br.com.dorterix.arkoci.ui.activity.LoginActivity;
import br.com.dorterix.arkoci.utils.ArkoFlashStorage;
import br.com.dorterix.arkoci.utils.FragUtils;
import br.com.dorterix.arkoci.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment de validação de contagem do semi varredura.
 *
 */
public class VerifySemiVarreduraFragment extends AbstractFragment {

    /**
     * View principal
     */
    private View layout;

    /**
     * Última versão da lista com as informações do semi varredura.
     */
    private List<BaseAppDTO> baseAppList = new ArrayList<>();

    private List<Base> baseList = new ArrayList<>();

    /**
     * Número de itens.
     */
    private int numberOfItems = 0;

    /**
     * TextView com o numero de tentativas atual.
     */
    private TextView currentAttempt;

    /**
     * Lista de EditText.
     */
    private final List<EditText> editTextList = new ArrayList<>();

    /**
     * The screen stays as inflated until the server check answers. Rows are built only when that
     * answer asks for the count to be validated.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_verify_sv, container, false);
        setHasOptionsMenu(true);
        verifyScapeValidation();
        return layout;
    }

    /**
     * Verifica no servidor a tarefa de scape validate. Sem a resposta de sucesso do servidor,
     * os dados de coleta NÃO devem ser enviados. Processa a lista de itens encontrada.
     */
    private synchronized void verifyScapeValidation() {

        // The result is handled in onPostExecute. The fragment may be detached by then, which the
        // failure branch checks before touching the activity.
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
                    // collected data is sent. Only the message differs: -1 is reported as
                    // cancelled, while 0 and every other code are reported as failure.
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
                        ((BaseActivity) getActivity()).sendStatusInfo(
                                ArkoFlashStorage.addressmentID, StatusAddressEnum.CONCLUIDO.name());
                        // Values are cleared only after the status call has been given the
                        // addressment ID.
                        ArkoFlashStorage.cleanAddressmentValues();

                        // Seleciona a tela inicial.
                        ((BaseActivity) getActivity()).selectFragment(FragUtils.FRAG_ADDRESSMENT);
                    } else {

                        // Caso não seja necessário validar o que foi coletado, o envio
                        // deverá ser feito.
                        if (!ArkoFlashStorage.isValidateAddressment()) {
                            // Chama a Activity de base.
                            ((BaseActivity) getActivity()).sendBaseAppData();
                        } else {

                            // É necessário validar o que foi coletado. Prossegue.
                            baseAppList = response.getBaseAppList();
                            // baseAppList must be filled before configureElements, which builds
                            // one row per entry.
                            baseList = BaseDAO.getRankedItems();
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
        // The global count starts at zero, so one is added for display. For example, after one
        // global failure the label reads 2ª tentativa.
        String str = getString(R.string.valid_current_attempt) + ": " + (ArkoFlashStorage.validationGlobalTimes + 1) + "ª tentativa";
        currentAttempt.setText(str);
    }

    /**
     * Configura as views da tela e adiciona os itens à grade.
     */
    private void configureElements() {

        currentAttempt = layout.findViewById(R.id.valid_current_attempt_label);
        setAttemptText();

        // Obtém a referência para o cabeçalho da grade.
        LinearLayout headerList = layout.findViewById(R.id.valid_grid_header);

        // Rows are built in list order, so editTextList index i always pairs with baseAppList
        // index i. validatePerRank depends on that pairing.
        if(baseAppList.size() > 0) {

            for(BaseAppDTO baseAppDTO : baseAppList) {
                addItem(baseAppDTO);
            }
        }

        // Configura o botão de validar
        Button validateButton = layout.findViewById(R.id.validate);
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Valida as quantidades informadas e esconde o teclado.
                validateSemiVarredura();
                // The keyboard is hidden after the check, whatever its result.
                UiUtils.hideKeyboard(view);
            }
        });
    }

    /**
     * Valida o semi varredura, controlando o número de tentativas locais e globais.
     */
    private void validateSemiVarredura() {

        // Compara a quantidade do inventário por código de barra por rank.
        if (!validatePerRank()) {

            // Contagem inválida, incrementa a tentativa local.
            ++ArkoFlashStorage.validationTimes;

            // Caso o numero de tentativas locais exceda
            if (ArkoFlashStorage.isLocalValidationExceed()) {

                // Incrementa as tentativas globais
                ++ArkoFlashStorage.validationGlobalTimes;
                // The failure message appears only once the local limit is passed. Misses below
                // the limit just reset the fields to 0.
                Toast.makeText(getContext(), getString(R.string.valid_fail), Toast.LENGTH_LONG).show();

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

                } else { // Vai pra contagem novamente.

                    // Only the local counter is reset. The global count carries over, so the
                    // recount screen shows the next attempt number.
                    ArkoFlashStorage.validationTimes = 0;
                    BaseAppDAO.deleteAll(ArkoFlashStorage.inventory.getInventario(),
                            ArkoFlashStorage.addressmentID);
                    ((BaseActivity) getActivity()).selectFragment(FragUtils.FRAG_COLLECT_SV);

                    // Notifica o usuário.
                    ((BaseActivity) getActivity()).notifyUser(BaseActivity.VALIDATION_ERROR);
                }
            } else { // Inválido mas ainda é permitido recontar.
                // Every field is set to 0 for a new try. The collected records are kept.
                cleanValues();
            }
        } else { // Contagem válida, envia os dados.

            // Only the local counter resets on success. The global count is left as it is.
            ArkoFlashStorage.validationTimes = 0;
            ((BaseActivity) getActivity()).sendBaseAppData();
        }
    }

    /**
     * Adiciona um item a grade de produtos.
     *
     * @param baseAppDTO Objeto BaseApp.
     */
    private void addItem(BaseAppDTO baseAppDTO) {

        // The counter is incremented first, so rows are numbered from 1. That number becomes the
        // field's id and marks the first row for focus.
        ++numberOfItems;
        LinearLayout linearLayout = layout.findViewById(R.id.valid_items);

        // Este layout será colocado dentro de outro, já existente.
        LinearLayout itemLayout = new LinearLayout(getContext());
        itemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Nesse layout será colocado o codigo
        TextView codigoBarra = new TextView(getContext());

        // Layout params utilizados paras os códigos de barra e descrição
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Width 0 with weight 1 on both views splits the row equally between the label and the
        // quantity field.
        barParams.weight = 1;

        // getDescricao must not return null. An empty description shows the barcode alone. For
        // example, code 123 with description X shows "123 - X".
        String descricao = !baseAppDTO.getDescricao().equals("") ? " - " + baseAppDTO.getDescricao() : "";
        codigoBarra.setText(baseAppDTO.getCodigoBarra() + descricao);
        codigoBarra.setLayoutParams(barParams);
        itemLayout.addView(codigoBarra);

        // EditText para a quantidade
        EditText amount = new EditText(getContext());
        amount.setId(numberOfItems);

        // Layout para o EditText de Quantidade.
        LinearLayout.LayoutParams qtdParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Settings do EditText de Quantidade.
        qtdParams.weight = 1;
        // The field takes digits only, without a sign.
        amount.setInputType(InputType.TYPE_CLASS_NUMBER);
        amount.setLayoutParams(qtdParams);

        // Adiciona o EditText a Lista de Items e ao LinearLayout
        itemLayout.addView(amount);
        // Fields are added in the same order as baseAppList, which the positional check relies on.
        editTextList.add(amount);

        if(numberOfItems == 1) {
            amount.requestFocus();
        }

        // Adiciona a linha ao layout de itens.
        linearLayout.addView(itemLayout, linearLayout.getChildCount() - numberOfItems);
    }

    /**
     * Reseta os campos (quando invalido).
     */
    private void cleanValues() {
        // Fields are set to 0 rather than cleared, which matches how validatePerRank treats empty
        // fields.
        for(int i = 0; i < editTextList.size(); i++) {
            editTextList.get(i).setText("0");
        }
    }

    /**
     * Compara o que foi inventariado na lista de itens do servidor com o coletado.
     *
     * @return Booleana. True se houve validação correta.
     */
    private boolean validatePerRank() {

        // Empty fields become 0 first, so parseInt never gets an empty string and a blank counts
        // as zero.
        for(int i = 0; i < editTextList.size(); i++) {

            // Trata campos vazios.
            if("".equals(editTextList.get(i).getText().toString())) {
                editTextList.get(i).setText("0");
            }
        }

        for (int i = 0; i < editTextList.size(); i++) {

            // Foca o primeiro.
            if(i == 0) {
                // Focus returns to the first field on every check, whether it passes or fails.
                editTextList.get(0).requestFocus();
            }

            // Fields are compared by position with the server list, and the check stops at the
            // first mismatch, a number too large for an int included. With no fields it returns
            // true.
            try {
                if (Integer.parseInt(editTextList.get(i).getText().toString()) != baseAppList.get(i).getQuantidade()) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }

        return true;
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
        if (getActivity() == null) {
            // When the fragment is detached, the menu is left empty.
            return;
        }

        // Busca a ActionBar no BaseActivity.
        MenuInflater menuInflater = getActivity().getMenuInflater();
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();

        // Se houver a ActionBar, habilita o botão de voltar.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Inflate o menu, pois definimos ação para a situação dos itens.
        menuInflater.inflate(R.menu.menu_validate, menu);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Gera ações para os itens do menu do cabeçalho.
     * Voltar: Navega para a tela anterior.
     * Help : Exibe as opções de chamadas.
     *
     * @param item Item do menu selecionado.
     * @return Retorna sempre falso.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                // Verifica a atividade, para voltar a tela anterior.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            }
            case R.id.action_validate_call: {
                // Alerta com as opções de chamadas.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).alertCall();
                }
                break;
            }
        }

        // This always returns false, so the selection is not marked as consumed.
        return false;
    }
}
