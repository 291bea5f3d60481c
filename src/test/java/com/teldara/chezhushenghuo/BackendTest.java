package com.teldara.chezhushenghuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.BackendServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldara.chezhushenghuo.backgroundthread.RequestDistanceThread;
import com.teldara.chezhushenghuo.net.HttpUtil;
import com.teldara.chezhushenghuo.util.MySharedPreference;
import com.teldara.chezhushenghuo.util.UserUtil;

/**
 * Base of the tests: each test talks to a fresh backend replacement on a free loopback port,
 * through the app's own NetUtil and HttpUtil.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
	protected static BackendServer server;
	/** The app's requests (AsyncTasks) queued or running; each hands its reply to the main looper before it ends. */
	private static final AtomicInteger requests = new AtomicInteger();

	@Before
	public void startBackend() {
		server = BackendServer.start(0);
		System.setProperty("chezhu.api.origin", "http://127.0.0.1:" + server.getPort());
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			requests.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					requests.decrementAndGet();
				}
			});
		});
	}

	/** Stops the arrival poller and lets the app's last requests end while its screens stand, so none reaches the next test. */
	@After
	public void stopBackend() throws InterruptedException {
		RequestDistanceThread.setAppStop(true);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof RequestDistanceThread) {
				thread.interrupt();
				thread.join();
			}
		}
		waitFor(() -> true);
		server.stop();
	}

	/**
	 * Runs the main looper until the app has no request left and nothing due on the looper, and the
	 * condition holds then: a screen whose requests chain (brand, type, style) is judged once it rests.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (requests.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle() && condition.getAsBoolean()) {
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

	/** Waits until the app starts a screen, as a reply on an AsyncTask thread does, and gives it. */
	protected static Intent started() {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return nextStarted();
	}

	/** Posts the keys and values to the backend path (e.g. /carLmember/memberLogin.do) as the app does; gives the reply. */
	protected static String post(String path, String... keysAndValues) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return HttpUtil.doPost("https://api.service.example" + path, params);
	}

	/** Logs the customer of that phone in over HTTP (sendCheckNum, memberLogin with the code sent) and stores the reply with storeLogin. */
	protected static void logIn(String phone) throws Exception {
		post("/carLmember/sendCheckNum.do", "tcustomer.mobilePhone", phone);
		storeLogin(post("/carLmember/memberLogin.do", "tcustomer.mobilePhone", phone, "tcustomer.checkNum", server.getCheckNum(phone)));
	}

	/** The code the backend sent by SMS to the phone, once the app's request for it has ended. */
	protected static String smsCode(String phone) {
		waitFor(() -> server.getCheckNum(phone) != null);
		return server.getCheckNum(phone);
	}

	/** Stores a memberLogin reply and the last position (Hangzhou) the app's way. */
	protected static void storeLogin(String reply) {
		Context app = RuntimeEnvironment.getApplication();
		UserUtil.setMyUserProfile(app, reply);
		MySharedPreference sp = new MySharedPreference(app);
		sp.setKeyStr("sp_last_poi_Lat", "30.2741");
		sp.setKeyStr("sp_last_poi_Lon", "120.1551");
	}

	/** A current order of C1's car CAR1 at the shop, as the shop's order button makes it; arrived as the distance thread marks it. */
	protected static void appoint(String shop, String product, boolean arrived) throws Exception {
		String[] order = {"customerId", "C1", "companyId", shop, "servProductId", product, "carId", "CAR1"};
		post("/carLmember/appointServ.do", order);
		if (arrived) {
			post("/carLmember/arriveChangeAppoint.do", order);
		}
	}

	/** The ListView of the page's pull-to-refresh list. */
	protected static ListView list(View page) {
		return ((PullToRefreshListView) page.findViewById(R.id.refreshlistview)).getRefreshableView();
	}

	/** The rows of a list as its adapter gives them (not only those on the screen; no header or footer views), or the children of a group. */
	protected static List<View> rows(ViewGroup group) {
		List<View> rows = new ArrayList<View>();
		if (group instanceof ListView) {
			ListView list = (ListView) group;
			for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
				rows.add(list.getAdapter().getView(i, null, list));
			}
		} else {
			for (int i = 0; i < group.getChildCount(); i++) {
				rows.add(group.getChildAt(i));
			}
		}
		return rows;
	}

	/** The first row (see rows) that shows the text. */
	protected static View row(ViewGroup group, String text) {
		for (View row : rows(group)) {
			if (texts(row).contains(text)) {
				return row;
			}
		}
		throw new AssertionError("no row with " + text + " in " + texts(group));
	}

	/** The texts the user sees in a view, a page or a whole list (all its rows), one a line. */
	protected static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (View child : rows(view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ViewGroup) view)) {
				text.append(texts(child));
			}
		}
		return text.toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The first view of the screen that shows the text (View.findViewsWithText). */
	protected static View byText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/** The message of the latest alert dialog. */
	protected static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
