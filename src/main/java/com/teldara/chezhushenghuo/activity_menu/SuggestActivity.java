/*
 * Screen where the user picks a suggestion type, types a title and content, and sends them to the
 * server, and which also shows and dials a service phone number. onCreate inflates the layout,
 * then initView asks for the phone number through a NetUtil tagged Tag_1. The submit request uses
 * a NetUtil with no tag set. Both requests report back to this activity, and receiveSuccess tells
 * them apart by that tag: it fills the phone field for Tag_1 and clears the form otherwise.
 * callAction dials whatever text the phone field holds when it is pressed.
 */
package com.teldara.chezhushenghuo.activity_menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teldara.chezhushenghuo.CheZhuShengHuoActivity;
import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.Common;
import com.teldara.chezhushenghuo.util.UserUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SuggestActivity extends CheZhuShengHuoActivity implements
		NetReceiveDelegate {
	/**
	 * Suggestion type sent as help.helpTye. It starts at 1 and is replaced by the tag of the last
	 * pressed type button.
	 */
	private int type = 1;
	private TextView titleTextView, contentTextView, servPhoneTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		initView();
	}

	private void initView() {
		titleTextView = (TextView) findViewById(R.id.et_suggest_title);
		contentTextView = (TextView) findViewById(R.id.et_suggest_content);
		servPhoneTextView = (TextView) findViewById(R.id.tv_servPhone);
		NetUtil netUtil = new NetUtil(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_1);
		netUtil.setDelegate(this);
		netUtil.chzhServPhone(null);
	}

	/**
	 * Click handler shared by the type buttons. It re-enables each sibling Button whose tag
	 * differs from the pressed one, then disables the pressed one and stores its tag as the type.
	 * A tag of "3" sets type to 3, and a non-numeric tag makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public void typeAction(View view) {
		int count = ((ViewGroup) view.getParent()).getChildCount();
		for (int i = 0; i < count; i++) {
			View v = ((ViewGroup) view.getParent()).getChildAt(i);
			if (v != null && v instanceof Button) {
				if (!view.getTag().toString().equals(v.getTag().toString())) {
					v.setEnabled(true);
				}
			}
		}
		type = Integer.valueOf(view.getTag().toString());
		view.setEnabled(false);
	}

	public void submitAction(View view) {
		String title = titleTextView.getText().toString();
		String content = contentTextView.getText().toString();
		// Title is checked before content, so only one alert shows at a time. Text made only of
		// spaces passes both checks.
		if ("".equals(title)) {
			Common.showAlert(this, "请先填写标题");
		} else if ("".equals(content)) {
			Common.showAlert(this, "请先填写内容");
		} else {
			showProgressHUD();
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("customerId", UserUtil.getCustomerId(this));
			parameters.put("help.helpTye", type + "");
			parameters.put("help.title", title);
			parameters.put("help.notes", content);
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.saveHelp(parameters);
		}

	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String dataString) {
		try {
			NetUtil netUtil = (NetUtil) delegate;
			// Only the service-phone request sets Tag_1, so any other tag is handled as a finished
			// submission.
			if (netUtil.tag == NetUtil.Net_Tag.Tag_1) {
				JSONObject object = new JSONObject(dataString);
				servPhoneTextView.setText(object.getString("servPhone"));
			} else {
				titleTextView.setText("");
				contentTextView.setText("");
				Common.showAlert(this, "提交成功，谢谢你的建议，我们会及时处理");
			}
		} catch (Exception e) {
		}
		// Reached even when parsing fails, because the empty catch falls through. The phone
		// request never showed the HUD.
		dismissProgressHUD();
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String errorMessage) {
		dismissProgressHUD();
	}

	public void callAction(View view) {
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ servPhoneTextView.getText()));
			startActivity(intent);
		} catch (Exception e) {
			Common.showAlert(this, "抱歉，无法找到该手机的电话应用，无法使用拨号功能。");
		}
	}
}
