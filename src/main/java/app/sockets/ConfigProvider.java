/*
 * Declares the websocket factory that connections are built from, and a state reset.
 */
package app.sockets;

import com.neovisionaries.ws.client.WebSocketFactory;

public interface ConfigProvider {
	WebSocketFactory getConfig();

	void resetState();
}
