/*
 * Looks up the order for the appointment id passed in the intent and lets the user either pay it
 * or go to the order list. onCreate reads the appointId extra, wires both buttons, then calls
 * queryPoint. queryPoint sends the saved location and customer id to queryMyAppoint, with this
 * activity as the delegate for the reply. receiveSuccess keeps the order whose appointId matches,
 * and payAction forwards it to PayActivity. Both buttons finish this screen after starting the
 * next one.
 */
package com.teldara.chezhushenghuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.google.gson.reflect.TypeToken;
import com.teldara.chezhushenghuo.activity_common.PayActivity;
import com.teldara.chezhushenghuo.activity_menu.OrderActivity;
import com.teldara.chezhushenghuo.bean.Order;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.Common;
import com.teldara.chezhushenghuo.util.JsonUtil;
import com.teldara.chezhushenghuo.util.MySharedPreference;
import com.teldara.chezhushenghuo.util.UserUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SuccessOrderActivity extends CheZhuShengHuoActivity implements NetReceiveDelegate {
	
	private Button payButton = null;
	private Button toOrderButton = null ;
	private Order order = null;
	/**
	 * Read from the intent in onCreate and null if the extra is absent, in which case no order
	 * matches, since equals(null) is false.
	 */
	private String appointId = "" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_successorder);
		
		appointId = getIntent().getStringExtra("appointId");

		order = null;
		this.payButton = (Button) findViewById(R.id.btn_payit);
		this.payButton.setOnClickListener(payAction);
		this.toOrderButton = (Button) findViewById(R.id.btn_goto_order);
		this.toOrderButton.setOnClickListener(toOrderAction);
		queryPoint();		
	}
	
	private void queryPoint() {
		MySharedPreference sp = new MySharedPreference(this);
		Double lon = 0.0;
		Double lat = 0.0;
		// An empty stored latitude string sends 1 for both coordinates; otherwise both stored
		// strings are parsed, so a stored "39.9" becomes 39.9.
		if ("".equals(sp.getKeyStr("sp_last_poi_Lat"))) {
			lat = 1d;
			lon = 1d;
		} else {
			lat = Double.valueOf(sp.getKeyStr("sp_last_poi_Lat"));
			lon = Double.valueOf(sp.getKeyStr("sp_last_poi_Lon"));
		}
		
		// 构造请求参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("customerId",  UserUtil.getCustomerId(this));
		// Concatenating with "" formats the Double, so the fallback value is sent as "1.0".
		params.put("msb.longItude", ""+lon);
		params.put("msb.latItude", ""+lat);
	
		NetUtil netUtil = new NetUtil(this);
		// Registers this activity to get the reply in receiveSuccess or receiveFail.
		netUtil.setDelegate(this);
		netUtil.queryMyAppoint(params);
		System.out.println("queryMyAppoint");
	}
	
	
	OnClickListener payAction = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps are ignored until a matching order has arrived, and always ignored if none
			// matched.
			if (order != null ) {
				Intent intent = new Intent(SuccessOrderActivity.this, PayActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
				finish();
			}
		}
	};
	OnClickListener toOrderAction = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SuccessOrderActivity.this, OrderActivity.class);
			startActivity(intent);
			finish();
		}
	} ;

	
	/**
	 * The last entry in "dataList" whose appointId matches wins. With no match, or on any parse
	 * error, order keeps its previous value, which starts as null, so the pay button does nothing.
	 */
	@Override
	public void receiveSuccess(NetReceiveDelegate netBase, String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);			
			String data = jsonObject.getString("dataList");
			// TypeToken keeps the List<Order> element type for the JSON conversion, which type
			// erasure would otherwise drop.
			Type listType = new TypeToken<List<Order>>() {}.getType();
			List<Order> list = (List<Order>) JsonUtil.json2Any(data, listType );
			for (Order o : list) {
				if (o.getAppointId().equals(appointId)) {
					order = o ;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Common.showToast(this, "服务端数据解析失败");
		}
	}

	/**
	 * Only hides the progress indicator; order is left as it was.
	 */
	@Override
	public void receiveFail(NetReceiveDelegate netBase, String statusString) {
		dismissProgressHUD();
	}
	
}
