/*
 * Holds the LiveData that screens and the game connection share. currentGame reloads the stored
 * game for gameId whenever gameId or the stored games count changes. It therefore picks up both a
 * newly chosen game and new data for the same id. WordsDatabase.init must have run before
 * construction.
 */
package viewmodels;

import android.content.Context;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import de.afarber.database.WordsDatabase;

import models.GameRecord;

import org.json.JSONObject;

public final class AppState {
	public final Context context;
	public final MutableLiveData<Boolean> connecting = new MutableLiveData<>();
	public final MutableLiveData<Integer> gameId = new MutableLiveData<>();
	public final MutableLiveData<JSONObject> gameData = new MutableLiveData<>();
	// posted by the push service
	public final MutableLiveData<JSONObject> notification = new MutableLiveData<>();
	// the stored game whose gid is gameId
	public final MediatorLiveData<GameRecord> currentGame = new MediatorLiveData<>();

	public AppState(Context context) {
		this.context = context;
		Observer<Object> update = changed -> {
			Integer gid = gameId.getValue();
			// Skipped while no id is set or the database is still opening; the count posted when
			// loading ends runs it again.
			if (gid != null && !WordsDatabase.loading) currentGame.setValue(WordsDatabase.getInstance().getGame(gid));
		};
		currentGame.addSource(gameId, update);
		currentGame.addSource(WordsDatabase.getInstance().gamesCount, update);
	}
}
