package app.sockets;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import de.afarber.database.WordsDatabase;

import i3.h0_2;
import i3.j0_2;
import i3.k0_2;
import i3.l0_2;
import i3.m0_2;
import i3.n0_2;
import i3.o0_2;
import i3.t0;

import models.ChatRecord;
import models.CounterInfo;
import models.GameRecord;
import models.MoveRecord;

import viewmodels.AppState;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameConnection {
	public final AppState app;
	public final o0_2 socketConfig;
	public final Handler handler;
    public k0_2 socket;
    public String token;
	public String jsonLogin;
	public int social;
	public String sid;
	public String auth;

    public final Runnable reconnectTask = new Runnable()
	{
		@Override
		public final void run()
		{
			if (!TextUtils.isEmpty(jsonLogin) && !isConnected(socket))
			{
				try
				{
					socket = socketConfig.a(JsonUtils.websocketUrl);
					// request per-message compression in the handshake
					i3.l_2 handshake = socket.c;
					n0_2 extension = n0_2.a("permessage-deflate");
					if (extension != null)
					{
						synchronized (handshake)
						{
							if (handshake.e == null)
							{
								handshake.e = new ArrayList<>();
							}
							handshake.e.add(extension);
						}
					}
					i3.p_2 listeners = socket.d;
					if (socketListener != null)
					{
						synchronized (listeners.b)
						{
							listeners.b.add(socketListener);
							listeners.c = true;
						}
					}
					socket.e.b(3 * 60 * 1000L);
					Thread connectThread = new i3.d_2(socket, 0);
					i3.p_2 threadListeners = socket.d;
					if (threadListeners != null)
					{
						threadListeners.d(j0_2.CONNECT_THREAD, connectThread);
					}
					connectThread.start();
					app.connecting.h(true);
				}
				catch (Exception e)
				{
					Log.w("huaweiEn", "Can not create Websocket", e);
				}
			}
			handler.postDelayed(this, 5 * 1000);
		}
	};

    public GameConnection(AppState app, Handler handler, o0_2 socketConfig) {
		this.app = app;
		this.socketConfig = socketConfig;
		this.handler = handler;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(app.context);
        SharedPrefsListener sharedPrefsListener = new SharedPrefsListener(0, this);
        sharedPrefsListener.onSharedPreferenceChanged(sharedPrefs, "token");
		sharedPrefsListener.onSharedPreferenceChanged(sharedPrefs, "language");
		sharedPrefsListener.onSharedPreferenceChanged(sharedPrefs, "json_login");
		sharedPrefs.registerOnSharedPreferenceChangeListener(sharedPrefsListener);
	}

    public static boolean isConnected(k0_2 socket)
	{
		if (socket != null)
		{
			h0_2 stateHolder;
			t0 state;
			synchronized (socket.b_4)
			{
				stateHolder = socket.b_4;
				state = stateHolder.a;
			}
			if (state != t0.CONNECTING)
			{
				t0 currentState;
				synchronized (stateHolder)
				{
					currentState = socket.b_4.a;
				}
				if (currentState != t0.OPEN)
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public void sendToken()
	{
		try
		{
			JSONObject msg = buildMessage("hms");
			msg.put("hms", token);
			Log.d("huaweiEn", "sendToken");
			socket.f(msg.toString());
		}
		catch (Exception e)
		{
			Log.w("huaweiEn", "sendToken failed", e);
		}
	}

    public final void sendChat(String text)
	{
		try
		{
			JSONObject msg = buildMessage("chat");
			if (!TextUtils.isEmpty(text) && text.length() < 250)
			{
				msg.put("msg", text);
			}
			socket.f(msg.toString());
		}
		catch (Exception e)
		{
			Log.w("huaweiEn", "sendChat failed", e);
		}
	}

	public JSONObject buildMessage(String action) throws JSONException, NullPointerException
	{
		GameRecord currentGame = app.currentGame.d();
		int currentGid = currentGame == null ? 0 : currentGame.gid;
		JSONObject msg = new JSONObject();
		msg.put("action", action);
		msg.put("gid", currentGid);
		msg.put("social", social);
		msg.put("sid", sid);
		msg.put("auth", auth);
		return msg;
	}

    private final l0_2 socketListener = new l0_2()
    {
        @Override
        public final void z(TreeMap headers) throws Exception
        {
            Log.d("huaweiEn", "onConnected: " + headers);
            try
            {
                Log.d("huaweiEn", "sendLogin");
                socket.f(jsonLogin);
            }
            catch (Exception e)
            {
                Log.w("huaweiEn", "sendLogin failed", e);
            }
            if(!TextUtils.isEmpty(token)) sendToken();
        }

        @Override
        public final void B(k0_2 websocket, m0_2 exception) throws Exception
        {
            Log.w("huaweiEn", "onConnectError", exception);
            websocket.d(socketListener);
        }

        @Override
        public final void k(k0_2 websocket, boolean closedByServer) throws Exception
        {
            Log.d("huaweiEn", "onDisconnected: " + closedByServer);
            websocket.d(socketListener);
        }

        @Override
        public final void w(String message) throws Exception
        {
            Log.d("huaweiEn", "onTextMessage: " + message);
            message = message.trim();
			app.connecting.h(false);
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
            JSONObject event = new JSONObject(message);
            int uid = event.optInt("uid");
            int gid = event.optInt("gid");
            if (uid > 0)
            {
                CounterInfo counterInfo = new CounterInfo(event);
                WordsDatabase.getInstance().insertCounter(counterInfo);
            }
            else if (gid > 0) app.gameId.h(gid);
			else if (event.has("words")) Log.e("huaweiEn", "words should not be sent to mobile app: " + event);
            else if (event.has("game"))
			{
				JSONObject gameObj = event.getJSONObject("game");
				GameRecord gameRecord = new GameRecord(gameObj);
				WordsDatabase.getInstance().insertGame(gameRecord);
			}
			else if (event.has("data")) app.gameData.h(event.getJSONObject("data"));
			else if (event.has("moves"))
			{
				JSONArray moves = event.getJSONArray("moves");
				int cnt = moves.length();
				Log.d("huaweiEn", "handleMoves: " + moves);
				try
				{
					int currentGid = app.gameId.d() == null ? 0 : app.gameId.d().intValue();
					List<MoveRecord> records = new ArrayList<MoveRecord>();
					for (int i = 0; i < cnt; ++i)
					{
						JSONArray move = moves.getJSONArray(i);
						MoveRecord r = new MoveRecord(i, currentGid, move);
						records.add(r);
					}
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
					int currentGid = app.gameId.d() == null ? 0 : app.gameId.d().intValue();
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
