/*
 * Base for the app's activities. It applies shared window setup whenever a layout is set, and
 * hides the soft keyboard when a tap is released away from the focused view.
 */
package br.com.dorterix.arkoci.ui.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import br.com.dorterix.arkoci.R;
import br.com.dorterix.arkoci.utils.UiUtils;

public abstract class AbstractActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        // Window features must be requested before super.setContentView installs the decor, so
        // this call has to come first.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.setContentView(layoutResID);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.actionbar_color));
        }
    }

    /**
     * Hides the keyboard when a touch ends outside the focused view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            final View oldFocus = getCurrentFocus();
            if (oldFocus != null) {
                // The touch is dispatched first so that any focus change it causes is visible
                // before deciding about the keyboard.
                final boolean returnValue = super.dispatchTouchEvent(ev);
                View newFocus = getCurrentFocus();
                if (newFocus == null)
                    newFocus = oldFocus;

                // If focus stayed on the same view, the keyboard is kept only when the raw release
                // point is inside that view's screen bounds. For example, a view at (0,100) sized
                // 200x50 keeps it for a release at (150,120) but not at (150,160).
                if (newFocus.equals(oldFocus)) {
                    final Rect rect = new Rect();
                    final int[] coordinates = new int[2];

                    oldFocus.getLocationOnScreen(coordinates);
                    rect.set(coordinates[0], coordinates[1],
                            coordinates[0] + oldFocus.getWidth(),
                            coordinates[1] + oldFocus.getHeight());

                    final int x = (int) ev.getRawX(), y = (int) ev.getRawY();
                    if (rect.contains(x, y))
                        return returnValue;
                } else if (newFocus instanceof EditText) {
                    // Focus moving to another EditText keeps the keyboard open for the new field.
                    return returnValue;
                }

                UiUtils.hideKeyboard(newFocus);

                return returnValue;
            }
        }

        return super.dispatchTouchEvent(ev);
    }


}
