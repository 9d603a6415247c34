/*
 * The main screen. onCreate builds the shared AppState, posts a game connection's reconnect task
 * on the main thread and queues the first screen in pendingAction. It then observes the stored
 * games count, push notifications, the latest counter and the current game. It feeds the saved
 * login to the same listener that later follows preference changes. onButtonClick and
 * showNotification both open a game only by setting gameId, which AppState turns into currentGame.
 */
package de.afarber;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.sockets.ConfigProvider;
import app.sockets.FragmentRunnable;
import app.sockets.GameConnection;
import app.sockets.MainEventObserver;
import app.sockets.MainObserver;
import app.sockets.SharedPrefsListener;

import com.google.android.material.snackbar.Snackbar;
import com.wordsbyfarber.huawei.R;

import de.afarber.database.WordsDatabase;

import viewmodels.AppState;

public class MainActivity extends AppCompatActivity {
	public Runnable pendingAction;
	public int freeGid;
	public int freeCount;
	public View rootView;
	public String givenName;
	public String photo;
	public AppState appState;
	// SharedPreferences holds its listeners weakly
	private SharedPrefsListener sharedPrefsListener;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		rootView = findViewById(R.id.root);
		// AppState reads WordsDatabase.getInstance(), so WordsDatabase.init must already have run,
		// or this fails.
		appState = new AppState(getApplicationContext());
		// The application object must implement ConfigProvider, or this cast throws.
		GameConnection connection = new GameConnection(appState, new Handler(Looper.getMainLooper()), ((ConfigProvider) getApplication()).getConfig());
		connection.handler.post(connection.reconnectTask);
		// the first screen, once the database has loaded
		pendingAction = new FragmentRunnable(this, 0);
		WordsDatabase database = WordsDatabase.getInstance();
		database.gamesCount.observe(this, new MainEventObserver(this, 0));
		appState.notification.observe(this, new MainEventObserver(this, 1));
		database.counter.observe(this, new MainObserver(this, 0));
		appState.currentGame.observe(this, new MainObserver(this, 1));
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPrefsListener = new SharedPrefsListener(1, this);
		// Registering a listener reports no values already stored, so the saved login is applied
		// once by hand first.
		sharedPrefsListener.onSharedPreferenceChanged(sharedPrefs, "json_login");
		sharedPrefs.registerOnSharedPreferenceChangeListener(sharedPrefsListener);
	}

	// opens the free game that the counter named, else tells that none is left
	public void onButtonClick()
	{
		if (freeCount > 0) appState.gameId.setValue(freeGid);
		else new FragmentRunnable(this, 1).run();
	}

	public void showNotification(int gid, String body)
	{
		// The lambda keeps this gid, so tapping Open later sets gameId to the game the
		// notification named.
		Snackbar.make(rootView, body, Snackbar.LENGTH_LONG).setAction(R.string.open, view -> appState.gameId.setValue(gid)).show();
	}
}
