/*
 * Shows the signed-in customer's saved cars and a form for adding one. Construction inflates the
 * layout and requests the car list, and each car returned becomes a PersonalCarInfoCellItem row.
 * The model is chosen in SelectCarBrandActivity, and configCarInfo fills the three selections that
 * saving requires. Both requests use this object as delegate and are told apart by tag: Tag_1 for
 * saving, Tag_2 for the list. A successful save clears the form and fetches the list again.
 */
package com.teldara.chezhushenghuo.cell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.SelectCarBrandActivity;
import com.teldara.chezhushenghuo.bean.CarBrand;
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

public class PersonalCarInfoCell extends RelativeLayout implements NetReceiveDelegate{
	private LinearLayout cell;
	private Context context;
	private Activity activity;
	private Spinner carFirstNumberSpinner;
	private Spinner carSecondNumberSpinner;
	private EditText carNumberEditText;
	private TextView carBrandTextView;
	private ProgressHUD progressHUD;
	private LinearLayout carLayout;
	/**
	 * Holds the last car list received; it is cleared and refilled in place on each list response.
	 */
	private List<TCar>cars=new ArrayList<TCar>();
	
	/**
	 * All three must be non-null before saveAction sends anything; configCarInfo sets them
	 * together and a successful save clears them.
	 */
	private CarBrand selectedCarBrand;
	private CarBrand selectedCarType;
	private CarBrand selectedCarThreeType;
	
	public PersonalCarInfoCell(Context context,Activity activity) {
		super(context);
		this.context=context;
		this.activity=activity;
		setGravity(Gravity.CENTER_HORIZONTAL);
		initView();
		// Runs from the constructor, so the list request starts as soon as the view is built.
		getData();
	}
	
	private void initView(){
		// Inflated with no parent and then attached to this view with fill-parent params at the
		// end of initView.
		cell=(LinearLayout) ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cell_personal_car_info, null);
		carLayout=(LinearLayout) cell.findViewById(R.id.ll_exsit_car);
		carFirstNumberSpinner=(Spinner) cell.findViewById(R.id.sp_car_first_num);
		carSecondNumberSpinner=(Spinner) cell.findViewById(R.id.sp_car_second_num);
		carNumberEditText=(EditText) cell.findViewById(R.id.et_car_third_num);
		carBrandTextView=(TextView) cell.findViewById(R.id.tv_car_brand);
		carBrandTextView.setOnClickListener(selectCarBrandAction);
		Button addButton=(Button) cell.findViewById(R.id.btn_add_car);
		addButton.setOnClickListener(saveClickListener);
		LayoutParams params=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(cell,params);
	}
	
	private View.OnClickListener selectCarBrandAction=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(activity,SelectCarBrandActivity.class);
			intent.putExtra("fromPersonal", true);
			// The picker's result goes to the host activity's onActivityResult under request code
			// 101, not to this view.
			activity.startActivityForResult(intent, 101);
		}
	};
	
	private View.OnClickListener saveClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			saveAction();
		}
	};
	
	private void saveAction(){
		String carNumber=carNumberEditText.getText().toString();
		// Checks run in order: model selection, then empty plate text, then Common.isCarCard on
		// the typed text. Only the first failing check's alert is shown.
		if ((selectedCarBrand==null)||(selectedCarType==null)||(selectedCarThreeType==null)) {
			Common.showAlert(activity, "请先选择车辆型号");
		}else if ("".equals(carNumber)) {
			Common.showAlert(activity, "请先填写您的车牌号码");
		}else if (!Common.isCarCard(carNumber)) {
			Common.showAlert(activity, "请先填写正确的车牌号码");
		}else {
			progressHUD=ProgressHUD.show(context, "正在保存...");
			// The plate is both spinner selections, trimmed, followed by the typed text in upper
			// case. For example, entries "A" and "B" with typed "12x34" give "AB12X34".
			String lisenNoString=carFirstNumberSpinner.getSelectedItem().toString().trim()+carSecondNumberSpinner.getSelectedItem().toString().trim()+carNumber.toUpperCase();
			Map<String, String>params=new HashMap<String, String>();
			params.put("tcar.lisenseNo", lisenNoString);
			params.put("tcar.carBrand", selectedCarBrand.getTypeId());
			params.put("tcar.certType", selectedCarType.getTypeId());
			params.put("tcar.carStyle", selectedCarThreeType.getTypeId());
			params.put("customerId", UserUtil.getCustomerId(context));
			NetUtil netUtil=new NetUtil(context);
			// Tag_1 marks the response as a save when receiveSuccess reads it.
			netUtil.setTag(NetUtil.Net_Tag.Tag_1);
			netUtil.setDelegate(this);
			netUtil.saveCarInfo(params);
		}
	}
	
	public void getData(){
		// Each request overwrites the progressHUD field, so the field always points to the most
		// recently shown HUD.
		progressHUD=ProgressHUD.show(context, "正在获取车辆信息...");
		Map<String, String>params=new HashMap<String, String>();
		params.put("customerId", UserUtil.getCustomerId(context));
		NetUtil netUtil=new NetUtil(context);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_2);
		netUtil.queryCarsByCust(params);
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate req, String response) {
		try {
			NetUtil netUtil=(NetUtil)req;
			JSONObject jsonObject=new JSONObject(response);
			if (netUtil.getTag()==NetUtil.Net_Tag.Tag_1) {
				// A non-null carId inside "tcar" counts as success. If "tcar" is absent,
				// getJSONObject throws, and the catch shows the parse-failure alert.
				if (!jsonObject.getJSONObject("tcar").isNull("carId")) {
					selectedCarBrand=null;
					selectedCarType=null;
					selectedCarThreeType=null;
					carBrandTextView.setText("");
					carNumberEditText.setText("");
					Common.showToast(context, "保存成功");
					// This closes the save HUD. getData then shows a new HUD, and the dismiss
					// after the try closes that one.
					progressHUD.dismiss();
					getData();
					
				}else {
					Common.showAlert(context, "保存失败:"+jsonObject.getString("message"));
				}
			}else if (netUtil.getTag()==NetUtil.Net_Tag.Tag_2) {
				Type type = new TypeToken<List<TCar>>() {}.getType();
				// JsonUtil parses "carList" with a Gson TypeToken for List<TCar>, so the cast is
				// unchecked.
				List<TCar> tcars = (List<TCar>) JsonUtil.json2Any(jsonObject.getString("carList"), type);
				cars.clear();
				cars.addAll(tcars);
				addCarView(cars);
			}
		} catch (Exception e) {
			Common.showAlert(context, "服务端数据解析失败");
		}
		// This runs after both branches, even when parsing throws, because the catch above
		// only reports the exception.
		progressHUD.dismiss();
	}

	@Override
	public void receiveFail(NetReceiveDelegate req, String message) {
		progressHUD.dismiss();
		Common.showAlert(context, message);
	}
	
	private void addCarView(List<TCar>tcars){
		// Rows are rebuilt from scratch each time, and an empty list leaves the area empty.
		carLayout.removeAllViews();
		for (TCar itemTCar : tcars) {
			// Each row holds this cell so it can call getData after deleting its car.
			PersonalCarInfoCellItem itemCell=new PersonalCarInfoCellItem(context, activity, this, itemTCar);
			carLayout.addView(itemCell);
		}
	}
	
	/**
	 * All three arguments must be non-null. The label joins their names with single spaces, so
	 * "X", "Y" and "Z" display as "X Y Z".
	 */
	public void configCarInfo(CarBrand brand,CarBrand type,CarBrand threeType){
		selectedCarBrand=brand;
		selectedCarType=type;
		selectedCarThreeType=threeType;
		carBrandTextView.setText(brand.getTypeName()+" "+type.getTypeName()+" "+threeType.getTypeName());
	}
}
