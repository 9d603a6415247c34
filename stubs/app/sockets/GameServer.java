package app.sockets;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the game's server, which is not rebuilt: a websocket server on okhttp's
 * MockWebServer at the port of the given address. It prints every text it receives and,
 * after a client's first message, sends that client each line of the messages file.
 */
public final class GameServer extends WebSocketListener {
	public final MockWebServer server = new MockWebServer();
	public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
	public final Set<WebSocket> clients = ConcurrentHashMap.newKeySet();
	private final List<String> messages;

	public GameServer(String url, Path messagesFile) throws IOException {
		messages = Files.readAllLines(messagesFile);
		messages.removeIf(String::isBlank);
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				return new MockResponse().withWebSocketUpgrade(GameServer.this);
			}
		});
		server.start(URI.create(url).getPort());
	}

	@Override
	public void onMessage(WebSocket webSocket, String text) {
		System.out.println("server received: " + text);
		if (clients.add(webSocket)) messages.forEach(webSocket::send);
		received.add(text);
	}

	@Override
	public void onClosing(WebSocket webSocket, int code, String reason) {
		webSocket.close(1000, null);
	}

	public void closeClients() {
		clients.forEach(client -> client.close(1000, "bye"));
	}
}
