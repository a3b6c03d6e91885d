/*
 * Constructing it with a DialpadView and its root view looks up the digits field and the delete
 * button, each of which must exist with the right type or the lookup throws; a null dialpad view
 * throws after the digits lookup. Unbind does nothing.
 */
package it.beltanex.simblocker.callmanager.ui.widgets;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import it.beltanex.simblocker.R;

import java.util.Objects;

public class DialpadView_ViewBinding
        implements Unbinder {

    @Override
    public void unbind() {
    }

    public DialpadView_ViewBinding(DialpadView dialpadView, View view) {

        EditText digits = Utils.castView(Utils.findRequiredView(view, R.id.digits_edit_text, "field \'mDigits\'"), R.id.digits_edit_text, "field \'mDigits\'", EditText.class);
        Objects.requireNonNull(dialpadView);
        ImageButton deleteButton = Utils.castView(Utils.findRequiredView(view, R.id.button_delete, "field \'mDelete\'"), R.id.button_delete, "field \'mDelete\'", ImageButton.class);
    }
}
