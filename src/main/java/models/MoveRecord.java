/*
 * One move of a game, keyed by gid and index, its JSON array kept as text.
 */
package models;

import org.json.JSONArray;

public final class MoveRecord {
	public final int index;
	public final int gid;
	public final String json;

	public MoveRecord(int index, int gid, JSONArray array) {
		this.index = index;
		this.gid = gid;
		json = array.toString();
	}
}
