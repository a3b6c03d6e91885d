/*
 * A twelve-key dialpad whose key presses append characters to a digits field. KEY_IDS and KEYS are
 * parallel, so the key at index i types KEYS.charAt(i). In dialer mode, every edit of the field is
 * written to the parent fragment's StatusViewModel, whose text is also observed through
 * DialpadDigitsObserver, and the call keys place a call on SIM 1 or 2. In call mode the call keys
 * are hidden, and each press also plays a DTMF tone through OngoingCallActivity's CallController.
 * The field's editability and the voicemail key are set by tasks posted to the DialpadView, which
 * run after onCreateView has returned.
 */
package it.beltanex.simblocker.callmanager.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.telecom.CallController;
import app.ui.fragment.listener.DialpadDigitsObserver;
import app.ui.fragment.listener.SetDigitsEditableTask;
import app.ui.fragment.listener.SetVoicemailButtonTask;
import app.viewmodel.StatusViewModel;

import it.beltanex.simblocker.R;
import it.beltanex.simblocker.callmanager.ui.activity.OngoingCallActivity;
import it.beltanex.simblocker.callmanager.ui.widgets.DialpadKeyButton;
import it.beltanex.simblocker.callmanager.ui.widgets.DialpadView;
import it.beltanex.simblocker.callmanager.ui.widgets.DigitsEditText;

/**
 * The dialpad. With the argument "dialer" true it is the dialer's: the digits go to the parent
 * fragment's StatusViewModel and the call keys place the call. Otherwise it is the in-call keypad
 * of OngoingCallActivity: each key plays its DTMF tone on that call.
 */
public class DialpadFragment extends Fragment implements DialpadKeyButton.OnPressedListener, View.OnClickListener, TextWatcher {

    /**
     * The order must match KEYS character for character. R.id.star is at index 9, and
     * KEYS.charAt(9) is '*'.
     */
    public static final int[] KEY_IDS = {R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
            R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.zero, R.id.pound};
    public static final String KEYS = "123456789*0#";

    public DigitsEditText mDigits;
    public DialpadView mDialpadView;
    public boolean isDialer;
    public StatusViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialpad, container, false);
        // Missing arguments, or a missing "dialer" flag, mean the in-call keypad.
        isDialer = getArguments() != null && getArguments().getBoolean("dialer");
        mDialpadView = view.findViewById(R.id.dialpad_view);
        mDigits = view.findViewById(R.id.digits_edit_text);
        for (int id : KEY_IDS) {
            ((DialpadKeyButton) view.findViewById(id)).setOnPressedListener(this);
        }
        view.findViewById(R.id.button_delete).setOnClickListener(this);
        view.findViewById(R.id.button_call).setOnClickListener(this);
        view.findViewById(R.id.button_call_sim2).setOnClickListener(this);
        if (isDialer) {
            // The ViewModel is scoped to the parent fragment, so anything that gets it from the
            // same parent shares this instance. Dialer mode therefore needs a parent fragment.
            viewModel = new ViewModelProvider(getParentFragment()).get(StatusViewModel.class);
            // Observing with the view's lifecycle owner stops the updates once this fragment's
            // view is destroyed.
            viewModel.text.observe(getViewLifecycleOwner(), new DialpadDigitsObserver(this));
            // The watcher is added only in dialer mode, the only mode where viewModel is set and
            // afterTextChanged can write to it.
            mDigits.addTextChangedListener(this);
            // Dual-SIM mode has one call key per SIM
            if (getContext().getSharedPreferences("SIM-BLOCKER-FILTER", Context.MODE_PRIVATE).getInt("DualSimModeByIntro", 1) == 2) {
                ((ImageView) view.findViewById(R.id.button_call)).setImageResource(R.drawable.sim1);
                // The second call key appears only when "DualSimModeByIntro" is 2. The default of
                // 1 leaves a single call key.
                view.findViewById(R.id.button_call_sim2).setVisibility(View.VISIBLE);
            }
        } else {
            // The call keys are gone outside the dialer, so the click listeners set on them above
            // never fire there.
            view.findViewById(R.id.call_keys).setVisibility(View.GONE);
        }
        // Both tasks are posted to the view's queue instead of run here, so they run after the
        // view has been returned.
        mDialpadView.post(new SetDigitsEditableTask(this, isDialer));
        mDialpadView.post(new SetVoicemailButtonTask(this, isDialer));
        return view;
    }

    public void setNumber(String number) {
        // In dialer mode, setText also triggers afterTextChanged, so the new number reaches the
        // ViewModel.
        mDigits.setText(number);
    }

    @Override
    public void onPressed(View view, boolean pressed) {
        // Only the press types a key; the release is ignored.
        if (!pressed) {
            return;
        }
        // Listeners are set only on the views in KEY_IDS, so the id is always found there.
        char key = KEYS.charAt(indexOf(view.getId()));
        mDigits.append(String.valueOf(key));
        // During a call the tone plays in addition to the character being shown.
        if (!isDialer) {
            ((OngoingCallActivity) getActivity()).callController.playDtmfTone(key);
        }
    }

    /**
     * Linear search over the twelve ids; R.id.zero, for example, is found at index 10.
     */
    private static int indexOf(int id) {
        int i = 0;
        while (KEY_IDS[i] != id) {
            i++;
        }
        return i;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_delete) {
            Editable digits = mDigits.getText();
            // Removes the last character. An empty field is left as it is.
            if (digits.length() > 0) {
                digits.delete(digits.length() - 1, digits.length());
            }
        } else {
            // Any other clicked view is a call key. button_call_sim2 dials on SIM 2 and any other
            // on SIM 1, with the field's text as it stands.
            CallController.placeCall(getContext(), mDigits.getText().toString(), view.getId() == R.id.button_call_sim2 ? 2 : 1);
        }
    }

    @Override
    public void afterTextChanged(Editable text) {
        // Runs after every edit, including key presses, delete and setNumber, so the ViewModel's
        // text mirrors the field.
        viewModel.text.setValue(text.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
