/*
 * Drives the booking screens end to end against the backend that BackendTest starts, with customer
 * C1 stored as logged in before each test. Each test picks a car, then goods or beauty services,
 * then an area and time and sometimes a technician, and checks the order as the orders list shows
 * it. Each screen is opened from the intent the previous one started, and each wait lets the app's
 * requests and main-looper work finish before a check. goods, beauty, fillTime and currentOrders
 * hold the steps these flows share.
 */
package com.teldara.chezhushenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.teldara.chezhushenghuo.activity_menu.OrderActivity;


public class BookingTest extends BackendTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void logIn() {
		// Only the tcustomer member matters to UserUtil, so this skips the SMS login; storeLogin
		// also stores a Hangzhou position.
		storeLogin("{\"tcustomer\":{\"customerId\":\"C1\",\"customerName\":\"张先生\",\"mobilePhone\":\"13800000001\"}}");
	}

	@Test
	public void maintenanceWithAChosenTechnicianIsBookedAndListed() throws Exception {
		// the cabin filter's goods chosen before its row is ticked stay chosen
		SelectGoodsActivity goods = goods();
		// getChildAt counts from the first row on screen, so child 3 is the fourth visible row.
		View filter = ((ListView) goods.findViewById(R.id.lv_goods)).getChildAt(3);
		((Spinner) filter.findViewById(R.id.sp_good_info)).setSelection(1);
		filter.findViewById(R.id.cb_check).performClick();
		// Waits out any request or posted work the tick starts before the total is read.
		waitFor(() -> true);
		// 354 against the 299 that goods() starts from, so the ticked row adds 55.
		assertEquals("￥354.0", text(goods, R.id.tv_totalPrice));
		goods.findViewById(R.id.btn_nextstep_toJS).performClick();
		// County 1, street 1 and date position 1; in this flow the time screen's next button
		// starts the technician screen, which is read next.
		fillTime(nextStarted(), 1, 1, "北山路88号");
		SelectTechnicianActivity technicians = open(nextStarted());
		ListView rows = technicians.findViewById(R.id.lv_selectTechnician);
		waitFor(() -> texts(rows).contains("李明"));
		technicians.findViewById(R.id.btn_next_step).performClick();
		// With no row ticked the button only toasts and must start nothing; otherwise the intent
		// read below would not be the time screen.
		assertEquals("请选择一个技师", ShadowToast.getTextOfLatestToast());
		rows.getChildAt(1).findViewById(R.id.cb_isChecked).performClick();
		technicians.findViewById(R.id.btn_next_step).performClick();

		// back on the area screen, still filled in: the time slots of 李明
		SelectTimeActivity time = open(nextStarted());
		Spinner streets = time.findViewById(R.id.sp_street);
		// Streets arrive after the county is restored, so the test waits for the restored street
		// at position 1 before pressing next.
		waitFor(() -> streets.getSelectedItemPosition() == 1);
		time.findViewById(R.id.btn_next).performClick();
		time.findViewById(R.id.cb5).performClick();
		time.findViewById(R.id.btn_sureOrder).performClick();
		String orders = currentOrders();
		// 博世 present and 曼牌 absent shows that the spinner choice made before ticking survived.
		assertTrue(orders, orders.contains("上门保养") && orders.contains("会员价：354") && orders.contains("美孚速霸2000 5W-30")
				&& orders.contains("博世空调滤清器") && !orders.contains("曼牌空调滤清器")
				&& orders.contains("服务时间：" + LocalDate.now().plusDays(2) + " 14:00:00"));
		// Booking finishes both the technician screen and the time screen it returned to.
		assertTrue(technicians.isFinishing() && time.isFinishing());
	}

	@Test
	public void goodsWithAnExchangeCodeAreBookedCheaperAndAnUnknownCodeIsRefused() throws Exception {
		SelectGoodsActivity goods = goods();
		goods.findViewById(R.id.cb_Fcheck).performClick();
		((ListView) goods.findViewById(R.id.lv_goods)).getChildAt(1).findViewById(R.id.cb_check).performClick();
		// 125 is the service fee of 80 plus the 45 of the goods row, the figures the comment below
		// takes the code's 20 from.
		assertEquals("￥125.0", text(goods, R.id.tv_totalPrice));
		EditText code = goods.findViewById(R.id.edt_code);
		code.setText("NOSUCH");
		goods.findViewById(R.id.btn_nextstep).performClick();
		// The code is checked by a request, so the test waits for the refusal toast; no screen may
		// have started.
		waitFor(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted());

		// a service-fee code: 80 - 20 + 45
		code.setText("czsf20");
		goods.findViewById(R.id.btn_nextstep).performClick();
		// started() waits, because the valid code is also checked by a request before the time
		// screen starts.
		SelectTimeActivity time = fillTime(started(), 2, 1, "湖滨路1号");
		time.findViewById(R.id.cb1).performClick();
		time.findViewById(R.id.btn_sureOrder).performClick();
		String orders = currentOrders();
		// 105 = 125 - 20.
		assertTrue(orders, orders.contains("会员价：105") && orders.contains("曼牌机油滤清器")
				&& orders.contains("服务时间：" + LocalDate.now().plusDays(1) + " 10:00:00"));
	}

	@Test
	public void selectTimeRefusesAMissingCountyStreetOrAddress() throws Exception {
		// Next on the goods screen with nothing else chosen still opens the time screen.
		goods().findViewById(R.id.btn_nextstep).performClick();
		SelectTimeActivity time = open(nextStarted());
		Spinner counties = time.findViewById(R.id.sp_county), streets = time.findViewById(R.id.sp_street);
		View next = time.findViewById(R.id.btn_next);
		// Counties arrive by request; the test data gives four entries.
		waitFor(() -> counties.getCount() == 4);
		// Each press checks county, then street, then address, and toasts the first one missing.
		next.performClick();
		assertEquals("请选择服务区域", ShadowToast.getTextOfLatestToast());
		counties.setSelection(3);
		waitFor(() -> streets.getCount() == 2);
		next.performClick();
		assertEquals("请选择服务街道", ShadowToast.getTextOfLatestToast());
		streets.setSelection(1);
		((EditText) time.findViewById(R.id.edt_servAddress)).setText("  ");
		// An address of spaces alone is refused like an empty one.
		next.performClick();
		assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
		// No confirm button in the hierarchy shows the screen stayed on the area step.
		assertNull(time.findViewById(R.id.btn_sureOrder));
		assertNull(nextStarted());
	}

	@Test
	public void beautyWithATechniciansSlotIsBookedAndListed() throws Exception {
		// In this flow btn_toMR leads to the time screen and then to the technician screen.
		beauty().findViewById(R.id.btn_toMR).performClick();
		fillTime(nextStarted(), 1, 2, "西溪路100号");
		SelectTechnicianActivity technicians = open(nextStarted());
		ListView rows = technicians.findViewById(R.id.lv_selectTechnician);
		waitFor(() -> texts(rows).contains("张伟"));
		// Clicking the row, not its checkbox, opens that technician's own screen.
		rows.performItemClick(rows.getChildAt(1), 1, 1);

		TechnicianActivity technician = open(nextStarted());
		waitFor(() -> "张伟".equals(text(technician, R.id.tv_repairName_info)));
		// The slot table is rebuilt from a request, so the test waits for its three rows.
		technician.findViewById(R.id.but_SecondDay).performClick();
		ViewGroup table = technician.findViewById(R.id.tablelayout);
		waitFor(() -> table.getChildCount() == 3);
		((TableRow) table.getChildAt(0)).getChildAt(2).findViewById(R.id.ll_jsItem).performClick();
		// The cell clicked above, the third in the first row, is the slot the order must show as
		// 10:00 the next day.
		technician.findViewById(R.id.btn_selected_me).performClick();
		String orders = currentOrders();
		assertTrue(orders, orders.contains("内饰清洁消毒") && orders.contains("会员价：168")
				&& orders.contains("服务时间：" + LocalDate.now().plusDays(1) + " 10:00:00"));
	}

	@Test
	public void beautyInTheSlotDialogIsBookedAsThatItemAndPaidFromTheSuccessScreen() throws Exception {
		// btn_sureTime books through the time screen's slots without choosing a technician.
		beauty().findViewById(R.id.btn_sureTime).performClick();
		SelectTimeActivity time = fillTime(nextStarted(), 1, 2, "西溪路100号");
		time.findViewById(R.id.cb4).performClick();
		time.findViewById(R.id.btn_sureOrder).performClick();
		// The success screen starts only after the booking request returns, so started() waits for
		// it.
		Activity done = open(started());
		waitFor(() -> true); // its order is looked up
		done.findViewById(R.id.btn_payit).performClick();
		Activity pay = open(nextStarted());
		assertEquals("服务：内饰清洁消毒", text(pay, R.id.tv_company));
		waitFor(() -> text(pay, R.id.tv_remain_money).endsWith("元"));
		// The amount to pay is the beauty item's 168.
		assertEquals("168", text(pay, R.id.tv_pay_money));
		Activity orders = open(new Intent(app, OrderActivity.class));
		// Child 0 of the pager is taken as the current-orders page.
		View current = ((ViewPager) orders.findViewById(R.id.viewpager_order)).getChildAt(0);
		waitFor(() -> texts(current).contains("会员价"));
		assertTrue(texts(current), texts(current).contains("内饰清洁消毒") && texts(current).contains("服务时间：" + LocalDate.now().plusDays(2) + " 10:00:00"));
	}

	@Test
	public void theSuccessScreenPaysNothingWhileItsOrderIsNotFound() throws Exception {
		// With the backend stopped, the success screen's lookup of A1 fails, and pay must then
		// start nothing.
		server.stop();
		Activity done = open(new Intent(app, SuccessOrderActivity.class).putExtra("appointId", "A1"));
		waitFor(() -> true);
		done.findViewById(R.id.btn_payit).performClick();
		assertNull(nextStarted());
	}

	@Test
	public void aCarWashAtASearchedAddressIsBookedAndListed() throws Exception {
		// the right menu passes the last position and no city
		Activity wash = withCar(new Intent(app, WashCarActivity.class).putExtra("city", "").putExtra("address", "")
				.putExtra("lat", "30.2741").putExtra("lon", "120.1551"));
		EditText address = wash.findViewById(R.id.edt_sevAddress);
		address.setText("武林");
		// a typed address has not the position the screen was opened with
		wash.findViewById(R.id.btn_washCar).performClick();
		// The typed text alone is refused with the address prompt.
		assertEquals("请输入您的服务地址", ShadowToast.getTextOfLatestToast());
		ListView found = wash.findViewById(R.id.lv_searchInfos);
		waitFor(() -> texts(found).contains("武林广场"));
		// Picking the first search hit fills the full address, after which the same button books.
		found.performItemClick(found.getChildAt(0), 0, 0);
		assertEquals("杭州市下城区武林广场", address.getText().toString());
		wash.findViewById(R.id.btn_washCar).performClick();
		String orders = currentOrders();
		// 浙A12345 is the plate of the car that withCar waited for.
		assertTrue(orders, orders.contains("上门洗车") && orders.contains("会员价：30") && orders.contains("浙A12345"));
	}

	/** Opens a booking screen as the right menu starts it and waits until it has chosen the customer's car. */
	private static Activity withCar(Intent intent) throws Exception {
		Activity screen = open(intent);
		Spinner style = screen.findViewById(R.id.sp_car_style);
		// Position 0 is taken as nothing chosen; the car's arrival from the backend moves the
		// style spinner past it.
		waitFor(() -> style.getSelectedItemPosition() > 0);
		return screen;
	}

	/** The beauty screen with 内饰清洁消毒 (168) chosen. */
	private SelectGoodsByMRActivity beauty() throws Exception {
		// type 1 opens the car screen whose button leads to the beauty goods; goods() passes type
		// 0.
		withCar(new Intent(app, SelectCarInfoActivity.class).putExtra("type", "1")).findViewById(R.id.btn_need_meirong).performClick();
		SelectGoodsByMRActivity beauty = open(nextStarted());
		ListView services = beauty.findViewById(R.id.lv_meirong);
		// Waits for the three loaded rows, since they arrive by request.
		waitFor(() -> services.getChildCount() == 3);
		services.getChildAt(1).findViewById(R.id.cb_mr_new).performClick();
		assertEquals("￥ 168.0", text(beauty, R.id.tv_MRtotalPrice));
		return beauty;
	}

	private SelectGoodsActivity goods() throws Exception {
		withCar(new Intent(app, SelectCarInfoActivity.class).putExtra("type", "0")).findViewById(R.id.btn_need).performClick();
		SelectGoodsActivity goods = open(nextStarted());
		TextView total = goods.findViewById(R.id.tv_totalPrice);
		// 299 is the starting total of the default goods, so reaching it means the goods have
		// loaded.
		waitFor(() -> "￥299.0".equals(total.getText().toString()));
		return goods;
	}

	/**
	 * Counties and then the chosen county's streets arrive by request, so each count is waited on;
	 * selecting earlier would pick from an empty list.
	 */
	private static SelectTimeActivity fillTime(Intent intent, int county, int street, String address) throws Exception {
		SelectTimeActivity time = open(intent);
		Spinner counties = time.findViewById(R.id.sp_county), streets = time.findViewById(R.id.sp_street);
		waitFor(() -> counties.getCount() > 1);
		counties.setSelection(county);
		waitFor(() -> streets.getCount() > 1);
		streets.setSelection(street);
		((EditText) time.findViewById(R.id.edt_servAddress)).setText(address);
		((Spinner) time.findViewById(R.id.sp_date)).setSelection(1);
		time.findViewById(R.id.btn_next).performClick();
		return time;
	}

	/** Waits for the order's success screen, goes to the orders list and gives the text of its current tab. */
	private String currentOrders() throws Exception {
		Activity done = open(started());
		done.findViewById(R.id.btn_goto_order).performClick();
		Activity orders = open(nextStarted());
		ListView list = list(orders.getWindow().getDecorView());
		// The list fills by request, so the test waits for a priced row before reading it.
		waitFor(() -> texts(list).contains("会员价"));
		return texts(list);
	}
}
