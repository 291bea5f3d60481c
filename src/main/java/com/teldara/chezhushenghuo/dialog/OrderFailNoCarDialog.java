/*
 * Shows an order-failure message for a user without a usable car, in a full-size overlay. The
 * close icon only detaches the overlay. The fill button detaches it and opens
 * PerfectCarInfoActivity from the given activity without finishing that activity, so the user can
 * come back to it.
 */
package com.teldara.chezhushenghuo.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldara.chezhushenghuo.PerfectCarInfoActivity;
import com.teldara.chezhushenghuo.R;

public class OrderFailNoCarDialog extends RelativeLayout {

	private String message;
	private Context context;
	private Activity activity;
	public OrderFailNoCarDialog(Context context, Activity activity, String message) {
		super(context);
		this.activity = activity;
		this.context = context;
		this.message = message;
		initView();
	}
	private void initView() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_order_fail_no_car, null);
		
		ImageButton closeButton = (ImageButton) view.findViewById(R.id.ib_close);
		closeButton.setOnClickListener(closeAction );
		TextView contentTextView = (TextView) view.findViewById(R.id.tv_content);
		// A null message becomes empty text.
		contentTextView.setText(message == null ? "" : message);
		// 完善车辆信息
		Button fillButton = (Button) view.findViewById(R.id.btn_fill_car_info);
		fillButton.setOnClickListener(fillCarAction );
		
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
	}
	
	private View.OnClickListener closeAction = new OnClickListener() {
		@Override
		public void onClick(View view) {
			removeFromSuperView();
		}
	};
	
	private View.OnClickListener fillCarAction = new OnClickListener() {
		@Override
		public void onClick(View v) {
			System.out.println("fillCarAction");
			removeFromSuperView();
			// The current activity is left running, so backing out of the car info screen lands on
			// it again.
			Intent intent = new Intent(activity, PerfectCarInfoActivity.class);
			activity.startActivity(intent);
		}
	};
	/**
	 * Both actions call this first, so the overlay is gone before any new screen starts.
	 */
	private void removeFromSuperView() {
		((ViewGroup)getParent()).removeView(this);
	}
}
