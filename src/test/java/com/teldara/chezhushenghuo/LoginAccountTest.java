/*
 * Exercises the login and account screens against the test backend: SMS-code login and its checks,
 * the server's own code check, the first-login car form, the personal page, a cancelled top-up and
 * the coupon list. Most tests log in over HTTP with logIn, open a screen and wait for a value that
 * arrives by request. pickCar walks the brand, model and style pickers, then hands each picker's
 * result back up the chain in reverse order.
 */
package com.teldara.chezhushenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.teldara.chezhushenghuo.activity_menu.ChargeActivity;
import com.teldara.chezhushenghuo.activity_menu.CouponActivity;
import com.teldara.chezhushenghuo.activity_menu.PersonalActivity;
import com.teldara.chezhushenghuo.widget.SideBar;

public class LoginAccountTest extends BackendTest {
	@Test
	public void logInBySmsCodeThenTheNextStartSkipsTheLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = login.findViewById(R.id.et_phone);
		TextView send = (TextView) byText(login, "获取短信码");
		// Empty, ten digits, eleven digits starting with 12, and twelve digits all get the same
		// alert.
		for (String bad : new String[] {"", "1380000000", "12800000001", "138000000012"}) {
			phone.setText(bad);
			send.performClick();
			assertEquals("请填写您正确的手机号码", alert());
		}
		// no number logs in without a code
		phone.setText("13900000000");
		byText(login, "登录").performClick();
		// A login before any code was sent is stopped in the app with its own alert.
		assertEquals("您还没有获取到验证码信息，请先发送验证码", alert());
		phone.setText("13712345678");
		send.performClick();
		// Sending disables the button at once, and the countdown text then reads 50-something
		// seconds.
		assertFalse(send.isEnabled());
		waitFor(() -> send.getText().toString().matches("5\\d秒后可重发"));
		String code = smsCode("13712345678");
		EditText codeField = login.findViewById(R.id.et_verify_code);
		// A code certain to differ from the one sent: 111111 when the sent code is 000000, else
		// 000000.
		codeField.setText(code.equals("000000") ? "111111" : "000000");
		byText(login, "登录").performClick();
		// The server rejects the wrong code, so its alert appears only after the request ends.
		waitFor(() -> true);
		assertEquals("错误的手机验证码，请重新输入", alert());
		codeField.setText(code);
		byText(login, "登录").performClick();
		waitFor(login::isFinishing);
		// A customer without a car goes to the first-login screen.
		assertEquals(LoginFirstActivity.class.getName(), nextStarted().getComponent().getClassName());

		// a customer with a car goes to the main shell
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
		byText(login, "获取短信码").performClick();
		((EditText) login.findViewById(R.id.et_verify_code)).setText(smsCode("13800000001"));
		byText(login, "登录").performClick();
		waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(NewMainActivity.class.getName(), nextStarted().getComponent().getClassName());

		// the next start keeps the stored profile and skips the login
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		// With isFirstIn false the splash skips the guide, so its choice of screen rests on the
		// stored profile.
		Robolectric.buildActivity(SplishActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NewMainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void theServerLogsInOnlyWithTheCodeItSent() throws Exception {
		// Without a sent code the server refuses with its own message.
		assertEquals("请先获取短信验证码", new JSONObject(post("/carLmember/memberLogin.do", "tcustomer.mobilePhone", "13900000000")).getString("message"));
		String sent = post("/carLmember/sendCheckNum.do", "tcustomer.mobilePhone", "13800000001");
		// The send reply does not carry the code, which is known only from the server's record.
		assertFalse(sent.contains(smsCode("13800000001")));
		JSONObject wrong = new JSONObject(post("/carLmember/memberLogin.do", "tcustomer.mobilePhone", "13800000001"));
		// A login without checkNum returns a customer whose customerId is null, which
		// UserUtil.isLogined reads as logged out.
		assertTrue(wrong.getJSONObject("tcustomer").isNull("customerId"));
		assertEquals("错误的手机验证码，请重新输入", wrong.getString("message"));
	}

	@Test
	public void firstLoginStoresTheCarPickedThroughThePickersOrSkips() throws Exception {
		logIn("13712345678");
		LoginFirstActivity first = Robolectric.buildActivity(LoginFirstActivity.class).setup().get();
		TextView brand = first.findViewById(R.id.tv_car_brand);
		// Letter D on the bar, then 大众, then 朗逸, then the style containing 1.6L.
		pickCar(first, brand, "D", "大众", "朗逸", "1.6L");
		assertEquals("大众 朗逸 2015款 1.6L 自动舒适版", brand.getText().toString());
		EditText plate = first.findViewById(R.id.et_car_third_num);
		// Four digits, seven digits and a hyphenated plate all get the same alert.
		for (String bad : new String[] {"1234", "1234567", "AB-12"}) {
			plate.setText(bad);
			byText(first, "保存").performClick();
			assertEquals("请先填写正确的车牌号码", alert());
		}
		// b1234 is accepted and is listed on the personal page as 京AB1234, upper-cased and behind
		// 京A.
		plate.setText("b1234");
		byText(first, "保存").performClick();
		waitFor(first::isFinishing);
		assertEquals(NewMainActivity.class.getName(), nextStarted().getComponent().getClassName());
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		waitFor(() -> List.of("京AB1234").equals(cars(personal)));

		LoginFirstActivity skipped = Robolectric.buildActivity(LoginFirstActivity.class).setup().get();
		// Skipping saves nothing and goes straight to the main shell.
		byText(skipped, "跳过").performClick();
		assertTrue(skipped.isFinishing());
		assertEquals(NewMainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void personalInfoSavedBalanceShownAndACarAddedAndDeleted() throws Exception {
		logIn("13800000001");
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		TextView money = personal.findViewById(R.id.tv_remain_money);
		// The balance and the car list arrive by separate requests, so the test waits for both.
		waitFor(() -> "500".equals(money.getText().toString()) && List.of("浙A12345").equals(cars(personal)));
		EditText name = personal.findViewById(R.id.et_name);
		assertEquals("张先生", name.getText().toString());
		name.setText("张伟");
		((Spinner) personal.findViewById(R.id.sp_gender)).setSelection(1);
		// Runs the spinner's posted selection work before saving.
		shadowOf(Looper.getMainLooper()).idle();
		personal.findViewById(R.id.btn_save).performClick();
		waitFor(() -> "保存成功!".equals(ShadowToast.getTextOfLatestToast()));

		pickCar(personal, personal.findViewById(R.id.tv_car_brand), "B", "本田", "雅阁", "EX");
		((EditText) personal.findViewById(R.id.et_car_third_num)).setText("c6789");
		// a save that gets no reply says so, and the form stays for another try
		String origin = System.getProperty("chezhu.api.origin");
		System.setProperty("chezhu.api.origin", "http://127.0.0.1:1");
		personal.findViewById(R.id.btn_add_car).performClick();
		waitFor(() -> true);
		assertEquals("网络链接失败，请稍后重试", alert());
		// Closes the alert and then restores the origin before the retry.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		System.setProperty("chezhu.api.origin", origin);
		personal.findViewById(R.id.btn_add_car).performClick();
		waitFor(() -> List.of("浙A12345", "京AC6789").equals(cars(personal)));
		assertTrue("the saving spinner is left showing", ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		((LinearLayout) personal.findViewById(R.id.ll_exsit_car)).getChildAt(0).findViewById(R.id.btn_del).performClick();
		// Confirms the delete asked for on the first listed car, 浙A12345.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> List.of("京AC6789").equals(cars(personal)));

		// the next visit shows what the backend saved
		PersonalActivity again = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		assertEquals("张伟", ((EditText) again.findViewById(R.id.et_name)).getText().toString());
		assertEquals(1, ((Spinner) again.findViewById(R.id.sp_gender)).getSelectedItemPosition());
		waitFor(() -> List.of("京AC6789").equals(cars(again)));
	}

	@Test
	public void topUpLeftUnpaidOnTheWebPayPageKeepsTheBalance() throws Exception {
		logIn("13800000001");
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		TextView balance = charge.findViewById(R.id.tv_myMoney);
		// The balance arrives by request.
		waitFor(() -> "500元".equals(balance.getText().toString()));
		charge.findViewById(R.id.rb_2).performClick();
		// rb_2 picks the 100 yuan amount.
		assertEquals("100元", text(charge, R.id.tv_charge_money));
		byText(charge, "立即充值").performClick();
		Intent toPay = nextStarted();
		PayWebActivity pay = open(toPay);
		WebView web = pay.findViewById(R.id.wv_web);
		// The pay page URL carries operFlag 2, the amount of 100 and C1's id.
		assertEquals("http://pos.example/userLogin/toPayPage.do?operFlag=2&total_fee=100&customerId=C1", shadowOf(web).getLastLoadedUrl());
		// nothing is paid here: the page answers with its cancel link
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "czsh://cancel");
		assertTrue(pay.isFinishing());
		// The pay screen's result is handed back by hand, as the system would deliver it when that
		// screen finishes.
		shadowOf(charge).receiveResult(toPay, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertEquals("取消充值", ShadowToast.getTextOfLatestToast());
		ChargeActivity again = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		// A fresh screen still reads 500, so the cancel charged nothing.
		waitFor(() -> "500元".equals(text(again, R.id.tv_myMoney)));
	}

	@Test
	public void myCouponsWithTheExpiredMark() throws Exception {
		logIn("13800000001");
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		ListView list = list(coupons.getWindow().getDecorView());
		// The summary line counting 3 coupons shows that the list has loaded.
		waitFor(() -> shadowOf(list).findItemContainingText("当前您有 3 张抵扣劵，单笔消费仅能使用一张。") != null);
		assertFalse(validity(list, "新用户抵扣券").endsWith("(已过期)"));
		assertFalse(validity(list, "保养抵扣券").endsWith("(已过期)"));
		assertTrue(validity(list, "洗车抵扣券").endsWith("(已过期)"));
	}

	/** Brand (found with the letter bar), model and style through the three pickers; their results go back as the system returns them. */
	private static void pickCar(Activity caller, View field, String letter, String... names) throws Exception {
		field.performClick();
		// screens[0] is the caller and screens[i + 1] is the picker opened at step i, so each
		// result can go one level up.
		Activity[] screens = {caller, null, null, null};
		Intent[] starts = new Intent[3];
		for (int i = 0; i < 3; i++) {
			starts[i] = nextStarted();
			Activity screen = screens[i + 1] = open(starts[i]);
			ListView list = screen.findViewById(R.id.lv_car_brand);
			waitFor(() -> list.getAdapter().getCount() > 0);
			// The row is found first, so the test can check that touching the letter selects it.
			int row = shadowOf(list).findIndexOfItemContainingText(names[i]);
			if (i == 0) {
				SideBar bar = screen.findViewById(R.id.sidrbar);
				// The middle of the letter's band out of 27. For D on a 540-pixel bar, (3 + 0.5) *
				// 540 / 27 = 70.
				float y = bar.getHeight() * ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) / 27;
				bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
				// R.id.dialog is the overlay TextView in which the bar shows the touched letter.
				assertEquals(letter, text(screen, R.id.dialog));
				// Runs posted work before the list's selection is compared.
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(row, list.getSelectedItemPosition());
			}
			shadowOf(list).performItemClick(row);
		}
		// Results go back from the style picker down to the caller, so each screen gets its
		// child's result after that child has received its own.
		for (int i = 2; i >= 0; i--) {
			assertTrue(screens[i + 1].isFinishing());
			shadowOf(screens[i]).receiveResult(starts[i], shadowOf(screens[i + 1]).getResultCode(), shadowOf(screens[i + 1]).getResultIntent());
		}
	}

	/** The plates listed under my cars. */
	private static List<String> cars(PersonalActivity personal) {
		List<String> plates = new ArrayList<String>();
		LinearLayout layout = personal.findViewById(R.id.ll_exsit_car);
		for (int i = 0; i < layout.getChildCount(); i++) {
			plates.add(text(layout.getChildAt(i), R.id.tv_car_info));
		}
		return plates;
	}

	/** The validity line of a coupon's row, as the list shows it when scrolled to. */
	private static String validity(ListView list, String coupon) {
		// rows builds every adapter row, so coupons off screen are found too.
		for (View row : rows(list)) {
			TextView name = row.findViewById(R.id.tv_coupon_name);
			if (name != null && coupon.equals(name.getText().toString())) {
				return text(row, R.id.tv_avilib);
			}
		}
		// null when no row has that coupon name.
		return null;
	}
}
