/*
 * Top-up screen that shows the user's balance and launches a web payment for a chosen amount.
 * initView sends a balance query tagged Tag_1 and binds the amount radio group to the money field.
 * chargeAction starts PayWebActivity for a result, and onActivityResult treats RESULT_OK as a
 * completed top-up. On success the screen closes, first reopening PayActivity with the passed
 * order when the callback extra is "PayActivity". Network replies come back through
 * NetReceiveDelegate, where the tag separates the balance reply from top-up replies that carry
 * total_fee.
 */
package com.teldara.chezhushenghuo.activity_menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teldara.chezhushenghuo.CheZhuShengHuoActivity;
import com.teldara.chezhushenghuo.PayWebActivity;
import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.activity_common.PayActivity;
import com.teldara.chezhushenghuo.bean.Order;
import com.teldara.chezhushenghuo.bean.PayRedirectBean;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.Common;
import com.teldara.chezhushenghuo.util.UserUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 充值页面
 */
public class ChargeActivity extends CheZhuShengHuoActivity implements
		NetReceiveDelegate {
	private TextView myMoneyTextView;
	private TextView chargeMoneyTextView;
	private RadioGroup chargeMoneyGroup;
	private RadioButton rb1;
	private RadioButton rb2;
	private RadioButton rb3;
	private RadioButton rb4;
	private RadioGroup rgPay;// 支付方式

	/**
	 * Becomes null when the caller sends no "callback" extra; it is compared as
	 * "PayActivity".equals(callback), which tolerates null.
	 */
	private String callback = "";
	private Order order;
	/**
	 * Starts at 50 to match rb1 and the initial label, and is kept in sync by the radio group
	 * listener.
	 */
	private int money = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge);

		callback = getIntent().getStringExtra("callback");

		order = (Order) getIntent().getSerializableExtra("order");

		initView();
	}

	private void initView() {
		myMoneyTextView = (TextView) findViewById(R.id.tv_myMoney);

		Map<String, String> params = new HashMap<String, String>();

		params.put("customerId", UserUtil.getCustomerId(this));

		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		// The tag lets receiveSuccess tell this balance reply apart from other replies on the same
		// delegate.
		netUtil.setTag(NetUtil.Net_Tag.Tag_1);
		netUtil.queryUserMoney(params);

		chargeMoneyTextView = (TextView) findViewById(R.id.tv_charge_money);
		chargeMoneyGroup = (RadioGroup) findViewById(R.id.rg_charge_money);
		rb1 = (RadioButton) findViewById(R.id.rb_1);
		rb2 = (RadioButton) findViewById(R.id.rb_2);
		rb3 = (RadioButton) findViewById(R.id.rb_3);
		rb4 = (RadioButton) findViewById(R.id.rb_4);
		rgPay = (RadioGroup) findViewById(R.id.rgPay);

		chargeMoneyTextView.setText(money + " 元");

		chargeMoneyGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Anything other than rb1 to rb3 falls into the last branch, so rb4 or any
						// other checked id gives 500.
						if (rb1.getId() == checkedId) {
							money = 50;
						} else if (rb2.getId() == checkedId) {
							money = 100;
						} else if (rb3.getId() == checkedId) {
							money = 200;
						} else {
							money = 500;
						}

						chargeMoneyTextView.setText(money + "元");
					}
				});

	}

	public void chargeAction(View view) {
		// Only the rb_Pay choice starts a payment; with any other selection the click has no
		// visible effect.
		if (rgPay.getCheckedRadioButtonId() == R.id.rb_Pay) {
			Intent intent = new Intent(this, PayWebActivity.class);
			PayRedirectBean bean = new PayRedirectBean();
			// The amount goes as a string, e.g. money 200 gives total_fee "200".
			bean.setOperFlag(2); // 充值的flag值
			bean.setTotal_fee(money + "");
			intent.putExtra("redirectBean", bean);
			startActivityForResult(intent, 150);
		} else {
			rgPay.getCheckedRadioButtonId();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, so the request code 150 is not distinguished; codes other
		// than OK or CANCELED do nothing beyond the super call.
		if (resultCode == Activity.RESULT_OK) { // 支付成功
			chargeWithNetSuccess();
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// 支付取消
			System.out.println("resuot_canceled");
			Common.showToast(this, "取消充值");
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	public void chargeWithNetSuccess() {
		Common.showToast(this, "充值成功");

		if ("PayActivity".equals(callback)) {
			Intent intent = new Intent(this, PayActivity.class);
			intent.putExtra("order", order);
			startActivity(intent);
		}
		// Runs whether or not PayActivity was started, so back never returns to this screen after
		// a successful top-up.
		finish();
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		try {
			NetUtil netUtil = (NetUtil) delegate;
			JSONObject jsonObject = new JSONObject(result);
			// Tag_1 marks the balance query sent from initView.
			if (netUtil.tag == NetUtil.Net_Tag.Tag_1) {
				// getString throws when "integPoint" is missing; the empty catch swallows it and
				// the balance label keeps its previous text.
				String point = jsonObject.getString("integPoint");
				myMoneyTextView.setText((point == null ? "" : point) + "元");
			} else if (!jsonObject.isNull("total_fee")) {
				Common.showToast(this, "充值成功");
				if ("PayActivity".equals(callback)) {
					Intent intent = new Intent(this, PayActivity.class);
					intent.putExtra("order", order);
					startActivity(intent);
				}
				finish();
			} else {
				Common.showAlert(this, "充值遇到问题，请尝试重新充值");
			}

		} catch (Exception ignored) {
		}

		// Sits outside the try, so the HUD is dismissed even when parsing fails.
		dismissProgressHUD();
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		Common.showAlert(this, message);
		dismissProgressHUD();
	}

}
