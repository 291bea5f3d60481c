/*
 * Shows an order-failure message in a full-size overlay whose close icon and back button share one
 * action. That action detaches the overlay, opens OrderActivity from the given activity and
 * finishes that activity, so both buttons leave the current screen.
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

import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.activity_menu.OrderActivity;

public class OrderFailDialog extends RelativeLayout {

	private String message;
	private Context context;
	private Activity activity;
	public OrderFailDialog(Context context, Activity activity, String message) {
		super(context);
		this.message = message;
		this.context = context;
		this.activity = activity;
		initView();
	}
	private void initView() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_order_fail, null);
		
		ImageButton closeButton = (ImageButton) view.findViewById(R.id.ib_close);
		closeButton.setOnClickListener(closeAction );
		TextView contentTextView = (TextView) view.findViewById(R.id.tv_content);
		// A null message is shown as empty text rather than passed to setText.
		contentTextView.setText(message == null ? "" : message);
		
		Button backButton = (Button) view.findViewById(R.id.btn_close);
		backButton.setOnClickListener(closeAction);
		
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
	}
	
	private View.OnClickListener closeAction = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			removeFromSuperView();
			// The activity passed in, not the view's context, launches OrderActivity and is
			// finished right after, so going back does not return to it.
			Intent intent = new Intent(activity, OrderActivity.class);
			activity.startActivity(intent);
			activity.finish();
			
		}
	};
	
	private void removeFromSuperView() {
		((ViewGroup)getParent()).removeView(this);
		
	}
}
