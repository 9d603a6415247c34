/*
 * Reacts to LiveData changes for the main activity in one of two ways, fixed by kind. Kind 0
 * ignores the payload and runs the activity's pending action once, but only while the database is
 * not loading. Any other kind reads a notification object's gid and body and shows them.
 */
package app.sockets;

import android.util.Log;

import androidx.lifecycle.Observer;

import de.afarber.MainActivity;
import de.afarber.database.WordsDatabase;

import org.json.JSONObject;

public final class MainEventObserver implements Observer {
	public final int kind;
    public final MainActivity activity;

    public MainEventObserver(MainActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}
    @Override
	public final void onChanged(Object payload) {
	    switch (kind) { case 0: 
			if(!WordsDatabase.loading)
			{
				if(activity.pendingAction!=null)
				{
					activity.pendingAction.run();
					// The action is cleared after it runs, so later changes do not repeat it.
					activity.pendingAction = null;
				}
			}
			break;
            default: 
			JSONObject notification = (JSONObject)payload;
			try
			{
				// gid arrives as a string and is parsed here. A missing or non-numeric value is
				// logged, and nothing is shown.
				int gid = Integer.parseInt(notification.getString("gid"));
				activity.showNotification(gid, notification.getString("body"));
			}
			catch (Exception e)
			{
				Log.w("huaweiEn", "parsing notification failed", e);
			}
			break;
        }
	}
}
