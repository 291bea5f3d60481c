/*
 * Shows one company in a push-subscription list, with its name and a switch icon: on for status
 * "1", off for any other status. A tap passes the row's position to the listener, calling
 * cancelCompanyPush when the status is "1" and setCompanyPush otherwise. This class never changes
 * the status or redraws the icon itself.
 */
package com.teldara.chezhushenghuo.cell;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.bean.PushCompany;

public class PushManagerCell extends RelativeLayout {
	private RelativeLayout cell;
	private Context context;

	private PushCompany pushCompany;
	
	private int position;
	/**
	 * Must be set before the first tap, because pushAction calls it without a null check.
	 */
	private OnPushManagerListener onPushManagerListener;
	
	public void setOnPushManagerListener(
			OnPushManagerListener onPushManagerListener) {
		this.onPushManagerListener = onPushManagerListener;
	}

	public PushManagerCell(Context context,PushCompany pushCompany,int position) {
		super(context);
		this.position=position;
		this.context=context;
		this.pushCompany=pushCompany;
		setGravity(Gravity.CENTER_HORIZONTAL);
		initView();
	}
	
	private void initView(){
		cell=(RelativeLayout) ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cell_push_manager, null);
		TextView companyName=(TextView) cell.findViewById(R.id.tv_company_name);
		TextView address=(TextView) cell.findViewById(R.id.tv_address);
		ImageButton pushButton=(ImageButton) cell.findViewById(R.id.ib_push_button);
		// The address line is always hidden in this row.
		address.setVisibility(View.GONE);
		// The listener is attached first, so taps still work if a null company or field throws
		// below. The exception is only printed, and the row is still added.
		try{
			pushButton.setOnClickListener(pushAction);
			String status=pushCompany.getStatus();
			if ("1".equals(status)) {
				pushButton.setImageDrawable(getResources().getDrawable(R.drawable.switch_open));
			}else {
				pushButton.setImageDrawable(getResources().getDrawable(R.drawable.switch_close));
			}
			companyName.setText(pushCompany.getTcompany().getCompanyName());
		}catch (Exception e) {
			e.printStackTrace();
		}
		LayoutParams params=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(cell,params);
	}
	
	private View.OnClickListener pushAction=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Status is read again at tap time, so the choice follows the PushCompany object's
			// current status, not the icon shown.
			String status=pushCompany.getStatus();
			if ("1".equals(status)) {
				onPushManagerListener.cancelCompanyPush(position);
			}else {
				onPushManagerListener.setCompanyPush(position);
			}
		}
	};
	
	public interface OnPushManagerListener{
		public void setCompanyPush(int position);
		public void cancelCompanyPush(int position);
	}
}
