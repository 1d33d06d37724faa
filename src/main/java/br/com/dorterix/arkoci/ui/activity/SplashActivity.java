/*
 * Shows a splash layout while Database.startDatabase runs in a background AsyncTask that also
 * records Build.MANUFACTURER. When that work ends, the activity itself is posted as a Runnable on
 * the shared static handler, and after 3000 ms run() opens LoginActivity and finishes. Pressing
 * Back cancels the task and removes the pending Runnable.
 */
package br.com.dorterix.arkoci.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import br.com.dorterix.arkoci.R;
import br.com.dorterix.arkoci.persistence.database.Database;
import br.com.dorterix.arkoci.utils.ArkoFlashStorage;

public class SplashActivity extends Activity implements Runnable {
	private static final Handler handler = new Handler();

	/**
	 * Delay in milliseconds between the end of the background work and the switch to
	 * LoginActivity.
	 */
	private static final int ACTIVITY_TIME_SPLASH = 3000;

	private static AsyncTask<Void, Void, Void> task;

	@SuppressLint("StaticFieldLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_splash);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		// Inicia o banco de dados em uma thread secundaria e guarda o fabricante do dispositivo.
		SplashActivity.task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				if (isCancelled()) {
					return null;
				}

				Database.startDatabase(getApplicationContext());

				ArkoFlashStorage.modelDevice = Build.MANUFACTURER;
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// A cancelled task posts nothing, so pressing Back during database start leaves no
				// pending switch.
				if (isCancelled()) {
					return;
				}

				handler.postDelayed(SplashActivity.this, ACTIVITY_TIME_SPLASH);
				super.onPostExecute(result);
			}
		};
		SplashActivity.task.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For this request code, RESULT_OK schedules run() after the same delay; any other result
		// code finishes the splash.
		if (requestCode == 321123) {
			// Resultado RESULT_OK
			if (resultCode == Activity.RESULT_OK) {
				Handler h = new Handler();
				h.postDelayed(this, ACTIVITY_TIME_SPLASH);
			} else {
				finish();
			}
		}
	}

	@Override
	public void run() {
		startActivity(new Intent(SplashActivity.this, LoginActivity.class));
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onBackPressed() {
		if (SplashActivity.task != null) {
			SplashActivity.task.cancel(true);
		}
		// Removing this Runnable drops a pending run(), so LoginActivity is not opened after the
		// user has left.
		SplashActivity.handler.removeCallbacks(this);
		super.onBackPressed();
	}
}
