/*
 * Shows one text of the conditions string array, picked by the required condition argument, and
 * wires the button to ClickListener 0 with the activity.
 */
package fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.sockets.ClickListener;

import com.wordsbyfarber.huawei.R;

public final class ConditionFragment extends Fragment {
	public ConditionFragment() {
		super(R.layout.fragment_condition);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// requireArguments throws when no arguments were set; an index outside the array throws on
		// the next line.
		int condition = requireArguments().getInt("condition");
		((TextView) view.findViewById(R.id.text)).setText(getResources().getStringArray(R.array.conditions)[condition]);
		view.findViewById(R.id.button).setOnClickListener(new ClickListener(0, requireActivity()));
	}
}
