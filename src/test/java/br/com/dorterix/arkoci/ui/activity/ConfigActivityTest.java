/*
 * Checks that the settings screen stores the server address and the notification choice in the
 * app's preferences.
 */
package br.com.dorterix.arkoci.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import br.com.dorterix.arkoci.AppTest;
import br.com.dorterix.arkoci.R;
import br.com.dorterix.arkoci.utils.UiUtils;

import org.junit.Test;

public class ConfigActivityTest extends AppTest {

    @Test
    public void savingStoresPrefixAddressAndPortOnceAndTheFlashChoiceAtOnce() {
        LoginActivity login = loginScreen();
        shadowOf(login).clickMenuItem(R.id.action_config_go);
        ConfigActivity config = next(login, ConfigActivity.class);

        EditText address = config.findViewById(R.id.config_ip);
        // Focus writes the prefix into the empty field.
        address.requestFocus();
        assertEquals("http://", address.getText().toString());
        // Text that would replace the prefix is rejected, and the field keeps only the prefix.
        address.setText("127.0.0.1");
        assertEquals("the prefix stays", "http://", address.getText().toString());
        address.append("127.0.0.1 ");
        // Saving twice stores the port and trailing slash only once, and the typed trailing space
        // is dropped.
        config.findViewById(R.id.config_save).performClick();
        config.findViewById(R.id.config_save).performClick();
        assertEquals("http://127.0.0.1:8090/", preference(config));

        ((CheckBox) config.findViewById(R.id.config_notification)).setChecked(false);
        // The checkbox is written to the preferences as soon as it changes, with no save click.
        assertFalse(UiUtils.getPreference(config, null, config.getString(R.string.config_notification), true));
    }

    private static String preference(ConfigActivity config) {
        return UiUtils.getPreference(config, null, config.getString(R.string.config_ip_address), null);
    }
}
