/*
 * Sets up process-wide networking and storage when the app starts. It stores itself as the static
 * instance, installs the TLS context from TrustAllManager, builds one OkHttp client that Picasso
 * also downloads through, and initializes JsonUtils and the database. It also owns a single
 * websocket factory, created in a static block with a 10 minute connection timeout and returned by
 * getConfig. postWithUid and post queue requests on the shared client, so they only work after
 * onCreate has built it.
 */
package app.sockets;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import de.afarber.database.WordsDatabase;

import com.neovisionaries.ws.client.WebSocketFactory;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public abstract class WordsApplication extends MultiDexApplication implements ConfigProvider
{
	/**
	 * Set in onCreate, and null until the application object is created.
	 */
	public static WordsApplication instance;
	public Picasso picasso;
	public OkHttpClient httpClient;

	@Override
	public final WebSocketFactory getConfig()
	{
		return defaultConfig;
	}

	@Override
	public final void resetState() {}

	public static final WebSocketFactory defaultConfig;

	static
	{
		WebSocketFactory config = new WebSocketFactory();
		// 10*60*1000 = 600 000 ms, which is 10 minutes.
		config.setConnectionTimeout(10*60*1000);
		defaultConfig = config;
	}

    /**
     * Adds the uid as a request header and queues the call. OkHttp runs the callback on its own
     * worker thread, not on the main thread.
     */
    public final void postWithUid(String url, int uid, Callback callback)
	{
		Headers.Builder headersBuilder = new Headers.Builder();
		headersBuilder.add("uid", String.valueOf(uid));
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		requestBuilder.headers(headersBuilder.build());
		Request request = requestBuilder.build();
		httpClient.newCall(request).enqueue(callback);
	}

    /**
     * Same as postWithUid, but with no extra headers.
     */
    public final void post(String url, Callback callback)
	{
		Headers.Builder headersBuilder = new Headers.Builder();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		requestBuilder.headers(headersBuilder.build());
		Request request = requestBuilder.build();
		httpClient.newCall(request).enqueue(callback);
	}

    @Override
	public final void onCreate()
	{
		super.onCreate();
		WordsApplication.instance = this;
		OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
		// Must run before the SSLContext.getDefault calls below so that they return the installed
		// context.
		TrustAllManager.installTrustAll();
		try
		{
			// The websocket factory takes the new default context, so its sockets use the same
			// trust manager as HTTP.
			defaultConfig.setSSLContext(SSLContext.getDefault());
			defaultConfig.setVerifyHostname(false);
			httpBuilder.hostnameVerifier(new HostVerifier());
			SSLSocketFactory factory = SSLContext.getDefault().getSocketFactory();
			// OkHttp needs the trust manager that matches the socket factory. The cast holds
			// because the shared instance is a TrustAllManager.
			httpBuilder.sslSocketFactory(factory, (X509TrustManager)TrustAllManager.getTrustManager());
		}
		catch (NoSuchAlgorithmException e)
		{
			// On failure the setup is only logged, and the client is still built below.
			Log.w("huaweiEn", "Failed to trust all servers", e);
		}
		httpClient = httpBuilder.build();
		Picasso.Builder picassoBuilder = new Picasso.Builder(this);
		OkHttp3Downloader downloader = new OkHttp3Downloader(httpClient);
		picassoBuilder.downloader(downloader);
		// Picasso downloads through the same client, so images share its TLS setup and connection
		// pool.
		picasso = picassoBuilder.build();
		JsonUtils.init(this);
		// Picasso logging follows the debug flag from JsonUtils, which is why JsonUtils is
		// initialized on the line before.
		picasso.setLoggingEnabled(JsonUtils.isDebug());
		// Makes this configured instance the library's shared Picasso instance.
		Picasso.setSingletonInstance(picasso);
		WordsDatabase.init(this);
	}
}
