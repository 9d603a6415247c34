/*
 * Reads a game object: a missing gid makes the constructor throw, the players default to empty
 * strings, and the whole object is kept as text.
 */
package models;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameRecord {
	public final int gid;
	public final String player1;
	public final String player2;
	public final String json;

	public GameRecord(JSONObject game) throws JSONException {
		gid = game.getInt("gid");
		player1 = game.optString("player1");
		player2 = game.optString("player2");
		json = game.toString();
	}
}
