/*
 * Checks the first-run path from the splash screen. After a one-second delay the guide appears,
 * and three presses of its next button lead to login and clear the isFirstIn flag. A second splash
 * start skips the guide and, with no profile stored, goes to login.
 */
package com.teldara.chezhushenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends BackendTest {

	@Test
	public void firstRunShowsTheGuideThenLoginAndTheNextStartSkipsTheGuide() throws Exception {
		Robolectric.buildActivity(SplishActivity.class).setup();
		// Advances the paused main looper's clock so the splash's delayed start runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		GuideActivity guide = open(nextStarted());
		for (int page = 0; page < 3; page++) {
			guide.findViewById(R.id.btn_guide_next).performClick();
		}
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE)
				.getBoolean("isFirstIn", true));

		// second start: the update check answers "no update" and, not logged in, the splash goes to login
		Robolectric.buildActivity(SplishActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// After 1.5 s of looper time, idles again so work posted by the update check's reply also
		// runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
