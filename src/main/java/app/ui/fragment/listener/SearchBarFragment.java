/*
 * Hosts a search input and publishes its state to an activity-scoped view model: each text change
 * sets viewModel.text and each focus change sets viewModel.enabled. onCreateView inflates the
 * layout and finds the input, and onActivityCreated attaches the listeners later, once getView()
 * and the activity are available.
 */
package app.ui.fragment.listener;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import app.viewmodel.DefaultViewModel;

import butterknife.ButterKnife;

import it.beltanex.simblocker.R;

public class SearchBarFragment extends BaseFragment {
    public EditText searchInput;
    public DefaultViewModel viewModel;
    public TextWatcher searchTextWatcher;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs ButterKnife binding against the view that onCreateView returned.
        ButterKnife.bind(this, getView());
        searchInput.getLayoutParams();
        // The view model comes from getActivity(), so other fragments using that same owner see this text
        // and focus state.
        viewModel = new ViewModelProvider(getActivity()).get(DefaultViewModel.class);
        searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Sends the whole current text, not just the changed span, so observers always get
                // the full query; a cleared field sends an empty string.
                viewModel.text.setValue(String.valueOf(charSequence));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

        searchInput.addTextChangedListener(searchTextWatcher);

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // enabled mirrors focus exactly: true while the input has focus, false once it
                // loses focus.
                if (hasFocus) {
                    viewModel.enabled.setValue(true);
                }
                else {
                    viewModel.enabled.setValue(false);
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_search_bar, container, false);
        // searchInput is set here, before onActivityCreated attaches the watcher and focus
        // listener to it.
        searchInput = (EditText) mView.findViewById(R.id.search_input);
        return mView;
    }


}
