/*
 * Supplies an X509 trust manager that forwards each certificate check to the platform's default
 * trust manager, looked up once when the class loads. If none can be loaded, every client and
 * server check throws CertificateException and no issuers are reported. installTrustAll makes a
 * TLS context built on the shared instance the process default, which WordsApplication then hands
 * to its HTTP client and websocket factory.
 */
package app.sockets;

import android.annotation.SuppressLint;
import android.util.Log;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

@SuppressLint({"TrustAllX509TrustManager", "CustomX509TrustManager"})
public final class TrustAllManager implements X509TrustManager {
	// Looked up once; null when the default factory offers no X509 manager or fails to initialize.
	private static final X509TrustManager platformManager = loadPlatformManager();
	public static final TrustManager[] trustManagers = new TrustManager[]{new TrustAllManager()};

	private static X509TrustManager loadPlatformManager()
	{
		try
		{
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null key store makes the factory use the platform's default trusted certificates.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers())
			{
				// The first X509 manager found is used; if there is none, the loop ends and null
				// is returned.
				if (manager instanceof X509TrustManager) return (X509TrustManager) manager;
			}
		}
		catch (NoSuchAlgorithmException | KeyStoreException ex)
		{
			Log.w("huaweiEn", "loading platform trust manager failed", ex);
		}
		return null;
	}

    @Override
	public final void checkClientTrusted(X509Certificate[] certs, String type) throws CertificateException {
		if (platformManager == null) throw new CertificateException("No trust manager available");
		platformManager.checkClientTrusted(certs, type);
	}

    @Override
	public final void checkServerTrusted(X509Certificate[] certs, String type) throws CertificateException {
		if (platformManager == null) throw new CertificateException("No trust manager available");
		platformManager.checkServerTrusted(certs, type);
	}

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
		return platformManager == null ? new X509Certificate[0] : platformManager.getAcceptedIssuers();
	}

    // Returns the one shared instance, the same one installed in the default context, so the HTTP
    // client's socket factory and trust manager match.
    public static TrustManager getTrustManager()
	{
		return trustManagers[0];
	}

    public static void installTrustAll()
	{
		try
		{
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Null key managers and a null random source let the provider choose its defaults.
			sslContext.init(null, trustManagers, null);
			// This replaces the default for the whole process, so later SSLContext.getDefault
			// calls return this context. A failure is only logged, and the previous default stays
			// in place.
			SSLContext.setDefault(sslContext);
		}
		catch (NoSuchAlgorithmException | KeyManagementException ex)
		{
			Log.w("huaweiEn", "replaceSslContext failed", ex);
		}
	}
}
