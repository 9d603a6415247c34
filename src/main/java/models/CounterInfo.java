/*
 * Reads a counter object: a missing uid makes the constructor throw, while gid, free and limit
 * default to 0; the whole object is kept as text.
 */
package models;

import org.json.JSONException;
import org.json.JSONObject;

public final class CounterInfo {
	public final int uid;
	public final int gid;
	public final int freeCount;
	public final int limit;
	public final String json;

	public CounterInfo(JSONObject counter) throws JSONException {
		uid = counter.getInt("uid");
		gid = counter.optInt("gid");
		freeCount = counter.optInt("free");
		limit = counter.optInt("limit");
		json = counter.toString();
	}
}
