/*
 * Keeps a websocket game connection alive and routes incoming messages into app state and the
 * local database. The constructor loads token, language and login from the default shared
 * preferences through a SharedPrefsListener, which fills token, social, sid, auth and jsonLogin,
 * and then registers the listener for later changes. Once posted on the handler, reconnectTask
 * reposts itself every 5 seconds and opens a new socket whenever a login exists and no socket is
 * connecting or open. On connect, the listener sends the stored login JSON and then the token;
 * buildMessage stamps outgoing messages with the current game and the login fields.
 */
package app.sockets;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import de.afarber.database.WordsDatabase;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketExtension;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import models.ChatRecord;
import models.CounterInfo;
import models.GameRecord;
import models.MoveRecord;

import viewmodels.AppState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameConnection {
	public final AppState app;
	public final WebSocketFactory socketConfig;
	public final Handler handler;
    public WebSocket socket;
    public String token;
	public String jsonLogin;
	public int social;
	public String sid;
	public String auth;
	// SharedPreferences holds its listeners weakly
	private final SharedPrefsListener sharedPrefsListener;

    /**
     * Each run reposts itself with a 5 s delay, even after a failed attempt, so once started the
     * task keeps checking until it is removed from the handler.
     */
    public final Runnable reconnectTask = new Runnable()
	{
		@Override
		public final void run()
		{
			// A missing login skips the attempt. A socket already CONNECTING or OPEN is left alone
			// instead of being replaced.
			if (!TextUtils.isEmpty(jsonLogin) && !isConnected(socket))
			{
				try
				{
					// The old socket reference is overwritten. The listener is added to each new
					// socket because it removes itself from a socket on error or disconnect.
					socket = socketConfig.createSocket(JsonUtils.websocketUrl);
					// request per-message compression in the handshake
					WebSocketExtension extension = WebSocketExtension.parse("permessage-deflate");
					if (extension != null)
					{
						socket.addExtension(extension);
					}
					// socketListener is initialized after this field, but it is only read when the
					// task runs after construction, so by then it is set.
					if (socketListener != null)
					{
						socket.addListener(socketListener);
					}
					// Sends a ping every 180 000 ms, which is 3 minutes.
					socket.setPingInterval(3 * 60 * 1000L);
					// Returns at once; the outcome arrives later through onConnected or
					// onConnectError.
					socket.connectAsynchronously();
					// connecting stays true until the first text message arrives, which posts
					// false.
					app.connecting.postValue(true);
				}
				catch (Exception e)
				{
					Log.w("huaweiEn", "Can not create Websocket", e);
				}
			}
			handler.postDelayed(this, 5 * 1000);
		}
	};

    /**
     * The listener is called by hand for each key because registering alone only reports later
     * changes. The socket is still null at this point, so the token case does not try to send.
     */
    public GameConnection(AppState app, Handler handler, WebSocketFactory socketConfig) {
		this.app = app;
		this.socketConfig = socketConfig;
		this.handler = handler;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(app.context);
        sharedPrefsListener = new SharedPrefsListener(0, this);
        sharedPrefsListener.onSharedPreferenceChanged(sharedPrefs, "token");
		sharedPrefsListener.onSharedPreferenceChanged(sharedPrefs, "language");
		sharedPrefsListener.onSharedPreferenceChanged(sharedPrefs, "json_login");
		sharedPrefs.registerOnSharedPreferenceChangeListener(sharedPrefsListener);
	}

    /**
     * True only for the CONNECTING and OPEN states. A null socket and every other state, such as
     * CLOSED, give false.
     */
    public static boolean isConnected(WebSocket socket)
	{
		if (socket != null)
		{
			WebSocketState state = socket.getState();
			if (state != WebSocketState.CONNECTING)
			{
				if (socket.getState() != WebSocketState.OPEN)
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Sends the push token under action "hms". Any failure, including a null socket, is only
	 * logged.
	 */
	public void sendToken()
	{
		try
		{
			JSONObject msg = buildMessage("hms");
			msg.put("hms", token);
			Log.d("huaweiEn", "sendToken");
			socket.sendText(msg.toString());
		}
		catch (Exception e)
		{
			Log.w("huaweiEn", "sendToken failed", e);
		}
	}

    /**
     * Text that is empty, or 250 characters or longer, is not attached, but the message is still
     * sent. For example, a 300-character text sends only action, gid, social, sid and auth.
     */
    public final void sendChat(String text)
	{
		try
		{
			JSONObject msg = buildMessage("chat");
			if (!TextUtils.isEmpty(text) && text.length() < 250)
			{
				msg.put("msg", text);
			}
			socket.sendText(msg.toString());
		}
		catch (Exception e)
		{
			Log.w("huaweiEn", "sendChat failed", e);
		}
	}

	/**
	 * The gid is the current game's id, or 0 when no game is selected. The social, sid and auth
	 * values come from the stored login; put with a null value removes that key instead of writing
	 * null.
	 */
	public JSONObject buildMessage(String action) throws JSONException, NullPointerException
	{
		GameRecord currentGame = app.currentGame.getValue();
		int currentGid = currentGame == null ? 0 : currentGame.gid;
		JSONObject msg = new JSONObject();
		msg.put("action", action);
		msg.put("gid", currentGid);
		msg.put("social", social);
		msg.put("sid", sid);
		msg.put("auth", auth);
		return msg;
	}

    /**
     * Attached to each socket by reconnectTask. Its callbacks do not run on the main thread, which
     * is why state is updated through postValue.
     */
    private final WebSocketAdapter socketListener = new WebSocketAdapter()
    {
        @Override
        public final void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception
        {
            Log.d("huaweiEn", "onConnected: " + headers);
            try
            {
                Log.d("huaweiEn", "sendLogin");
                // The stored login JSON is sent as is, before the token. A failure is only logged,
                // and the token is still attempted.
                socket.sendText(jsonLogin);
            }
            catch (Exception e)
            {
                Log.w("huaweiEn", "sendLogin failed", e);
            }
            if(!TextUtils.isEmpty(token)) sendToken();
        }

        @Override
        public final void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception
        {
            Log.w("huaweiEn", "onConnectError", exception);
            // Once detached, the dead socket reports nothing more; reconnectTask sees that it is
            // not open on a later run and builds a new socket with the listener attached.
            websocket.removeListener(socketListener);
        }

        @Override
        public final void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception
        {
            Log.d("huaweiEn", "onDisconnected: " + closedByServer);
            websocket.removeListener(socketListener);
        }

        @Override
        public final void onTextMessage(WebSocket websocket, String message) throws Exception
        {
            Log.d("huaweiEn", "onTextMessage: " + message);
            // Trimming keeps leading whitespace from hiding the '[' that marks a games list.
            message = message.trim();
			// Any message clears the connecting flag, even one that later fails to parse.
			app.connecting.postValue(false);
            // A top-level array is a games list. Records are inserted only after the loop, so one
            // bad element drops the whole batch.
            if (message.startsWith("["))
			{
				JSONArray games = new JSONArray(message);
				int cnt = games.length();
				Log.d("huaweiEn", "handleGames: " + games);
				try
				{
					List<GameRecord> records = new ArrayList<GameRecord>();
					for (int i = 0; i < cnt; i++)
					{
						JSONObject game = games.getJSONObject(i);
						GameRecord r = new GameRecord(game);
						records.add(r);
					}
					WordsDatabase.getInstance().insertGames(records);
				}
				catch (JSONException e)
				{
					Log.w("huaweiEn", "parsing games failed", e);
				}
				return;
			}
            // Objects are handled by the first rule that matches, in this order: positive uid,
            // positive gid, then the keys words, game, data, moves and chat. A missing uid or gid
            // reads as 0. For example, an object with uid 5 and a game key is stored only as a
            // counter.
            JSONObject event = new JSONObject(message);
            int uid = event.optInt("uid");
            int gid = event.optInt("gid");
            if (uid > 0)
            {
                CounterInfo counterInfo = new CounterInfo(event);
                WordsDatabase.getInstance().insertCounter(counterInfo);
            }
            else if (gid > 0) app.gameId.postValue(gid);
			else if (event.has("words")) Log.e("huaweiEn", "words should not be sent to mobile app: " + event);
            else if (event.has("game"))
			{
				JSONObject gameObj = event.getJSONObject("game");
				GameRecord gameRecord = new GameRecord(gameObj);
				WordsDatabase.getInstance().insertGame(gameRecord);
			}
			else if (event.has("data")) app.gameData.postValue(event.getJSONObject("data"));
			else if (event.has("moves"))
			{
				JSONArray moves = event.getJSONArray("moves");
				int cnt = moves.length();
				Log.d("huaweiEn", "handleMoves: " + moves);
				try
				{
					// Moves carry no game id of their own, so they are tagged with the last gid
					// posted, or 0 before any has arrived.
					int currentGid = app.gameId.getValue() == null ? 0 : app.gameId.getValue().intValue();
					List<MoveRecord> records = new ArrayList<MoveRecord>();
					for (int i = 0; i < cnt; ++i)
					{
						JSONArray move = moves.getJSONArray(i);
						// The move's position in the array is passed as the first value of its
						// record.
						MoveRecord r = new MoveRecord(i, currentGid, move);
						records.add(r);
					}
					// An empty moves array writes nothing to the database.
					if (!records.isEmpty()) WordsDatabase.getInstance().insertMoves(records);
				}
				catch (JSONException e)
				{
					Log.w("huaweiEn", "parsing moves failed", e);
				}
			}
			else if (event.has("chat"))
			{
				JSONArray events = event.getJSONArray("chat");
				int cnt = events.length();
				Log.d("huaweiEn", "handleChat: " + events);
				try
				{
					// Chat entries, like moves, take the last posted game id and their index in
					// the array.
					int currentGid = app.gameId.getValue() == null ? 0 : app.gameId.getValue().intValue();
					List<ChatRecord> records = new ArrayList<ChatRecord>();
					for (int i = 0; i < cnt; ++i)
					{
						JSONArray arr = events.getJSONArray(i);
						ChatRecord r = new ChatRecord(i, currentGid, arr);
						records.add(r);
					}
					if (!records.isEmpty()) WordsDatabase.getInstance().insertChats(records);
				}
				catch (JSONException e)
				{
					Log.w("huaweiEn", "parsing chat failed", e);
				}
			}
		}
	};
}
