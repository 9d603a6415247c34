/*
 * Inflates the home layout and has no code of its own.
 */
package fragments;

import androidx.fragment.app.Fragment;

import com.wordsbyfarber.huawei.R;

// the current game's screen
public final class HomeFragment extends Fragment {
	public HomeFragment() {
		super(R.layout.fragment_home);
	}
}
