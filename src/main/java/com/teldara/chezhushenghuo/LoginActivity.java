/*
 * Logs a user in with a phone number and an SMS code. sendMsgAction checks the number, remembers
 * it in phoneNumberStr and requests a code (Tag_1). It also starts a one-second timer that counts
 * the send button down from 60 before enabling it again. loginAction goes on only when the entered
 * number matches the remembered one and a code is filled in, then sends the number, the code and
 * the device id (Tag_2). A Tag_2 reply with a customer id saves the profile and opens either the
 * main screen or the first-login screen, depending on isFirst.
 */
package com.teldara.chezhushenghuo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.tencent.android.tpush.XGPushManager;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.AppUtil;
import com.teldara.chezhushenghuo.util.Common;
import com.teldara.chezhushenghuo.util.DeviceUtil;
import com.teldara.chezhushenghuo.util.UserUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginActivity extends CheZhuShengHuoActivity implements
		NetReceiveDelegate {

	private View frame;
	private EditText phoneEditText;
	private String phoneNumberStr;
	private EditText verifyCodeEditText;

	private Timer timer;
	private TimerTask task;
	/**
	 * Seconds left before a code can be requested again; it is reset to 60 on each send and
	 * lowered by one on every handler tick.
	 */
	private int remainCount = 60;
	private View sendMsgView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		XGPushManager.onActivityStarted(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(this);
	}

	private void initView() {
		frame = findViewById(R.id.view_frame);
		phoneEditText = (EditText) findViewById(R.id.et_phone);
		verifyCodeEditText = (EditText) findViewById(R.id.et_verify_code);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
        int height = AppUtil.getSreenHeight(this);
        // The frame is sized to the screen height minus 25 dp, and this is recomputed on each
        // focus change.
        height = height - AppUtil.dip2px(this, 25.0);
		ViewGroup.LayoutParams params = frame.getLayoutParams();
		params.height = height;
		frame.setLayoutParams(params);
	}

	public void loginAction(View view) {
		String phoneNumber = phoneEditText.getText().toString().trim();
		String verifyCode = verifyCodeEditText.getText().toString().trim();
		if ("".equals(phoneNumber) || !Common.isMobileNumber(phoneNumber)) {
			Common.showAlert(this, "请填写您正确的手机号码");
			return;
		}
		// phoneNumberStr is set only by sendMsgAction, so null means no code has been requested on
		// this screen yet.
		if (phoneNumberStr == null) {
			Common.showAlert(this, "您还没有获取到验证码信息，请先发送验证码");
			return;
		}
		if (!phoneNumber.equals(phoneNumberStr)) {
			Common.showAlert(this, "您提交的手机号发生变化，请重新发送验证码");
			return;
		}
		if ("".equals(verifyCode)) {
			Common.showAlert(this, "请先填写手机验证码");
			return;
		}

		showProgressHUD();
		Map<String, String> params = new HashMap<String, String>();
		params.put("tcustomer.mobilePhone", phoneNumber);
		params.put("tcustomer.checkNum", verifyCode);
		params.put("tcustomer.machKey", DeviceUtil.getDeviceId(this));
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_2);
		netUtil.login(params);
	}

	public void sendMsgAction(View view) {
		this.sendMsgView = view;
		String phoneNumber = phoneEditText.getText().toString().trim();
		if ("".equals(phoneNumber) || !Common.isMobileNumber(phoneNumber)) {
			Common.showAlert(this, "请填写您正确的手机号码");
			return;
		}
		// The button stays disabled until the countdown ends, so a second tap cannot start a
		// second timer in the meantime.
		view.setEnabled(false);
		this.phoneNumberStr = phoneNumber;// 记录获取校验码的手机号
		Map<String, String> params = new HashMap<String, String>();
		params.put("tcustomer.mobilePhone", phoneNumber);
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_1);
		netUtil.sendMsg(params);

		remainCount = 60;
		// The TimerTask runs on a background thread and only posts a message; the Handler, created
		// with the activity on the main thread, updates the button. The first tick fires at once,
		// so 59 shows immediately, 0 after 59 s, and at 60 s the count reaches -1 and the button
		// is restored.
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		timer.schedule(task, 0, 1000);
	}

	private void initSendButton() {
		sendMsgView.setEnabled(true);
		((Button) sendMsgView).setText("获取短信码");
		// Errors from cancelling are ignored, so the button is restored regardless.
		try {
			task.cancel();
			timer.cancel();
		} catch (Exception e) {
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			remainCount--;

			if (remainCount >= 0) {
				((Button) sendMsgView).setText(remainCount
						+ "秒后可重发");
			} else {
				initSendButton();
			}
		}
	};

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		try {
			NetUtil netUtil = (NetUtil) delegate;
			JSONObject jsonObject = new JSONObject(result);
			if (netUtil.tag == NetUtil.Net_Tag.Tag_2) {
				String message = jsonObject.getString("message");
				// A null customerId means the login was refused, and the server's message is shown
				// instead.
				if (!jsonObject.getJSONObject("tcustomer").isNull("customerId")) {
					UserUtil.setMyUserProfile(this, jsonObject.toString());
					Common.showToast(this, "登录成功");
					// An isFirst of 0 goes to the main screen; any other value goes to the
					// first-login screen.
					int isfirst = jsonObject.getInt("isFirst");
					if(isfirst == 0){
						Intent intent = new Intent(this, NewMainActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(this, LoginFirstActivity.class);
						startActivity(intent);
					}
					finish();
				} else {
					Common.showAlert(this, message);
				}
			}
		} catch (Exception e) {
			Common.showAlert(this, "服务端数据解析失败");
		}
		// Reached after every reply, including the Tag_1 SMS replies, whose content is not
		// checked.
		dismissProgressHUD();
	}

	/**
	 * Splits an underscore-joined list of numbers and returns false when phoneNumberStr is among
	 * them, true otherwise; for example, "a_b" with phoneNumberStr equal to b gives false.
	 */
	private boolean checkIsFirstLogin(String phoneStrs) {
		boolean flag = true;
		String[] phones = phoneStrs.split("_");
		for (String phone : phones) {
			if (phone.equals(phoneNumberStr)) {
				flag = false;
				break;
			}
		}
		return flag;
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		dismissProgressHUD();
		Common.showAlert(this, message);
	}
}
