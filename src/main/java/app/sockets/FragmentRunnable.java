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
		MainActivity activity = this.activity;
		int condition = this.condition;
		Fragment fragment = new ConditionFragment();
		Bundle args = new Bundle();
		args.putInt("condition", condition);
		fragment.setArguments(args);
		FragmentManager transaction = activity.getSupportFragmentManager();
		FragmentTransaction transaction3 = transaction.beginTransaction();
		transaction3.replace(R.id.root, fragment);
		transaction3.commit();
	}

    public FragmentRunnable(MainActivity activity, int condition) {
		this.activity = activity;
		this.condition = condition;
	}
}
