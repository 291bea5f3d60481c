/*
 * Shows the result of a successful appointment in a full-size overlay with three ways out. Close
 * detaches the overlay and finishes the host activity. Navigation hands off to
 * OnOrderSuccessListener. The cancel button asks for confirmation, then posts the appointId to the
 * server through NetUtil with this class as delegate. receiveSuccess reads operFlag, shows a
 * success or failure toast and detaches the overlay, while receiveFail only shows a toast.
 */
package com.teldara.chezhushenghuo.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.widget.ProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSuccessDialog extends RelativeLayout implements NetReceiveDelegate{

	private String message;
	private Context context;
	private String appointId;
	private Activity activity;
	private ProgressHUD progressHUD;
	
	public interface OnOrderSuccessListener{
		void guideToTargetPlace();
	}
	private OrderSuccessDialog.OnOrderSuccessListener  onOrderSuccessListener;
	
	public void setOnOrderSuccessListener (OrderSuccessDialog.OnOrderSuccessListener  onOrderSuccessListener) {
		this.onOrderSuccessListener = onOrderSuccessListener;
	}
	
	public OrderSuccessDialog(Context context, Activity activity, String message, String appointId) {
		super(context);
		this.context = context;
		this.message = message;
		this.activity = activity;
		this.appointId = appointId;
		initView();
	}
	
	private void initView() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_order_success, null);
		
		//防止点击透明区域让其消失
		view.setOnClickListener(bgViewClickListener );
		
		ImageButton closeButton = (ImageButton) view.findViewById(R.id.ib_close);
		closeButton.setOnClickListener(closeAction );
		TextView contentTextView = (TextView) view.findViewById(R.id.tv_content);
		// Both a null message and the literal text "null" leave the layout's own text in place.
		if (message != null && !"null".equals(message)) {
			contentTextView.setText(message);
		}
		Button cancelButton = (Button) view.findViewById(R.id.btn_to_pay);
		cancelButton.setOnClickListener(cancelAction );
		
		Button backButton = (Button) view.findViewById(R.id.btn_close);
		backButton.setOnClickListener(closeAction);
		
		Button navigationButton = (Button) view.findViewById(R.id.btn_navigation);
		navigationButton.setOnClickListener(navigationAction);
		
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
	}
	
	/**
	 * The empty body still matters: registering any click listener makes the root clickable, so
	 * taps on its blank area are consumed here.
	 */
	private View.OnClickListener bgViewClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
		}
	};
	private View.OnClickListener closeAction = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			removeFromSuperView();
			// Shared by the close icon and the back button; this ends the host screen, not just
			// the overlay.
			activity.finish();
			
		}
	};
	
	private void removeFromSuperView() {
		((ViewGroup)getParent()).removeView(this);
	}
	private View.OnClickListener cancelAction = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Only the positive button calls cancel(); the negative button just dismisses the
			// alert.
			new AlertDialog.Builder(context)		   
			 			   .setTitle("提示")
			               .setMessage("确定要取消本次预约吗？")
			               .setPositiveButton("确定", new DialogInterface.OnClickListener() {                
			            	   @Override
			            	   public void onClick(DialogInterface dialog, int which) {
			            		   cancel();
							}
						})
			               .setNegativeButton("取消", null)
			               .create().show();  
		}
	};
	
	
	private View.OnClickListener navigationAction = new OnClickListener() {
		@Override
		public void onClick(View v) {
			System.out.println("navigation");
			// Without a listener the tap does nothing; with one, the host activity is finished
			// right after the listener is told.
			if (onOrderSuccessListener != null) {
				onOrderSuccessListener.guideToTargetPlace();
				activity.finish();
			}
			
		}
	};
	
	@Override
	public void receiveSuccess(NetReceiveDelegate netReceiveDelegate,
			String responseObject) {
		
		try {
			
			JSONObject jsonObject = new JSONObject(responseObject);
			// An operFlag of 1 means cancelled, and any other value shows the server's message
			// field. A reply lacking operFlag, or a failed reply lacking message, throws, is only
			// printed, and leaves the overlay on screen.
			if (jsonObject.getInt("operFlag") == 1) {
				Toast.makeText(activity, "取消预约成功", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(activity, "取消预约失败:\n"+jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
			}
			// The overlay is detached after either toast, but unlike the close path the host
			// activity is not finished.
			removeFromSuperView();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void receiveFail(NetReceiveDelegate netReceiveDelegate,
			String errorMsg) {
		// On a network failure the overlay stays, so the user can try cancelling again.
		Toast.makeText(activity, "取消预约失败:\n"+errorMsg, Toast.LENGTH_SHORT).show();
	}
	
	private void cancel() {
		Map<String, String> params = new HashMap<String, String>();
		// appointId comes straight from the constructor and is the only parameter sent.
		params.put("appointId", appointId);
		NetUtil netUtil = new NetUtil(activity);
		netUtil.setDelegate(this);
		netUtil.cancelAppoint(params);
	}
	
}
