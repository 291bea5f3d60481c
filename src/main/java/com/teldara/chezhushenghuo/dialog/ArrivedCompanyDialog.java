/*
 * Builds a full-size overlay for an order at a company, showing the company name, a pay button
 * labelled with the order's member points, a close button and a call button. While it is built, it
 * asks NetUtil for a service phone number, with itself as delegate, and receiveSuccess stores the
 * reply in servPhone for the call button. Closing and paying both go through removeFromSuperView,
 * which tells the optional OnArrivedListener and then detaches this view.
 */
package com.teldara.chezhushenghuo.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.activity_common.PayActivity;
import com.teldara.chezhushenghuo.bean.Order;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class ArrivedCompanyDialog extends RelativeLayout implements NetReceiveDelegate {
	private Context context;
	private Order order;
	/**
	 * Starts empty, so tapping call before the phone reply arrives dials the uri "tel:" with no
	 * number.
	 */
	private String servPhone = "";
	private ArrivedCompanyDialog.OnArrivedListener onArrivedListener;
	
	public interface OnArrivedListener {
		void onArrivedDialogClosed ();
	}
	
	public void setOnArrivedListener (ArrivedCompanyDialog.OnArrivedListener onArrivedListener) {
		this.onArrivedListener = onArrivedListener;
	}
	public ArrivedCompanyDialog(Context context, Order order) {
		super(context);
		this.context = context;
		this.order = order;
		initView();
		
	}
	
	private void initView() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_arrived_company, null);
		
		ImageButton closeButton = (ImageButton) view.findViewById(R.id.ib_close);
		closeButton.setOnClickListener(closeAction );
		TextView companyNameTextView = (TextView) view.findViewById(R.id.tv_company_name);
		// Prefixing an empty string turns a null company name into the text "null" instead of
		// passing null to setText.
		companyNameTextView.setText(""+order.getTCompany().getCompanyName());
		Button payButton = (Button) view.findViewById(R.id.btn_pay);
		payButton.setText("支付"+order.getMemberPoints()+"元");
		payButton.setOnClickListener(payAction);
		servPhone();
		Button callButton = (Button) view.findViewById(R.id.btn_call);
		callButton.setOnClickListener(callAction);
		
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
	}
	
	//关闭dialog
	private View.OnClickListener closeAction = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			removeFromSuperView();
		}
	};
	
	private void removeFromSuperView() {
		// The listener hears of the close before the view is detached, and the parent must be a
		// ViewGroup for the cast below.
		if (onArrivedListener != null) {
			onArrivedListener.onArrivedDialogClosed();
		}
		((ViewGroup)getParent()).removeView(this);
		
	}
	
	
	//支付dialog
	private View.OnClickListener payAction = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(context, PayActivity.class);
			intent.putExtra("order", order);
			context.startActivity(intent);
			// PayActivity is started with the order as an extra before the overlay removes itself,
			// so the pay path also notifies the listener.
			removeFromSuperView();
		}
	};
	
	//拨打电话
	private View.OnClickListener callAction = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			try {
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call; any exception from starting it, such as no app to handle it, shows the
				// invalid-number alert.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+servPhone));
				context.startActivity(intent);
			} catch (Exception e) {
				Common.showAlert(context, "抱歉,号码已经失效");
			}
		}
	};
	
	//获取服务电话
	@Override
	public void receiveSuccess(NetReceiveDelegate netReceiveDelegate,
			String responseObject) {
		try {
			JSONObject jsonObject = new JSONObject(responseObject);
			// If the reply lacks a servPhone key, getString throws, the exception is only printed
			// and servPhone keeps its earlier value.
			servPhone = jsonObject.getString("servPhone");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void receiveFail(NetReceiveDelegate netReceiveDelegate,
			String errorMsg) {
		
	}
	
	private void servPhone () {
		NetUtil netUtil = new NetUtil(context);
		netUtil.setDelegate(this);
		netUtil.chzhServPhone(null);
	}
	
}
