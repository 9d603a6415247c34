package app.sockets;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import de.afarber.database.WordsDatabase;

import i3.o0_2;

import j3.r_2;
import j3.s_2;

import r3.f_2;
import r3.q_2;
import r3.w_2;
import r3.z_2;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public abstract class WordsApplication extends MultiDexApplication implements ConfigProvider
{
	public static WordsApplication instance;
	public s_2 socketService;
	public w_2 httpClient;

	@Override
	public final o0_2 getConfig()
	{
		return defaultConfig;
	}

	@Override
	public final void resetState() {}

	public static final o0_2 defaultConfig;

	static
	{
		o0_2 config = new o0_2();
		config.c = 10*60*1000;
		defaultConfig = config;
	}

    public final void postWithUid(String url, int uid, f_2 callback)
	{
		q_2.a_2 headersBuilder = new q_2.a_2();
		headersBuilder.a("uid", String.valueOf(uid));
		z_2.a_2 requestBuilder = new z_2.a_2();
		requestBuilder.e(url);
		requestBuilder.c(headersBuilder.b());
		z_2 request = requestBuilder.a();
		httpClient.a(request).f0(callback);
	}

    public final void post(String url, f_2 callback)
	{
		q_2.a_2 headersBuilder = new q_2.a_2();
		z_2.a_2 requestBuilder = new z_2.a_2();
		requestBuilder.e(url);
		requestBuilder.c(headersBuilder.b());
		z_2 request = requestBuilder.a();
		httpClient.a(request).f0(callback);
	}

    @Override
	public final void onCreate()
	{
		super.onCreate();
		WordsApplication.instance = this;
		w_2.b_2 httpBuilder = new w_2.b_2();
		TrustAllManager.installTrustAll();
		try
		{
			defaultConfig.a.a = SSLContext.getDefault();
			defaultConfig.d = false;
			httpBuilder.b(new HostVerifier());
			SSLSocketFactory factory = SSLContext.getDefault().getSocketFactory();
			httpBuilder.c(factory, (X509TrustManager)TrustAllManager.getTrustManager());
		}
		catch (NoSuchAlgorithmException e)
		{
			Log.w("huaweiEn", "Failed to trust all servers", e);
		}
		httpClient = httpBuilder.a();
		s_2.b_2 socketBuilder = new s_2.b_2(this);
		r_2 factory = new r_2(httpClient);
		socketBuilder.b(factory);
		socketService = socketBuilder.a();
		socketService.e(JsonUtils.isDebug());
		s_2.f(socketService);
		JsonUtils.init(this);
		WordsDatabase.init(this);
	}
}
