/*
 * Robolectric tests of the app's main shell screens, run against the backend that BackendTest's
 * helpers drive. They log in, build NewMainActivity (and once MainActivity), tap sliding-menu and
 * home buttons, and check which activity each tap starts and which extras it carries. A second
 * test fixes the position with the chezhu.location system property and checks the home map's
 * position and its tap through to a shop. A third runs the splash screen to fill the red-dot
 * preferences and checks the dot views on the shell. Started intents are read with nextStarted,
 * one per tap, before the next tap.
 */
package com.teldara.chezhushenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.teldara.chezhushenghuo.activity_common.CompanyDetailActivity;
import com.teldara.chezhushenghuo.activity_menu.AboutActivity;
import com.teldara.chezhushenghuo.activity_menu.ChargeActivity;
import com.teldara.chezhushenghuo.activity_menu.CouponActivity;
import com.teldara.chezhushenghuo.activity_menu.MessageActivity;
import com.teldara.chezhushenghuo.activity_menu.OrderActivity;
import com.teldara.chezhushenghuo.activity_menu.PersonalActivity;
import com.teldara.chezhushenghuo.activity_menu.PushManagerActivity;
import com.teldara.chezhushenghuo.activity_menu.SuggestActivity;
import com.teldara.chezhushenghuo.bean.Company;
import com.teldara.chezhushenghuo.fragment.NewHomeFragment;
import com.teldara.chezhushenghuo.fragment.NewMessageFragment;
import com.teldara.chezhushenghuo.fragment.NewOrderFragment;
import com.teldara.chezhushenghuo.util.MySharedPreference;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ShellTest extends BackendTest {
	/**
	 * Idles the main looper first, so fragment transactions posted by a tap have run. It then
	 * returns the fragment held in R.id.content_frame, or null if there is none.
	 */
	private static Object content(FragmentActivity main) {
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void shellShowsHomeMenusOpenTheirScreensAndTabsSwitch() throws Exception {
		logIn("13800000001");
		appoint("S1", "P11", false);
		// setup() runs the activity through create, start and resume. The home fragment and the
		// tab states can therefore be checked at once, with the home tab disabled while it is the
		// selected one.
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		assertTrue(content(main) instanceof NewHomeFragment);
		assertFalse(main.findViewById(R.id.btn_tab_home).isEnabled());
		assertFalse(main.getSlidingMenu().isMenuShowing());

		// items and screens are parallel arrays: the menu button at index i must start the
		// activity at the same index, so both must keep the same length and order.
		int[] items = { R.id.btn_menu_personal, R.id.btn_menu_order, R.id.btn_menu_coupon, R.id.btn_menu_charge,
				R.id.btn_menu_message, R.id.btn_menu_push, R.id.btn_menu_record, R.id.btn_menu_suggest, R.id.btn_menu_about };
		Class<?>[] screens = { PersonalActivity.class, OrderActivity.class, CouponActivity.class, ChargeActivity.class,
				MessageActivity.class, PushManagerActivity.class, CarRecordActivity.class, SuggestActivity.class, AboutActivity.class };
		for (int i = 0; i < items.length; i++) {
			// The menu is opened again each round, and its showing state is checked before every
			// item tap.
			main.findViewById(R.id.btn_expand_new).performClick();
			assertTrue(main.getSlidingMenu().isMenuShowing());
			main.findViewById(items[i]).performClick();
			Intent intent = nextStarted();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// Launching each started screen also runs its startup; the returned activity is not
			// used here.
			open(intent);
		}

		// The maintain and beauty buttons of the secondary menu both lead to SelectCarInfoActivity
		// and differ only in the type extra: "0" for maintain, "1" for beauty.
		String[] types = { "0", "1" };
		int[] services = { R.id.btn_service_maintain, R.id.btn_service_beauty };
		for (int i = 0; i < 2; i++) {
			main.findViewById(R.id.btn_home_services).performClick();
			assertTrue(main.getSlidingMenu().isSecondaryMenuShowing());
			main.findViewById(services[i]).performClick();
			Intent intent = nextStarted();
			assertEquals(SelectCarInfoActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(types[i], intent.getStringExtra("type"));
			open(intent);
		}
		main.findViewById(R.id.btn_home_services).performClick();
		main.findViewById(R.id.btn_service_wash).performClick();
		Intent wash = nextStarted();
		assertEquals(WashCarActivity.class.getName(), wash.getComponent().getClassName());
		// The position travels as strings; 30.2741,120.1551 is the same position that
		// ShopOrderTest.openShop posts to the shop search.
		assertEquals("30.2741", wash.getStringExtra("lat"));
		assertEquals("120.1551", wash.getStringExtra("lon"));
		open(wash);

		main.findViewById(R.id.btn_home_search).performClick();
		assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());

		// tabs: the record tab lists the current order, the message tab the first page of messages
		main.findViewById(R.id.btn_tab_record).performClick();
		assertTrue(content(main) instanceof NewOrderFragment);
		assertEquals("我的预约", text(main, R.id.title));
		ListView record = list(main.getWindow().getDecorView());
		// Rows arrive asynchronously, so the wait also needs the first row's shop-name view, not
		// only a row.
		waitFor(() -> !rows(record).isEmpty() && rows(record).get(0).findViewById(R.id.tv_shop_name) != null);
		assertEquals("网点：西湖汽车服务中心", text(rows(record).get(0), R.id.tv_shop_name));
		main.findViewById(R.id.btn_tab_message).performClick();
		assertTrue(content(main) instanceof NewMessageFragment);
		ListView messages = list(main.getWindow().getDecorView());
		// The wait ends only at exactly ten rows, the first page of messages for this user.
		waitFor(() -> rows(messages).size() == 10);
		main.findViewById(R.id.btn_tab_home).performClick();
		assertTrue(content(main) instanceof NewHomeFragment);

		// the older shell, that completing the car info opens, also starts on the home map with its menu
		MainActivity old = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(content(old) instanceof NewHomeFragment);
		old.findViewById(R.id.btn_expand_new).performClick();
		assertTrue(old.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void homeMapShowsTheShopsAroundThePositionAndAMarkerOpensTheShop() throws Exception {
		// next to shop S3, 3.7 km from the default position
		System.setProperty("chezhu.location", "30.2601,120.1899");
		// The property is cleared in finally, so the fixed position does not carry over into later
		// tests in the same JVM.
		try {
			logIn("13800000001");
			NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
			MapView map = (MapView) main.findViewById(R.id.mapview);
			// Waits until the map view holds four child views; the first of them is tapped below
			// and must open shop S3.
			waitFor(() -> map.getChildCount() == 4);
			// The first fix is saved as a string in the app's preferences under sp_last_poi_Lat.
			assertEquals("30.2601", new MySharedPreference(RuntimeEnvironment.getApplication()).getKeyStr("sp_last_poi_Lat"));
			// the map, restored to the last saved position, moves to the first fix
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			// The tolerance is 0: after 400 ms of looper time the map target must equal the fixed
			// latitude exactly.
			assertEquals(30.2601, map.getMap().getMapStatus().target.latitude, 0);
			map.getChildAt(0).performClick();
			Intent intent = nextStarted();
			assertEquals(CompanyDetailActivity.class.getName(), intent.getComponent().getClassName());
			// The intent carries the Company itself as a serializable extra, the same shape
			// ShopOrderTest.openShop builds by hand.
			assertEquals("S3", ((Company) intent.getSerializableExtra("company")).getCompanyId());
			CompanyDetailActivity shop = open(intent);
			waitFor(() -> "钱江汽车美容店".equals(text(shop, R.id.tv_title)));
		} finally {
			System.clearProperty("chezhu.location");
		}
	}

	@Test
	public void menuRedDotsFollowTheSplashAndOpeningCouponsClearsIt() throws Exception {
		logIn("13800000001");
		appoint("S1", "P11", false);
		Context ctx = RuntimeEnvironment.getApplication();
		// isFirstIn is stored as false before the splash runs; the splash's next screen is then
		// checked to be NewMainActivity.
		ctx.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		SharedPreferences red = ctx.getSharedPreferences(SplishActivity.SHAREDPREFERENCES_RED, Context.MODE_PRIVATE);
		Robolectric.buildActivity(SplishActivity.class).setup();
		// The splash writes the three red-dot keys asynchronously, and all of them must exist
		// before looper time is advanced.
		waitFor(() -> red.contains("hasred") && red.contains("hasred2") && red.contains("hasred3"));
		// Advancing the looper 1500 ms and then idling runs the delayed work the splash has
		// posted, after which its next screen should have been started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = nextStarted();
		assertEquals(NewMainActivity.class.getName(), intent.getComponent().getClassName());
		// The shell is built from the splash's own intent and kept as a controller, so pause and
		// resume can be driven below.
		ActivityController<NewMainActivity> shell = Robolectric.buildActivity(NewMainActivity.class, intent).setup();
		NewMainActivity main = shell.get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_red_coupon).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_red_message).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_red_order).getVisibility());

		main.findViewById(R.id.btn_expand_new).performClick();
		main.findViewById(R.id.btn_menu_coupon).performClick();
		assertEquals(CouponActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The dots are checked after a pause and resume, where the shell is expected to refresh
		// them; only the coupon dot must change, since only the coupon screen was opened.
		shell.pause().resume();
		assertEquals(View.GONE, main.findViewById(R.id.tv_red_coupon).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_red_message).getVisibility());

		// the next start keeps the coupon dot off: the coupons were seen
		red.edit().remove("hasred").commit();
		// Removing hasred and rerunning the splash makes it write the key again; waiting for the
		// key keeps the dot check from running before the rerun is done.
		Robolectric.buildActivity(SplishActivity.class).setup();
		waitFor(() -> red.contains("hasred"));
		shell.pause().resume();
		assertEquals(View.GONE, main.findViewById(R.id.tv_red_coupon).getVisibility());
	}
}
