package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The search field's state: whether it has the focus, and its text.
 */
public class DefaultViewModel extends ViewModel {
    /**
     * Both hold null until they are first set.
     */
    public final MutableLiveData<Boolean> enabled = new MutableLiveData<>();
    public final MutableLiveData<String> text = new MutableLiveData<>();
}
