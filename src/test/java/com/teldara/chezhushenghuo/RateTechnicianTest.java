/*
 * Robolectric tests of rating a shop and a technician after paying, and of a technician's profile,
 * with customer C1 logged in before each test. Fixtures are made by posting straight to the
 * backend: bookings go through book, and ratings and a new customer are posted as well. rate then
 * drives the real path from my orders through paying to the comment screen. The profile test
 * counts comments and time slots, and each number it expects follows from the bookings it posted
 * first.
 */
package com.teldara.chezhushenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.teldara.chezhushenghuo.activity_common.CompanyDetailActivity;
import com.teldara.chezhushenghuo.activity_menu.OrderActivity;
import com.teldara.chezhushenghuo.bean.CarInfo;
import com.teldara.chezhushenghuo.bean.Company;
import com.teldara.chezhushenghuo.bean.TOrderDtl;
import com.teldara.chezhushenghuo.util.JsonUtil;

public class RateTechnicianTest extends BackendTest {
	/**
	 * The application context, used to build intents and to insert the gallery image through its
	 * content resolver.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Logs C1 in (balance 500, car CAR1). */
	@Before
	public void logInC1() throws Exception {
		logIn("13800000001");
	}

	@Test
	public void aShopIsRatedAfterPayingAndTheCommentIsListedOnTheShop() throws Exception {
		// The comment screen checks its inputs in order: first the overall rating, then a rating
		// option or a written comment. Only a submission with both passes and closes the screen.
		appoint("S1", "P11", true);
		Activity comment = rate("精致洗车");
		assertEquals("服务网点：西湖汽车服务中心", text(comment, R.id.tv_pay_company));
		assertEquals("消费服务：精致洗车", text(comment, R.id.tv_service_type));

		View submit = byText(comment, "提交评价");
		submit.performClick();
		assertEquals("请先选择综合评价", alert());
		((RatingBar) comment.findViewById(R.id.rb_rating)).setRating(4);
		submit.performClick();
		assertEquals("请先选择评价选项或填写评价", alert());
		comment.findViewById(R.id.rb_normal).performClick();
		((EditText) comment.findViewById(R.id.et_service_comment)).setText("洗得很亮");
		submit.performClick();
		waitFor(comment::isFinishing);
		assertEquals("评价成功，感谢评价", ShadowToast.getTextOfLatestToast());

		// the shop's page of 精致洗车 lists it first, with its stars
		Company s1 = JsonUtil.json2Obj("{\"companyId\":\"S1\",\"companyName\":\"西湖汽车服务中心\"}", Company.class);
		Activity shop = open(new Intent(app, CompanyDetailActivity.class).putExtra("company", s1));
		ViewPager pages = shop.findViewById(R.id.viewpager_order);
		waitFor(() -> pages.getChildCount() > 0 && texts(pages.getChildAt(0)).contains("洗得很亮"));
		// The new comment is read from row index 2 of the first page; four stars come from the
		// rating of 4, and the chosen option's text is joined to the written note.
		View first = rows(list(pages.getChildAt(0))).get(2);
		assertEquals("★★★★", text(first, R.id.tv_comment_star));
		assertEquals("洗得很亮; 服务到位，下次继续光顾 。", text(first, R.id.tv_comment_content));
	}

	@Test
	public void aTechnicianIsRatedWithPhotosAfterPaying() throws Exception {
		// C1 has an empty name on the server
		post("/carLmember/saveCustomerInfo.do", "customerId", "C1", "tcustomer.customerName", "");
		// A home service booked for tomorrow at 10:00; once paid, rating it opens the technician
		// comment screen, not the shop one.
		book("C1", "CAR1", 1, 10);
		Activity rate = rate("上门保养");
		assertTrue(rate instanceof JSCommentActivity);

		// one photo taken with the camera, one picked from the gallery
		rate.findViewById(R.id.btn_img01).performClick();
		// Item 0 of the chooser is the camera. The test writes the photo to the path from
		// EXTRA_OUTPUT and then returns RESULT_OK with no data, as a camera app does.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		photo(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(rate).receiveResult(camera, Activity.RESULT_OK, null);
		rate.findViewById(R.id.btn_img02).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = nextStarted();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// a pick from a provider that answers no file path leaves the photo out
		shadowOf(rate).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.nofile/1")));
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "car.jpg");
		// Inserts a row into the provider that the pick intent points at, reads back its DATA path
		// and writes a real JPEG there, so this pick resolves to a file.
		Uri uri = app.getContentResolver().insert(gallery.getData(), image);
		Cursor saved = app.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		saved.moveToFirst();
		photo(saved.getString(0));
		shadowOf(rate).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));

		((RatingBar) rate.findViewById(R.id.rb_rating_jssp)).setRating(5);
		((EditText) rate.findViewById(R.id.edt_notes)).setText("准时上门，很专业");
		byText(rate, "提交评价").performClick();
		// The screen closes at once on submit; the success toast only comes once the upload reply
		// arrives, so the toast is waited for.
		assertTrue(rate.isFinishing());
		waitFor(() -> "评价成功，感谢评价".equals(ShadowToast.getTextOfLatestToast()));

		// the technician's profile lists it first, with both photos
		TechnicianActivity profile = open(new Intent(app, TechnicianActivity.class).putExtra("carinfo", carInfo("R1")));
		ListView comments = profile.findViewById(R.id.lv_jishi_comment);
		// Three comments: this new one plus those already stored for the technician.
		waitFor(() -> comments.getCount() == 3);
		View first = rows(comments).get(0);
		assertEquals("准时上门，很专业", text(first, R.id.tv_commentNote));
		assertEquals("*", text(first, R.id.tv_customerName));
		assertEquals("★★★★★", text(first, R.id.tv_star));
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_one).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_two).getVisibility());
		// Two photos were attached, so the third image slot stays hidden.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.iv_three).getVisibility());
		// a row drawn for a comment without photos shows them when the list reuses it for this one
		View reused = comments.getAdapter().getView(0, rows(comments).get(1), comments);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.ll_commentImgs).getVisibility());
	}

	@Test
	public void aTechniciansProfileCommentsSlotsAndBooking() throws Exception {
		// a new customer who set no name rates 王建国 the day after tomorrow, then eleven more rated services tomorrow 08:00
		// to 18:00: 14 comments, tomorrow busy but at 19:00
		post("/carLmember/sendCheckNum.do", "tcustomer.mobilePhone", "13900000000");
		// The new customer logs in with the SMS code the backend issued for that number; the id in
		// the reply is needed for the car and the booking.
		String customer = new JSONObject(post("/carLmember/memberLogin.do", "tcustomer.mobilePhone", "13900000000", "tcustomer.checkNum", smsCode("13900000000"))).getJSONObject("tcustomer").getString("customerId");
		String car = new JSONObject(post("/carLmember/saveCarInfo.do", "customerId", customer, "tcar.lisenseNo", "浙A00001", "tcar.certType", "T11"))
				.getJSONObject("tcar").getString("carId");
		post("/carLajax/saveRepairManComment.do", "appointId", book(customer, car, 2, 10), "repairComment.commentLevel", "5", "repairComment.commentNote", "新车主");
		for (int hour = 8; hour <= 18; hour++) {
			post("/carLajax/saveRepairManComment.do", "appointId", book("C1", "CAR1", 1, hour), "repairComment.commentLevel", "4", "repairComment.commentNote", "第" + hour + "次");
		}
		Activity technicians = open(new Intent(app, SelectTechnicianActivity.class).putExtra("carinfo", carInfo("")));
		ListView list = technicians.findViewById(R.id.lv_selectTechnician);
		waitFor(() -> texts(list).contains("王建国"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		TechnicianActivity profile = open(nextStarted());
		waitFor(() -> "王建国".equals(text(profile, R.id.tv_repairName_info)));
		assertEquals("从业年限：8年", text(profile, R.id.tv_attendYear));
		assertEquals("擅长车型：大众 丰田", text(profile, R.id.tv_repairCtName_info));

		// comments: ten, then the other four, the new customer's under his masked number, then no more
		ListView comments = profile.findViewById(R.id.lv_jishi_comment);
		// A page holds ten comments, newest first, so C1's 18:00 rating comes first.
		waitFor(() -> comments.getCount() == 10);
		assertEquals("第18次", text(rows(comments).get(0), R.id.tv_commentNote));
		profile.findViewById(R.id.btn_loadMore).performClick();
		waitFor(() -> comments.getCount() == 14);
		// C1's eleven ratings fill indices 0 to 10, so the new customer's is at index 11, shown
		// under the masked phone number. The stored ones follow at 12 and 13.
		assertEquals("新车主", text(rows(comments).get(11), R.id.tv_commentNote));
		assertEquals("**0000", text(rows(comments).get(11), R.id.tv_customerName));
		assertEquals("王师傅很细心，准时上门。", text(rows(comments).get(13), R.id.tv_commentNote));
		profile.findViewById(R.id.btn_loadMore).performClick();
		assertEquals("评论全部加载完成，没有更多评论！", ShadowToast.getTextOfLatestToast());

		// slots: today free, tomorrow busy but 19:00; a slot chosen today is dropped with the day, so none is refused
		ViewGroup table = profile.findViewById(R.id.tablelayout);
		// Three table rows of four cells give twelve slots, 08:00 to 19:00.
		waitFor(() -> table.getChildCount() == 3);
		assertEquals("08:00\n闲\n", texts(cell(table, 0)));
		cell(table, 0).performClick();
		profile.findViewById(R.id.but_SecondDay).performClick();
		waitFor(() -> texts(cell(table, 0)).contains("忙"));
		// Slot 10 is 18:00 tomorrow, which C1 has booked, so its cell is disabled.
		assertFalse(cell(table, 10).isEnabled());
		profile.findViewById(R.id.btn_selected_me).performClick();
		// The 08:00 slot chosen today was dropped when the day changed, so booking is refused
		// until a time is picked again.
		assertEquals("请选择为您服务的时间", ShadowToast.getTextOfLatestToast());
		assertEquals("19:00\n闲\n", texts(cell(table, 11)));
		// Slot 11 is 19:00, the only free hour tomorrow.
		cell(table, 11).performClick();
		profile.findViewById(R.id.btn_selected_me).performClick();
		Activity done = open(started());
		assertTrue(profile.isFinishing());

		// the booked order in my orders
		done.findViewById(R.id.btn_goto_order).performClick();
		Activity orders = open(nextStarted());
		View current = ((ViewPager) orders.findViewById(R.id.viewpager_order)).getChildAt(0);
		// The booked order must show tomorrow's date at 19:00.
		waitFor(() -> texts(current).contains("服务时间：" + LocalDate.now().plusDays(1) + " 19:00:00"));
	}

	/** A home service of the customer's car by 王建国 on the given day (0 = today) and hour, as the booking screens make it. */
	private static String book(String customer, String car, int day, int hour) throws Exception {
		// The fixed fields are the technician R1, product P501 and 299 points. servTime carries
		// the day offset and specificTime the hour. The appointId is read from the reply's
		// appointment object, and a reply without one fails the test with a JSON exception.
		String reply = post("/carLajax/saveAppAppointServ.do", "customer.customerId", customer, "car.carId", car, "repairId", "R1", "servProductId", "P501",
				"appointment.memberPoints", "299", "appointment.servTime", "" + day, "appointment.specificTime", "" + hour);
		return new JSONObject(reply).getJSONObject("appointment").getString("appointId");
	}

	/** The booking as the goods and area screens fill it: C1's car, maintenance in 北山街道 today. */
	private static CarInfo carInfo(String repairId) {
		// repairId is left empty when the technician list is opened and set to R1 when a
		// technician's profile is opened directly; the appointment date is always today.
		CarInfo c = new CarInfo();
		c.setCustomerId("C1");
		c.setCarid("CAR1");
		c.setCarBrand("B1");
		c.setCertType("T11");
		c.setCarStyle("Y111");
		c.setCarNum("浙A12345");
		c.setCarJia("");
		c.setReType("1");
		c.setServProductId("P501");
		c.setIsOnePrice("0");
		c.setCarBeauty(false);
		c.setCarBeautyFee("0");
		c.setTotalFee("299");
		c.setServFee("80");
		c.setGoodsPrice("219");
		c.setGoodInfos(new ArrayList<TOrderDtl>());
		c.setCode("");
		c.setCountyId("330106");
		c.setStreetId("33010601");
		c.setServdetailAddress("北山路88号");
		c.setAppointDate(LocalDate.now().toString());
		c.setRepairId(repairId);
		return c;
	}

	/** My orders, the current order's pay button, pay from the balance, then the receipt's 去评价. */
	private Activity rate(String product) throws Exception {
		// The balance must cover the product, because the pay button here pays from the balance
		// with no other pay method chosen; the receipt's button then starts the comment screen
		// that is returned.
		Activity orders = open(new Intent(app, OrderActivity.class));
		ViewPager pager = orders.findViewById(R.id.viewpager_order);
		waitFor(() -> texts(pager.getChildAt(0)).contains(product));
		row(list(pager.getChildAt(0)), product).findViewById(R.id.btn_pay).performClick();
		Activity pay = open(nextStarted());
		waitFor(() -> text(pay, R.id.tv_remain_money).endsWith("元"));
		pay.findViewById(R.id.btn_pay).performClick();
		Activity receipt = open(started());
		receipt.findViewById(R.id.btn_sure).performClick();
		return open(nextStarted());
	}

	/** A photo as the camera or the gallery app stores it. */
	private static void photo(String path) throws Exception {
		// Creates the missing directories first, then writes a real 600×400 JPEG at quality 90, so
		// the screen finds a readable file at that path.
		new File(path).getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static View cell(ViewGroup table, int slot) {
		// Slots run left to right, four to a table row: for slot 11, row 11 / 4 = 2 and column 11
		// % 4 = 3.
		return ((ViewGroup) table.getChildAt(slot / 4)).getChildAt(slot % 4).findViewById(R.id.ll_jsItem);
	}
}
