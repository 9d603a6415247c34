/*
 * Static helpers: init reads the websocket address from resources and records whether the app is
 * debuggable, and it must run before websocketUrl or isDebug are read. parseObject gives null for
 * text that does not parse. getString gives null both for a missing key and for a JSON null.
 */
package app.sockets;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Paint;
import android.graphics.Rect;

import com.wordsbyfarber.huawei.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
	public static String websocketUrl;
	private static boolean debug;

	public static void init(Context context)
	{
		websocketUrl = context.getString(R.string.websocket_url);
		debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isDebug()
	{
		return debug;
	}

	public static JSONObject parseObject(String text)
	{
		try
		{
			return new JSONObject(text);
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	public static String getString(JSONObject object, String key)
	{
		return object.isNull(key) ? null : object.optString(key);
	}

	// sets the paint's text size so that the sample is size pixels high
	public static void fitTextSize(Paint paint, String sample, float size)
	{
		Rect bounds = new Rect();
		paint.setTextSize(100);
		paint.getTextBounds(sample, 0, sample.length(), bounds);
		// Measures at text size 100 and scales linearly: a sample 50 pixels high at 100, with size
		// 20, gives 100 * 20 / 50 = 40.
		paint.setTextSize(100 * size / bounds.height());
	}
}
