/*
 * Formats an EditText as the user types: after each change it rebuilds the text from the typed
 * digits and a pattern.
 */
package br.com.dorterix.arkoci.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class MaskEditUtil {

    private MaskEditUtil() {
    }

    /**
     * Keeps the digits typed in the given shape, where each '#' takes one digit and any other
     * character is written as it is; e.g. "##/##/####" turns 31122025 into 31/12/2025.
     */
    public static TextWatcher mask(final EditText editText, final String mask) {
        return new TextWatcher() {
            // Set while the watcher writes its own text. setText fires afterTextChanged again, and
            // without this flag that call would recurse.
            private boolean updating;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (updating) {
                    return;
                }
                String digits = s.toString().replaceAll("[^0-9]", "");
                StringBuilder masked = new StringBuilder();
                int d = 0;
                // The loop stops once the digits run out, so a literal that follows the last digit
                // is never added. With "###.###", 1234 becomes 123.4 and 123 stays 123. Digits
                // beyond the pattern's length are dropped.
                for (int i = 0; i < mask.length() && d < digits.length(); i++) {
                    masked.append(mask.charAt(i) == '#' ? digits.charAt(d++) : mask.charAt(i));
                }
                if (!masked.toString().equals(s.toString())) {
                    updating = true;
                    editText.setText(masked.toString());
                    editText.setSelection(masked.length());
                    updating = false;
                }
            }
        };
    }
}
