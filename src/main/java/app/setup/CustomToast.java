/*
 * Wraps an Android Toast; the two factories mirror Toast.makeText for plain text or a string
 * resource and leave showing it to the caller through the toast field.
 */
package app.setup;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast; show it through its toast field.
 */
public class CustomToast {
    public final Toast toast;

    public CustomToast(Toast toast) {
        this.toast = toast;
    }

    public static CustomToast makeText(Context context, CharSequence text, int duration) {
        return new CustomToast(Toast.makeText(context, text, duration));
    }

    public static CustomToast makeText(Context context, int resId, int duration) {
        return new CustomToast(Toast.makeText(context, resId, duration));
    }
}
