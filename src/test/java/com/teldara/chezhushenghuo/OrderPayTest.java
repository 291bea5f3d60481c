/*
 * Robolectric tests of the order list, order cancelling, navigation to a shop and the pay screen
 * against the test backend, with customer C1 logged in before each test. Each test books its own
 * orders with appoint and then walks the screens as a user would. The pages of OrderActivity are
 * read by position: 0 holds current orders, 1 expired ones and 2 paid ones. payScreen opens a pay
 * screen from a row of that list and hands back its controller, so a test can also pause and
 * resume it.
 */
package com.teldara.chezhushenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.teldara.chezhushenghuo.activity_common.PayActivity;
import com.teldara.chezhushenghuo.activity_menu.OrderActivity;
import com.teldara.chezhushenghuo.bean.Order;
import com.teldara.chezhushenghuo.util.JsonUtil;
import com.teldara.chezhushenghuo.util.MySharedPreference;
import com.teldara.chezhushenghuo.widget.ProgressHUD;

public class OrderPayTest extends BackendTest {
	/**
	 * The application context, used to build the intents and to reach the stored preferences.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Logs C1 in (balance 500, coupons K1 20, K2 50, K3 expired). */
	@Before
	public void logInC1() throws Exception {
		logIn("13800000001");
	}

	@Test
	public void ordersByTabCancelPayAndNavigate() throws Exception {
		appoint("S1", "P11", true);
		appoint("S2", "P22", false);

		// the record tab of the shell: both current orders; one cancelled is gone
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		main.findViewById(R.id.btn_tab_record).performClick();
		// The list view is created before its reply arrives, so the wait also needs a known row to
		// be present.
		waitFor(() -> main.findViewById(R.id.refreshlistview) != null
				&& texts(list(main.getWindow().getDecorView())).contains("大保养"));
		ListView record = list(main.getWindow().getDecorView());
		assertTrue(texts(record).contains("精致洗车"));
		row(record, "大保养").findViewById(R.id.btn_cancelAppoint).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要取消本次预约吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits for both the toast and the remaining order before checking that the cancelled one
		// is gone, so the check runs on the reloaded list.
		waitFor(() -> "取消预约成功".equals(ShadowToast.getTextOfLatestToast()) && texts(record).contains("精致洗车"));
		assertFalse(texts(record).contains("大保养"));
		// navigating from the record tab leaves the shell open
		row(record, "精致洗车").findViewById(R.id.btn_guide).performClick();
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
		// Navigating from the shell's tab starts a viewer but keeps the shell open, unlike
		// OrderActivity further down, which finishes.
		assertFalse(main.isFinishing());

		// my orders: current, expired and paid as the backend holds them
		OrderActivity orders = open(new Intent(app, OrderActivity.class));
		ViewPager pager = orders.findViewById(R.id.viewpager_order);
		// The paid page is checked last, so the wait is on its text.
		waitFor(() -> texts(pager.getChildAt(2)).contains("上门保养"));
		String current = texts(pager.getChildAt(0)), expired = texts(pager.getChildAt(1)), paid = texts(pager.getChildAt(2));
		assertTrue(current, current.contains("精致洗车") && current.contains("网点：西湖汽车服务中心") && current.contains("您已到达过该网点"));
		assertFalse(current, current.contains("大保养"));
		// The tab tags count from "1" while the pager counts from 0, so tag "2" selects page 1.
		orders.findViewById(R.id.ll_tab_layout).findViewWithTag("2").performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(expired, expired.contains("普通洗车") && expired.contains("该订单已经过期"));
		assertFalse(row(list(pager.getChildAt(1)), "普通洗车").findViewById(R.id.btn_pay).isEnabled());
		orders.findViewById(R.id.ll_tab_layout).findViewWithTag("3").performClick();
		assertTrue(paid, paid.contains("消费金额：15") && paid.contains("消费金额：385") && paid.contains("保养材料："));

		// pay from the list, then navigate: the web navigation from the last position to the shop
		orders.findViewById(R.id.ll_tab_layout).findViewWithTag("1").performClick();
		View wash = row(list(pager.getChildAt(0)), "精致洗车");
		wash.findViewById(R.id.btn_pay).performClick();
		Intent pay = nextStarted();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("精致洗车", ((Order) pay.getSerializableExtra("order")).getTServProduct().getServProductName());
		wash.findViewById(R.id.btn_guide).performClick();
		// With no map app installed, the web route uses the stored last position as its origin
		// (30.2741,120.1551) and the shop's position as its destination (30.2745,120.1555).
		assertEquals("没有安装百度地图客户端，跳转网页导航", ShadowToast.getTextOfLatestToast());
		Intent navi = nextStarted();
		assertEquals(Intent.ACTION_VIEW, navi.getAction());
		assertTrue(navi.getDataString(), navi.getDataString().contains("origin=latlng:30.2741,120.1551")
				&& navi.getDataString().contains("destination=latlng:30.2745,120.1555"));
		assertTrue(orders.isFinishing());
	}

	@Test
	public void ordersKeepTheirTabsWhenTheScreenIsRecreated() throws Exception {
		ActivityController<OrderActivity> screen = Robolectric.buildActivity(OrderActivity.class, new Intent(app, OrderActivity.class)).setup();
		waitFor(() -> texts(screen.get().findViewById(R.id.viewpager_order)).contains("上门保养"));
		screen.recreate();
		View pages = screen.get().findViewById(R.id.viewpager_order);
		waitFor(() -> texts(pages).contains("上门保养"));
		assertTrue(texts(pages).contains("该订单已经过期"));
	}

	@Test
	public void ordersWithoutAStoredPosition() throws Exception {
		appoint("S1", "P11", true);
		MySharedPreference sp = new MySharedPreference(app);
		sp.setKeyStr("sp_last_poi_Lat", "");
		sp.setKeyStr("sp_last_poi_Lon", "");
		OrderActivity orders = open(new Intent(app, OrderActivity.class));
		ViewPager pager = orders.findViewById(R.id.viewpager_order);
		waitFor(() -> texts(pager.getChildAt(0)).contains("精致洗车"));
		row(list(pager.getChildAt(0)), "精致洗车").findViewById(R.id.btn_guide).performClick();
		assertEquals("暂未获取到地理信息，无法为您导航", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		assertFalse(orders.isFinishing());

		// a stored position of 0, 0: no request, an alert; once the position is known the list loads again
		sp.setKeyStr("sp_last_poi_Lat", "0");
		sp.setKeyStr("sp_last_poi_Lon", "0");
		ActivityController<OrderActivity> screen = Robolectric.buildActivity(OrderActivity.class, new Intent(app, OrderActivity.class)).setup();
		waitFor(() -> texts(screen.get().findViewById(R.id.viewpager_order)).contains("上门保养"));
		assertEquals("暂未获取到地理信息，无法为您加载..", alert());
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressHUD && d.isShowing()));
		sp.setKeyStr("sp_last_poi_Lat", "30.2741");
		sp.setKeyStr("sp_last_poi_Lon", "120.1551");
		// The new position is only read again when the screen resumes, so a pause and resume is
		// needed before the list can load.
		screen.pause().resume();
		waitFor(() -> texts(screen.get().findViewById(R.id.viewpager_order)).contains("精致洗车"));
	}

	@Test
	public void payFromTheBalanceWithAndWithoutACouponButNotByWebOrWeChat() throws Exception {
		// without a coupon: 15 of the balance 500
		appoint("S1", "P11", true);
		PayActivity pay = payFromList("精致洗车");
		assertEquals("500.0元", text(pay, R.id.tv_remain_money));
		assertEquals(View.GONE, pay.findViewById(R.id.ll_pay_judge).getVisibility());
		pay.findViewById(R.id.btn_pay).performClick();
		Activity done = open(started());
		assertEquals("支付金额：15", text(done, R.id.tv_pay_money));
		assertEquals("收款网点：西湖汽车服务中心", text(done, R.id.tv_pay_company));
		assertTrue(pay.isFinishing());

		// with the 50 coupon: 288 - 50 of the balance now 485
		appoint("S1", "P12", true);
		pay = payFromList("小保养");
		assertEquals("485.0元", text(pay, R.id.tv_remain_money));
		ViewGroup coupons = pay.findViewById(R.id.rg_coupon);
		// Three coupons come back for this order; the row with the 50 text is picked before
		// paying.
		waitFor(() -> coupons.getChildCount() == 3);
		row(coupons, "抵扣余额: 50元").performClick();
		pay.findViewById(R.id.btn_pay).performClick();
		done = open(started());
		assertEquals("支付金额：288", text(done, R.id.tv_pay_money));

		// a shortfall (680 against 247): the web pay page comes back unpaid
		appoint("S2", "P22", true);
		ActivityController<PayActivity> screen = payScreen("大保养");
		PayActivity shortfall = screen.get();
		assertEquals("247.0元", text(shortfall, R.id.tv_remain_money));
		// The choice of other pay methods only shows when the balance does not cover the amount.
		assertEquals(View.VISIBLE, shortfall.findViewById(R.id.ll_pay_judge).getVisibility());
		shortfall.findViewById(R.id.rb_toTBPay).performClick();
		shortfall.findViewById(R.id.btn_pay).performClick();
		Intent web = nextStarted();
		Activity page = open(web);
		assertTrue(shadowOf((WebView) page.findViewById(R.id.wv_web)).getLastLoadedUrl().contains("total_fee=433.0"));
		page.findViewById(R.id.btn_back).performClick();
		// Hands the web page's result code and intent back to the pay screen, as Android would
		// when the page closes; going back from the page must count as a cancelled payment.
		shadowOf(shortfall).receiveResult(web, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());

		// WeChat: no app answers; back on the screen the order is still unpaid
		shortfall.findViewById(R.id.rb_toWXPay).performClick();
		shortfall.findViewById(R.id.btn_pay).performClick();
		// The WeChat attempt shows a progress dialog and must close it. After a pause and resume
		// there is still no alert and no started screen, and the pay screen stays open.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		screen.pause().resume();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(nextStarted());
		assertFalse(shortfall.isFinishing());

		// the backend: both paid, the shortfall order still current
		OrderActivity orders = open(new Intent(app, OrderActivity.class));
		ViewPager pager = orders.findViewById(R.id.viewpager_order);
		// The backend must list the coupon payment as paid, while the order that fell short stays
		// current.
		waitFor(() -> texts(pager.getChildAt(2)).contains("消费金额：288"));
		String current = texts(pager.getChildAt(0));
		assertTrue(current, current.contains("大保养") && !current.contains("小保养"));
	}

	@Test
	public void payScreenWithoutAnOrderOrItsAmountClosesWithAnError() throws Exception {
		Order noAmount = JsonUtil.json2Obj("{\"appointId\":\"A1\",\"TServProduct\":{\"servProductName\":\"精致洗车\"}}", Order.class);
		for (Intent intent : new Intent[] {new Intent(app, PayActivity.class), new Intent(app, PayActivity.class).putExtra("order", noAmount)}) {
			PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
			assertTrue(pay.isFinishing());
			assertEquals("发生未知错误", ShadowToast.getTextOfLatestToast());
		}
	}

	/** My orders, the current order's pay button, and the pay screen once it has the amount and the balance. */
	private PayActivity payFromList(String product) throws Exception {
		// Only the activity is needed here; payScreen keeps the controller for tests that drive
		// the lifecycle.
		return payScreen(product).get();
	}

	private ActivityController<PayActivity> payScreen(String product) throws Exception {
		OrderActivity orders = open(new Intent(app, OrderActivity.class));
		ViewPager pager = orders.findViewById(R.id.viewpager_order);
		waitFor(() -> texts(pager.getChildAt(0)).contains(product));
		row(list(pager.getChildAt(0)), product).findViewById(R.id.btn_pay).performClick();
		// The pay screen is built from the intent the pay button started. Waiting for the 元 suffix
		// means the balance reply has arrived before the caller clicks anything.
		ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class, nextStarted()).setup();
		waitFor(() -> text(pay.get(), R.id.tv_remain_money).endsWith("元"));
		return pay;
	}
}
