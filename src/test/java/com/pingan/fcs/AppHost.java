package com.pingan.fcs;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * The start: does what the phone does for the app and no more. It brings up the stub server, starts
 * SplashActivity with the real CApplication, manifest and resources, lets the looper and the server's
 * replies run, follows each Activity the app starts until the app waits for the user, prints each
 * screen's class and title and writes a PNG of it under target/screens.
 * Run: mvn -B test -Dtest=AppHost [-Dapp.prefs=isFirstIn=false,...] (prefs "config" set before the start)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void start() throws Exception {
		StubServer.start();
		SharedPreferences.Editor prefs = org.robolectric.RuntimeEnvironment.getApplication()
				.getSharedPreferences("config", 0).edit();
		for (String pair : System.getProperty("app.prefs", "").split(",")) {
			String[] kv = pair.split("=", 2);
			if (kv.length < 2) continue;
			if (kv[1].equals("true") || kv[1].equals("false")) prefs.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
			else prefs.putString(kv[0], kv[1]);
		}
		prefs.commit();
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		File dir = new File("target/screens");
		dir.mkdirs();
		for (File old : dir.listFiles()) old.delete(); // only this start's screens
		for (int n = 1; screen != null && n <= 10; n++) {
			Intent next = null;
			for (int i = 0; i < 100 && next == null; i++) { // up to 20 s of app time, 10 s of the server's
				Thread.sleep(100);
				ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
				next = shadowOf(screen).getNextStartedActivity();
			}
			View title = screen.findViewById(R.id.tvTitle);
			System.out.println("screen " + n + ": " + screen.getClass().getName() + " — "
					+ (title instanceof TextView ? ((TextView) title).getText() : screen.getTitle())
					+ loadedUrl(screen.getWindow().getDecorView()));
			View root = screen.getWindow().getDecorView();
			if (root.getWidth() > 0) {
				Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png"))) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
			}
			if (next == null || next.getComponent() == null) break;
			System.out.println("  starts " + next.getComponent().getClassName()
					+ (next.getData() != null ? " " + next.getData() : ""));
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
	}

	/** The page a screen's first WebView was given, as the phone's address bar would show it. */
	private static String loadedUrl(View view) {
		if (view instanceof WebView) return " — page " + shadowOf((WebView) view).getLastLoadedUrl();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String url = loadedUrl(((ViewGroup) view).getChildAt(i));
				if (!url.isEmpty()) return url;
			}
		}
		return "";
	}
}
