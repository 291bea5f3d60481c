/*
 * Robolectric tests of a shop's detail screen and of ordering from it, against the backend that
 * BackendTest's helpers reach. openShop finds a shop by name in the node search at a fixed
 * position and opens CompanyDetailActivity with that Company. order taps a product's order button
 * and returns the overlay view that the reply adds. page, pick, overlay and layout find views in
 * the product pager, the picker lists and the activity content. The tests chain these: log in a
 * customer, open a shop, order, then follow the overlay's buttons to cancelling, navigation, car
 * info, car choice, the order list or payment.
 */
package com.teldara.chezhushenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.reflect.TypeToken;
import com.teldara.chezhushenghuo.activity_common.CompanyDetailActivity;
import com.teldara.chezhushenghuo.activity_common.PayActivity;
import com.teldara.chezhushenghuo.activity_menu.OrderActivity;
import com.teldara.chezhushenghuo.backgroundthread.RequestDistanceThread;
import com.teldara.chezhushenghuo.bean.ComProRel;
import com.teldara.chezhushenghuo.bean.Company;
import com.teldara.chezhushenghuo.bean.CompanyDetail;
import com.teldara.chezhushenghuo.bean.Order;
import com.teldara.chezhushenghuo.cell.CompanyDetailOrderCell;
import com.teldara.chezhushenghuo.dialog.ArrivedCompanyDialog;
import com.teldara.chezhushenghuo.dialog.OrderFailDialog;
import com.teldara.chezhushenghuo.dialog.OrderFailNoCarDialog;
import com.teldara.chezhushenghuo.dialog.OrderFailSelectCarDialog;
import com.teldara.chezhushenghuo.dialog.OrderSuccessDialog;
import com.teldara.chezhushenghuo.util.JsonUtil;
import com.teldara.chezhushenghuo.util.MySharedPreference;

public class ShopOrderTest extends BackendTest {
	/**
	 * C1 and C2 are customer objects handed to storeLogin, each with its id and name; C2 is the
	 * customer with two cars.
	 */
	private static final String C1 = "{\"tcustomer\":{\"customerId\":\"C1\",\"customerName\":\"张先生\"}}";
	private static final String C2 = "{\"tcustomer\":{\"customerId\":\"C2\",\"customerName\":\"李女士\"}}";
	/**
	 * S1 holds the shop's display name, which openShop matches against companyName, not the id
	 * "S1".
	 */
	private static final String S1 = "西湖汽车服务中心";

	@Test
	public void shopDetailShowsProductsCommentsDescriptionAndFlipsCouponPush() throws Exception {
		storeLogin(C1);
		final CompanyDetailActivity shop = openShop(S1);
		assertEquals("★★★★★", text(shop, R.id.tv_star));
		assertEquals("1次", text(shop, R.id.tv_service_count));
		assertEquals("杭州市上城区延安路98号", text(shop, R.id.tv_address));
		// Three product pages are expected; page() finds them by their tv_title, not by their
		// index.
		assertEquals(3, ((ViewPager) shop.findViewById(R.id.viewpager_order)).getAdapter().getCount());
		// Comments load after the page, so the wait lays the screen out and needs both products'
		// comment texts. The second read of the decor view relies on the layout pass that the
		// first part of the && has just done.
		waitFor(() -> texts(layout(shop)).contains("洗得很干净，服务热情。") && texts(shop.getWindow().getDecorView()).contains("保养很快，价格实惠。"));
		String wash = texts(page(shop, "精致洗车"));
		// Passing the page text as the message prints all of it when the check fails.
		assertTrue(wash, wash.contains("现价：25元") && wash.contains("(立减10)") && wash.contains("洗得很干净，服务热情。"));
		assertTrue(texts(page(shop, "小保养")).contains("保养很快，价格实惠。"));
		// The third product has no comments, so no star appears on its page.
		assertFalse(texts(page(shop, "打蜡抛光")).contains("★"));

		shop.findViewById(R.id.iv_company_logo).performClick();
		// Tapping the logo starts the description screen; its content arrives asynchronously, so
		// its text is read only after a layout pass.
		final Activity desc = open(nextStarted());
		waitFor(() -> texts(layout(desc)).contains("一站式洗车、保养、美容，技师均持证上岗。"));
		assertTrue(texts(desc.getWindow().getDecorView()).contains("保养很快，价格实惠。"));

		// C1 has the push of S1 on: off, then on again, each time as a reopened screen shows it
		CompanyDetailActivity screen = shop;
		// Each pass expects a label different from the one shown. The first tap turns the push
		// off, so the button then offers to turn it on, and the second tap turns it back.
		// Reopening the shop after each tap checks that the state outlives the screen.
		for (String shown : new String[] {"开启优惠推送", "关闭优惠推送"}) {
			final TextView push = screen.findViewById(R.id.btn_coupon_push);
			assertFalse(shown.equals(push.getText().toString()));
			push.performClick();
			waitFor(() -> shown.equals(push.getText().toString()));
			screen = openShop(S1);
			assertEquals(shown, text(screen, R.id.btn_coupon_push));
		}
	}

	@Test
	public void shopScreenRecreatedKeepsItsProducts() throws Exception {
		storeLogin(C1);
		// The controller is built from the intent of a shop opened through openShop, so recreate()
		// can be driven on it.
		ActivityController<CompanyDetailActivity> screen = Robolectric.buildActivity(CompanyDetailActivity.class, openShop(S1).getIntent()).setup();
		waitFor(() -> texts(layout(screen.get())).contains("立即下单"));
		// After recreate, screen.get() returns the new instance, which must load its products
		// again.
		screen.recreate();
		waitFor(() -> texts(layout(screen.get())).contains("立即下单"));
		assertTrue(texts(page(screen.get(), "精致洗车")).contains("洗得很干净，服务热情。"));
	}

	@Test
	public void orderSucceedsThenCancelsOrNavigatesToTheShop() throws Exception {
		storeLogin(C1);
		CompanyDetailActivity shop = openShop(S1);
		assertEquals("立即下单", text(page(shop, "精致洗车"), R.id.btn_order));
		View success = order(shop, "精致洗车", OrderSuccessDialog.class);
		assertEquals("预约成功，请于今日到店服务", text(success, R.id.tv_content));
		// On this overlay, the button with id btn_to_pay brings up the cancel confirmation.
		success.findViewById(R.id.btn_to_pay).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要取消本次预约吗？", shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "取消预约成功".equals(ShadowToast.getTextOfLatestToast()));
		// A null parent shows that the success overlay was taken out of the content view after
		// cancelling.
		assertNull(success.getParent());

		success = order(shop, "精致洗车", OrderSuccessDialog.class);
		success.findViewById(R.id.btn_navigation).performClick();
		// With no map client installed, navigation falls back to a web VIEW intent whose data
		// holds the shop's coordinates as the destination, and it finishes the shop screen.
		assertEquals("没有安装百度地图客户端，跳转网页导航", ShadowToast.getTextOfLatestToast());
		Intent web = nextStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString(), web.getDataString().contains("destination=latlng:30.2745,120.1555"));
		assertTrue(shop.isFinishing());
		// the backend holds one current appointment: the cancelled one is not counted
		assertEquals("立即下单(已有1人)", text(page(openShop(S1), "精致洗车"), R.id.btn_order));
	}

	@Test
	public void productWithoutADiscountPriceIsShownAndOrdered() throws Exception {
		storeLogin(C1);
		CompanyDetailActivity shop = openShop(S1);
		// Only normalPoint is given for the product, and the cell then shows a current price of 0;
		// ordering still succeeds.
		ComProRel product = JsonUtil.json2Obj("{\"normalPoint\":\"40\",\"TServProduct\":{\"servProductId\":\"P11\",\"servProductName\":\"精致洗车\",\"servType\":\"1\"}}", ComProRel.class);
		CompanyDetail detail = JsonUtil.json2Obj("{\"companyId\":\"S1\",\"reducePoint\":\"10\",\"message\":\"会员到店立减\"}", CompanyDetail.class);
		// Building the cell directly feeds it exactly this product and this detail, not what the
		// backend returns for S1.
		View cell = new CompanyDetailOrderCell(shop.getApplicationContext(), shop, product, detail);
		assertEquals("精致洗车", text(cell, R.id.tv_title));
		assertEquals("现价：0元", text(cell, R.id.tv_now_price));
		cell.findViewById(R.id.btn_order).performClick();
		waitFor(() -> overlay(shop) instanceof OrderSuccessDialog);
	}

	@Test
	public void orderWithoutAStoredPositionSucceedsButDoesNotNavigate() throws Exception {
		storeLogin(C1);
		// Both stored coordinates are cleared before ordering: the order still succeeds, but
		// navigation shows a toast and starts nothing.
		new MySharedPreference(RuntimeEnvironment.getApplication()).setKeyStr("sp_last_poi_Lat", "");
		new MySharedPreference(RuntimeEnvironment.getApplication()).setKeyStr("sp_last_poi_Lon", "");
		View success = order(openShop(S1), "精致洗车", OrderSuccessDialog.class);
		success.findViewById(R.id.btn_navigation).performClick();
		assertEquals("暂未获取到地理信息，无法为您导航", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void orderWithoutACarOrWithTwoCarsOrFailingLeadsOn() throws Exception {
		// This user has no car, so the first order comes back with the no-car overlay.
		logIn("13900000000");
		CompanyDetailActivity shop = openShop(S1);
		View noCar = order(shop, "精致洗车", OrderFailNoCarDialog.class);
		assertEquals("您还没有车辆，请先完善下车辆信息", text(noCar, R.id.tv_content));
		noCar.findViewById(R.id.btn_fill_car_info).performClick();
		Activity perfect = open(nextStarted());
		perfect.findViewById(R.id.tv_car_brand).performClick();
		Intent brandIntent = nextStarted();
		Activity brand = open(brandIntent);
		Intent typeIntent = pick(brand, "大众");
		Activity type = open(typeIntent);
		Intent styleIntent = pick(type, "朗逸");
		Activity style = open(styleIntent);
		pick(style, "2015款 1.6L 自动舒适版");
		// Results are delivered by hand from the innermost picker outwards: style to type, type to
		// brand, brand to the car info screen. Each level can then pass the choice up in its own
		// result, giving "大众 朗逸" on the car info screen.
		shadowOf(type).receiveResult(styleIntent, shadowOf(style).getResultCode(), shadowOf(style).getResultIntent());
		shadowOf(brand).receiveResult(typeIntent, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
		shadowOf(perfect).receiveResult(brandIntent, shadowOf(brand).getResultCode(), shadowOf(brand).getResultIntent());
		assertEquals("大众 朗逸", text(perfect, R.id.tv_car_brand));
		((EditText) perfect.findViewById(R.id.et_car_third_num)).setText("b12345");
		// After saving, the car info screen finishes, and the same shop screen then orders
		// successfully.
		byText(perfect, "保存").performClick();
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(perfect.isFinishing());
		order(shop, "精致洗车", OrderSuccessDialog.class);

		// C2 has two cars: choose the second, then order again with it
		storeLogin(C2);
		final CompanyDetailActivity shop2 = openShop(S1);
		View select = order(shop2, "精致洗车", OrderFailSelectCarDialog.class);
		final ViewGroup cars = select.findViewById(R.id.ll_car_option_container);
		// Car rows load asynchronously, and exactly two are expected.
		waitFor(() -> cars.getChildCount() == 2);
		String rows = texts(cars);
		assertTrue(rows, rows.contains("浙A66666") && rows.contains("浙A88888") && rows.contains("现价：25元      门市价：40元"));
		cars.getChildAt(1).findViewById(R.id.btn_car_select).performClick();
		// Selecting a car disables its select button.
		assertFalse(cars.getChildAt(1).findViewById(R.id.btn_car_select).isEnabled());
		select.findViewById(R.id.btn_select_confirm).performClick();
		waitFor(() -> overlay(shop2) instanceof OrderSuccessDialog);

		// a failed order leads to the orders, where the order with the chosen car is listed
		shop = openShop(S1);
		String origin = System.getProperty("chezhu.api.origin");
		// Nothing is expected to listen on port 1 of the loopback address, so the order fails with
		// the network-error overlay; the origin is restored right after.
		System.setProperty("chezhu.api.origin", "http://127.0.0.1:1");
		View fail = order(shop, "精致洗车", OrderFailDialog.class);
		System.setProperty("chezhu.api.origin", origin);
		assertEquals("网络链接失败，请稍后重试", text(fail, R.id.tv_content));
		fail.findViewById(R.id.btn_close).performClick();
		// Closing the failure overlay finishes the shop and starts the order list.
		assertTrue(shop.isFinishing());
		final Activity orders = open(nextStarted());
		assertEquals(OrderActivity.class, orders.getClass());
		// Only the order with C2's chosen second car, 浙A88888, is listed; the first car's plate
		// must not appear.
		waitFor(() -> texts(layout(orders)).contains("浙A88888"));
		assertFalse(texts(orders.getWindow().getDecorView()).contains("浙A66666"));
	}

	@Test
	public void arrivalAtABookedShopOffersPayAndCall() throws Exception {
		storeLogin(C1);
		order(openShop(S1), "精致洗车", OrderSuccessDialog.class);
		// a newer booking at S2, about 1 km away, gets no dialog
		order(openShop("武林门车之家"), "普通洗车", OrderSuccessDialog.class);
		// Building the shell brings up the arrival overlay for the S1 booking only.
		final NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		waitFor(() -> overlay(main) instanceof ArrivedCompanyDialog);
		View arrived = overlay(main);
		assertEquals(S1, text(arrived, R.id.tv_company_name));
		assertEquals("支付15元", text(arrived, R.id.btn_pay));
		// The call tap is retried inside the wait until a dial intent for the shop's number is
		// started.
		waitFor(() -> {
			arrived.findViewById(R.id.btn_call).performClick();
			Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return Intent.ACTION_DIAL.equals(dial.getAction()) && "tel:400-826-8800".equals(dial.getDataString());
		});
		arrived.findViewById(R.id.btn_pay).performClick();
		Intent pay = nextStarted();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// The pay intent carries the order, whose member points match the amount shown on the
		// button.
		assertEquals("15", ((Order) pay.getSerializableExtra("order")).getMemberPoints());
		assertNull(arrived.getParent());
	}

	@Test
	public void theArrivalPollerWaitsBetweenQueriesWhileNoPositionIsSaved() throws Exception {
		// getInstance gives one shared poller thread; the stop flag is cleared before start.
		RequestDistanceThread poller = RequestDistanceThread.getInstance(RuntimeEnvironment.getApplication());
		RequestDistanceThread.setAppStop(false);
		poller.start();
		// The first 200 ms let the thread start up, and CPU time is measured only over the next
		// 500 ms.
		Thread.sleep(200);
		ThreadMXBean cpu = ManagementFactory.getThreadMXBean();
		long used = cpu.getThreadCpuTime(poller.getId());
		Thread.sleep(500);
		// 50000000 ns is 50 ms, a tenth of the 500 ms window; a loop that queried without waiting
		// would use far more.
		assertTrue(cpu.getThreadCpuTime(poller.getId()) - used < 50000000L);
	}

	/** Opens the shop as a tap on its home-map marker does, with the Company that searchNodeMap gave. */
	@SuppressWarnings("unchecked")
	private static CompanyDetailActivity openShop(String name) throws Exception {
		// The search is posted at 30.2741,120.1551, and its dataList string is parsed into a
		// List<Company> through a Gson TypeToken.
		String list = new JSONObject(post("/carLmember/searchNodeMap.do", "msb.latItude", "30.2741", "msb.longItude", "120.1551")).getString("dataList");
		for (Company company : (List<Company>) JsonUtil.json2Any(list, new TypeToken<List<Company>>() {}.getType())) {
			if (name.equals(company.getCompanyName())) {
				final CompanyDetailActivity shop = open(new Intent(RuntimeEnvironment.getApplication(), CompanyDetailActivity.class)
						.putExtra("company", company).putExtra("type", 1));
				// The wait needs both the title and the order button, so the products are loaded
				// before the screen is returned.
				waitFor(() -> name.equals(text(shop, R.id.tv_title)) && texts(layout(shop)).contains("立即下单"));
				return shop;
			}
		}
		// If no shop of that name is in the search result, the test fails with the name as its
		// message.
		throw new AssertionError(name);
	}

	/** Taps 立即下单 on the product's page and gives the overlay the reply brings up. */
	private static View order(final CompanyDetailActivity shop, String product, final Class<? extends View> dialog) {
		page(shop, product).findViewById(R.id.btn_order).performClick();
		// The latest dialog must be the progress dialog that shows while the order request runs.
		Dialog hud = ShadowDialog.getLatestDialog();
		assertTrue(hud.isShowing() && texts(hud.getWindow().getDecorView()).contains("正在下单..."));
		// The wait ends when the last child of the content view is of the expected class.
		waitFor(() -> dialog.isInstance(overlay(shop)));
		return overlay(shop);
	}

	private static View page(CompanyDetailActivity shop, String product) {
		ViewGroup pager = shop.findViewById(R.id.viewpager_order);
		// Only pages that the pager has created as children are searched; a missing title fails
		// with the product name.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (product.equals(text(pager.getChildAt(i), R.id.tv_title))) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError(product);
	}

	/** Taps the row of a picker list and gives the screen it started, if any. */
	private static Intent pick(final Activity picker, String row) {
		final ListView list = picker.findViewById(R.id.lv_car_brand);
		// Rows appear after loading, and the wait also lays the picker out so that its list has
		// child rows.
		waitFor(() -> texts(layout(picker)).contains(row));
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(row)) {
				// Position and id are both given as the child index i, which equals the adapter
				// position only while the list's first visible row is position 0.
				list.performItemClick(list.getChildAt(i), i, i);
				// A picker that finishes on the tap has nothing further to start, so null is
				// returned.
				return picker.isFinishing() ? null : nextStarted();
			}
		}
		throw new AssertionError(row);
	}

	private static View overlay(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// With an empty content view the index is -1, and getChildAt then returns null.
		return content.getChildAt(content.getChildCount() - 1);
	}

	private static View layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// twice, at two heights: pull-to-refresh lists take their new height only on the next pass
		for (int height = 1600; height < 1602; height++) {
			// The width is fixed at 480; the loop runs for heights 1600 and 1601, so the second
			// pass gets different specs from the first.
			root.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, height);
		}
		return root;
	}
}
