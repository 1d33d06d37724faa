package br.com.dorterix.arkoci.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import br.com.dorterix.arkoci.R;
import br.com.dorterix.arkoci.utils.UiUtils;

/**
 * Settings screen for the server address and the notification preference. The address field is
 * kept starting with the config_prefix_ip text.
 */
public class ConfigActivity extends AbstractActivity {
	// Campos de ip de configuração.
	private EditText configIp;
	private Button saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Seta o layout
		setContentView(R.layout.activity_config);

		this.configureElements();
	}

	/**
	 * Obtem as referencias dos elementos na tela e configura-os para a acao de salvar.
	 */
	private void configureElements() {
		// Obtem os elementos
		this.configIp = findViewById(R.id.config_ip);
		this.saveButton = findViewById(R.id.config_save);
		CheckBox showNotification = findViewById(R.id.config_notification);

		// Seta o prefixo inicial do ip.
		this.configIp.setText(getString(R.string.config_prefix_ip));
		Selection.setSelection(this.configIp.getText(), this.configIp.getText().length());

		String configSaved = UiUtils.getPreference(getApplicationContext(), null,
				getApplicationContext().getString(R.string.config_ip_address), "");

		// The stored address replaces the prefix set just above. The text watcher is attached only
		// after this, so the loaded value is not checked against the prefix. An empty stored value
		// leaves the field empty until it gains focus.
		this.configIp.setText(configSaved);

		// Carrega a preferência de comunicação do tipo Notification.
		showNotification.setChecked(UiUtils.getPreference(getApplicationContext(), null,
				getApplicationContext().getString(R.string.config_notification), true));

		showNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each change is saved at once, with no need for the save button. The key is the
				// same one read above, whose default is true.
				if (isChecked) {
					savePrefNotification(true);
				} else {
					savePrefNotification(false);
				}
			}
		});

		// Vigia o texto enquanto ele eh alterado
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// If an edit removes any part of the prefix, the field is reset to the prefix
				// alone. The setText inside re-enters this callback, but the new text passes the
				// check, so it does not loop.
				if (!s.toString().startsWith(getString(R.string.config_prefix_ip))) {
					configIp.setText(getString(R.string.config_prefix_ip));
					// Cursor goes to the end so typing continues after the prefix.
					Selection.setSelection(configIp.getText(), configIp.getText().length());

				}
			}
		};

		// Vigia a mudanca de foco, para movimentar o cursor para o final do elemento
		// EditText quando ele ganhar foco.
		this.configIp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Texto fornecido eh diferente do proposto, entao seta apropriadamente.
					if (!configIp.getText().toString().startsWith(getString(R.string.config_prefix_ip))) {
						// Restores the prefix when focus arrives and the field is empty or edited
						// away from it.
						configIp.setText(getString(R.string.config_prefix_ip));
						Selection.setSelection(configIp.getText(), configIp.getText().length());
					}
				}
			}
		});

		// Add listeners aos campos.
		this.configIp.addTextChangedListener(textWatcher);

		// Ao clickar no salvar, as configuracoes serao salvas.
		this.saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keyboard is hidden before saving so the confirmation toast is not covered.
				UiUtils.hideKeyboard(configIp);
				saveConfig();
			}
		});
	}

	/**
	 * Salva a preferencia de notificacao.
	 * 
	 * @param active
	 *            {@code TRUE} se for para salvar que a notificacao eh ativa.
	 */
	private void savePrefNotification(boolean active) {
		UiUtils.savePreference(getApplicationContext(), null, getString(R.string.config_notification), active);
	}

	/**
	 * Atualiza o menu de opcoes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Nothing is inflated, so the bar shows only the title and Up.
		menu.clear();

		// Modifica o titulo da activity.
		setTitle(getString(R.string.menu_config_title));

		// Habilita o botao UP na barra de acao.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {

		// Detectado retorno para a activity anterior
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
		}

		// Returns false for every item, Up included.
		return false;
	}

	/**
	 * Salva o ip nas configuracoes, se possivel.
	 */
	private void saveConfig() {
		// Removendo referencia anterior se existir.
		if (UiUtils.removePreference(getApplicationContext(), null, getString(R.string.config_ip_address))) {
			// Concatena a porta no final do ip.
			if (!this.configIp.getText().toString().trim().endsWith(getString(R.string.config_port))) {
				// The endsWith check on the trimmed text keeps a second save from appending the
				// port again. The field is updated too, so the user sees the full address.
				String text = this.configIp.getText().toString().trim() + getString(R.string.config_port);
				this.configIp.setText(text);
			}

			String ipEndPor = this.configIp.getText().toString().trim();
			if (UiUtils.savePreference(getApplicationContext(), null, getString(R.string.config_ip_address), ipEndPor)) {

				// Confirmation appears only when both the removal and the save report success.
				// Otherwise nothing is shown.
				Toast.makeText(this, getString(R.string.config_success), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
