/*
 * Empty abstract Fragment base with no added state or behavior, extended by SearchBarFragment.
 */
package app.ui.fragment.listener;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
