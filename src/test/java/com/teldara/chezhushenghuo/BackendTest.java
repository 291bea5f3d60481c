package com.teldara.chezhushenghuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import com.teldara.chezhushenghuo.backgroundthread.RequestDistanceThread;

/**
 * Base of the job tests: each test talks to a fresh backend replacement on a free loopback port,
 * through the app's own NetUtil and HttpUtil.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
	protected BackendServer server;

	@Before
	public void startBackend() {
		server = BackendServer.start(0);
		System.setProperty("chezhu.api.origin", "http://127.0.0.1:" + server.getPort());
	}

	@After
	public void stopBackend() {
		RequestDistanceThread.setAppStop(true);
		server.stop();
	}

	/** Runs the main looper until the condition holds: the app's requests finish on AsyncTask threads. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next screen the app started, or null; its name is printed, to follow a run. */
	protected static Intent nextStarted() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("screen: " + (intent == null ? null : intent.getComponent() == null ? intent : intent.getComponent().getShortClassName()));
		return intent;
	}

	/** Opens the screen that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
