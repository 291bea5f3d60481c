/*
 * Shows one saved car as a row with its plate and a delete button. Deleting requires confirming in
 * a dialog, and then a deleteCarRel request is sent with the car's id. On a successful reply the
 * row asks its parent PersonalCarInfoCell to reload, which rebuilds every row, this one included.
 */
package com.teldara.chezhushenghuo.cell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.bean.TCar;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.widget.ProgressHUD;

import java.util.HashMap;
import java.util.Map;

public class PersonalCarInfoCellItem extends RelativeLayout implements NetReceiveDelegate{
	private LinearLayout cell;
	private Activity activity;
	private TCar tCar;
	private ProgressHUD progressHUD;
	
	private PersonalCarInfoCell personalCarInfoCell;
	
	public PersonalCarInfoCellItem(Context context,Activity activity,PersonalCarInfoCell parentCell,TCar tcar) {
		super(context);
		this.activity=activity;
		// The source of both the displayed plate and the carId sent on delete.
		tCar=tcar;
		personalCarInfoCell=parentCell;
		initView();
	}
	
	private void initView(){
		cell=(LinearLayout) ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cell_personal_car_info_item, null);
		TextView carInfoTextView=(TextView) cell.findViewById(R.id.tv_car_info);
		// A null plate shows as empty text.
		String carnumString="";
		if (tCar.getLisenseNo()!=null) {
			carnumString+=tCar.getLisenseNo();
		}
		carInfoTextView.setText(carnumString);
		Button delButton=(Button) cell.findViewById(R.id.btn_del);
		delButton.setOnClickListener(delAction);
		LayoutParams params=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(cell,params);
	}
	
	private View.OnClickListener delAction=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定删除该车辆信息?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The HUD and request start only after the user confirms. Cancel just closes
					// the dialog.
					progressHUD=ProgressHUD.show(activity, "正在删除...");
					Map<String, String>params=new HashMap<String, String>();
					params.put("carId", tCar.getCarId());
					NetUtil netUtil=new NetUtil(activity);
					// No tag is set because this delegate handles only the delete request.
					netUtil.setDelegate(PersonalCarInfoCellItem.this);
					netUtil.deleteCarRel(params);
				}
			}).setNegativeButton("取消", null).create().show();
			
		}
	};

	@Override
	public void receiveSuccess(NetReceiveDelegate req, String response) {
		// The response body is not inspected, so any success reply triggers the reload.
		progressHUD.dismiss();
		try {
			if (personalCarInfoCell!=null) {
				// getData removes all rows, this one included, and recreates them from the fresh
				// list.
				personalCarInfoCell.getData();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate req, String message) {
		// On failure the HUD is closed and no message is shown.
		progressHUD.dismiss();
	}
}
