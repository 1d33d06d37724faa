/*
 * Collects a user id and password, rejects either one if blank, and runs a LoginTask with them. On
 * success it stores the returned user's id and name in static ArkoFlashStorage fields, opens
 * BaseActivity and finishes; otherwise it shows a toast chosen by the response's return type. The
 * Done key on the password field and the login button both end in login(). The options menu opens
 * ConfigActivity.
 */
package br.com.dorterix.arkoci.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import br.com.dorterix.arkoci.R;
import br.com.dorterix.arkoci.io.tasks.LoginTask;
import br.com.dorterix.arkoci.persistence.beans.User;
import br.com.dorterix.arkoci.utils.ArkoFlashStorage;
import br.com.dorterix.arkoci.utils.UiUtils;

public class LoginActivity extends AbstractActivity {

	// References
	private EditText cpfEditText;
	private EditText passwordEditText;
	private Button loginButton;
	private User userLogged;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Must run after setContentView, because configureElements looks up its views in the
		// activity_login layout.
		configureElements();
	}

	/**
	 * Configura os botoes e elementos graficos.
	 */
	private void configureElements() {
		this.cpfEditText = findViewById(R.id.username);
		// Solicita o foco ao inicializar a tela de login.
		this.cpfEditText.requestFocus();
		this.passwordEditText = findViewById(R.id.password);
		this.loginButton = findViewById(R.id.login);
		CheckBox showPassword = findViewById(R.id.login_checkbox_pass);

		// Pressing Done in the password field clicks the login button, so both paths trim the
		// fields and call login(); any other editor action returns false and is left to default
		// handling.
		this.passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				boolean handled = false;
				if (id == EditorInfo.IME_ACTION_DONE) {
					loginButton.performClick();
					handled = true;
				}
				return handled;
			}
		});

		// Espaço entre checkbox e senha.
		final float scale = getResources().getDisplayMetrics().density;

		// Converts 2 dp to pixels with rounding. At density 2.0 this is (int)(4 + 0.5) = 4 px,
		// added to the checkbox's existing left padding while the other paddings stay as they are.
		int adiPaddingLeft = (int) (2 * scale + 0.5f);
		showPassword.setPadding(showPassword.getPaddingLeft() + adiPaddingLeft, showPassword.getPaddingTop(),
				showPassword.getPaddingRight(), showPassword.getPaddingBottom());

		showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Both input types keep TYPE_CLASS_TEXT; only the variation switches between
					// visible and masked password text.
					passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		this.loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtils.hideKeyboard(v);
				// Both values are trimmed, so a field holding only spaces counts as blank in
				// login().
				login(cpfEditText.getText().toString().trim(), passwordEditText.getText().toString().trim());
			}
		});
	}

	/**
	 * Atualiza o menu de opcoes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		// The menu is cleared and inflated again on every prepare, so the items from menu_login
		// are not added twice.
		getMenuInflater().inflate(R.menu.menu_login, menu);
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// Detecta a escolha do item de menu em opcoes.
		if (item.getItemId() == R.id.action_config_go) {
			Intent intent = new Intent(this, ConfigActivity.class);
			// SINGLE_TOP reuses a ConfigActivity already on top of the stack instead of opening
			// another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			return true;
		}

		// Any other item, including the home button, is reported as not handled here.
		return false;
	}

	/**
	 * Metodo de login que executa a chamada a {@link LoginTask}.
	 * 
	 * @param id
	 *            Id de usuário fornecido
	 * @param password
	 *            Senha
	 */
	synchronized private void login(String id, String password) {

		// Verifica se nao tem algum campo em branco
		if ("".equals(id)) {
			// The id is checked first, so when both fields are empty only the id field shakes, and
			// no task is started in either case.
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			this.cpfEditText.startAnimation(shake);
			return;
		}
		if ("".equals(password)) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			this.passwordEditText.startAnimation(shake);
			return;
		}

		// The callbacks call super first, so the base task's own cancel and post-execute handling
		// still runs before this screen reacts.
		LoginTask loginTask = new LoginTask(this) {

			@Override
			protected void onCancelled() {
				super.onCancelled();
				userLogged = null;
			}

			@Override
			protected void onPostExecute(UserLoggedResponse userResponse) {
				super.onPostExecute(userResponse);

				if (userResponse.success()) {
					// The user data is stored before BaseActivity starts, and finish() removes the
					// login screen so Back does not return to it.
					ArkoFlashStorage.userID = userResponse.getUser().getUsuario();
					ArkoFlashStorage.username = userResponse.getUser().getNome();
					// Each login loads the base once more in BaseActivity.
					ArkoFlashStorage.verifyInventoryLoad = false;
					Intent i = new Intent(LoginActivity.this, BaseActivity.class);
					startActivity(i);
					finish();
				} else {
					// Tratar retorno dos metodos, mostrando mensagem de acordo.
					switch (userResponse.getReturnType()) {
					// Return types not listed here fall through to the default generic message.
					case UserLoggedResponse.RETURN_FAIL:
						Toast.makeText(LoginActivity.this, getString(R.string.login_return_auth_fail), Toast.LENGTH_LONG)
								.show();
						break;
					case UserLoggedResponse.RETURN_CONNECTION_FAIL:
						Toast.makeText(LoginActivity.this, getString(R.string.login_return_conn_fail), Toast.LENGTH_LONG)
								.show();
						break;
					case UserLoggedResponse.RETURN_CANCELLED:
						Toast.makeText(LoginActivity.this, getString(R.string.login_return_cancelled), Toast.LENGTH_LONG)
								.show();
						break;
					case UserLoggedResponse.RETURN_INVENTORY_STOPPED:
						Toast.makeText(LoginActivity.this, getString(R.string.login_return_inventory_fail),
								Toast.LENGTH_LONG).show();
						break;
					default:
						Toast.makeText(LoginActivity.this, getString(R.string.login_return_default), Toast.LENGTH_LONG)
								.show();
						break;
					}
				}
			}
		};

		try {
			// If execute throws, the error is logged, a generic failure toast is shown and the
			// login screen is closed; both catch blocks do the same thing.
			loginTask.execute(id, password);
		} catch (RuntimeException runtime) {
			UiUtils.printStackTrace(runtime);
			Toast.makeText(this, getString(R.string.login_return_default), Toast.LENGTH_LONG).show();
			finish();
		} catch (Exception e) {
			UiUtils.printStackTrace(e);
			Toast.makeText(this, getString(R.string.login_return_default), Toast.LENGTH_LONG).show();
			finish();
		}

	}

}
