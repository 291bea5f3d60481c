/*
 * Robolectric tests that drive the left menu and the tabs of NewMainActivity against the test
 * backend, each test logging customer C1 in through shell() before building the shell. A click on
 * a menu button starts another screen. The test opens that screen with open(nextStarted()) and
 * polls its views with waitFor until the backend reply has filled them. The two gesture helpers
 * send synthetic drags to list views: swipeUp scrolls a list to its end and pullDown starts a
 * refresh. shop and on read the per-shop push switches, whose on or off state is known only from
 * the drawable they show.
 */
package com.teldara.chezhushenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MenuScreensTest extends BackendTest {

	/**
	 * The same message list is reached in two ways: the menu starts a separate screen, while the
	 * tab shows the list inside the shell itself, so the helper takes the Activity that holds the
	 * list in each case.
	 */
	@Test
	public void messagesInTheMenuAndTheTabComePageByPage() throws Exception {
		NewMainActivity main = shell();
		main.findViewById(R.id.btn_menu_message).performClick();
		twoPagesOfMessages(open(nextStarted()));
		main.findViewById(R.id.btn_tab_message).performClick();
		twoPagesOfMessages(main);
	}

	/**
	 * Expects a first page of ten rows and a second page that brings the total to twelve, so the
	 * backend holds twelve messages and the second page returns two.
	 */
	private void twoPagesOfMessages(Activity screen) {
		waitFor(() -> screen.findViewById(R.id.refreshlistview) != null);
		View refresh = screen.findViewById(R.id.refreshlistview);
		ListView list = list(refresh);
		waitFor(() -> rows(list).size() == 10);
		assertEquals("新用户专享", text(rows(list).get(0), R.id.tv_message_title));
		assertEquals("时间：2015-06-20 09:00:00", text(rows(list).get(0), R.id.tv_time));
		// Swipes until the last row is visible, which is what makes the list ask for the next
		// page; the bound of ten swipes keeps a list that never reaches its end from looping
		// forever.
		for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			swipeUp(refresh);
		}
		waitFor(() -> rows(list).size() == 12);
		assertEquals("夏季空调清洗特惠", text(rows(list).get(11), R.id.tv_message_title));
	}

	/**
	 * Holds the next-page load, starts a pull-to-refresh, and only then lets the next-page load
	 * finish; both replies must end up in the list, ten plus two rows.
	 */
	@Test
	public void aPullWhileTheTabLoadsTheNextPageKeepsBothPages() throws Exception {
		NewMainActivity main = shell();
		main.findViewById(R.id.btn_tab_message).performClick();
		waitFor(() -> main.findViewById(R.id.refreshlistview) != null);
		View refresh = main.findViewById(R.id.refreshlistview);
		ListView list = list(refresh);
		waitFor(() -> rows(list).size() == 10);
		List<Runnable> held = new ArrayList<Runnable>();
		// From here on, AsyncTasks are queued in held instead of running, so the next-page request
		// stays pending until the test runs it by hand.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// Swiping stops as soon as a task is queued, so held holds exactly that one next-page
		// task.
		for (int i = 0; i < 10 && held.isEmpty(); i++) {
			swipeUp(refresh);
		}
		// Scrolls back to the first row and lets the layout settle, because a pull only starts a
		// refresh when the list is at its top.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pullDown(refresh);
		// The next-page task finishes after the refresh has begun; the list must still end with 12
		// rows, not just the first page again.
		held.get(0).run();
		// The condition already holds, so this is just one pass through waitFor, which lets the
		// queued replies arrive before the rows are counted.
		waitFor(() -> true);
		assertEquals(12, rows(list).size());
	}

	/**
	 * The push settings are opened three times, and each opening reloads the switches from the
	 * backend. The second and third openings show whether each toggle and the all-off button were
	 * stored there, not just drawn on the screen. The first shop starts on and the second starts
	 * off.
	 */
	@Test
	public void pushSwitchesPerShopAndAllOff() throws Exception {
		NewMainActivity main = shell();
		ListView list = pushList(main);
		assertTrue(on(shop(list, "西湖汽车服务中心")) && !on(shop(list, "武林门车之家")));
		shop(list, "西湖汽车服务中心").performClick();
		waitFor(() -> !on(shop(list, "西湖汽车服务中心")));
		shop(list, "武林门车之家").performClick();
		waitFor(() -> on(shop(list, "武林门车之家")));

		ListView again = pushList(main);
		assertTrue(!on(shop(again, "西湖汽车服务中心")) && on(shop(again, "武林门车之家")));
		shop(again, "西湖汽车服务中心").performClick();
		waitFor(() -> on(shop(again, "西湖汽车服务中心")));
		// The all-off switch sits outside the list rows, so it is looked up from the root view;
		// once it is off, every shop switch must be off as well.
		ImageButton all = again.getRootView().findViewById(R.id.ib_toggle_button);
		all.performClick();
		waitFor(() -> !on(all));
		assertTrue(!on(shop(again, "西湖汽车服务中心")) && !on(shop(again, "武林门车之家")));

		ListView last = pushList(main);
		assertTrue(!on(shop(last, "西湖汽车服务中心")) && !on(shop(last, "武林门车之家")));
	}

	/** The push settings opened from the left menu, once both shops are listed. */
	private static ListView pushList(NewMainActivity main) throws Exception {
		// Each call starts a new push screen. Waiting for two children means both shop rows have
		// been drawn from the reply.
		main.findViewById(R.id.btn_menu_push).performClick();
		ListView list = open(nextStarted()).findViewById(R.id.lv_push_manager);
		waitFor(() -> list.getChildCount() == 2);
		return list;
	}

	/**
	 * Covers the feedback screen: the service phone number comes from the backend and is dialled
	 * with ACTION_DIAL. An untitled submission is refused with an alert. A complete submission is
	 * stored on the server and clears the form.
	 */
	@Test
	public void feedbackIsStoredAndTheServicePhoneDialled() throws Exception {
		NewMainActivity main = shell();
		main.findViewById(R.id.btn_menu_suggest).performClick();
		Activity suggest = open(nextStarted());
		TextView phone = suggest.findViewById(R.id.tv_servPhone);
		waitFor(() -> "400-826-8800".equals(phone.getText().toString()));
		byText(suggest, "拨打").performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-826-8800", dial.getDataString());

		// Nothing is filled in yet, so the screen must refuse to submit and ask for a title.
		byText(suggest, "提交").performClick();
		assertEquals("请先填写标题", alert());
		byText(suggest, "服务投诉").performClick();
		EditText title = suggest.findViewById(R.id.et_suggest_title);
		title.setText("洗车等太久");
		((EditText) suggest.findViewById(R.id.et_suggest_content)).setText("周末排队一个小时。");
		byText(suggest, "提交").performClick();
		// The server counts stored feedback; the form is cleared only after the store succeeds, so
		// the two waits are done in this order.
		waitFor(() -> server.getHelps().size() == 1);
		waitFor(() -> title.getText().length() == 0);
		assertEquals("提交成功，谢谢你的建议，我们会及时处理", alert());
		JsonObject help = server.getHelps().get(0).getAsJsonObject();
		// Joins the four stored fields into one string so a single assertion checks them all;
		// choosing 服务投诉 is stored as type 2.
		assertEquals("C1 2 洗车等太久 周末排队一个小时。", help.get("customerId").getAsString() + " " + help.get("helpTye").getAsString() + " "
				+ help.get("title").getAsString() + " " + help.get("notes").getAsString());
	}

	/**
	 * The about screen opens several pages. The terms and about pages show string resources, the
	 * contact page is filled from the backend, and the introduction page loads a web address. The
	 * update check reports that no newer version exists.
	 */
	@Test
	public void aboutShowsVersionTextsContactIntroductionAndNoUpdate() throws Exception {
		NewMainActivity main = shell();
		main.findViewById(R.id.btn_menu_about).performClick();
		Activity about = open(nextStarted());
		assertEquals("V 1.0", text(about, R.id.tv_version));

		about.findViewById(R.id.rl_function_service).performClick();
		Activity page = open(nextStarted());
		assertEquals("服务条款", text(page, R.id.tv_title));
		assertEquals(about.getString(R.string.service), text(page, R.id.tv_content));
		about.findViewById(R.id.rl_function_about).performClick();
		page = open(nextStarted());
		assertEquals(about.getString(R.string.aboutUs), text(page, R.id.tv_content));

		about.findViewById(R.id.rl_function_contactUs).performClick();
		TextView contact = open(nextStarted()).findViewById(R.id.tv_content);
		waitFor(() -> contact.getText().length() > 0);
		assertEquals("公司名称：杭州汽车服务网络科技有限公司\n联系地址：杭州市西湖区文三路90号\nEmail ：service@chezhu.example\n联系 QQ ：800088001\n公司网站：www.chezhu.example",
				contact.getText().toString());

		about.findViewById(R.id.rl_function_introduce).performClick();
		WebView web = open(nextStarted()).findViewById(R.id.wv_webview);
		assertEquals("http://pos1.service.example/userLogin/functionIntroduce.do", shadowOf(web).getLastLoadedUrl());

		about.findViewById(R.id.tv_update).performClick();
		waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Opens WebActivity with only a title and a text extra; the page must show the text even
	 * though no address is given.
	 */
	@Test
	public void aTextPageOpensWithoutAnAddress() throws Exception {
		Activity page = open(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("title", "服务条款").putExtra("Content", "条款"));
		assertEquals("条款", text(page, R.id.tv_content));
	}

	/**
	 * The service records screen: the first record's row, its report page for appointment A3, and
	 * sharing, which only shows a toast because WeChat is not installed. Then a pull-to-refresh
	 * leaves the row buttons working, and a pull that fails once the server is stopped still ends
	 * the refresh.
	 */
	@Test
	public void serviceRecordsOpenTheReportAndShareToWeChat() throws Exception {
		NewMainActivity main = shell();
		main.findViewById(R.id.btn_menu_record).performClick();
		Activity records = open(nextStarted());
		waitFor(() -> records.findViewById(R.id.tv_mycarinfo) != null);
		// The row is taken as the grandparent of the car-info text, so that the other fields of
		// the same record are found inside it.
		View row = (View) records.findViewById(R.id.tv_mycarinfo).getParent().getParent();
		assertEquals("大众  朗逸(浙A12345)", text(row, R.id.tv_mycarinfo));
		assertEquals("王建国", text(row, R.id.tv_ServMan));
		assertTrue(text(row, R.id.tv_Servtime).endsWith(" 10:00:00"));

		row.findViewById(R.id.btn_testreport).performClick();
		WebView report = open(nextStarted()).findViewById(R.id.wv_webview);
		assertEquals("http://pos.carowner.example/weixin/toCheckReportPage.do?appointId=A3", shadowOf(report).getLastLoadedUrl());
		row.findViewById(R.id.btn_share).performClick();
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());

		// a pull leaves the rows usable till its reply, and a failed pull ends
		PullToRefreshListView refresh = records.findViewById(R.id.lv_myCarRecord);
		pullDown(refresh);
		assertTrue(refresh.isRefreshing());
		// While the refresh is still waiting for its reply, the report button must still start
		// WebActivity.
		records.findViewById(R.id.btn_testreport).performClick();
		assertEquals(WebActivity.class.getName(), nextStarted().getComponent().getClassName());
		waitFor(() -> !refresh.isRefreshing());
		// With the server stopped, the next pull cannot get a reply; the refresh indicator must
		// still turn off.
		server.stop();
		pullDown(refresh);
		waitFor(() -> true);
		assertFalse(refresh.isRefreshing());
	}

	/**
	 * Types two texts in a row into the address search and lets 2.1 s of real time pass. The
	 * result list must then hold the one match for the final text, with no progress dialog still
	 * showing. Clearing the text must hide the list and show the no-search hint.
	 */
	@Test
	public void addressSearchListsTheBackendsMatches() throws Exception {
		NewMainActivity main = shell();
		main.findViewById(R.id.btn_home_search).performClick();
		Activity search = open(nextStarted());
		View hint = search.findViewById(R.id.tv_noSearch);
		ListView list = search.findViewById(R.id.lv_searchAddress);
		EditText text = search.findViewById(R.id.edt_servAddress);
		text.setText("武");
		text.setText("武林");
		Thread.sleep(2100);
		waitFor(() -> !rows(list).isEmpty());
		assertEquals(1, rows(list).size());
		for (Dialog hud : ShadowDialog.getShownDialogs()) {
			assertFalse(hud.isShowing());
		}
		assertEquals("武林广场", text(rows(list).get(0), R.id.tv_name));
		assertEquals("杭州市下城区", text(rows(list).get(0), R.id.tv_address));
		assertFalse(hint.isShown());

		text.setText("");
		assertTrue(hint.isShown());
		assertEquals(View.GONE, list.getVisibility());
	}

	/**
	 * Every test here runs as the customer with this phone number; setup() takes the shell through
	 * its whole start-up, so its views can be clicked right away.
	 */
	private NewMainActivity shell() throws Exception {
		logIn("13800000001");
		return Robolectric.buildActivity(NewMainActivity.class).setup().get();
	}

	/** A slow drag from the bottom to the top, as a finger scrolls a list. */
	private static void swipeUp(View v) {
		// All events share the down time t. Ten moves, 20 ms apart, climb from 5 px above the
		// bottom up to y = 10; for a height of 500 that is from 495 in steps of 48.5 px. A last
		// move and the up both come 1 s after the down, so the drag ends slowly rather than as a
		// fling. The main looper is then idled so the list's scroll work and any load it starts
		// are run.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() - 5;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * (y - 10) / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A slow pull from the top down, as a finger pulls a list to refresh it; the reply waits on the main looper. */
	private static void pullDown(View v) {
		// Mirror of swipeUp: from y = 10 down to 10 px above the bottom (for a height of 500,
		// steps of 48 px). The looper is left untouched so the caller can check the refreshing
		// state before the reply is handled.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * (y - 10) / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Only rows currently attached to the list are searched. A name that is not shown fails the
	 * test with an AssertionError that carries the name.
	 */
	private static View shop(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(text(list.getChildAt(i), R.id.tv_company_name))) {
				return list.getChildAt(i).findViewById(R.id.ib_push_button);
			}
		}
		throw new AssertionError(name);
	}

	private static boolean on(View button) {
		// A switch counts as on only when its drawable was made from switch_open; any other
		// drawable reads as off.
		return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId() == R.drawable.switch_open;
	}
}
