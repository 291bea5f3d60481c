/*
 * Collects the user's car model and licence plate and saves them to the server. Tapping the brand
 * text opens SelectCarBrandActivity for a result, and onActivityResult stores the three chosen
 * CarBrand levels. saveAction checks those choices and the typed plate, then sends them through
 * NetUtil with this activity as delegate. receiveSuccess or receiveFail then dismisses the
 * progress HUD and reports the outcome.
 */
package com.teldara.chezhushenghuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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

public class LoginFirstActivity extends CheZhuShengHuoActivity implements NetReceiveDelegate {

	private View frame;
	private EditText carNumberEditText;
	private TextView carBrandTextView;
	private Spinner carFirstNumberSpinner;
	private Spinner carSecondNumberSpinner;
	
	/**
	 * These three are set together in onActivityResult, and saveAction sends nothing until all
	 * three are non-null.
	 */
	private CarBrand selectedCarBrand;
	private CarBrand selectedCarType;
	private CarBrand selectedCarThreeType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_first);
		initView();
	}
	
	private void initView(){
		frame = findViewById(R.id.view_frame);
		carNumberEditText = (EditText)findViewById(R.id.et_car_third_num);
		carBrandTextView = (TextView)findViewById(R.id.tv_car_brand);
		carBrandTextView.setOnClickListener(selectCarBrandAction);
		carFirstNumberSpinner = (Spinner)findViewById(R.id.sp_car_first_num);
		carSecondNumberSpinner = (Spinner)findViewById(R.id.sp_car_second_num);
	}
	
	/**
	 * Runs on every focus gain or loss and sets the frame to the screen height minus 25 dp; if the
	 * conversion gives 50 px on a 1920 px screen, the frame becomes 1870 px tall.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		int screenHeight = AppUtil.getSreenHeight(this);
		int imageHeight = screenHeight - AppUtil.dip2px(this, 25.0);
		LayoutParams params = frame.getLayoutParams();
		params.height = imageHeight;
		frame.setLayoutParams(params);
	}
	
	/**
	 * Checks run in order: model chosen, plate not empty, plate format. The first failure shows an
	 * alert and returns, so the HUD appears only when a request is actually sent.
	 */
	public void saveAction(View view){
		String carNumber = carNumberEditText.getText().toString();
		if(selectedCarBrand == null || selectedCarType == null || selectedCarThreeType == null){
			Common.showAlert(this, "请先选择车辆型号");
			return;
		}
		if("".equals(carNumber)){
			Common.showAlert(this, "请先填写您的车牌号码");
			return;
		}
		if(!Common.isCarCard(carNumber)){
			Common.showAlert(this, "请先填写正确的车牌号码");
			return;
		}
		
		showProgressHUD();
		// The plate is the two trimmed spinner choices followed by the typed part in upper case:
		// 京, A and ab123 give 京AAB123.
		String lisenNoString = carFirstNumberSpinner.getSelectedItem().toString().trim() + carSecondNumberSpinner.getSelectedItem().toString().trim() + carNumber.toUpperCase();
		Map<String,String> params = new HashMap<String,String>();
		params.put("tcar.lisenseNo", lisenNoString);
		params.put("tcar.carBrand", selectedCarBrand.getTypeId());
		params.put("tcar.certType", selectedCarType.getTypeId());
		params.put("tcar.carStyle", selectedCarThreeType.getTypeId());
		params.put("customerId", UserUtil.getCustomerId(this));
		// With this activity as delegate, the reply lands in receiveSuccess or receiveFail, and
		// both dismiss the HUD.
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.saveCarInfo(params);
	}
	
	public void cancleAction(View view){
    	Intent intent = new Intent(this,NewMainActivity.class);
    	startActivity(intent);
    	finish();
	}
	
	/**
	 * Opens the brand picker for a result; the chosen levels come back in onActivityResult.
	 */
	private OnClickListener selectCarBrandAction = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginFirstActivity.this,SelectCarBrandActivity.class);
			intent.putExtra("fromPersonal", true);
			startActivityForResult(intent, 101);
		}
	};
	
	public void receiveSuccess(NetReceiveDelegate netDelegate, String message) {
		try {
			JSONObject json = new JSONObject(message);
			JSONObject carJson = json.getJSONObject("tcar");
			// Success needs a tcar object with a non-null carId. A missing tcar makes
			// getJSONObject throw, which ends in the parse-failure alert; a missing or null carId
			// shows the save-failed alert.
			if(!carJson.isNull("carId")){
		    	Intent intent = new Intent(this,NewMainActivity.class);
		    	startActivity(intent);
				Common.showToast(this, "保存成功");
		    	finish();
			}else{
				Common.showAlert(this, "保存失败，请重试");
			}
		} catch (Exception e) {
			Common.showAlert(this, "服务端数据解析失败");
		}
		// Reached on every path, because the catch swallows the error.
		dismissProgressHUD();
	}

	public void receiveFail(NetReceiveDelegate netDelegate, String error) {
		dismissProgressHUD();
		Common.showAlert(this, error);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode!=RESULT_CANCELED){
			CarBrand carbrand = (CarBrand) data.getSerializableExtra("carBrand");
			CarBrand carType = (CarBrand) data.getSerializableExtra("carType");
			CarBrand carThreeType = (CarBrand) data.getSerializableExtra("carThreeType");
		
			// Only a non-null brand replaces the selection, and then all three levels are replaced
			// together; the label joins their three names with spaces.
			if (carbrand != null) {
				selectedCarBrand = carbrand;
				selectedCarType = carType;
				selectedCarThreeType = carThreeType;
				carBrandTextView.setText(carbrand.getTypeName() + " " + carType.getTypeName() + " " + carThreeType.getTypeName());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
}
