/*
 * Lets the user pick one of their cars after an order failed, then reports the chosen car id.
 * Building the view starts a request, with a progress HUD shown, for the customer's cars priced
 * for the given company and service type. receiveSuccess parses the carList reply into cars and
 * fills the container with one DialogSelectCarCellItem per car. selectPosition holds the chosen
 * index and starts at 0, so the first car is preselected. Each row tap updates it and rebuilds all
 * rows, and confirm passes the car at that index to OnOrderFailSelectListener and closes.
 */
package com.teldara.chezhushenghuo.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.bean.ComProRel;
import com.teldara.chezhushenghuo.bean.CompanyDetail;
import com.teldara.chezhushenghuo.bean.TCar;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.Common;
import com.teldara.chezhushenghuo.util.JsonUtil;
import com.teldara.chezhushenghuo.util.UserUtil;
import com.teldara.chezhushenghuo.widget.ProgressHUD;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderFailSelectCarDialog extends RelativeLayout implements NetReceiveDelegate, DialogSelectCarCellItem.OnDialogSelectCarListener {

	private CompanyDetail companyDetail;
	private ComProRel comProRel;
	private Context context;
	private ProgressHUD progressHUD;
	private LinearLayout optionContainerLayout;
	/**
	 * Replaced wholesale on each successful reply; its order defines the indexes used as row tags
	 * and by selectPosition.
	 */
	private List<TCar> cars = new ArrayList<TCar>();
	private int selectPosition = 0;
	
	public OrderFailSelectCarDialog(Context context, CompanyDetail companyDetail, ComProRel comProRel) {
		super(context);
		this.companyDetail = companyDetail;
		this.comProRel = comProRel;
		this.context = context;
		initView();
	}
	
	public interface OnOrderFailSelectListener {
		void onCarSelectConfirm(String carId);
	}
	
	private OrderFailSelectCarDialog.OnOrderFailSelectListener onOrderFailSelectListener;
	
	public void setOnOrderFailSelectListener(OrderFailSelectCarDialog.OnOrderFailSelectListener onOrderFailSelectListener) {
		this.onOrderFailSelectListener = onOrderFailSelectListener;
	}
	
	private void initView() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_order_fail_select_car, null);
		
		ImageButton closeButton = (ImageButton) view.findViewById(R.id.ib_close);
		closeButton.setOnClickListener(closeAction );
		
		optionContainerLayout = (LinearLayout) view.findViewById(R.id.ll_car_option_container);
		Button confirmButton = (Button) view.findViewById(R.id.btn_select_confirm);
		confirmButton.setOnClickListener(confirmAction );
		
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		getData();
		
	}
	
	private View.OnClickListener confirmAction = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (onOrderFailSelectListener != null) {
				
				// Covers no cars loaded yet or an empty list: nothing is reported, but the overlay
				// still closes below.
				if (selectPosition < cars.size()) {
					onOrderFailSelectListener.onCarSelectConfirm(cars.get(selectPosition).getCarId());
				}
				
			}
			removeFromSuperView();
			
		}
	};
	
	private View.OnClickListener closeAction = new OnClickListener() {
		@Override
		public void onClick(View view) {
			removeFromSuperView();
			
		}
	};
	
	private void removeFromSuperView() {
		((ViewGroup)getParent()).removeView(this);
	}
	
	//获取各种相关数据
	private void getData() {
		progressHUD = ProgressHUD.show(context, "正在加载...");

		Map<String, String> params = new HashMap<String, String>();
		// 客户ID
		params.put("customerId", UserUtil.getCustomerId(context));
		// 公司Id
		params.put("companyId", companyDetail.getCompanyId());
		// 服务类型
		params.put("servType", comProRel.getTServProduct().getServType());

		NetUtil netUtil = new NetUtil(context);
		netUtil.setDelegate(this);
		// The tag lets receiveSuccess recognise this reply; a reply with any other tag is ignored
		// apart from dismissing the HUD.
		netUtil.setTag(NetUtil.Net_Tag.Tag_1);
		netUtil.queryCarsByCustPrice(params);
	}
	
	@Override
	public void receiveSuccess(NetReceiveDelegate netReceiveDelegate,
			String responseObject) {
		NetUtil netUtil = (NetUtil)netReceiveDelegate;
		try {
			if (netUtil.tag == NetUtil.Net_Tag.Tag_1) {
				JSONObject jsonObject = new JSONObject(responseObject);
				Type type = new TypeToken<List<TCar>>() {
				}.getType();
				// carList is read as text and turned into a TCar list by JsonUtil using the
				// TypeToken type; a missing key or bad JSON lands in the catch and shows the
				// parse-failure toast.
				List<TCar> items = (List<TCar>) JsonUtil.json2Any(jsonObject.getString("carList"), type);
				cars.clear();
				cars.addAll(items);
				addCarView(cars);
			}
			
		} catch (Exception e) {
			Common.showToast(context, "服务端数据解析失败");
		}
		// Runs after the try/catch, so the HUD is dismissed whether parsing succeeded or failed.
		progressHUD.dismiss();
	}
	
	@Override
	public void receiveFail(NetReceiveDelegate netReceiveDelegate,
			String errorMsg) {
		progressHUD.dismiss();
		
	}
	
	
	private void addCarView(List<TCar> cars) {
		if (cars != null) {
			
			optionContainerLayout.removeAllViews();
			
			int i = 0;
			for (TCar tCar : cars) {
				
				boolean isSelected = false;
				if (i == selectPosition) {
					isSelected = true;
				}
				// The index goes in as a string tag that the row parses back with Integer.valueOf;
				// the third car, for example, gets tag "2".
				DialogSelectCarCellItem item = new DialogSelectCarCellItem(context, i+"", tCar, isSelected);
				item.setOnDialogSelectCarListener(this);
				optionContainerLayout.addView(item);
				i=i+1;
			}
		}
	}

	@Override
	public void onClick(int index) {
		
		// Rebuilding every row moves the disabled state. With three cars, tapping row 2 sets
		// selectPosition to 2, row 0 becomes enabled and row 2 disabled, and confirm then sends
		// the id of cars.get(2).
		selectPosition = index;
		addCarView(cars);
		
	}
}
