/*
 * When run, replaces whatever sits in the root container with a new condition fragment whose
 * argument bundle holds the condition number under the key "condition". The activity and the
 * condition are fixed at construction, so the task can be posted now and run later.
 */
package app.sockets;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.wordsbyfarber.huawei.R;

import de.afarber.MainActivity;

import fragments.ConditionFragment;

public final class FragmentRunnable implements Runnable {
	public final MainActivity activity;
	public final int condition;

    @Override
	public final void run() {
		// Show the fragment for the given condition in the root container
		Fragment fragment = new ConditionFragment();
		Bundle args = new Bundle();
		args.putInt("condition", condition);
		// Arguments are attached before the transaction, so they are already present when the
		// fragment is created.
		fragment.setArguments(args);
		FragmentManager manager = activity.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// replace removes every fragment currently in the root container, leaving only the new
		// one.
		transaction.replace(R.id.root, fragment);
		transaction.commit();
	}

    public FragmentRunnable(MainActivity activity, int condition) {
		this.activity = activity;
		this.condition = condition;
	}
}
