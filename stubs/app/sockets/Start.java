/*
 * Runs MainActivity against a GameServer fed from the messages file, with login and token from
 * system properties. It stops after the seconds property (default 20), or one second after the
 * server first records a client, whichever comes first. It then prints title, screen and texts and
 * saves target/start.png.
 */
package app.sockets;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.wordsbyfarber.huawei.R;

import de.afarber.MainActivity;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// Stand-in for the app's host and its sign-in: see README.md. Not part of the test run.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	@Test
	public void run() throws Exception {
		GameServer server = new GameServer(JsonUtils.websocketUrl, Paths.get(System.getProperty("messages")));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("json_login", new String(Files.readAllBytes(Paths.get(System.getProperty("login")))).trim())
				.putString("token", System.getProperty("token")).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		long bound = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 20), handled = Long.MAX_VALUE;
		while (System.currentTimeMillis() < Math.min(bound, handled)) {
			if (handled == Long.MAX_VALUE && !server.clients.isEmpty()) handled = System.currentTimeMillis() + 1000;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.root);
		System.out.println("title: " + activity.getSupportActionBar().getTitle());
		System.out.println("screen: " + (fragment == null ? null : fragment.getClass().getSimpleName()));
		View window = activity.getWindow().getDecorView();
		printTexts(window);
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		server.server.shutdown();
	}

	static void printTexts(View view) {
		if (view instanceof TextView) System.out.println("text: " + ((TextView) view).getText());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
	}
}
