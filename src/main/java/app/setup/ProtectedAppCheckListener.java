/*
 * Writes the checkbox state to skipProtectedAppCheck, in whichever preferences file the editor
 * came from, each time the box changes.
 */
package app.setup;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

/**
 * The "don't ask again" box of the protected-apps dialog: stores skipProtectedAppCheck.
 */
public class ProtectedAppCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SharedPreferences.Editor editor;

    public ProtectedAppCheckListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        editor.putBoolean("skipProtectedAppCheck", isChecked);
        // apply() saves in the background, so every toggle persists without blocking the UI, and
        // unchecking writes false again.
        editor.apply();
    }
}
