/*
 * Runs the car-wash booking screen: the user picks one of their own cars, its brand, model and
 * style, and a service address, then submits an appointment. onCreate requests the brand list and
 * the customer's cars together, and each successful reply comes back through receiveSuccess, which
 * branches on the request's tag. Choosing a brand, model or style resets the lists below it to a
 * placeholder entry and requests the next level, and a style choice also requests the fee shown at
 * the bottom. Choosing a car preselects its stored brand, model and style as each level's list
 * arrives. The address field runs a delayed place search, and picking a result supplies the
 * coordinates that submission requires.
 */
package com.teldara.chezhushenghuo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.teldara.chezhushenghuo.activity_menu.PersonalActivity;
import com.teldara.chezhushenghuo.bean.CarBrand;
import com.teldara.chezhushenghuo.bean.ResultAddress;
import com.teldara.chezhushenghuo.bean.ServProduct;
import com.teldara.chezhushenghuo.bean.TAppointment;
import com.teldara.chezhushenghuo.bean.TCar;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.net.NetUtil.Net_Tag;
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

public class WashCarActivity extends CheZhuShengHuoActivity implements
		NetReceiveDelegate {
	private Spinner carbrandSpinner = null;
	private Spinner cartypeSpinner = null;
	private Spinner carstyleSpinner = null;
	private Spinner carnumSpinner = null;
	private TextView callTextView = null;
	private TextView brandTextView = null;
	private TextView servProductNameTextView = null;
	private TextView servFeeTextView = null;
	private TextView notesTextView = null;
	private EditText sevAddressEditText = null;
	private ListView searchListView = null;
	private TextView noSearchTextView = null;
	SearchAdapter adapter = null;
	List<ResultAddress> addresses = new ArrayList<ResultAddress>();
	private LinearLayout bottomLayout = null;
	private LinearLayout screen = null;
	private LinearLayout selectCarInfo = null;
	/**
	 * These lists are handed by reference to the spinner adapters built in initView, so clearing
	 * and refilling them changes what each spinner shows once its adapter is notified; after each
	 * reset or reply, index 0 of a CarBrand list is a placeholder with type id "-1".
	 */
	private List<CarBrand> carBrands = new ArrayList<CarBrand>();
	private List<CarBrand> carTypes = new ArrayList<CarBrand>();
	private List<CarBrand> carstyles = new ArrayList<CarBrand>();
	private List<TCar> cars = new ArrayList<TCar>();
	/**
	 * Index into cars of the car-number spinner's choice. It starts at 0 while cars may still be
	 * empty, so SelectedByCarNum and the model and style replies compare it with cars.size()
	 * before use.
	 */
	private int carPosition = 0;
	// numbers of the latest type and style requests; only their replies fill the lists
	private int typeRequest = 0;
	private int styleRequest = 0;
	/**
	 * Type id of the chosen style, sent to the fee query; "-1" is the placeholder and hides the
	 * bottom area.
	 */
	String typeId = "";
	/**
	 * Coordinates of the service address as strings; an empty longitude means no place has been
	 * picked from the search results, and submission is refused until one is.
	 */
	String longitude = "";
	String latitude = "";
	private Button washCarButton = null;
	private ImageView textClear = null;
	CarAdapter brandAdapter;
	CarAdapter typeAdapter;
	CarAdapter styleAdapter;
	CarinfoAdapter carinfoAdapter;
	/**
	 * Filled from the launching intent; city scopes the address search and address prefills the
	 * address field.
	 */
	String city = "";
	String address = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_washcar);
		// Extras are read before initView because it puts address into the address field. Both
		// requests that follow are started without waiting, so their replies may come in either
		// order.
		Intent intent = getIntent();
		city = intent.getStringExtra("city");
		address = intent.getStringExtra("address");
		latitude = intent.getStringExtra("lat");
		longitude = intent.getStringExtra("lon");
		initView();
		queryAppBrandList();
		queryCarsByCust();
	}

	/**
	 * Tapping the screen background or the car-info panel hides the soft keyboard; any other view
	 * id is ignored.
	 */
	OnClickListener hideAction = new OnClickListener() {

		@Override
		public void onClick(View v) {
            switch (v.getId()) {
			case R.id.ll_selectCarInfo:
				hideInput(v);
				break;
			case R.id.ll_screen:
				hideInput(v);
				break;
			default:
				break;
			}
            
		}
	};

	private void initView() {
		screen = (LinearLayout) findViewById(R.id.ll_screen);
        selectCarInfo = (LinearLayout) findViewById(R.id.ll_selectCarInfo);
        screen.setOnClickListener(hideAction);
        selectCarInfo.setOnClickListener(hideAction);
		TextView title = (TextView) findViewById(R.id.tv_title);
		// Making the title focusable and giving it focus keeps the address field from starting
		// with focus.
		title.setFocusable(true);
		title.setFocusableInTouchMode(true);
		title.requestFocus();
		servProductNameTextView = (TextView) findViewById(R.id.tv_servProductName);
		servFeeTextView = (TextView) findViewById(R.id.tv_servFee);
		notesTextView = (TextView) findViewById(R.id.tv_notes);
		noSearchTextView = (TextView) findViewById(R.id.tv_noSearch);
		sevAddressEditText = (EditText) findViewById(R.id.edt_sevAddress);
		sevAddressEditText.setText(address);
		textClear = (ImageView) findViewById(R.id.iv_textClear);
		textClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text also fires afterTextChanged, which hides the result list and
				// shows the no-results view.
				sevAddressEditText.setText("");
				longitude = "";
				latitude = "";
			}
		});
		sevAddressEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typed text is no longer the place whose coordinates were set, so they are
				// dropped until a suggestion is chosen; choosing one sets them after this runs.
				longitude = "";
				latitude = "";
				// Empty text hides the results and shows the no-results view instead of searching.
				if (s.length() == 0) {
					searchListView.setVisibility(View.GONE);
					noSearchTextView.setVisibility(View.VISIBLE);
					addresses.clear();
				} else {
					searchListView.setVisibility(View.VISIBLE);
					noSearchTextView.setVisibility(View.GONE);
					// Each change starts its own thread that waits two seconds and then posts to
					// viewHandler, which searches on the main thread with whatever the field holds
					// at that moment; typing three characters quickly sends three searches.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(2000);
								viewHandler.sendEmptyMessage(0);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
					}).start();
				}
			}
		});
		searchListView = (ListView) findViewById(R.id.lv_searchInfos);
		searchListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The chosen place's city, district and name become the field text. That
						// setText runs afterTextChanged, which schedules another search; its reply
						// refills addresses but the list stays hidden because the reply branch
						// never changes visibility.
						sevAddressEditText.setText(addresses.get(arg2).getCity()
								+ addresses.get(arg2).getDistrict()
								+ addresses.get(arg2).getName());
						latitude = addresses.get(arg2).getLocation().getLat();
						longitude = addresses.get(arg2).getLocation().getLng();
						searchListView.setVisibility(View.GONE);
						hideInput(searchListView);
					}
				});
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		brandTextView = (TextView) findViewById(R.id.tv_brand);
		// This exact text is the marker the submit check reads as "no brand chosen yet"; only a
		// brand picked in SelectCarBrandActivity or matched from a car replaces it.
		brandTextView.setText("请选择");
		brandTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picked brand comes back through onActivityResult.
				Intent intent = new Intent(WashCarActivity.this,
						SelectCarBrandActivity.class);
				intent.putExtra("fromPersonal", false);
				startActivityForResult(intent, 101);
			}
		});
		carbrandSpinner = (Spinner) findViewById(R.id.sp_car_brand);
		cartypeSpinner = (Spinner) findViewById(R.id.sp_car_models);
		carstyleSpinner = (Spinner) findViewById(R.id.sp_car_style);
		carnumSpinner = (Spinner) findViewById(R.id.sp_car_carnum);
		carinfoAdapter = new CarinfoAdapter(this,cars);
		carnumSpinner.setAdapter(carinfoAdapter);
		carnumSpinner.setOnItemSelectedListener(carNumSelectedListener);
		// Listeners are attached before any data arrives; the selections they react to come from
		// the user, from SelectedByCarNum and from the model and style replies.
		brandAdapter = new CarAdapter(this, carBrands);
		carbrandSpinner.setAdapter(brandAdapter);
		carbrandSpinner.setOnItemSelectedListener(brandSelectedListener);
		typeAdapter = new CarAdapter(this, carTypes);
		cartypeSpinner.setAdapter(typeAdapter);
		cartypeSpinner.setOnItemSelectedListener(typeSelectedListener);
		styleAdapter = new CarAdapter(this, carstyles);
		carstyleSpinner.setAdapter(styleAdapter);
		carstyleSpinner.setOnItemSelectedListener(styleSelectedListener);
		callTextView = (TextView) findViewById(R.id.tv_call);
		callTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		callTextView.getPaint().setAntiAlias(true);
		callTextView.setOnClickListener(callAction);
		washCarButton = (Button) findViewById(R.id.btn_washCar);
		washCarButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order, and the first one that fails shows its toast and stops.
				// Position 0 of the model and style spinners is the placeholder, so choosing it
				// counts as no choice.
				if (brandTextView.getText().equals("请选择")) {
					Toast.makeText(getApplicationContext(), "请先选择车辆品牌", Toast.LENGTH_SHORT).show();
				} else if (cartypeSpinner.getSelectedItem() == null
						|| cartypeSpinner.getSelectedItemPosition() == 0) {
					Toast.makeText(getApplicationContext(), "请先选择车牌型号", Toast.LENGTH_SHORT).show();
				} else if (carstyleSpinner.getSelectedItem() == null
						|| carstyleSpinner.getSelectedItemPosition() == 0) {
					Toast.makeText(getApplicationContext(), "请先选择车牌款式", Toast.LENGTH_SHORT).show();
				} else if (carnumSpinner.getSelectedItem() == null) {
					Toast.makeText(getApplicationContext(), "请先选择车牌号码", Toast.LENGTH_SHORT).show();
				}else if (	sevAddressEditText.getText().toString().trim().equals("")
						| longitude.equals("")){
					// An address typed but not picked from the results ends here too, because
					// afterTextChanged empties longitude on every edit.
					Toast.makeText(getApplicationContext(), "请输入您的服务地址", Toast.LENGTH_SHORT).show();
				} else {
					appointWashCar();
				}
			}
		});
	}

	private void getSearchResult() {
		NetUtil netUtil = new NetUtil(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("searchAddress", sevAddressEditText.getText().toString()
				.trim());
		// When the city extra is empty or the text "null", the search falls back to 杭州市 and keeps
		// it in city for later searches.
		if (city.equals("") | city.equals("null")) {
			city = "杭州市";
		}
		params.put("cityName", city);
		netUtil.setDelegate(this);
		netUtil.setTag(Net_Tag.Tag_6);
		netUtil.queryAddress(params);
	}

	/**
	 * 请求洗车预约
	 * */
	private void appointWashCar() {
		showProgressHUD();
		Map<String, String> params = new HashMap<String, String>();
		// The brand spinner's item is only a starting value: a brand whose name equals the brand
		// label replaces it, and with several matches the last one wins. A brand picked in
		// SelectCarBrandActivity does not move the spinner, so the label is what identifies it.
		CarBrand carBrand = (CarBrand) carbrandSpinner.getSelectedItem();
		for (CarBrand carBrand2 : carBrands) {
			if ((brandTextView.getText().toString()).equals(carBrand2
					.getTypeName())) {
				carBrand = carBrand2;
			}
		}
		CarBrand carType = (CarBrand) cartypeSpinner.getSelectedItem();
		CarBrand carStyle = (CarBrand) carstyleSpinner.getSelectedItem();
		// carPosition is the position last picked in the car-number spinner.
		String carId = cars.get(carPosition).getCarId();
		params.put("appointment.TCar.carId", carId);
		params.put("car.carBrand", carBrand.getTypeId());
		params.put("car.certType", carType.getTypeId());
		params.put("car.carStyle", carStyle.getTypeId());
		params.put("appointment.longItude", longitude);
		params.put("appointment.latItude", latitude);
		// memberPoints and servFee are both sent with the fee text set by the last fee reply.
		params.put("appointment.memberPoints", servFeeTextView.getText()
				.toString().trim());
		params.put("appointment.servFee", servFeeTextView.getText().toString()
				.trim());
		params.put("appointment.servAddress", sevAddressEditText.getText().toString()
				.trim());
		params.put("appointment.orderSource", "1");
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(Net_Tag.Tag_7);
		netUtil.appointWashCar(params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_CANCELED is treated as a brand choice. The request code is
		// not checked.
		if (resultCode != RESULT_CANCELED) {
			// A picked brand resets the model and style lists to their placeholders before the
			// models for that brand are requested.
			CarBrand carBrand = (CarBrand) data
					.getSerializableExtra("carBrand");// 获取用户选择的车辆品牌
			if (carBrand != null) {
				brandTextView.setText(carBrand.getTypeName());
				carTypes.clear();
				carstyles.clear();
				CarBrand carBrand3 = new CarBrand();
				carBrand3.setTypeId("-1");
				carBrand3.setTypeName("车型");
				carTypes.add(carBrand3);
				CarBrand carBrand2 = new CarBrand();
				carBrand2.setTypeId("-1");
				carBrand2.setTypeName("款式");
				carstyles.add(carBrand2);
				typeAdapter.notifyDataSetChanged();
				queryAppCertTypeList(carBrand.getTypeId());
				// Position 0 on both spinners puts them on the placeholders while the new model
				// list loads.
				cartypeSpinner.setSelection(0);
				carstyleSpinner.setSelection(0);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 根据车型查询价格
	 * 
	 * @param threeCarId
	 *            车型id
	 * */
	private void queryWhCarServFee(String threeCarId) {
		// Called for every style selection, the placeholder included; the reply fills the product
		// name, fee and notes.
		showProgressHUD();
		Map<String, String> params = new HashMap<String, String>();
		params.put("threeCarId", threeCarId);
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(Net_Tag.Tag_5);
		netUtil.queryWhCarServFee(params);
	}

	/**
	 * 根据用户id查询车辆信息
	 * */
	private void queryCarsByCust() {
		// The customer id comes from UserUtil; the reply fills cars and applies the stored details
		// of the car at carPosition.
		showProgressHUD();
		Map<String, String> params = new HashMap<String, String>();
		params.put("customerId",
				UserUtil.getCustomerId(getApplicationContext()));
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(Net_Tag.Tag_4);
		netUtil.queryCarsByCust(params);
	}

	/**
	 * 调用每个车牌号的信息
	 * */
	private void SelectedByCarNum() {
		// 没有车辆时无可选信息
		if (carPosition >= cars.size()) {
			return;
		}
		// Each stored id is matched against whatever list is loaded at this moment, so only loaded
		// levels can be selected here; the later model and style replies redo the match for their
		// own level.
		if ((cars.get(carPosition)).getCarBrand() != null) {

			for (int i = 0; i < carBrands.size(); i++) {
				if ((cars.get(carPosition)).getCarBrand().equals(
						carBrands.get(i).getTypeId())) {
					brandTextView.setText(carBrands.get(i).getTypeName());
					// When the position changes, this fires brandSelectedListener, which resets
					// the lower lists and requests this brand's models; the model reply then
					// selects the car's model, whose listener requests styles, and the style reply
					// selects the car's style.
					carbrandSpinner.setSelection(i);
				}
			}
		}
		if ((cars.get(carPosition)).getCertType() != null) {

			for (int i = 0; i < carTypes.size(); i++) {
				if ((cars.get(carPosition)).getCertType().equals(
						carTypes.get(i).getTypeId())) {
					cartypeSpinner.setSelection(i);
				}
			}
		}
		if ((cars.get(carPosition)).getCarStyle() != null) {
			for (int i = 0; i < carstyles.size(); i++) {
				if ((cars.get(carPosition)).getCarStyle().equals(
						carstyles.get(i).getTypeId())) {
					carstyleSpinner.setSelection(i);
					styleAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 车牌号选择
	 * */
	AdapterView.OnItemSelectedListener carNumSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Records which car was picked before applying its stored brand, model and style.
			carPosition = position;
			SelectedByCarNum();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	/**
	 * 车辆品牌选择
	 * */
	AdapterView.OnItemSelectedListener brandSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Any brand position, the placeholder included, resets the model and style lists and
			// requests models for that entry's type id.
			carTypes.clear();
			carstyles.clear();
			CarBrand carBrand = new CarBrand();
			carBrand.setTypeId("-1");
			carBrand.setTypeName("车型");
			carTypes.add(carBrand);
			CarBrand carBrand2 = new CarBrand();
			carBrand2.setTypeId("-1");
			carBrand2.setTypeName("款式");
			carstyles.add(carBrand2);
			typeAdapter.notifyDataSetChanged();
			queryAppCertTypeList(carBrands.get(position).getTypeId());
			cartypeSpinner.setSelection(0);
			carstyleSpinner.setSelection(0);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	/**
	 * 车型选择，查询车款
	 * */
	AdapterView.OnItemSelectedListener typeSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Changing the model resets only the style list, then asks for the styles of the
			// chosen model's id.
			carstyles.clear();
			CarBrand carBrand2 = new CarBrand();
			carBrand2.setTypeId("-1");
			carBrand2.setTypeName("款式");
			carstyles.add(carBrand2);
			styleAdapter.notifyDataSetChanged();
			queryAppThreeCarTypeList(carTypes.get(position).getTypeId());
			carstyleSpinner.setSelection(0);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	/**
	 * 款式选择，查询价格
	 * */
	AdapterView.OnItemSelectedListener styleSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// An empty or "-1" id hides the bottom area; the fee is still requested with that id.
			typeId = carstyles.get(position).getTypeId();
			if (typeId.equals("") | typeId.equals("-1")) {
				bottomLayout.setVisibility(View.GONE);
			} else {
				bottomLayout.setVisibility(View.VISIBLE);
			}
			queryWhCarServFee(typeId);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 查询车辆品牌
	 * */
	private void queryAppBrandList() {
		// Each query shows the progress indicator, and receiveSuccess or receiveFail closes it.
		showProgressHUD();
		Map<String, String> params = new HashMap<String, String>();
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(Net_Tag.Tag_1);
		netUtil.queryAppBrandList(params);
	}

	/**
	 * 查询车辆类型
	 * */
	private void queryAppCertTypeList(String brandId) {
		showProgressHUD();
		Map<String, String> params = new HashMap<String, String>();
		params.put("brandId", brandId);
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(Net_Tag.Tag_2);
		// Each model request gets the next number in typeRequest, carried on the NetUtil by
		// setPosition, and receiveSuccess fills carTypes only when the reply's number still equals
		// typeRequest. For example, picking two brands quickly sends requests 1 and 2, and a late
		// reply to 1 is dropped.
		netUtil.setPosition(++typeRequest);
		netUtil.queryAppCertTypeList(params);
	}

	/**
	 * 查询车款
	 * */
	private void queryAppThreeCarTypeList(String certTypeId) {
		showProgressHUD();
		Map<String, String> params = new HashMap<String, String>();
		params.put("certTypeId", certTypeId);
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(Net_Tag.Tag_3);
		// Numbered like the model request, so only the reply to the latest style request fills
		// carstyles.
		netUtil.setPosition(++styleRequest);
		netUtil.queryAppThreeCarTypeList(params);
	}

	@SuppressWarnings({ "static-access", "unchecked" })
	@Override
	public void receiveSuccess(NetReceiveDelegate netReceiveDelegate,
			String result) {
		// The delegate passed back is the NetUtil that made the request, so its tag and position
		// identify the request being answered. A model or style reply whose number is no longer
		// the latest matches no branch and only closes the progress indicator.
		NetUtil req = (NetUtil) netReceiveDelegate;
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (req.tag == Net_Tag.Tag_1) {
				Type type = new TypeToken<List<CarBrand>>() {
				}.getType();
				List<CarBrand> items = (List<CarBrand>) JsonUtil.json2Any(
						jsonObject.getString("brandList"), type);
				// The list is rebuilt with the "品牌" placeholder first, so server brands start at
				// spinner position 1.
				carBrands.clear();
				CarBrand carBrand1 = new CarBrand();
				carBrand1.setTypeId("-1");
				carBrand1.setTypeName("品牌");
				carBrands.add(carBrand1);
				for (CarBrand carBrand : items) {
					carBrands.add(carBrand);
					brandAdapter.notifyDataSetChanged();
				}
				// The car list may have come first; its brand is applied now that brands exist.
				SelectedByCarNum();
			} else if (req.tag == Net_Tag.Tag_2 && req.getPosition() == typeRequest) {
				Type type = new TypeToken<List<CarBrand>>() {
				}.getType();
				List<CarBrand> items = (List<CarBrand>) JsonUtil.json2Any(
						jsonObject.getString("certTypeList"), type);
				carTypes.clear();
				CarBrand carBrand = new CarBrand();
				carBrand.setTypeId("-1");
				carBrand.setTypeName("车型");
				carTypes.add(carBrand);
				for (CarBrand brand : items) {
					carTypes.add(brand);
					typeAdapter.notifyDataSetChanged();
				}
				System.out.println("1====="+cars.size());
				// With a car chosen, the model matching its stored cert type is selected, which
				// fires typeSelectedListener and so requests that model's styles.
				if (carPosition < cars.size()) {
					System.out.println(carPosition+"====="+(cars.get(carPosition)).getCertType());
					for (int i = 0; i < carTypes.size(); i++) {
						if ((cars.get(carPosition)).getCertType() != null
								&& (cars.get(carPosition)).getCertType().equals(
										carTypes.get(i).getTypeId())) {
							cartypeSpinner.setSelection(i);
						}
					}
				}
			} else if (req.tag == Net_Tag.Tag_3 && req.getPosition() == styleRequest) {
				Type type = new TypeToken<List<CarBrand>>() {
				}.getType();
				List<CarBrand> items = (List<CarBrand>) JsonUtil.json2Any(
						jsonObject.getString("threeCarTypeList"), type);
				carstyles.clear();
				CarBrand carBrand = new CarBrand();
				carBrand.setTypeId("-1");
				carBrand.setTypeName("款式");
				carstyles.add(carBrand);
				for (CarBrand brand : items) {
					carstyles.add(brand);
					styleAdapter.notifyDataSetChanged();
				}
				// Matching is skipped when only the placeholder came back; otherwise the chosen
				// car's stored style is selected, which fires styleSelectedListener and the fee
				// request.
				if (carstyles.size() > 1 && carPosition < cars.size()) {
					for (int i = 0; i < carstyles.size(); i++) {
						if ((cars.get(carPosition)).getCarStyle() != null
								&& (cars.get(carPosition)).getCarStyle().equals(
										carstyles.get(i).getTypeId())) {
							carstyleSpinner.setSelection(i);
						}
					}
				}
			} else if (req.tag == Net_Tag.Tag_4) {
				Type type = new TypeToken<List<TCar>>() {
				}.getType();
				List<TCar> items = (List<TCar>) JsonUtil.json2Any(
						jsonObject.getString("carList"), type);
				cars.clear();
				for (TCar car : items) {
					cars.add(car);
					carinfoAdapter.notifyDataSetChanged();
					System.out.println(car.getCarBrand()+"==="+car.getCertType()+"==="+car.getCarStyle());
				}
				// An empty car list offers to open PersonalActivity to add one; if declined,
				// submission stays blocked because the car spinner has nothing to select.
				if (cars.size() <= 0) {
					new AlertDialog.Builder(WashCarActivity.this)
							.setTitle("提示")
							.setMessage("您还没有添加你的车辆信息，是否现在去个人资料添加")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											Intent intent = new Intent(
													WashCarActivity.this,
													PersonalActivity.class);
											startActivity(intent);
										}
									})
							.setNegativeButton("取消", null).create().show();
				}
				// Brands and cars are both requested in onCreate. If the cars arrive first,
				// carBrands is still empty, so no brand matches here and the brand list's reply
				// preselects it.
				SelectedByCarNum();
			} else if (req.tag == Net_Tag.Tag_5) {
				// Fills the bottom area from the servProduct object; the fee text set here is what
				// appointWashCar later submits.
				Type type = new TypeToken<ServProduct>() {
				}.getType();
				ServProduct servProduct = (ServProduct) JsonUtil.json2Any(
						jsonObject.getString("servProduct"), type);
				servProductNameTextView.setText(servProduct.getServProductName());
				servFeeTextView.setText(servProduct.getServFee());
				notesTextView.setText(servProduct.getNotes());
			} else if (req.tag == Net_Tag.Tag_6) {
				addresses.clear();
				String resultAddress = jsonObject.getString("resultAddress");
				JsonUtil.toJson(resultAddress);
				// resultAddress is itself JSON text whose result field holds the places, so it is
				// parsed a second time.
				JSONObject addressJson = new JSONObject(resultAddress);
				Type type = new TypeToken<List<ResultAddress>>() {
				}.getType();
				List<ResultAddress> results = (List<ResultAddress>) JsonUtil.json2Any(
						addressJson.getString("result"), type);
				addresses.addAll(results);
				// A new adapter over the shared addresses list is set on each reply, and the
				// list's height is then fitted to all of its rows.
				adapter = new SearchAdapter(getApplicationContext(), addresses);
				searchListView.setAdapter(adapter);
				fixListViewHeight(searchListView);
				adapter.notifyDataSetChanged();
			} else if (req.tag == Net_Tag.Tag_7) {
				// ctFlag "1" marks a booked appointment: its id goes to SuccessOrderActivity and
				// SysApplication's exit is called; any other flag shows the server's message.
				String ctFlag = jsonObject.getString("ctFlag");
				String message = jsonObject.getString("message");
				if (ctFlag.equals("1")) {
					Intent intent = new Intent(this, SuccessOrderActivity.class);
					Type type = new TypeToken<TAppointment>() {
					}.getType();
					TAppointment appointment = (TAppointment) JsonUtil.json2Any(
							jsonObject.getString("appointment"), type);
					intent.putExtra("appointId", appointment.getAppointId());
					System.out.println("AppointId======="+appointment.getAppointId());
					startActivity(intent);
					SysApplication.getInstance().exit();
				} else {
					Common.showAlert(this, message);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Common.showToast(this, "服务端数据解析失败");
		}
		// Reached after every reply, a JSON parse failure included, since the catch does not
		// rethrow.
		dismissProgressHUD();
	}

	/**
	 * Created with the activity on the main thread, so the delayed search threads use it to get
	 * back there before touching views.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getSearchResult();
			super.handleMessage(msg);
		}
	};

	@Override
	public void receiveFail(NetReceiveDelegate netReceiveDelegate, String error) {
		// A failure only closes the progress indicator; lists and fields keep their previous
		// contents.
		dismissProgressHUD();
	}

	private OnClickListener callAction = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the dialer with the number shown in the underlined call text; if no app
			// handles the dial intent, an alert is shown instead.
			try {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ callTextView.getText().toString()));
				startActivity(intent);
			} catch (Exception e) {
				Common.showAlert(getApplicationContext(),
						"抱歉，无法找到该手机的电话应用，无法使用拨号功能。");
			}
		}
	};

	/**
	 * Shows each car's getLisenseNo text in the car spinner, building a new padded TextView for
	 * every row rather than reusing convertView.
	 */
	private class CarinfoAdapter extends BaseAdapter {
		Context context;
		List<TCar> cars;

		public CarinfoAdapter(Context context, List<TCar> cars) {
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

	/**
	 * Serves all three CarBrand spinners, showing each entry's type name; getItem returns the
	 * CarBrand itself, which appointWashCar casts back to read its type id.
	 */
	private class CarAdapter extends BaseAdapter {
		Context context;
		List<CarBrand> carBrands;

		public CarAdapter(Context context, List<CarBrand> carBrands) {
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
	 * 适配器SearchAdapter
	 * */
	class SearchAdapter extends BaseAdapter {

		Context context;
		List<ResultAddress> addresses;

		public SearchAdapter(Context context, List<ResultAddress> addresses) {
			this.context = context;
			this.addresses = addresses;
		}

		@Override
		public int getCount() {
			return addresses.size();
		}

		/**
		 * getItem and getItemId return fixed values; the row click handler reads addresses by
		 * position instead.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup arg2) {
			SearchAdapter.ViewHolder holder;
			// A row is inflated only when no view is offered for reuse; the holder kept in its tag
			// saves looking up the two text views again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.cell_search_item, null);
				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.addressTextView = (TextView) convertView
						.findViewById(R.id.tv_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.nameTextView.setText(addresses.get(index).getName());
			// The second line joins city and district with no separator.
			holder.addressTextView.setText(addresses.get(index).getCity()
					+ addresses.get(index).getDistrict());
			return convertView;
		}

		class ViewHolder {
			private TextView nameTextView;
			private TextView addressTextView;
		}
	}

	/**
	 * 解决listview只显示一行
	 * */
	public void fixListViewHeight(ListView listView) {
		// Sums the measured height of every row plus the dividers between them and sets that as
		// the list's height.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listViewItem = listAdapter.getView(i, null, listView);
			// A measure spec of 0 means UNSPECIFIED, so each row reports its natural height.
			listViewItem.measure(0, 0);
			totalHeight += listViewItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For example, 3 rows of 60 px with a 2 px divider give 180 + 2 × 2 = 184 px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	private void hideInput(View view) {
		// Hides the soft keyboard for the window that holds the given view.
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
