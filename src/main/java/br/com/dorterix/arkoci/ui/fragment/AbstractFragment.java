/*
 * Base class for the app's fragments; its menu preparation only defers to Fragment's own.
 */
package br.com.dorterix.arkoci.ui.fragment;

import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public abstract class AbstractFragment extends Fragment {

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

}
