/*
 * Updates the main activity when observed data changes, with kind choosing the payload type. Kind
 * 0 takes counter info: when it names a game that has free slots, it stores the game and count,
 * shows a snackbar and runs any pending action once. Other kinds take a game record, set the
 * action bar title to both players joined by a colon, and make sure a home fragment fills the root
 * container.
 */
package app.sockets;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.google.android.material.snackbar.Snackbar;
import com.wordsbyfarber.huawei.R;

import de.afarber.MainActivity;

import fragments.HomeFragment;

import models.CounterInfo;
import models.GameRecord;

public final class MainObserver implements Observer {
	public final int kind;
    public final MainActivity activity;

    public MainObserver(MainActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}
    @Override
	public final void onChanged(Object payload) {
	    switch (kind) { case 0: 
			CounterInfo counterInfo = (CounterInfo)payload;
			// A null payload, a gid of 0 or a zero free count changes nothing and keeps the
			// pending action waiting.
			if(counterInfo!=null && counterInfo.gid > 0 && counterInfo.freeCount>0)
			{
				activity.freeGid = counterInfo.gid;
				activity.freeCount = counterInfo.freeCount;
				// The snackbar text is formatted from the free count and the limit, for example 3
				// and 5.
				Snackbar.make(activity.rootView, activity.getResources().getString(R.string.free_number_number, counterInfo.freeCount, counterInfo.limit), Snackbar.LENGTH_LONG).show();
				if(activity.pendingAction!=null)
				{
					activity.pendingAction.run();
					activity.pendingAction = null;
				}
			}
			break;
            default: 
			GameRecord gameRecord = (GameRecord)payload;
			if(gameRecord!=null)
			{
				activity.getSupportActionBar().setTitle(gameRecord.player1 + ":" + gameRecord.player2);
				// The check keeps a home fragment that is already shown, so repeated game updates
				// do not recreate it.
				if(!(activity.getSupportFragmentManager().findFragmentById(R.id.root) instanceof HomeFragment))
				{
					Fragment fragment = new HomeFragment();
					FragmentManager manager = activity.getSupportFragmentManager();
					FragmentTransaction transaction = manager.beginTransaction();
					transaction.replace(R.id.root, fragment);
					transaction.commit();
				}
			}
			break;
        }
	}
}
