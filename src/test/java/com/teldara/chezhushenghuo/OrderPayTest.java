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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldara.chezhushenghuo.activity_common.PayActivity;
import com.teldara.chezhushenghuo.activity_menu.OrderActivity;
import com.teldara.chezhushenghuo.bean.Order;
import com.teldara.chezhushenghuo.net.HttpUtil;
import com.teldara.chezhushenghuo.util.MySharedPreference;
import com.teldara.chezhushenghuo.util.UserUtil;

public class OrderPayTest extends BackendTest {
	private static final String API = "http://api.service.example/carLmember/";
	private final Context app = RuntimeEnvironment.getApplication();

	/** Stores the login reply of C1 (balance 500, coupons K1 20, K2 50, K3 expired) and the last position. */
	@Before
	public void logIn() throws Exception {
		Map<String, String> p = new HashMap<>();
		p.put("tcustomer.mobilePhone", "13800000001");
		HttpUtil.doPost(API + "sendCheckNum.do", p);
		UserUtil.setMyUserProfile(app, HttpUtil.doPost(API + "memberLogin.do", p));
		MySharedPreference sp = new MySharedPreference(app);
		sp.setKeyStr("sp_last_poi_Lat", "30.2741");
		sp.setKeyStr("sp_last_poi_Lon", "120.1551");
	}

	@Test
	public void ordersByTabCancelPayAndNavigate() throws Exception {
		book("S1", "P11", true);
		book("S2", "P22", false);

		// the record tab of the shell: both current orders; one cancelled is gone
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		main.findViewById(R.id.btn_tab_record).performClick();
		waitFor(() -> main.findViewById(R.id.refreshlistview) != null
				&& texts(list(main.getWindow().getDecorView())).contains("大保养"));
		ListView record = list(main.getWindow().getDecorView());
		assertTrue(texts(record).contains("精致洗车"));
		row(record, "大保养").findViewById(R.id.btn_cancelAppoint).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要取消本次预约吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "取消预约成功".equals(ShadowToast.getTextOfLatestToast()) && texts(record).contains("精致洗车"));
		assertFalse(texts(record).contains("大保养"));

		// my orders: current, expired and paid as the backend holds them
		OrderActivity orders = open(new Intent(app, OrderActivity.class));
		ViewPager pager = orders.findViewById(R.id.viewpager_order);
		waitFor(() -> texts(pager.getChildAt(2)).contains("上门保养"));
		String current = texts(pager.getChildAt(0)), expired = texts(pager.getChildAt(1)), paid = texts(pager.getChildAt(2));
		assertTrue(current, current.contains("精致洗车") && current.contains("网点：西湖汽车服务中心") && current.contains("您已到达过该网点"));
		assertFalse(current, current.contains("大保养"));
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
		assertEquals("没有安装百度地图客户端，跳转网页导航", ShadowToast.getTextOfLatestToast());
		Intent navi = nextStarted();
		assertEquals(Intent.ACTION_VIEW, navi.getAction());
		assertTrue(navi.getDataString(), navi.getDataString().contains("origin=latlng:30.2741,120.1551")
				&& navi.getDataString().contains("destination=latlng:30.2745,120.1555"));
		assertTrue(orders.isFinishing());
	}

	@Test
	public void payFromTheBalanceWithAndWithoutACouponButNotByWebOrWeChat() throws Exception {
		// without a coupon: 15 of the balance 500
		book("S1", "P11", true);
		PayActivity pay = payFromList("精致洗车");
		assertEquals("500.0元", text(pay, R.id.tv_remain_money));
		assertEquals(View.GONE, pay.findViewById(R.id.ll_pay_judge).getVisibility());
		pay.findViewById(R.id.btn_pay).performClick();
		Activity done = paid();
		assertEquals("支付金额：15", text(done, R.id.tv_pay_money));
		assertEquals("收款网点：西湖汽车服务中心", text(done, R.id.tv_pay_company));
		assertTrue(pay.isFinishing());

		// with the 50 coupon: 288 - 50 of the balance now 485
		book("S1", "P12", true);
		pay = payFromList("小保养");
		assertEquals("485.0元", text(pay, R.id.tv_remain_money));
		ViewGroup coupons = pay.findViewById(R.id.rg_coupon);
		waitFor(() -> coupons.getChildCount() == 3);
		row(coupons, "抵扣余额: 50元").performClick();
		pay.findViewById(R.id.btn_pay).performClick();
		assertEquals("支付金额：288", text(paid(), R.id.tv_pay_money));

		// a shortfall (680 against 247): the web pay page comes back unpaid
		book("S2", "P22", true);
		ActivityController<PayActivity> screen = payScreen("大保养");
		PayActivity shortfall = screen.get();
		assertEquals("247.0元", text(shortfall, R.id.tv_remain_money));
		assertEquals(View.VISIBLE, shortfall.findViewById(R.id.ll_pay_judge).getVisibility());
		shortfall.findViewById(R.id.rb_toTBPay).performClick();
		shortfall.findViewById(R.id.btn_pay).performClick();
		Intent web = nextStarted();
		Activity page = open(web);
		assertTrue(shadowOf((WebView) page.findViewById(R.id.wv_web)).getLastLoadedUrl().contains("total_fee=433.0"));
		page.findViewById(R.id.btn_back).performClick();
		shadowOf(shortfall).receiveResult(web, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());

		// WeChat: no app answers; back on the screen the order is still unpaid
		shortfall.findViewById(R.id.rb_toWXPay).performClick();
		shortfall.findViewById(R.id.btn_pay).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		screen.pause().resume();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(nextStarted());
		assertFalse(shortfall.isFinishing());

		// the backend: both paid, the shortfall order still current
		OrderActivity orders = open(new Intent(app, OrderActivity.class));
		ViewPager pager = orders.findViewById(R.id.viewpager_order);
		waitFor(() -> texts(pager.getChildAt(2)).contains("消费金额：288"));
		String current = texts(pager.getChildAt(0));
		assertTrue(current, current.contains("大保养") && !current.contains("小保养"));
	}

	/** An order of C1 at a shop, as the shop's order button makes it; arrived as the distance thread marks it. */
	private static void book(String shop, String product, boolean arrived) throws Exception {
		Map<String, String> p = new HashMap<>();
		p.put("customerId", "C1");
		p.put("companyId", shop);
		p.put("servProductId", product);
		p.put("carId", "CAR1");
		HttpUtil.doPost(API + "appointServ.do", p);
		if (arrived) {
			HttpUtil.doPost(API + "arriveChangeAppoint.do", p);
		}
	}

	/** My orders, the current order's pay button, and the pay screen once it has the amount and the balance. */
	private PayActivity payFromList(String product) throws Exception {
		return payScreen(product).get();
	}

	private ActivityController<PayActivity> payScreen(String product) throws Exception {
		OrderActivity orders = open(new Intent(app, OrderActivity.class));
		ViewPager pager = orders.findViewById(R.id.viewpager_order);
		waitFor(() -> texts(pager.getChildAt(0)).contains(product));
		row(list(pager.getChildAt(0)), product).findViewById(R.id.btn_pay).performClick();
		ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class, nextStarted()).setup();
		waitFor(() -> text(pay.get(), R.id.tv_remain_money).endsWith("元"));
		return pay;
	}

	private static Activity paid() throws Exception {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return open(nextStarted());
	}

	private static ListView list(View page) {
		return ((PullToRefreshListView) page.findViewById(R.id.refreshlistview)).getRefreshableView();
	}

	/** The rows of a list as its adapter gives them (not only those on the screen), or the children of a group. */
	private static List<View> rows(ViewGroup group) {
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < (group instanceof ListView ? ((ListView) group).getCount() : group.getChildCount()); i++) {
			rows.add(group instanceof ListView ? ((ListView) group).getAdapter().getView(i, null, group) : group.getChildAt(i));
		}
		return rows;
	}

	private static View row(ViewGroup group, String text) {
		for (View row : rows(group)) {
			if (texts(row).contains(text)) {
				return row;
			}
		}
		throw new AssertionError("no row with " + text + " in " + texts(group));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts the user sees in a view, a page or a whole list. */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + "\n" : "";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (View child : view instanceof PullToRefreshListView ? rows(((PullToRefreshListView) view).getRefreshableView())
					: rows((ViewGroup) view)) {
				text.append(texts(child));
			}
		}
		return text.toString();
	}
}
