/*
 * Shows the word from its required arguments and wires the button to ClickListener 1 with the
 * fragment itself. showMessage puts a long snackbar on the fragment's view. requireView throws
 * when no view exists, so it needs the view to be there.
 */
package fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.sockets.ClickListener;

import com.google.android.material.snackbar.Snackbar;
import com.wordsbyfarber.huawei.R;

public final class WordFragment extends Fragment {
	public WordFragment() {
		super(R.layout.fragment_word);
	}

	public String getWord()
	{
		return requireArguments().getString("word");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		((TextView) view.findViewById(R.id.text)).setText(getWord());
		view.findViewById(R.id.button).setOnClickListener(new ClickListener(1, this));
	}

	public void showMessage(String text)
	{
		Snackbar.make(requireView(), text, Snackbar.LENGTH_LONG).show();
	}
}
