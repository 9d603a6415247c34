/*
 * Copies login-related shared preference values into a target object chosen by kind: kind 0
 * targets a GameConnection, any other kind a MainActivity. The same method runs when
 * GameConnection calls it directly at construction and when the preferences framework reports a
 * change, so each key case handles both. For the connection, it stores the token and the social,
 * sid and auth values from the login JSON. For the activity, it stores the given name and photo.
 */
package app.sockets;

import android.content.SharedPreferences;
import android.util.Log;

import de.afarber.MainActivity;

import org.json.JSONObject;

public final class SharedPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	public final int kind;
    public final Object target;

    public SharedPrefsListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}
	@Override
    public final void onSharedPreferenceChanged(SharedPreferences sp, String key) {
	    switch (kind) { case 0: 
			GameConnection connection = (GameConnection)target;
			switch(key)
			{
				case "token":
					connection.token = sp.getString(key, null);
					// A token that changes while connected is sent at once; otherwise onConnected
					// sends it after the next login.
					if(connection.isConnected(connection.socket)) connection.sendToken();
					break;
				case "language":
					String language = sp.getString(key, null);
					break;
				case "json_login":
					String jsonString = sp.getString(key, null);
					if(jsonString!=null)
					{
						JSONObject login = JsonUtils.parseObject(jsonString);
						// Unparseable login JSON is removed from preferences and jsonLogin is
						// cleared, which stops reconnectTask from opening sockets. The removal
						// calls this listener again with a null value, which does nothing.
						if (login == null) {
							Log.w("huaweiEn", "removing invalid JSON login from shared prefs");
							sp.edit().remove(key).apply();
							connection.jsonLogin = null;
						}
						else
						{
							// the social network id is stored with the first user of the login
							int social = 0;
							try
							{
								// A missing users array, an empty array or a missing social key
								// leaves social at 0.
								social = login.getJSONArray("users").getJSONObject(0).getInt("social");
							}
							catch (Exception e)
							{
								Log.w("huaweiEn", "getUserInt failed for key=social", e);
							}
							connection.social = social;
							connection.sid = JsonUtils.getString(login, "sid");
							connection.auth = JsonUtils.getString(login, "auth");
							connection.jsonLogin = jsonString;
						}
					}
					break;
			}
			break;
            default: 
			MainActivity activity = (MainActivity)target;
			switch(key)
			{
				case "language":
					String language = sp.getString(key, null);
					break;
				case "json_login":
					String jsonString = sp.getString(key, null);
					if(jsonString!=null)
					{
						JSONObject login = JsonUtils.parseObject(jsonString);
						// An invalid login leaves the activity's name and photo as they were.
						if (login != null) {
							activity.givenName = JsonUtils.getString(login, "given");
							activity.photo = JsonUtils.getString(login, "photo");
						}
					}
					break;
			}
			break;
        }
	}
}
