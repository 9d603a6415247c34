/*
 * Robolectric tests that run the app against a GameServer on the configured websocket address, its
 * messages written to a temp file. Before each test they wait for the database to open and build a
 * fresh AppState. Socket tests drive GameConnection directly through connect and read what the
 * server received with next. Screen tests start MainActivity and read fragments and texts after
 * idling the main looper. Any server is shut down after each test.
 */
package app.sockets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.*;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.wordsbyfarber.huawei.R;

import de.afarber.MainActivity;
import de.afarber.database.WordsDatabase;

import fragments.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import models.*;

import okhttp3.*;
import okhttp3.mockwebserver.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

import viewmodels.AppState;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Social 4, sid s1, auth a1 and given name Ann reappear in the chat and login-details tests.
	 */
	static final String LOGIN = "{\"users\":[{\"social\":4}],\"sid\":\"s1\",\"auth\":\"a1\",\"given\":\"Ann\"}";
	static final String GAME = "{\"gid\":6,\"player1\":\"Ann\",\"player2\":\"Bob\"}";
	static final int SNACKBAR = com.google.android.material.R.id.snackbar_text;
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	GameServer server;
	AppState app;
	MainActivity activity;

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms for up to 10 seconds, idling the main looper each round so posted
		// values and handler tasks run; the assert fails if the condition never held.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	@Before
	public void createState() throws Exception {
		waitFor(() -> !WordsDatabase.loading);
		app = new AppState(RuntimeEnvironment.getApplication());
		// A MediatorLiveData listens to its sources only while it has an active observer, so
		// without this currentGame would never update.
		app.currentGame.observeForever(game -> {});
	}

	@After
	public void stopServer() throws Exception {
		if (server != null) server.server.shutdown();
	}

	void serve(String login, String... messages) throws Exception {
		// commit writes synchronously, so the login is stored before a connection or activity
		// reads it.
		prefs.edit().putString("json_login", login).commit();
		File file = File.createTempFile("messages", ".txt");
		Files.write(file.toPath(), Arrays.asList(messages));
		server = new GameServer(JsonUtils.websocketUrl, file.toPath());
	}

	GameConnection connect(String login, String... messages) throws Exception {
		serve(login, messages);
		GameConnection connection = new GameConnection(app, new Handler(Looper.getMainLooper()), WordsApplication.defaultConfig);
		// Runs the task directly instead of posting it, so connecting starts at once.
		connection.reconnectTask.run();
		return connection;
	}

	String next() throws Exception {
		// Returns null after 10 seconds with nothing received, which then fails the caller's
		// assertion.
		return server.received.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void logsInThenSendsEachToken() throws Exception {
		prefs.edit().putString("token", "t1").commit();
		connect(LOGIN, "{\"words\":[]}");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.connecting.getValue());
		assertEquals(LOGIN, next());
		JSONObject token = new JSONObject(next());
		assertEquals("hms t1", token.getString("action") + " " + token.getString("hms"));
		waitFor(() -> !app.connecting.getValue());
		// The token listener is held weakly by SharedPreferences, so this collection makes the t2
		// check fail unless something keeps that listener strongly.
		System.gc();
		prefs.edit().putString("token", "t2").commit();
		assertEquals("t2", new JSONObject(next()).getString("hms"));
	}

	@Test
	public void invalidLoginIsRemovedAndNotSent() throws Exception {
		// "{users" is not valid JSON, so no socket is opened and the stored login must be gone.
		assertNull(connect("{users").socket);
		assertFalse(prefs.contains("json_login"));
	}

	@Test
	public void storesServerEvents() throws Exception {
		List<Integer> gameIds = new ArrayList<>();
		app.gameId.setValue(5);
		// Observing after setting 5 records 5 at once; the wait below ends when a second value
		// arrives, from the final gid 5 message.
		app.gameId.observeForever(gameIds::add);
		connect(LOGIN, "[{\"gid\":4},{\"gid\":5,\"player2\":\"B\"}]", "{\"uid\":7,\"gid\":6}", "{\"data\":{\"n\":1}}",
				"{\"moves\":[[1],[2]]}", "{\"chat\":[[\"hi\"]]}", "{\"game\":{\"gid\":5,\"player2\":\"C\"}}",
				"[{\"gid\":9},1]", "{\"gid\":5}");
		waitFor(() -> gameIds.size() == 2);
		WordsDatabase database = WordsDatabase.getInstance();
		// Expects games 4 and 5 only, so the list mixing gid 9 with the number 1 must store
		// nothing.
		assertEquals(2, (int) database.gamesCount.getValue());
		// The later game message for gid 5 replaces player2 B with C.
		assertEquals("C", app.currentGame.getValue().player2);
		assertEquals(6, database.counter.getValue().gid);
		assertEquals(1, app.gameData.getValue().getInt("n"));
		// Move index 1 holds [2] and the chat holds ["hi"], both under gid 5, the current game, so
		// the counts sum to 2.
		assertEquals(2, DatabaseUtils.queryNumEntries(database.getReadableDatabase(), "moves", "gid = 5 AND idx = 1 AND json = '[2]'", null)
				+ DatabaseUtils.queryNumEntries(database.getReadableDatabase(), "chats", "gid = 5 AND json = '[\"hi\"]'", null));
	}

	@Test
	public void sendsChatOnlyWithShortText() throws Exception {
		store("{\"gid\":5}");
		app.gameId.setValue(5);
		waitFor(() -> app.currentGame.getValue() != null);
		GameConnection connection = connect(LOGIN);
		// Discards the login so the next poll reads the chat.
		next();
		connection.sendChat("hello");
		JSONObject chat = new JSONObject(next());
		assertEquals("chat 5 4 s1 a1 hello", String.join(" ", chat.getString("action"), chat.getString("gid"),
				chat.getString("social"), chat.getString("sid"), chat.getString("auth"), chat.getString("msg")));
		// An empty text, and below one of 250 characters, each still send a message, but without
		// msg.
		connection.sendChat("");
		assertFalse(new JSONObject(next()).has("msg"));
		connection.sendChat(new String(new char[250]));
		assertFalse(new JSONObject(next()).has("msg"));
	}

	@Test
	public void reconnectsAfterServerCloses() throws Exception {
		GameConnection connection = connect(LOGIN);
		assertEquals(LOGIN, next());
		// Closes with code 1000; the wait below needs the client to notice before reconnecting.
		server.closeClients();
		waitFor(() -> !GameConnection.isConnected(connection.socket));
		connection.reconnectTask.run();
		assertEquals(LOGIN, next());
	}

	@Test
	public void startSetsUpClientsAndPosts() throws Exception {
		WordsApplication application = (WordsApplication) RuntimeEnvironment.getApplication();
		// The application must have installed its Picasso instance as the global singleton.
		assertSame(application.picasso, Picasso.get());
		MockWebServer http = new MockWebServer();
		http.enqueue(new MockResponse());
		http.enqueue(new MockResponse());
		Callback ignore = new Callback() {
			public void onFailure(Call call, java.io.IOException e) {}
			public void onResponse(Call call, Response response) {}
		};
		application.post(http.url("/").toString(), ignore);
		// A plain post carries no uid header, while postWithUid sends the number as text.
		assertNull(http.takeRequest(10, TimeUnit.SECONDS).getHeader("uid"));
		application.postWithUid(http.url("/").toString(), 3, ignore);
		assertEquals("3", http.takeRequest(10, TimeUnit.SECONDS).getHeader("uid"));
		http.shutdown();
	}

	void start() throws Exception {
		// setup creates, starts and resumes the activity; the wait needs the first fragment in
		// root.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> shown() != null);
	}

	Fragment shown() {
		// Idling first runs pending fragment transactions and posted values.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.root);
	}

	String text(int id) {
		shadowOf(Looper.getMainLooper()).idle();
		TextView view = activity.getWindow().getDecorView().findViewById(id);
		// null when no view has this id, as when no snackbar is showing.
		return view == null ? null : view.getText().toString();
	}

	void store(String json) throws Exception {
		JSONObject object = new JSONObject(json);
		// A uid key marks a counter, anything else a game; idling then delivers the posted
		// LiveData values.
		if (object.has("uid")) WordsDatabase.getInstance().insertCounter(new CounterInfo(object));
		else WordsDatabase.getInstance().insertGame(new GameRecord(object));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsFirstConditionAndLogsIn() throws Exception {
		serve(LOGIN);
		start();
		assertTrue(shown() instanceof ConditionFragment);
		assertEquals("A free game can start", text(R.id.text));
		// Expects pendingAction cleared once the first screen is shown.
		assertNull(activity.pendingAction);
		assertEquals(LOGIN, next());
	}

	@Test
	public void counterWithFreeGamesIsShown() throws Exception {
		start();
		int[] runs = {0};
		activity.pendingAction = () -> runs[0]++;
		store("{\"uid\":1,\"gid\":6,\"free\":0,\"limit\":5}");
		// A sum of 0 means a counter with free 0 neither sets freeCount nor runs the pending
		// action.
		assertEquals(0, activity.freeCount + runs[0]);
		store("{\"uid\":1,\"gid\":6,\"free\":2,\"limit\":5}");
		// With free 2, gid 6 and count 2 are copied, the pending action runs once, and the
		// snackbar shows free and limit.
		assertEquals("6 2 1", activity.freeGid + " " + activity.freeCount + " " + runs[0]);
		assertEquals("Free games: 2 of 5", text(SNACKBAR));
	}

	@Test
	public void currentGameSetsTitleAndHome() throws Exception {
		start();
		activity.appState.gameId.setValue(6);
		store(GAME);
		// The title joins player1 and player2 with a colon.
		assertEquals("Ann:Bob", activity.getSupportActionBar().getTitle());
		Fragment home = shown();
		assertTrue(home instanceof HomeFragment);
		store(GAME);
		// Storing the same game again must keep the same fragment rather than replace it.
		assertSame(home, shown());
	}

	@Test
	public void notificationOpensItsGame() throws Exception {
		start();
		activity.appState.notification.setValue(new JSONObject("{\"body\":\"no gid\"}"));
		// A notification without gid shows no snackbar.
		assertNull(text(SNACKBAR));
		activity.appState.notification.setValue(new JSONObject("{\"gid\":\"12\",\"body\":\"Your move\"}"));
		assertEquals("Your move", text(SNACKBAR));
		activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
		// The gid came as the string "12" and must arrive as the number 12.
		assertEquals(12, (int) activity.appState.gameId.getValue());
	}

	@Test
	public void buttonOpensFreeGameOrTellsNoneIsLeft() throws Exception {
		start();
		activity.findViewById(R.id.button).performClick();
		// With no counter yet, freeCount is 0, so the click shows the no-free-games text.
		assertEquals("No free games are left", text(R.id.text));
		store(GAME);
		store("{\"uid\":1,\"gid\":6,\"free\":2,\"limit\":5}");
		// Now freeCount is 2, so the click sets gameId to 6, and stored game 6 becomes currentGame
		// and brings up HomeFragment.
		activity.findViewById(R.id.button).performClick();
		assertTrue(shown() instanceof HomeFragment);
	}

	@Test
	public void addWordShowsTheWord() throws Exception {
		start();
		Fragment fragment = new WordFragment();
		Bundle args = new Bundle();
		args.putString("word", "QUIZ");
		fragment.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.root, fragment).commitNow();
		activity.findViewById(R.id.button).performClick();
		// The word from the arguments appears in the question.
		assertEquals("Suggest the word QUIZ?", text(SNACKBAR));
	}

	@Test
	public void loginDetailsFollowPrefs() throws Exception {
		prefs.edit().putString("json_login", LOGIN).commit();
		start();
		assertEquals("Ann", activity.givenName);
		// The registered listener must copy given name and photo as soon as the preference
		// changes.
		prefs.edit().putString("json_login", "{\"given\":\"Bo\",\"photo\":\"b.png\"}").commit();
		assertEquals("Bo b.png", activity.givenName + " " + activity.photo);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void bubbleEnclosesItsText() {
		SpeechBubble bubble = new SpeechBubble(RuntimeEnvironment.getApplication(), Color.RED);
		assertSame(ResourcesCompat.getFont(RuntimeEnvironment.getApplication(), R.font.ptsans_caption), bubble.strokePaint.getTypeface());
		bubble.layoutBubble();
		// With no text yet, layout leaves the path empty.
		assertTrue(bubble.bubblePath.isEmpty());
		Metrics.unit = 40;
		bubble.text = "12";
		bubble.offsetX = 2;
		bubble.offsetY = 3;
		bubble.layoutBubble();
		RectF path = new RectF();
		bubble.bubblePath.computeBounds(path, true);
		float left = bubble.textX, baseline = bubble.textBaseline;
		// Offsets count in units, so offsets 2 and 3 at unit 40 put the path at or beyond 80 and
		// 120 pixels.
		assertTrue(path.left >= 2 * 40 && path.top >= 3 * 40);
		// Text height must be 0.4 units, 16 pixels at unit 40, within 2 pixels.
		assertEquals(0.4f * 40, bubble.textBounds.height(), 2);
		assertTrue(path.contains(left, baseline + bubble.textBounds.top, left + bubble.textBounds.width(), baseline + bubble.textBounds.bottom));
	}
}
