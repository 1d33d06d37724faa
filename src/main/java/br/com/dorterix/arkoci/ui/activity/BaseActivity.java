/*
 * Hosts the app's fragments and turns hardware key events from a scanner into barcodes for the
 * active fragment. onCreate loads the inventory base once, stores it in ArkoFlashStorage, and then
 * shows the addressment fragment. Key presses are buffered one character at a time until ENTER,
 * and the cleaned code goes to the collect or addressment fragment. The network tasks report
 * failures through toasts and often return to LoginActivity. A successful send marks the address
 * done, deletes its local rows and goes back to address selection.
 */
package br.com.dorterix.arkoci.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import br.com.dorterix.arkoci.R;
import br.com.dorterix.arkoci.io.response.AlertResponse;
import br.com.dorterix.arkoci.io.response.LoadBaseResponse;
import br.com.dorterix.arkoci.io.response.SendBaseDataResponse;
import br.com.dorterix.arkoci.io.tasks.AlertTask;
import br.com.dorterix.arkoci.io.tasks.LoadBaseTask;
import br.com.dorterix.arkoci.io.tasks.SendBaseDataTask;
import br.com.dorterix.arkoci.io.tasks.StatusAddressTask;
import br.com.dorterix.arkoci.persistence.beans.StatusAddressEnum;
import br.com.dorterix.arkoci.persistence.daos.AddressmentDAO;
import br.com.dorterix.arkoci.persistence.daos.BaseAppDAO;
import br.com.dorterix.arkoci.ui.fragment.AbstractFragment;
import br.com.dorterix.arkoci.ui.fragment.AddressmentFragment;
import br.com.dorterix.arkoci.ui.fragment.CollectVarreduraFragment;
import br.com.dorterix.arkoci.utils.ArkoFlashStorage;
import br.com.dorterix.arkoci.utils.FragUtils;
import br.com.dorterix.arkoci.utils.UiUtils;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class BaseActivity extends AbstractActivity {

    /**
     * The two kinds of notifyUser: a count or send that succeeded, and one that failed.
     */
    public static final int VALIDATION_ERROR = -1;
    /**
     * notifyUser checks only for VALIDATION_OK, so VALIDATION_ERROR or any other value gets the
     * error vibration and colour.
     */
    public static final int VALIDATION_OK = -2;

    TextView baseCollectText;

    CircularProgressBar circularProgressBar;

    /**
     * Shown while collect scanning is taking item codes, and hidden when the current address code
     * is scanned again.
     */
    LinearLayout progresslayout;

    /**
     * Flashed for 300 ms by notifyUser, coloured by the kind of notification.
     */
    private LinearLayout notifyFlash;

    /**
     * Set by callFragment, and it decides which barcode reader receives key events. It is null
     * before the first fragment is shown, so no scan is buffered then.
     */
    private AbstractFragment currentFragment;

    /**
     * Set by the first back press and cleared by a Runnable posted for 2000 ms later. A second
     * press inside that window leaves normally.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Maps key codes to their printed labels on the virtual keyboard layout, so scanned text can
     * be rebuilt from key events.
     */
    private final KeyCharacterMap characterMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
    /**
     * Holds characters for the collect fragment until ENTER, and is replaced by a new builder
     * after each delivered code.
     */
    StringBuilder barcodev = new StringBuilder();
    /**
     * Holds characters for the addressment fragment in the same way, with its own buffer so the
     * two scan modes never mix.
     */
    StringBuilder address = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Goes through AbstractActivity's override, which also requests the progress feature and
        // locks portrait orientation.
        setContentView(R.layout.activity_base);

        // The views can only be found after the layout is set.
        configureElements();

        // This static flag makes the base load run once per login (LoginActivity clears it), not
        // again each time the activity is recreated.
        if (!ArkoFlashStorage.verifyInventoryLoad){
            ArkoFlashStorage.verifyInventoryLoad = true;

            loadBaseData();
        }

    }

    private void configureElements() {
        notifyFlash = findViewById(R.id.notify_flash);
        circularProgressBar = findViewById(R.id.loading);
        progresslayout = findViewById(R.id.progresslayout);
        baseCollectText = findViewById(R.id.base_collect_text);
    }

    /**
     * Every key event is read as possible scanner input before normal dispatch. Keys typed on a
     * keyboard therefore also fill the buffers while a scan fragment is shown.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        resolveBarcodeReading(event);
        return superDispatchKeyEvent(event);
    }

    /**
     * Only these two fragment types take scanner input; with any other fragment the buffers stay
     * untouched.
     */
    private void resolveBarcodeReading(KeyEvent event){
        if (currentFragment instanceof CollectVarreduraFragment) {
            collectVarreduraBarcodeReader(event);
        } else if (currentFragment instanceof AddressmentFragment){
            addressBarcodeReader(event);
        }
    }



    private void collectVarreduraBarcodeReader(KeyEvent event){
        char pressedKey = (char) characterMap.getDisplayLabel(event.getKeyCode());

        // Every action except UP appends, so a DOWN/UP pair adds one character. Scanning 1, 2, 3
        // and then ENTER appends '1', '2', '3' and ENTER's label.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            barcodev.append(pressedKey);
        }

        // ENTER's DOWN event closes the scan. The buffer already holds ENTER's label, and
        // replaceAll with \p{C} removes control characters to leave the printable code.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            String barcode = barcodev.toString().replaceAll("\\p{C}", "");
            // Scanning the current address code again ends the collection: the progress layout is
            // hidden and the fragment collects its data. Any other code goes to the fragment as an
            // item barcode, and the progress layout is made visible.
            if (barcode.equals(ArkoFlashStorage.addressment)){
                progresslayout.setVisibility(View.GONE);
                ((CollectVarreduraFragment) currentFragment).collectVarreduraData();
            } else {
                if (progresslayout.getVisibility() == View.GONE){
                    progresslayout.setVisibility(View.VISIBLE);
                }
                ((CollectVarreduraFragment) currentFragment).setCodigosBarra(barcode);
            }
            // A new builder starts the next scan; without it, successive codes would run together.
            barcodev = new StringBuilder();
        }
    }

    private void addressBarcodeReader(KeyEvent event){
        char pressedKey = (char) characterMap.getDisplayLabel(event.getKeyCode());

        if (event.getAction() != KeyEvent.ACTION_UP) {
            address.append(pressedKey);
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // The code is first written into the fragment's address field and then checked, using
            // the same cleaning as the collect reader.
            String barcode = address.toString().replaceAll("\\p{C}", "");
            ((AddressmentFragment) currentFragment).setAddressmentText(barcode);
            ((AddressmentFragment) currentFragment).verifyAddressment(barcode);
            address = new StringBuilder();
        }
    }

    /**
     * Runs LoadBaseTask for the logged-in user. On success the inventory is stored in
     * ArkoFlashStorage and the addressment fragment is shown; on failure the activity closes.
     */
    public synchronized void loadBaseData() {
        final LoadBaseTask loadBaseTask = new LoadBaseTask(BaseActivity.this) {
            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
            @Override
            protected void onPostExecute(LoadBaseResponse response) {
                super.onPostExecute(response);
                if (!response.success()) {
                    final Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                    // Every failing return type ends on LoginActivity. Only the toast text
                    // differs, and the default case reuses the fail message.
                    switch (response.getReturnType()) {
                        case LoadBaseResponse.RETURN_CANCELLED:
                            Toast.makeText(BaseActivity.this, getString(R.string.base_return_cancelled), Toast.LENGTH_LONG).show();
                            startActivity(intent);
                            finish();
                            break;
                        case LoadBaseResponse.RETURN_FAIL:
                            Toast.makeText(BaseActivity.this, getString(R.string.base_return_fail), Toast.LENGTH_LONG).show();
                            startActivity(intent);
                            finish();
                            break;
                        default:
                            Toast.makeText(BaseActivity.this, getString(R.string.base_return_fail), Toast.LENGTH_LONG).show();
                            startActivity(intent);
                            finish();
                            break;
                    }
                } else {
                    ArkoFlashStorage.inventory = response.getInventory();
                    selectFragment(FragUtils.FRAG_ADDRESSMENT);
                }
            }
        };
        // An exception thrown by execute itself only shows a toast and closes this activity,
        // without opening LoginActivity.
        try {
            loadBaseTask.execute(ArkoFlashStorage.userID);
        } catch (RuntimeException e) {
            UiUtils.printStackTrace(e);
            Toast.makeText(BaseActivity.this, getString(R.string.base_return_fail), Toast.LENGTH_LONG).show();
            finish();
        } catch (Exception e) {
            UiUtils.printStackTrace(e);
            Toast.makeText(BaseActivity.this, getString(R.string.base_return_fail), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Sends the address id as text and a status name. A successful reply needs no action, and
     * every failure returns to LoginActivity.
     */
    public synchronized void sendStatusInfo(final int id, final String status) {
        final StatusAddressTask statusTask = new StatusAddressTask(BaseActivity.this) {

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(EndStatusResponse response) {
                super.onPostExecute(response);
                if (!response.success()) {
                    final Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                    switch (response.getReturnType()) {
                        case EndStatusResponse.RETURN_CANCELLED:
                            Toast.makeText(getApplicationContext(), getString(R.string.base_return_cancelled), Toast.LENGTH_LONG).show();
                            startActivity(intent);
                            finish();
                            break;
                        case EndStatusResponse.RETURN_FAIL:
                            Toast.makeText(getApplicationContext(), getString(R.string.base_return_fail), Toast.LENGTH_LONG).show();
                            startActivity(intent);
                            finish();
                            break;
                        // Unknown failure types go back to login without any toast.
                        default:
                            startActivity(intent);
                            finish();
                            break;
                    }

                }
            }
        };
        try {
            statusTask.execute(String.valueOf(id), status);
        } catch (RuntimeException e) {
            UiUtils.printStackTrace(e);
            Toast.makeText(getApplicationContext(), getString(R.string.base_return_fail), Toast.LENGTH_LONG).show();
            finish();
        } catch (Exception e) {
            UiUtils.printStackTrace(e);
            Toast.makeText(getApplicationContext(), getString(R.string.base_return_fail), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public synchronized void alertCall() {
        AlertTask alertTask = new AlertTask(BaseActivity.this) {

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(AlertResponse response) {
                super.onPostExecute(response);
                if(!response.success()) {
                    // Return types -1 and 0 only show a toast and keep the user on this screen.
                    // Any other failing type sends the user to LoginActivity.
                    switch (response.getReturnType()) {
                        case -1:
                            Toast.makeText(getApplicationContext(), getString(R.string.alert_return_cancelled),
                                    Toast.LENGTH_LONG).show();
                            break;
                        case 0:
                            Toast.makeText(getApplicationContext(), getString(R.string.alert_return_fail),
                                    Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.alert_return_ok),
                            Toast.LENGTH_LONG).show();
                }
            }
        };

        alertTask.execute();
    }

    /**
     * Each fragment receives this activity's intent extras, or an empty Bundle when there are
     * none. Unknown positions fall back to the addressment fragment.
     */
    @SuppressWarnings("unchecked")
    public void selectFragment(int position) {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            bundle = new Bundle();

        switch (position) {
            case FragUtils.FRAG_COLLECT_V:
                callFragment(FragUtils.FRAGMENT_COLLECT_V, bundle, false);
                break;

            case FragUtils.FRAG_COLLECT_SV:
                callFragment(FragUtils.FRAGMENT_COLLECT_SV, bundle, false);
                break;

            case FragUtils.FRAG_VERIFY_V:
                callFragment(FragUtils.FRAGMENT_VERIFY_V, bundle, false);
                break;

            case FragUtils.FRAG_VERIFY_SV:
                callFragment(FragUtils.FRAGMENT_VERIFY_SV, bundle, false);
                break;

            case FragUtils.FRAG_ADDRESSMENT:
            default:
                callFragment(FragUtils.FRAGMENT_ADDRESSMENT, bundle, false);
                break;
        }
    }

    /**
     * The fragment is created by reflection, so each class passed in needs a public no-argument
     * constructor.
     */
    private void callFragment(Class<? extends AbstractFragment> fragmentClass, Bundle bundle, boolean addToBackStack) {
        try {
            currentFragment = fragmentClass.newInstance();
            currentFragment.setArguments(bundle);
        } catch (Exception e) {
            UiUtils.printStackTrace(e);
        }

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // With addToBackStack the new fragment is added over the old one and can be popped.
        // Otherwise it replaces whatever is in content_frame.
        if (addToBackStack) {
            transaction.add(R.id.content_frame, currentFragment, fragmentClass.getName());
            transaction.addToBackStack(fragmentClass.getName());
        } else {
            transaction.replace(R.id.content_frame, currentFragment, fragmentClass.getName());
            transaction.disallowAddToBackStack();
        }

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commitNow applies the transaction before returning, so the new fragment is attached
        // before the next key event reaches it.
        transaction.commitNow();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * The first back press only warns with a toast; a second press within 2000 ms runs the normal
     * back behaviour.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        if (this.doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.base_out), Toast.LENGTH_SHORT).show();

        // The Handler is created on the main thread here, so the reset runs on the UI thread and
        // needs no locking.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Signals a result with vibration, the default notification sound and, if enabled, a short
     * coloured flash. Success gives one 300 ms vibration; any other value gives a patterned one.
     */
    public void notifyUser(int typeNotification) {
        final Vibrator notification = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

        // Without a vibrator service the method returns before the sound and the flash as well.
        if (notification == null) {
            return;
        } else if (typeNotification == VALIDATION_OK) {

            // VibrationEffect exists only from API 26 (O), so older devices use the duration-only
            // call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                notification.vibrate(300);
            }


        } else {
            // The durations in ms alternate off and on: 0 off, 100 on, 300 off, 100 on, 300 off.
            // The -1 plays the pattern once without repeating.
            notification.vibrate(new long[]{0, 100, 300, 100, 300}, -1);
        }

        // Any exception while playing the sound, such as a null Ringtone, is printed and the flash
        // still runs.
        try {
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notificationSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flash is on unless the config_notification preference is false; the default true
        // covers a missing value.
        if (UiUtils.getPreference(getApplicationContext(), null, getString(R.string.config_notification), true)) {
            if (typeNotification == VALIDATION_OK) {
                notifyFlash.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {
                notifyFlash.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            }

            notifyFlash.setVisibility(View.VISIBLE);

            // Hides the flash again after 300 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyFlash.setVisibility(View.GONE);
                }
            }, 300);
        }
    }

    /**
     * Sends the collected base data through SendBaseDataTask. On success it finishes the current
     * address and returns to address selection.
     */
    public synchronized void sendBaseAppData() {
        SendBaseDataTask sendBaseData = new SendBaseDataTask(BaseActivity.this) {
            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(SendBaseDataResponse response) {
                super.onPostExecute(response);
                if (!response.success()) {
                    // Local rows for this inventory and address are kept until a send succeeds.
                    switch (response.getReturnType()) {
                        // Only the default return type leaves for LoginActivity. The known failure
                        // types show a toast and stay on this screen.
                        case SendBaseDataResponse.RETURN_INVENTORY_STOPPED:
                            Toast.makeText(BaseActivity.this, getString(R.string.send_base_return_inventory_fail), Toast.LENGTH_LONG).show();
                            break;
                        case SendBaseDataResponse.RETURN_CANCELLED:
                            Toast.makeText(BaseActivity.this, getString(R.string.send_base_return_cancelled), Toast.LENGTH_LONG).show();
                            break;
                        case SendBaseDataResponse.RETURN_FAIL:
                            Toast.makeText(BaseActivity.this, getString(R.string.send_base_return_fail), Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(BaseActivity.this, getString(R.string.send_base_return_fail), Toast.LENGTH_LONG).show();
                            final Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                    }

                } else {
                    // sendStatusInfo only starts its task, so the deletes below run without
                    // waiting for its reply.
                    sendStatusInfo(ArkoFlashStorage.addressmentID, StatusAddressEnum.CONCLUIDO.name());
                    // The deletes read addressmentID, so they must run before
                    // cleanAddressmentValues clears it.
                    BaseAppDAO.deleteAll(ArkoFlashStorage.inventory.getInventario(), ArkoFlashStorage.addressmentID);
                    AddressmentDAO.deleteById(ArkoFlashStorage.addressmentID);
                    ArkoFlashStorage.cleanAddressmentValues();

                    Toast.makeText(BaseActivity.this, getString(R.string.valid_ok), Toast.LENGTH_LONG).show();
                    selectFragment(FragUtils.FRAG_ADDRESSMENT);
                    notifyUser(VALIDATION_OK);
                }
            }
        };

        sendBaseData.execute();
    }
}
