/*
 * Provides static helpers for the soft keyboard, refreshing an activity's options menu, MD5 hex
 * digests, logging and SharedPreferences access. A single constant serves as both the log tag and
 * the default preferences file whenever prefName is null. Other utilities depend on these helpers:
 * CalendarUtils logs through log, and RetrofitInstance reads the server address through
 * getPreference.
 */
package br.com.dorterix.arkoci.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class UiUtils {

    private UiUtils() {

    }

    /**
     * Método responsável por esconder o teclado .
     */
    public static void hideKeyboard(View v) {
        // A null view is ignored, and any failure while hiding is printed, not thrown.
        if (v == null) {
            return;
        }
        try {
            InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null)
                inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        } catch (Exception e) {
            printStackTrace(e);
        }

    }

    /**
     * Método responsável por mostrar o teclado.
     */
    public static void showKeyboard(View v) {
        // v must be non-null here, unlike in hideKeyboard.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput flips the keyboard state, so calling it while the keyboard is
            // already visible can hide it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        v.requestFocus();
    }

    /**
     * Método responsável por atualizar a barra de ação do usuário.
     */
    @SuppressLint("NewApi")
    static void invalidateMenu(AppCompatActivity activity) {

        // Package-private, so it is reachable only from this package. Invalidating marks the menu
        // for rebuilding, and the open/close pair then runs straight after it.
        activity.invalidateOptionsMenu();
        activity.openOptionsMenu();
        activity.closeOptionsMenu();

    }

    /***
     * Método que criptografa a String com MD5.
     */
    public static String encryptStringMD5(String valor) {

        try {

            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which on Android is UTF-8. A null valor
            // throws NullPointerException here.
            algorithm.update(valor.getBytes());
            byte mesdigest[] = algorithm.digest();

            StringBuilder hexString = new StringBuilder();

            for (byte aMesdigest : mesdigest) {
                // Masking with 0xFF turns the signed byte into 0 to 255, so -1 becomes "ff". The
                // padding loop turns 10 ("a") into "0a", so a 16-byte digest always gives 32 hex
                // characters.
                StringBuilder hexValue = new StringBuilder(Integer.toHexString(0xFF & aMesdigest));

                while (hexValue.length() < 2) {
                    hexValue.insert(0, "0");
                }

                hexString.append(hexValue);
            }

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            UiUtils.printStackTrace(e);
        }
        // Reached only when MD5 is unavailable, in which case the input comes back unchanged.
        return valor;

    }

    /**
     * Used both as the log tag and as the default preferences file name.
     */
    private static final String PREFERENCE_NAME = "ArkoCI";

    /***
     * Método usado pela equipe de desenvolvimento para impressão
     */
    public static void log(Object object) {
        // Null objects are skipped so that toString is never called on null.
        if (object == null)
            return;
        Log.w(PREFERENCE_NAME, object.toString());
    }

    /***
     * Método que imprime o erro ocorrido.
     */
    public static void printStackTrace(Throwable t) {
        if (t != null)
            t.printStackTrace();
    }

    /***
     * Método que salva a preferência pelo nome do id.
     */
    public static boolean savePreference(Context context, String prefName,
                                         String id, String value) {
        if (prefName == null)
            prefName = PREFERENCE_NAME;

        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(id, value);
        // apply starts an asynchronous write; commit then writes synchronously, and its success
        // flag is what the method returns.
        editor.apply();
        return editor.commit();
    }

    public static boolean savePreference(Context context, String prefName,
                                         String id, boolean value) {
        if (prefName == null)
            prefName = PREFERENCE_NAME;

        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(id, value);
        // Returns true only when the synchronous write succeeded.
        return editor.commit();
    }

    public static boolean removePreference(Context context, String prefName, String id) {
        if (prefName == null)
            prefName = PREFERENCE_NAME;
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(id);
        editor.apply();
        return editor.commit();
    }

    public static String getPreference(Context context, String prefName,
                                       String id, String defaultvalue) {
        if (prefName == null)
            prefName = PREFERENCE_NAME;
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Returns defaultvalue when the key is absent. A key that holds a non-string value makes
        // getString throw ClassCastException.
        return settings.getString(id, defaultvalue);
    }

    public static boolean getPreference(Context context, String prefName,
                                        String id, boolean defaultvalue) {
        if (prefName == null)
            prefName = PREFERENCE_NAME;
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Returns defaultvalue when the key is absent, as the string variant does.
        return settings.getBoolean(id, defaultvalue);
    }
}
