/*
 * A single SQLite store of games, counters, moves and chats, each kept as JSON text under its key.
 * init creates the one instance and opens the file on a new thread. loading stays true until that
 * is done, and AppState checks it before querying. Every write goes through row and replace, which
 * upsert a batch in one transaction. Storing games then posts the new row count, and storing a
 * counter posts that counter, to the LiveData fields MainActivity observes.
 */
package de.afarber.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.lifecycle.MutableLiveData;

import models.ChatRecord;
import models.CounterInfo;
import models.GameRecord;
import models.MoveRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class WordsDatabase extends SQLiteOpenHelper {
	/**
	 * Volatile so the main thread sees the worker thread's write to false.
	 */
	public static volatile boolean loading = true;
	private static WordsDatabase instance;
	// the number of stored games and the latest counter
	public final MutableLiveData<Integer> gamesCount = new MutableLiveData<>();
	public final MutableLiveData<CounterInfo> counter = new MutableLiveData<>();

	private WordsDatabase(Context context) {
		super(context, "words.db", null, 1);
	}

	// opens the database off the main thread
	public static void init(Context context)
	{
		loading = true;
		// The instance is set before the thread starts, so getInstance returns it at once while
		// loading is still true.
		WordsDatabase database = instance = new WordsDatabase(context);
		new Thread(() -> {
			// The first open runs onCreate, which creates the four tables.
			database.getWritableDatabase();
			loading = false;
			// Posted from the worker thread; postValue delivers the count on the main thread.
			database.postGamesCount();
		}).start();
	}

	public static WordsDatabase getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE games (gid INTEGER PRIMARY KEY, json TEXT)");
		db.execSQL("CREATE TABLE counters (uid INTEGER PRIMARY KEY, json TEXT)");
		db.execSQL("CREATE TABLE moves (gid INTEGER, idx INTEGER, json TEXT, PRIMARY KEY (gid, idx))");
		db.execSQL("CREATE TABLE chats (gid INTEGER, idx INTEGER, json TEXT, PRIMARY KEY (gid, idx))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	public void insertGames(List<GameRecord> games)
	{
		List<ContentValues> rows = new ArrayList<>();
		for (GameRecord game : games) rows.add(row("gid", game.gid, -1, game.json));
		replace("games", rows);
		postGamesCount();
	}

	public void insertGame(GameRecord game)
	{
		insertGames(Collections.singletonList(game));
	}

	public void insertCounter(CounterInfo counterInfo)
	{
		replace("counters", Collections.singletonList(row("uid", counterInfo.uid, -1, counterInfo.json)));
		// Posted only after the row is stored; postValue allows calls from any thread.
		counter.postValue(counterInfo);
	}

	public void insertMoves(List<MoveRecord> moves)
	{
		List<ContentValues> rows = new ArrayList<>();
		for (MoveRecord move : moves) rows.add(row("gid", move.gid, move.index, move.json));
		replace("moves", rows);
	}

	public void insertChats(List<ChatRecord> chats)
	{
		List<ContentValues> rows = new ArrayList<>();
		for (ChatRecord chat : chats) rows.add(row("gid", chat.gid, chat.index, chat.json));
		replace("chats", rows);
	}

	public GameRecord getGame(int gid)
	{
		try (Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM games WHERE gid = ?", new String[]{String.valueOf(gid)}))
		{
			// No row gives null, and so does stored text that no longer parses as JSON.
			return cursor.moveToFirst() ? new GameRecord(new JSONObject(cursor.getString(0))) : null;
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	private void postGamesCount()
	{
		gamesCount.postValue((int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "games"));
	}

	// index -1: a table without an index column
	private static ContentValues row(String key, int id, int index, String json)
	{
		ContentValues row = new ContentValues();
		row.put(key, id);
		if (index >= 0) row.put("idx", index);
		row.put("json", json);
		return row;
	}

	// a repeated key replaces the stored row
	private void replace(String table, List<ContentValues> rows)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try
		{
			for (ContentValues row : rows) db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
			// If any insert throws, this is skipped and endTransaction rolls the whole batch back.
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}
}
