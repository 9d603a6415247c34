/*
 * Checks a host name for an SSL session by passing each check to the platform's default
 * HttpsURLConnection verifier, accepting what it accepts.
 */
package app.sockets;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class HostVerifier implements HostnameVerifier {
	@Override
	public final boolean verify(String host, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
	}
}
