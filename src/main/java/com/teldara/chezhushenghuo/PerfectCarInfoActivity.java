/*
 * Collects a car's brand, type and plate number and saves them for the current customer. Tapping
 * the brand field opens SelectCarBrandActivity with fromPersonal set. The brand and type that come
 * back through onActivityResult are kept in two fields, and saveAction requires both. saveAction
 * validates the input, builds the full plate from the two spinners and the typed text, and sends
 * it through NetUtil with this activity as delegate. receiveSuccess or receiveFail then closes the
 * progress HUD, and a successful save finishes the screen.
 */
package com.teldara.chezhushenghuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldara.chezhushenghuo.bean.CarBrand;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.AppUtil;
import com.teldara.chezhushenghuo.util.Common;
import com.teldara.chezhushenghuo.util.UserUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PerfectCarInfoActivity extends CheZhuShengHuoActivity implements NetReceiveDelegate{

	private View frame;
	private EditText carNumberEditText;
	private TextView carBrandTextView;
	private Spinner carFirstNumberSpinner;
	private Spinner carSecondNumberSpinner;
	/**
	 * Both fields are set together in onActivityResult, and saveAction refuses to send while
	 * either is null.
	 */
	private CarBrand selectedCarType;
	private CarBrand selectedCarBrand;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_carinfo);
		initView();
	}
	
	private void initView(){
		frame = (View)findViewById(R.id.view_frame);
		carNumberEditText = (EditText)findViewById(R.id.et_car_third_num);
		carBrandTextView = (TextView)findViewById(R.id.tv_car_brand);
		carBrandTextView.setOnClickListener(selectCarBrandAction);
		carFirstNumberSpinner = (Spinner)findViewById(R.id.sp_car_first_num);
		carSecondNumberSpinner = (Spinner)findViewById(R.id.sp_car_second_num);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		  super.onWindowFocusChanged(hasFocus);
		  // Runs on every focus change, whether focus is gained or lost, and sizes the frame to
		  // the screen height less 25dp; e.g. if dip2px gives 75 px, a 1920 px screen yields a
		  // 1845 px frame.
		  int height = AppUtil.getSreenHeight(this);
		  int frameHeight = height - AppUtil.dip2px(this, 25);
		  ViewGroup.LayoutParams p = frame.getLayoutParams();
		  p.height = frameHeight;
		  frame.setLayoutParams(p);
		 }
	
	//保存
	public void saveAction(View view){
		String carNumberString = carNumberEditText.getText().toString();
		if(selectedCarBrand == null || selectedCarType == null){
			Common.showAlert(this, "请先选择车辆型号");
			return;
		}
		if("".equals(carNumberString)){
			Common.showAlert(this, "请先填写您的车牌号码");
			return;
		}
		// The checks run in order (model chosen, plate not empty, plate format), and each stops at
		// its own alert; the format check sees the typed text before it is upper-cased.
		if(!Common.isCarCard(carNumberString)){
			Common.showAlert(this, "请先填写正确的车牌号码");
			return;
		}
		// The HUD is shown only once all checks pass, so an early return never leaves it open; the
		// delegate callbacks close it.
		showProgressHUD();
		String firstCarNumber = carFirstNumberSpinner.getSelectedItem().toString().trim();
		String secondCarNumber = carSecondNumberSpinner.getSelectedItem().toString().trim();
		// For example, spinner values X and Y with typed text 12ab3 give XY12AB3.
		String lisenNoString = firstCarNumber + secondCarNumber + carNumberString.toUpperCase();
		Map<String, String> params = new HashMap<String, String>();
		params.put("tcar.lisenseNo", lisenNoString);
		params.put("tcar.carBrand", selectedCarBrand.getTypeId());
		params.put("tcar.certType", selectedCarType.getTypeId());
		params.put("customerId", UserUtil.getCustomerId(this));
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.saveCarInfo(params);
	}
	//取消
	public void cancleAction(View view){
		// Starts MainActivity and closes this screen, dropping any input.
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
		finish();
	}
	//选择品牌型号
	private View.OnClickListener selectCarBrandAction = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PerfectCarInfoActivity.this, SelectCarBrandActivity.class);
			// With fromPersonal set, the brand screen goes on to the type screen; since
			// shouldsavecarinfo is unset, it returns result 102 carrying carBrand and carType
			// extras, which onActivityResult reads.
			intent.putExtra("fromPersonal", true);
			startActivityForResult(intent, 101);
		}
	};
	
	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String response) {
		try {
			JSONObject json = new JSONObject(response);
			JSONObject carInfo = json.getJSONObject("tcar");
			// Success needs a non-null carId inside "tcar". A parse error is reported, and
			// the HUD is still dismissed below.
			if(carInfo.isNull("carId")){
				Common.showAlert(this, "保存失败，请重试");
			}else{
				Common.showToast(this, "保存成功");
				finish();
			}
		} catch (Exception e) {
			Common.showAlert(this, "服务端数据解析失败");
		}
		dismissProgressHUD();
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		dismissProgressHUD();
		Common.showAlert(this, message);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With RESULT_CANCELED data may be null, so return before reading extras. The request
		// code is not checked.
		if(resultCode == RESULT_CANCELED){
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		CarBrand carBrand = (CarBrand)data.getSerializableExtra("carBrand");
		CarBrand carType = (CarBrand)data.getSerializableExtra("carType");
		if (carBrand == null) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		selectedCarBrand = carBrand;
		selectedCarType = carType;
		carBrandTextView.setText(carBrand.getTypeName()+ " " + carType.getTypeName());
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
