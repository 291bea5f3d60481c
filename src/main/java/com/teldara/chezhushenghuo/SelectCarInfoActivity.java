/*
 * Lets a customer pick a car brand, model and style and one of their registered cars, then opens a
 * goods screen for maintenance or for beauty service, depending on the "type" extra. Four kinds of
 * request feed the screen through receiveSuccess, told apart by their NetUtil tag. Brands and the
 * customer's cars are fetched at start, models when a brand is chosen, and styles when a model is
 * chosen. Choosing a car that changes the brand sets off a chain: the brand listener refetches
 * models, the model reply selects the car's model, that listener refetches styles, and the style
 * reply selects the car's style. Each option list starts with a placeholder entry whose id is
 * "-1", and the submit handlers treat position 0 as nothing chosen.
 */
package com.teldara.chezhushenghuo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.teldara.chezhushenghuo.activity_menu.PersonalActivity;
import com.teldara.chezhushenghuo.bean.CarBrand;
import com.teldara.chezhushenghuo.bean.CarInfo;
import com.teldara.chezhushenghuo.bean.TCar;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.Common;
import com.teldara.chezhushenghuo.util.JsonUtil;
import com.teldara.chezhushenghuo.util.UserUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each NetUtil built here gets this activity as its delegate and passes itself back as the
 * delegate argument, which receiveSuccess casts to read its tag and position.
 */
public class SelectCarInfoActivity extends CheZhuShengHuoActivity implements NetReceiveDelegate{

	
	/**
	 * Only one of the two buttons is visible: needButton when type is "0", needMButton for any
	 * other value.
	 */
	private Button needButton = null;
	private Button needMButton = null;
	private Spinner carbrandSpinner = null;							/*! 品牌 */
	private Spinner cartypeSpinner = null;								/*! 车型 */
	private Spinner carstyleSpinner = null;							/*! 款式 */
	/**
	 * Free text copied as is into the CarInfo that is sent on; no submit check reads it.
	 */
	private EditText carjiaEditText = null;
	private Spinner carnumSpinner = null;								/*! 车牌号码 */
	/**
	 * Its own displayed text is the number handed to the dialer.
	 */
	private TextView callTextView = null;
	/**
	 * Shows "请选择" until a brand is picked; the submit handlers test for that text and then look
	 * the brand up by the name shown here.
	 */
	private TextView brandTextView = null;
	
	private List<CarBrand> carBrands = new ArrayList<CarBrand>();		/*! 品牌集合 */
	private List<CarBrand> carTypes = new ArrayList<CarBrand>();		/*! 车型集合 */
	private List<CarBrand> carstyles = new ArrayList<CarBrand>();		/*! 款式集合 */
	private List<TCar> cars = new ArrayList<TCar>();					/*! 我的车辆信息集合 */
	/**
	 * Index into cars of the chosen car; it stays 0 until the car-number spinner reports a
	 * selection.
	 */
	private int carPosition=0;
	/**
	 * Each counter is incremented before its request is sent, so the first request carries 1; a
	 * reply counts only if its position still equals the counter.
	 */
	private int typeRequest=0;											/*! 最近一次车型请求的序号 */
	private int styleRequest=0;											/*! 最近一次款式请求的序号 */
	CarAdapter brandAdapter,typeAdapter,styleAdapter;					/*! 品牌、车型、款式适配器 */
	CarinfoAdapter carinfoAdapter;										/*! 车辆信息适配器 */
	
	int ScarBrand=0,ScarType=0,ScarStyle=0;
	/**
	 * Replaced by the "type" extra in onCreate; "0" shows the maintenance button, "1" also hides
	 * the service-process link.
	 */
	String type = "0";
	boolean isFirst = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_selectcarinfo);
		type = getIntent().getStringExtra("type");
		isFirst = true;
		// The adapters and listeners must exist before any request is sent, because the replies
		// write into the adapters' lists and notify them.
		initView();
		// Brands and cars are requested together and may answer in either order, so both replies
		// call SelectedByCarNum to apply the chosen car once its lists exist.
		queryAppBrandList();
		queryCarsByCust();
	}
	
	/*! 初始化控件 */
	private void initView(){
		brandTextView = (TextView)findViewById(R.id.tv_brand);
		brandTextView.setText("请选择");
		// Opens the brand picker with request code 101; its result comes back through
		// onActivityResult.
		brandTextView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(SelectCarInfoActivity.this,SelectCarBrandActivity.class);
				i.putExtra("fromPersonal", false);
				startActivityForResult(i, 101);
			}
			
		});
		carbrandSpinner = (Spinner)findViewById(R.id.sp_car_brand);
		cartypeSpinner = (Spinner)findViewById(R.id.sp_car_models);
		carstyleSpinner = (Spinner)findViewById(R.id.sp_car_style);
		carnumSpinner = (Spinner)findViewById(R.id.sp_car_carnum);
		// Each adapter keeps a reference to one of this activity's lists, so the lists are cleared
		// and refilled in place and the adapter is notified, never reassigned.
		carinfoAdapter = new CarinfoAdapter(SelectCarInfoActivity.this, cars);
		carnumSpinner.setAdapter(carinfoAdapter);
		carnumSpinner.setOnItemSelectedListener(carNumSelectedListener);
		
		carjiaEditText = (EditText)findViewById(R.id.edt_car_jia);
		brandAdapter = new CarAdapter(SelectCarInfoActivity.this, carBrands);
		carbrandSpinner.setAdapter(brandAdapter);
		carbrandSpinner.setOnItemSelectedListener(brandSelectedListener);
		
		typeAdapter = new CarAdapter(SelectCarInfoActivity.this, carTypes);
		cartypeSpinner.setAdapter(typeAdapter);
		cartypeSpinner.setOnItemSelectedListener(typeSelectedListener);
		
		styleAdapter = new CarAdapter(SelectCarInfoActivity.this, carstyles);
		carstyleSpinner.setAdapter(styleAdapter);
		carstyleSpinner.setOnItemSelectedListener(styleSelectedListener);
		
		callTextView = (TextView)findViewById(R.id.tv_call);
		// setFlags replaces every paint flag, which drops anti-aliasing, so the next line turns it
		// back on.
		callTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  
		callTextView.getPaint().setAntiAlias(true);
		callTextView.setOnClickListener(callAction);
		
		needButton = (Button)findViewById(R.id.btn_need);
		needButton.setOnClickListener(maintenanceAction);
		
		needMButton = (Button)findViewById(R.id.btn_need_meirong);
		needMButton.setOnClickListener(beautyAction);
		
		if(type.equals("0")){
			needMButton.setVisibility(android.view.View.GONE);
			needButton.setVisibility(android.view.View.VISIBLE);
		}else{
			needMButton.setVisibility(android.view.View.VISIBLE);
			needButton.setVisibility(android.view.View.GONE);
		}
		
		TextView servProvess = (TextView)findViewById(R.id.tv_servProvess);
		servProvess.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  
		servProvess.getPaint().setAntiAlias(true);
		servProvess.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SelectCarInfoActivity.this, ServActivity.class);
				startActivity(intent);
			}
			
		});
		
		// Only the value "1" hides the service-process link; "0" and any other value show it.
		if(type.equals("1")){
			servProvess.setVisibility(android.view.View.GONE);
		} else {
			servProvess.setVisibility(android.view.View.VISIBLE);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any result code but RESULT_CANCELED, including RESULT_OK, is read; the request code is
		// not checked.
		if(resultCode != RESULT_CANCELED){
			// Only the label is updated from the returned brand; carbrandSpinner keeps its old
			// position, so the submit handlers match the brand by this name. Models and styles
			// fall back to their placeholders while models for the new brand are fetched.
			CarBrand carBrand = (CarBrand)data.getSerializableExtra("carBrand");
			if(carBrand != null){
				brandTextView.setText(carBrand.getTypeName());
				carTypes.clear();
				carstyles.clear();
				CarBrand carType = new CarBrand();
				carType.setTypeId("-1");
				carType.setTypeName("车型");
				carTypes.add(carType);
				CarBrand carStyle = new CarBrand();
				carStyle.setTypeId("-1");
				carStyle.setTypeName("款式");
				carstyles.add(carStyle);
				typeAdapter.notifyDataSetChanged();
				queryAppCertTypeList(carBrand.getTypeId());	
				cartypeSpinner.setSelection(0);
				carstyleSpinner.setSelection(0);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*! 拨打电话 */
	private View.OnClickListener callAction = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			try{
				// ACTION_DIAL opens the dialer with the number filled in and places no call; the
				// catch covers a device with no app that accepts the intent.
				Intent intent = new Intent(Intent.ACTION_DIAL,
			    Uri.parse("tel:" + callTextView.getText().toString()));
				startActivity(intent);
			}catch(Exception e){
				Common.showAlert(getApplicationContext(),"抱歉，无法找到该手机的电话应用，无法使用拨号功能。");
			}
		}
	};
	
	AdapterView.OnItemSelectedListener carNumSelectedListener = new AdapterView.OnItemSelectedListener() {  
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {  
            // carPosition is a position in cars; the adapter item ids equal positions.
            carPosition = arg2;
            SelectedByCarNum();
        }  
  
        public void onNothingSelected(AdapterView<?> arg0) {  
        }  
    };  
    
    /**
     * Moves the brand, model and style pickers to the car at carPosition by matching its ids
     * against each list's typeIds. The loops do not break, so the last match wins. A list that is
     * not loaded yet gives no match and stays as it is. Example: a car whose brand is "12" and
     * carBrands of placeholder, "5", "12" gives label and spinner position 2.
     */
    private void SelectedByCarNum(){
    	// carPosition is a spinner position and cars can be empty or refilled, so positions at or past
    	// the end are ignored.
    	if(carPosition >= cars.size()){
    		return;
    	}
    	if(cars.get(carPosition).getCarBrand() != null){
	    	for(int i = 0; i < carBrands.size(); i++){
	    		if(cars.get(carPosition).getCarBrand().equals(carBrands.get(i).getTypeId())){
	    			brandTextView.setText(carBrands.get(i).getTypeName());
	    			// When this changes the position, the brand listener runs and clears models to
	    			// refetch them, so the model loop below may match against the old list; the
	    			// Tag_2 reply repeats the match on the new one.
	    			carbrandSpinner.setSelection(i);
				}
			}
    	}
    	if (cars.get(carPosition).getCertType()!=null) {
    		for (int i=0;i<carTypes.size();i++) {
				if (cars.get(carPosition).getCertType().equals(carTypes.get(i).getTypeId())) {
					cartypeSpinner.setSelection(i);
				}
    		}
		}
    	
    	if (cars.get(carPosition).getCarStyle()!=null) {
    		for (int i=0;i<carstyles.size();i++) {
    			if (cars.get(carPosition).getCarStyle().equals(carstyles.get(i).getTypeId())) {
    				carstyleSpinner.setSelection(i);
    				styleAdapter.notifyDataSetChanged();
    			}
	    	}
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    /*! 选择品牌 */
    AdapterView.OnItemSelectedListener brandSelectedListener = new AdapterView.OnItemSelectedListener() {  
        // arg2 is a position in carBrands; position 0, the placeholder, still sends a model
        // request, with brand id "-1".
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {  
        	carTypes.clear();
			carstyles.clear();
			CarBrand carType = new CarBrand();
			carType.setTypeId("-1");
			carType.setTypeName("车型");
			carTypes.add(carType);
			CarBrand carStyle = new CarBrand();
			carStyle.setTypeId("-1");
			carStyle.setTypeName("款式");
			carstyles.add(carStyle);
			typeAdapter.notifyDataSetChanged();
			// The request counter is bumped inside queryAppCertTypeList, so model replies for any
			// earlier brand are dropped.
			queryAppCertTypeList(carBrands.get(arg2).getTypeId());	
			cartypeSpinner.setSelection(0);
			carstyleSpinner.setSelection(0);
        }  
  
        public void onNothingSelected(AdapterView<?> arg0) {  
            
        }  
  
    };  
    
    /*! 选择车型 */
    AdapterView.OnItemSelectedListener typeSelectedListener = new AdapterView.OnItemSelectedListener() {  
        // Same reset one level down: styles go back to the placeholder and are refetched for the
        // chosen model, whose position 0 sends "-1".
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {  
        	
			carstyles.clear();
			CarBrand carStyle = new CarBrand();
			carStyle.setTypeId("-1");
			carStyle.setTypeName("款式");
			carstyles.add(carStyle);
			styleAdapter.notifyDataSetChanged();
			queryAppThreeCarTypeList(carTypes.get(arg2).getTypeId());
			carstyleSpinner.setSelection(0);
        }  
  
        public void onNothingSelected(AdapterView<?> arg0) {  
            
        }   
    };
    
    /*! 汽车款式 */
    AdapterView.OnItemSelectedListener styleSelectedListener = new AdapterView.OnItemSelectedListener() {  
        // Nothing happens on a style change; the submit handlers read the style straight from the
        // spinner.
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {  
            
        }  
  
        public void onNothingSelected(AdapterView<?> arg0) {  
            
        }  
    };
    
    /**
     * Lists the customer's cars by licence number, building a new padded TextView for every row
     * rather than reusing convertView.
     */
    private class CarinfoAdapter extends BaseAdapter{
		Context context;
		List<TCar> cars;
		
		public CarinfoAdapter(Context context,List<TCar> cars){
			this.cars = cars;
			this.context = context;
		}
		@Override
		public int getCount() {
			return cars.size();
		}

		@Override
		public Object getItem(int position) {
			return cars.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text = new TextView(context);
			text.setPadding(17, 17, 17, 17);
			text.setText(cars.get(position).getLisenseNo().toString());
			return text;
		}
    	
    }
    
    /*! 品牌,车型,款式数据适配器 */
    private class CarAdapter extends BaseAdapter{
    	Context context;
    	List<CarBrand> carBrands;
    	public CarAdapter(Context context,List<CarBrand> carBrands){
    		this.carBrands = carBrands;
    		this.context = context;
    	}
    	
		@Override
		public int getCount() {
			return carBrands.size();
		}

		@Override
		public Object getItem(int position) {
			return carBrands.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text = new TextView(context);
			text.setPadding(17, 17, 17, 17);
			text.setText(carBrands.get(position).getTypeName());
			return text;
		}
    	
    }
    
    /**
     * Tag_4 request keyed by the stored customer id; like the other queries it shows the progress
     * HUD, which receiveSuccess or receiveFail hides.
     */
    private void queryCarsByCust(){
	    	showProgressHUD();
	    	Map<String, String> params = new HashMap<String, String>();
			params.put("customerId",UserUtil.getCustomerId(getApplicationContext()));
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_4);
			netUtil.queryCarsByCust(params);
    }
    /**
     * Tag_1 request with no parameters; the reply's "brandList" becomes carBrands after the
     * placeholder.
     */
    private void queryAppBrandList(){
    	showProgressHUD();
    	Map<String, String> params = new HashMap<String, String>();
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_1);
		netUtil.queryAppBrandList(params);
	}
    
    /**
     * Tag_2 request tagged with the new counter value. Example: brand A is sent as 1 and brand B
     * as 2; if A's reply arrives after B was sent, 1 no longer equals typeRequest and it is
     * ignored.
     */
    private void queryAppCertTypeList(String brandId){
    	showProgressHUD();
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("brandId",brandId);
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_2);
		netUtil.setPosition(++typeRequest);
		netUtil.queryAppCertTypeList(params);
    }
    
    /**
     * Tag_3 request for the styles of one model, numbered with styleRequest the same way model
     * requests use typeRequest.
     */
    private void queryAppThreeCarTypeList(String certTypeId){
    	showProgressHUD();
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("certTypeId",certTypeId);
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_3);
		netUtil.setPosition(++styleRequest);
		netUtil.queryAppThreeCarTypeList(params);
    }
    
    /*! 需要养车 */
    View.OnClickListener maintenanceAction= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Checks run in order, brand label, model, style, then car, and the first failure
			// shows a toast and stops. A null selected car means cars is empty.
			if(brandTextView.getText().equals("请选择")){Toast.makeText(getApplicationContext(), "请先选择车辆品牌", Toast.LENGTH_SHORT).show();return;}
			if(cartypeSpinner.getSelectedItem() == null || cartypeSpinner.getSelectedItemPosition() == 0){Toast.makeText(getApplicationContext(), "请先选择车牌型号", Toast.LENGTH_SHORT).show();return;}
			if(carstyleSpinner.getSelectedItem() == null || carstyleSpinner.getSelectedItemPosition() == 0){Toast.makeText(getApplicationContext(), "请先选择车牌款式", Toast.LENGTH_SHORT).show();return;}
			if(carnumSpinner.getSelectedItem() == null){Toast.makeText(getApplicationContext(), "请先选择车牌号码", Toast.LENGTH_SHORT).show();return;}
			// The spinner's brand is only a fallback; the loop swaps in the last brand in
			// carBrands whose name equals the label, so a brand picked from the brand screen is
			// used when its name is in the list.
			CarBrand carBrand = (CarBrand)carbrandSpinner.getSelectedItem();
			for(CarBrand cb : carBrands){
				if(brandTextView.getText().toString().equals(cb.getTypeName())){
					carBrand = cb;
				}
			}
			CarBrand carType = (CarBrand)cartypeSpinner.getSelectedItem();
			CarBrand carStyle = (CarBrand)carstyleSpinner.getSelectedItem();
			
			Intent intent = new Intent(SelectCarInfoActivity.this,SelectGoodsActivity.class);
			CarInfo carinfo = new CarInfo();
			carinfo.setCustomerId(UserUtil.getCustomerId(getApplicationContext()));
			carinfo.setCarBrand(carBrand.getTypeId());
			carinfo.setCarJia(carjiaEditText.getText().toString());
			// carPosition is only valid here because the car-number spinner has a selection, checked
			// above.
			carinfo.setCarNum(cars.get(carPosition).getLisenseNo().toString());
			carinfo.setCarid(cars.get(carPosition).getCarId().toString());
			// The style's id fills both carStyle and threeCarTypeId, and its name becomes the car
			// name; reType "1" marks a maintenance order.
			carinfo.setCarStyle(carStyle.getTypeId());
			carinfo.setCarName(carStyle.getTypeName());
			carinfo.setCertType(carType.getTypeId());
			carinfo.setThreeCarTypeId(carStyle.getTypeId());
			carinfo.setReType("1");
			Bundle bundle = new Bundle();
			bundle.putSerializable("carinfo", carinfo);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	/*! 需要美容 */
	View.OnClickListener beautyAction= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Same checks and CarInfo as maintenanceAction; only the target screen and reType "2"
			// differ.
			if(brandTextView.getText().equals("请选择")){Toast.makeText(getApplicationContext(), "请先选择车辆品牌", Toast.LENGTH_SHORT).show();return;}
			if(cartypeSpinner.getSelectedItem() == null || cartypeSpinner.getSelectedItemPosition() == 0){Toast.makeText(getApplicationContext(), "请先选择车牌型号", Toast.LENGTH_SHORT).show();return;}
			if(carstyleSpinner.getSelectedItem() == null || carstyleSpinner.getSelectedItemPosition() == 0){Toast.makeText(getApplicationContext(), "请先选择车牌款式", Toast.LENGTH_SHORT).show();return;}
			if(carnumSpinner.getSelectedItem() == null){Toast.makeText(getApplicationContext(), "请先选择车牌号码", Toast.LENGTH_SHORT).show();return;}
			CarBrand carBrand = (CarBrand)carbrandSpinner.getSelectedItem();
			for(CarBrand cb : carBrands){
				if(brandTextView.getText().toString().equals(cb.getTypeName())){
					carBrand = cb;
				}
			}
			CarBrand carType = (CarBrand)cartypeSpinner.getSelectedItem();
			CarBrand carStyle = (CarBrand)carstyleSpinner.getSelectedItem();
			
			Intent intent = new Intent(SelectCarInfoActivity.this,SelectGoodsByMRActivity.class);
			CarInfo carinfo = new CarInfo();
			carinfo.setCustomerId(UserUtil.getCustomerId(getApplicationContext()));
			carinfo.setCarBrand(carBrand.getTypeId());
			carinfo.setCarJia(carjiaEditText.getText().toString());
			carinfo.setCarNum(cars.get(carPosition).getLisenseNo().toString());
			carinfo.setCarid(cars.get(carPosition).getCarId().toString());
			carinfo.setCarStyle(carStyle.getTypeId());
			carinfo.setCarName(carStyle.getTypeName());
			carinfo.setCertType(carType.getTypeId());
			carinfo.setThreeCarTypeId(carStyle.getTypeId());
			carinfo.setReType("2");
			Bundle bundle = new Bundle();
			bundle.putSerializable("carinfo", carinfo);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	
	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result){
		// tag and position were set on this NetUtil before its request went out, so they identify
		// which query answered and whether it is still the latest.
		NetUtil req = (NetUtil)delegate;
		JSONObject json;
		try {
			json = new JSONObject(result);
			if(req.tag == NetUtil.Net_Tag.Tag_1){
				Type type = new TypeToken<List<CarBrand>>() {
				}.getType();
				List<CarBrand> items = (List<CarBrand>) JsonUtil.json2Any(json.getString("brandList"),type);
				// The placeholder goes in first, so server brands start at position 1 and position
				// 0 keeps meaning no brand.
				carBrands.clear();
				CarBrand carBrand = new CarBrand();
				carBrand.setTypeId("-1");
				carBrand.setTypeName("品牌");
				carBrands.add(carBrand);
				for(CarBrand cb : items){
					carBrands.add(cb);
					brandAdapter.notifyDataSetChanged();
				}
				// The car list may have come first; its brand is applied now that brands exist.
				SelectedByCarNum();
			}else if(req.tag == NetUtil.Net_Tag.Tag_2 && req.getPosition() == typeRequest){
				// Only the reply to the latest type request is applied; an earlier brand's reply
				// can come after it.
				Type type = new TypeToken<List<CarBrand>>() {
				}.getType();
				List<CarBrand> items = (List<CarBrand>) JsonUtil.json2Any(json.getString("certTypeList"),type);
				carTypes.clear();
				CarBrand carCetType = new CarBrand();
				carCetType.setTypeId("-1");
				carCetType.setTypeName("车型");
				carTypes.add(carCetType);
				for(CarBrand cb : items){
					carTypes.add(cb);
					typeAdapter.notifyDataSetChanged();
				}
				System.out.println("1====="+cars.size());
				// The type list and the customer's car list are fetched in parallel, so either may
				// arrive first; this reapplies the car's cert type once types exist, and
				// SelectedByCarNum does the same when cars arrive. carPosition can still be past the end
				// of cars here.
				if (carPosition < cars.size() && cars.get(carPosition).getCertType() != null) {
					System.out.println(carPosition+"====="+cars.get(carPosition).getCertType());
					for (int i=0;i<carTypes.size();i++) {
						if (cars.get(carPosition).getCertType().equals(carTypes.get(i).getTypeId())) {
							cartypeSpinner.setSelection(i);
						}
					}
				}
			}else if(req.tag == NetUtil.Net_Tag.Tag_3 && req.getPosition() == styleRequest){
				// Likewise for styles: an earlier type's empty reply would shrink the list under the
				// style spinner's selection without a notification, and its layout would fail.
				Type type = new TypeToken<List<CarBrand>>() {
				}.getType();
				List<CarBrand> items = (List<CarBrand>) JsonUtil.json2Any(json.getString("threeCarTypeList"),type);
				carstyles.clear();
				CarBrand carStyle = new CarBrand();
				carStyle.setTypeId("-1");
				carStyle.setTypeName("款式");
				carstyles.add(carStyle);
				for(CarBrand cb : items){
					carstyles.add(cb);
					styleAdapter.notifyDataSetChanged();
				}
				if (carstyles.size()>1 && carPosition < cars.size() && cars.get(carPosition).getCarStyle() != null) {
					for (int i=0;i<carstyles.size();i++) {
						if (cars.get(carPosition).getCarStyle().equals(carstyles.get(i).getTypeId())) {
							carstyleSpinner.setSelection(i);
						}
					}
				}
			}else if(req.tag == NetUtil.Net_Tag.Tag_4){
				Type type = new TypeToken<List<TCar>>() {
				}.getType();
				List<TCar> items = (List<TCar>) JsonUtil.json2Any(json.getString("carList"),type);
				cars.clear();
				for(TCar c : items){
					cars.add(c);
					carinfoAdapter.notifyDataSetChanged();
					System.out.println(c.getCarBrand()+"==="+c.getCertType()+"==="+c.getCarStyle());
				}
				// Confirming opens the personal-data screen; cancelling only closes the dialog,
				// and with cars empty the submit handlers stop at the car check.
				if(cars.size() <= 0){
					new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("您还没有添加你的车辆信息，是否现在去个人资料添加")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(SelectCarInfoActivity.this,PersonalActivity.class);
							startActivity(intent);
						}
					}).setNegativeButton("取消", null).create().show();
				}
				// Applies the current car's brand, type and style now that cars is filled; earlier
				// calls returned at once because carPosition was not below cars.size().
				SelectedByCarNum();
			}
		} catch (JSONException e) {
			// A reply without the expected key or with bad JSON changes nothing further; the lists
			// keep whatever they held.
			e.printStackTrace();
		}
		// The HUD is hidden after every reply, including stale model or style replies that were
		// ignored above.
		dismissProgressHUD();
	}
	
	@Override
	public void receiveFail(NetReceiveDelegate delegate, String result) {
		// A failed request only hides the HUD; lists and selections keep their previous contents
		// and nothing is retried.
		dismissProgressHUD();
	}
}
