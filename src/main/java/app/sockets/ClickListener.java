/*
 * Routes a view click to one of two handlers chosen by the kind given at construction. Kind 0
 * treats the target as the main activity, and any other kind treats it as a word fragment that
 * shows an add-word message.
 */
package app.sockets;

import com.wordsbyfarber.huawei.R;

import de.afarber.MainActivity;

import fragments.WordFragment;

public final class ClickListener implements android.view.View.OnClickListener {
	public final int kind;
    public final Object target;

    public ClickListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}
    @Override
    public final void onClick(android.view.View v) {
	    // Any kind other than 0 takes the fragment branch, so the target must be a WordFragment
	    // there or the cast throws ClassCastException.
	    switch (kind) { case 0: 
			MainActivity activity = (MainActivity)target;
			activity.onButtonClick();
			break;
            default: 
			WordFragment fragment = (WordFragment)target;
			fragment.showMessage(fragment.getString(R.string.add_word_string, fragment.getWord()));
			break;
        }
	}
}
