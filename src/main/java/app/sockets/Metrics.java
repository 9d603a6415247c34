package app.sockets;

public final class Metrics {
	// the board unit in pixels and the screen's orientation, set by the bubble's caller
	public static float unit;
	public static int orientation;
}
