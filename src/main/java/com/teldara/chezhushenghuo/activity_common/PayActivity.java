/*
 * Drives payment for one service order passed in the intent under "order". It first checks that
 * the order has a product and a consume point, then starts two requests at once: the bill (Tag_1)
 * and the customer's discount coupons (Tag_2). Every reply comes back through receiveSuccess or
 * receiveFail and is routed by the NetUtil tag. Once the bill is in, checkIsEnoughToPay compares
 * the amount due with balance plus the chosen coupon and picks the pay button's action. That
 * action either pays from balance (Tag_3), opens PayWebActivity, or fetches WeChat prepay data
 * (Tag_5) for the SDK; after an external payment the server is polled (Tag_4) before moving on to
 * PaySuccessActivity.
 */
package com.teldara.chezhushenghuo.activity_common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.teldara.chezhushenghuo.CheZhuShengHuoActivity;
import com.teldara.chezhushenghuo.PayWebActivity;
import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.bean.Coupon;
import com.teldara.chezhushenghuo.bean.Order;
import com.teldara.chezhushenghuo.bean.PayOrder;
import com.teldara.chezhushenghuo.bean.PayRedirectBean;
import com.teldara.chezhushenghuo.bean.PaySuccessInfo;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.Common;
import com.teldara.chezhushenghuo.util.JsonUtil;
import com.teldara.chezhushenghuo.util.UserUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PayActivity extends CheZhuShengHuoActivity implements NetReceiveDelegate {

	private static final String APP_KEY = "YOUR_WX_APP_KEY";

	/**
	 * Created in onCreate; toWXPay registers it and sends the pay request through it.
	 */
	private IWXAPI api;

	/**
	 * Rebuilt from each Tag_2 reply in server order; a coupon's index here equals its radio button
	 * id minus 10000.
	 */
	private List<Coupon> coupons = new ArrayList<Coupon>();

	private TextView payMoneyTextView;
	private TextView companyTextView;
	private TextView codeNumberTextView;
	private TextView remainMoneyTextView;

	private RadioGroup couponGroup;
	private CheckBox usecouponCheckBox;
	private TextView couponTextView;

	private LinearLayout payJudgeLayout;
	private RadioGroup checkPay;

	private Button payButton;

	/**
	 * Read from the intent in onCreate and may be null there; initView rejects a null order before
	 * anything else uses it.
	 */
	private Order order;
	/**
	 * Stays null until the Tag_1 reply is parsed.
	 */
	private PayOrder payOrder;
	private PaySuccessInfo paySuccessInfo;

	private static final String TAG = "MicroMsg.SDKSample.PayActivity";

	/**
	 * Set once a Tag_4 reply reports operFlag 1; after that checkOrderValid sends nothing and a
	 * second Tag_4 reply cannot navigate again.
	 */
	private boolean paySuccess = false;

	/**
	 * The first onResume comes straight after onCreate, so the pay-status check runs only on later
	 * resumes, such as returning from the WeChat app or PayWebActivity.
	 */
	private boolean isFirst = true;

	private int wxpaymoney = 0;
	/**
	 * Becomes true only after the Tag_1 reply sets payOrder; checkIsEnoughToPay needs it because
	 * it reads payOrder.
	 */
	private boolean toPayDataLoaded = false;
	/**
	 * -1 means no coupon is chosen; otherwise it is an index into coupons.
	 */
	private int checkCouponPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pay);

		order = (Order) getIntent().getSerializableExtra("order");

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

		// initView may call finish(), and isFinishing() then reports true.
		initView();
		// initView closes the screen when the order is missing or fails its checks
		if (isFinishing()) {
			return;
		}
		// The two requests run at the same time and may answer in either order; only the bill
		// reply triggers checkIsEnoughToPay, and the coupon reply only rebuilds the list.
		getData();
		getTicket();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks payment whenever the user comes back, because an external payment may have
		// finished while the screen was hidden.
		if (!isFirst) {
			checkOrderValid();
		}
		isFirst = false;
	}

	/**
	 * Asks the server for WeChat prepay data with operFlag "1". The coupon's tkId is sent only
	 * when one is chosen. The Tag_5 reply is parsed in receiveSuccess and passed on to toWXPay.
	 */
	private void toWeiPay() {
		showProgressHUD();
		Map<String, String> params = new HashMap<String, String>();
		params.put("appointId", order.getAppointId());
		params.put("customerId", UserUtil.getCustomerId(this));
		params.put("operFlag", "1");
		if (checkCouponPosition >= 0) {
			params.put("tkId", coupons.get(checkCouponPosition).getTDiscountTick().getTkId());
		}
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_5);
		netUtil.toWeiPay(params);
	}

	private void TaoPay() {

	}

	/**
	 * Binds the views and rejects an order that is null, has no product, or has a null or empty
	 * consume point. In each of those cases it shows a toast and calls finish(), and the coupon,
	 * judge and pay views are left unbound, so onCreate must stop when isFinishing() is true.
	 */
	private void initView() {
		payMoneyTextView = (TextView) findViewById(R.id.tv_pay_money);
		companyTextView = (TextView) findViewById(R.id.tv_company);
		codeNumberTextView = (TextView) findViewById(R.id.tv_code_number);
		remainMoneyTextView = (TextView) findViewById(R.id.tv_remain_money);

		if (order == null) {
			Toast.makeText(this.getApplicationContext(), "发生未知错误", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		} else {
			if (order.getTServProduct() == null || order.getTServProduct().equals("")) {
				Toast.makeText(this.getApplicationContext(), "发生未知错误", Toast.LENGTH_SHORT).show();
				this.finish();
				return;
			} else {
				boolean b = order.getTServProduct().getConsumePoint() == null ? true : false;
				if (b || order.getTServProduct().getConsumePoint().equals("")) {
					Toast.makeText(this.getApplicationContext(), "发生未知错误", Toast.LENGTH_SHORT).show();
					this.finish();
					return;
				}
			}
		}

		// Shows the order's consume point for now; the Tag_1 reply later replaces it with
		// payPoint.
		payMoneyTextView.setText(order.getTServProduct().getConsumePoint());
		if (order.getTCompany() != null && !"".equals(order.getTCompany())) {
			companyTextView.setText("网点：" + order.getTCompany().getCompanyName() + "     服务："
					+ order.getTServProduct().getServProductName());
		} else {
			companyTextView.setText("服务：" + order.getTServProduct().getServProductName());
		}

		couponGroup = (RadioGroup) findViewById(R.id.rg_coupon);

		usecouponCheckBox = (CheckBox) findViewById(R.id.cb_use_coupon);
		// Checking the box means "no coupon". It clears the group, resets the position to -1 and
		// re-evaluates. Unchecking does nothing, so choosing a coupon button, which unchecks the
		// box, keeps that coupon.
		usecouponCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					couponGroup.clearCheck();
					checkCouponPosition = -1;
					checkIsEnoughToPay();

				}
			}
		});

		couponTextView = (TextView) findViewById(R.id.tv_nocoupon);

		couponGroup.setOnCheckedChangeListener(couponCheckedChangeListener);

		payJudgeLayout = (LinearLayout) findViewById(R.id.ll_pay_judge);
		checkPay = (RadioGroup) findViewById(R.id.rgtoPay);

		payButton = (Button) findViewById(R.id.btn_pay);
	}

	/**
	 * Requests the bill under Tag_1 with a progress HUD; the reply fills payOrder.
	 */
	private void getData() {
		showProgressHUD();
		Map<String, String> params = new HashMap<String, String>();
		params.put("appointId", order.getAppointId() + "");
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_1);
		netUtil.toPay(params);
	}

	/**
	 * Requests the customer's coupon list under Tag_2 and shows no HUD of its own.
	 */
	private void getTicket() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("customerId", UserUtil.getCustomerId(this));
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_2);
		netUtil.queryDKList(params);
	}

	/**
	 * Asks the server under Tag_4 whether the order is paid; it does nothing once paySuccess is
	 * set.
	 */
	private void checkOrderValid() {
		if (!paySuccess) {
			showProgressHUD();
			Map<String, String> params = new HashMap<String, String>();
			params.put("appointId", order.getAppointId());
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_4);
			netUtil.checkPayFlag(params);
		}
	}

	/**
	 * Dispatches on the tag of the NetUtil that answered. Any parse or lookup error shows one
	 * generic alert, and the HUD is dismissed afterwards in every case.
	 */
	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String str) {
		try {
			NetUtil netUtil = (NetUtil) delegate;
			if (netUtil.tag == NetUtil.Net_Tag.Tag_1) {
				payOrder = (PayOrder) JsonUtil.json2Obj(str, PayOrder.class);
				payMoneyTextView.setText(payOrder.getPayPoint() + "");

				// integPoint is the balance. Zero shows the empty label and hides the balance row,
				// for example 0 gives the empty label and 25 shows "25.0元".
				double remainmoney = Double.valueOf(payOrder.getIntegPoint());
				TextView emptyTextView = (TextView) findViewById(R.id.tv_empty_money);
				LinearLayout remainMoneyLayout = (LinearLayout) findViewById(R.id.ll_remain_money_layout);
				if (remainmoney == 0) {
					emptyTextView.setVisibility(View.VISIBLE);
					remainMoneyLayout.setVisibility(View.GONE);
				} else {
					emptyTextView.setVisibility(View.GONE);
					remainMoneyLayout.setVisibility(View.VISIBLE);
					remainMoneyTextView.setText(remainmoney + "元");
				}
				// The flag must be set before the check below, or checkIsEnoughToPay would show
				// its not-ready alert.
				toPayDataLoaded = true;
				checkIsEnoughToPay();
			} else if (netUtil.tag == NetUtil.Net_Tag.Tag_2) {
				JSONObject jsonObject = new JSONObject(str);
				Type type = new TypeToken<List<Coupon>>() {
				}.getType();
				List<Coupon> items = (List<Coupon>) JsonUtil.json2Any(jsonObject.getString("dkList"), type);
				// Clearing both the list and the views keeps button ids and list indices aligned
				// if the list is loaded again.
				coupons.clear();
				if (items != null) {
					coupons.addAll(items);
				}
				couponGroup.removeAllViews();

				boolean isCouponEmpty = true;
				if (items != null) {
					// Ids start at 10000 and go up by one per list item, e.g. the third coupon
					// gets 10002 and maps back to position 2.
					int i = 10000;
					for (Coupon coupon : items) {

						// Turns an ISO-style "yyyy-MM-ddTHH:mm:ss" value into the pattern parsed
						// below.
						String avalibDate = coupon.getTDiscountTick().getExpireDate().replace("T", " ");
						try {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date date = sdf.parse(avalibDate);
							// Only an unexpired coupon marks the list as non-empty and shows the
							// checkbox, but an expired coupon still gets a button below.
							if (date.getTime() > new java.util.Date().getTime()) {
								isCouponEmpty = false;
								usecouponCheckBox.setVisibility(View.VISIBLE);
								couponTextView.setVisibility(View.GONE);
							}

							RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(
									R.layout.cell_pay_coupon, null);
							radioButton.setId(i);
							radioButton.setText("抵扣余额: " + coupon.getTDiscountTick().getDisPoint() + "元");
							// Picking a coupon unchecks the "no coupon" box so the two choices
							// stay exclusive.
							radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
									if (arg1) {
										usecouponCheckBox.setChecked(false);
									}
								}
							});
							couponGroup.addView(radioButton);
						} catch (Exception e) {
						}

						i++;
					}
				}

				// When no coupon is unexpired, the checkbox is hidden and the no-coupon label is
				// shown.
				if (isCouponEmpty) {
					TextView textView = new TextView(this);
					textView.setText("没有抵扣券");
					textView.setTextSize(15);
					textView.setTextColor(getResources().getColor(android.R.color.darker_gray));
					usecouponCheckBox.setVisibility(View.GONE);
					couponTextView.setVisibility(View.VISIBLE);
				}
			} else if (netUtil.tag == NetUtil.Net_Tag.Tag_3) {
				// Result of paying from balance plus coupon.
				paySuccess(str);
			} else if (netUtil.tag == NetUtil.Net_Tag.Tag_4) {
				JSONObject jsonObject = new JSONObject(str);
				if (!(jsonObject.isNull("operFlag"))) {
					// Only the first confirming reply navigates, since onResume and
					// onActivityResult can both start a check.
					if (jsonObject.getInt("operFlag") == 1 && !paySuccess) {
						paySuccess = true;
						payWithNetSuccess();
					}
				}
			} else if (netUtil.tag == NetUtil.Net_Tag.Tag_5) {
				JSONObject jsonObject = new JSONObject(str);
				// Each field is pulled out of the XML text with a non-greedy regex. A while loop
				// keeps the last match, and a missing tag leaves the field as "".
				String xmlBody = jsonObject.getString("xmlBody");
				// 下面的是微信支付
				String appid = "", noncestr = "", packages = "", partnerid = "", prepayid = "", sign = "", timestamp = "";
				Pattern pappid = Pattern.compile("<appid>(.*?)</appid>");
				Pattern pnoncestr = Pattern.compile("<noncestr>(.*?)</noncestr>");
				Pattern ppackages = Pattern.compile("<package>(.*?)</package>");
				Pattern ppartnerid = Pattern.compile("<partnerid>(.*?)</partnerid>");
				Pattern pprepayid = Pattern.compile("<prepayid>(.*?)</prepayid>");
				Pattern psign = Pattern.compile("<sign>(.*?)</sign>");
				Pattern ptimestamp = Pattern.compile("<timestamp>(.*?)</timestamp>");
				Matcher mappid = pappid.matcher(xmlBody);
				Matcher mnoncestr = pnoncestr.matcher(xmlBody);
				Matcher mpackage = ppackages.matcher(xmlBody);
				Matcher mpartnerid = ppartnerid.matcher(xmlBody);
				Matcher mprepayid = pprepayid.matcher(xmlBody);
				Matcher msign = psign.matcher(xmlBody);
				Matcher mtimestamp = ptimestamp.matcher(xmlBody);

				while (mappid.find()) {
					appid = mappid.group(1);
				}
				while (mnoncestr.find()) {
					noncestr = mnoncestr.group(1);
				}
				while (mpackage.find()) {
					packages = mpackage.group(1);
				}
				while (mpartnerid.find()) {
					partnerid = mpartnerid.group(1);
				}
				while (mprepayid.find()) {
					prepayid = mprepayid.group(1);
				}
				while (msign.find()) {
					sign = msign.group(1);
				}
				while (mtimestamp.find()) {
					timestamp = mtimestamp.group(1);
				}
				// appid and partnerid are parsed here, but toWXPay sets those two request fields
				// from fixed values.
				toWXPay(appid, noncestr, packages, partnerid, prepayid, sign, timestamp);

			}
		} catch (Exception e) {
			e.printStackTrace();
			Common.showAlert(this, "抱歉，暂时无法处理账单");
		}
		this.dismissProgressHUD();

	}

	/**
	 * Only a failed bill request alerts the user; the other requests fail silently apart from
	 * dismissing the HUD.
	 */
	@Override
	public void receiveFail(NetReceiveDelegate delegate, String str) {
		NetUtil netUtil = (NetUtil) delegate;
		if (netUtil.tag == NetUtil.Net_Tag.Tag_1) {
			System.out.println("receiveFail");
			Common.showAlert(this, "抱歉，服务器暂时无法处理账单");
		}
		this.dismissProgressHUD();
	}

	/**
	 * Decides whether balance plus coupon covers the bill and sets the pay button's action.
	 * Example: payPoint 100, balance 30, coupon 50 gives 100 > 80, so the external-pay options and
	 * chargeAction are used. With a 70 coupon, 100 is not above 100, so payAction pays internally;
	 * equal amounts count as enough.
	 */
	private void checkIsEnoughToPay() {
		try {
			if (toPayDataLoaded) {
				double paymoney = Double.valueOf(payOrder.getPayPoint());
				double remainmoney = Double.valueOf(payOrder.getIntegPoint());
				double couponmoney = 0;
				// The range check guards against a stale position after the coupon list is rebuilt
				// shorter.
				if (checkCouponPosition >= 0 && checkCouponPosition < coupons.size()) {
					couponmoney = Double.valueOf(coupons.get(checkCouponPosition).getTDiscountTick().getDisPoint());
				}
				System.out.println("paymoney:" + paymoney + "  remainmoney:" + remainmoney + "  couponmoney:"
						+ couponmoney);
				if (paymoney > remainmoney + couponmoney) {
					payJudgeLayout.setVisibility(View.VISIBLE);
					payButton.setOnClickListener(chargeAction);
					payButton.setText("立即支付");
				} else {
					payJudgeLayout.setVisibility(View.GONE);
					payButton.setOnClickListener(payAction);
					payButton.setText("立即支付");
				}
			}else{
				// Reached if the coupon controls are used before the bill reply arrives.
				Common.showAlert(this, "抱歉，暂时无法处理账单");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Common.showAlert(this, "抱歉，暂时无法处理账单");
		}

	}

	private RadioGroup.OnCheckedChangeListener couponCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Reads the group's current id; clearCheck from the checkbox reports -1, which is
			// ignored so the position stays at -1.
			int buttonid = group.getCheckedRadioButtonId();
			if (buttonid != -1) {
				// coupon radio buttons use ids starting at 10000
				checkCouponPosition = buttonid - 10000;
				System.out.println(checkCouponPosition + "");
				checkIsEnoughToPay();
			}
		}
	};

	/**
	 * Chosen when balance plus coupon falls short. With the web option selected it opens
	 * PayWebActivity for the shortfall; otherwise it starts the WeChat path.
	 */
	private View.OnClickListener chargeAction = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (checkPay.getCheckedRadioButtonId() == R.id.rb_toTBPay) {
				double paymoney = Double.valueOf(payOrder.getPayPoint());
				double remainmoney = Double.valueOf(payOrder.getIntegPoint());
				double couponmoney = 0;
				if (checkCouponPosition >= 0 && checkCouponPosition < coupons.size()) {
					couponmoney = Double.valueOf(coupons.get(checkCouponPosition).getTDiscountTick().getDisPoint());
				}
				System.out.println("paymoney:" + paymoney + "  remainmoney:" + remainmoney + "  couponmoney:"
						+ couponmoney);
				Intent intent = new Intent(PayActivity.this, PayWebActivity.class);
				PayRedirectBean bean = new PayRedirectBean();
				bean.setOperFlag(1);
				bean.setAppointId(order.getAppointId());
				if (checkCouponPosition >= 0 && checkCouponPosition < coupons.size()) {
					bean.setTkId(coupons.get(checkCouponPosition).getTDiscountTick().getTkId());
				}
				// The shortfall is sent as a double string, e.g. 100 - (50 + 30) gives "20.0".
				bean.setTotal_fee((paymoney - (couponmoney + remainmoney)) + "");

				intent.putExtra("redirectBean", bean);
				// onActivityResult does not check the request code; only the result code decides
				// what happens.
				startActivityForResult(intent, 152);
			} else {
				toWeiPay();
			}
		}
	};
	/**
	 * Chosen when balance plus coupon covers the bill. It posts appointId and any chosen tkId
	 * under Tag_3, and paySuccess handles the reply.
	 */
	private View.OnClickListener payAction = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (payOrder == null) {
				Common.showAlert(PayActivity.this, "抱歉，服务器暂时无法处理账单");
			} else {
				double paymoney = Double.valueOf(payOrder.getPayPoint());
				double remainmoney = Double.valueOf(payOrder.getIntegPoint());
				double couponmoney = 0;
				showProgressHUD("正在付款...");
				Map<String, String> params = new HashMap<String, String>();
				if (checkCouponPosition >= 0 && checkCouponPosition < coupons.size()) {
					couponmoney = Double.valueOf(coupons.get(checkCouponPosition).getTDiscountTick().getDisPoint());
					params.put("tkId", coupons.get(checkCouponPosition).getTDiscountTick().getTkId());
				}
				params.put("appointId", order.getAppointId() + "");
				NetUtil netUtil = new NetUtil(PayActivity.this);
				netUtil.setDelegate(PayActivity.this);
				netUtil.setTag(NetUtil.Net_Tag.Tag_3);
				netUtil.payWithOutAlipay(params);

			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK triggers a server check rather than trusting the page. onResume also runs on
		// return, so two checks may start; the paySuccess guard stops a second navigation.
		if (resultCode == Activity.RESULT_OK) {
			checkOrderValid();
		} else if (resultCode == Activity.RESULT_CANCELED) {
			System.out.println("resuot_canceled");
			Common.showToast(this, "取消支付");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * operFlag 1 opens PaySuccessActivity with the order, bill and success info and closes this
	 * screen; any other value shows the server's "message" text.
	 */
	private void paySuccess(String resultStr) {
		try {
			JSONObject jsonObject = new JSONObject(resultStr);
			if (jsonObject.getInt("operFlag") == 1) {
				Intent intent = new Intent(this, PaySuccessActivity.class);
				intent.putExtra("order", order);
				intent.putExtra("payOrder", payOrder);
				intent.putExtra("paysuccessinfo", paySuccessInfo);
				startActivity(intent);
				finish();
			} else {
				Common.showAlert(this, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			Common.showAlert(this, "抱歉，暂时无法处理账单");
		}
	}

	/**
	 * Called once the server confirms an external payment; it opens the success screen without the
	 * success info extra and closes this screen.
	 */
	private void payWithNetSuccess() {
		try {
			Common.showToast(this, "支付成功，您可以开始评价服务");
			Intent intent = new Intent(this, PaySuccessActivity.class);
			intent.putExtra("order", order);
			intent.putExtra("payOrder", payOrder);
			startActivity(intent);
			finish();
		} catch (Exception e) {

		}
	}

	/**
	 * Fills a PayReq from the prepay fields and the server-supplied sign, registers the app id
	 * with the SDK, then hands the request to the WeChat app.
	 */
	private void toWXPay(String appid, String noncestr, String packages, String partnerid, String prepayId,
			String sign, String timestamp) {
		PayReq req = new PayReq();
		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_WX_PARTNER_ID";
		req.prepayId = prepayId;
		req.nonceStr = noncestr;
		req.timeStamp = String.valueOf(timestamp);
		req.packageValue = packages;
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("appkey", APP_KEY));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		// The signature is taken as-is from the server reply and is not computed on the device.
		req.sign = sign;
		api.registerApp("YOUR_WX_APP_ID");
		api.sendReq(req);
	}
}
