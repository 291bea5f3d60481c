/*
 * Collects where and when a service booking happens and writes it into the CarInfo passed in the
 * intent. On start it asks the server for counties (Tag_1). Each real county choice clears the
 * streets and asks for that county's streets (Tag_2). Both replies arrive in receiveSuccess, which
 * refills the matching lists and preselects the values CarInfo already holds. CarInfo is changed
 * only after county, street and address pass validation; it is then handed to the technician
 * screen or the time dialog.
 */
package com.teldara.chezhushenghuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.teldara.chezhushenghuo.bean.CarInfo;
import com.teldara.chezhushenghuo.dialog.TechnicianStateDialog;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.Common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择服务区域、街道、详细地址和日期。toJS为true时去选择技师，否则弹出技师时间选择对话框。
 */
public class SelectTimeActivity extends CheZhuShengHuoActivity implements NetReceiveDelegate {
	private Spinner countySpinner, streetSpinner, dateSpinner;
	private EditText addressEditText;
	private CarInfo carInfo;
	private boolean toJS;
	/**
	 * Parallel lists: countyIds.get(i) is the id for countyNames.get(i), and index 0 holds "" with
	 * the placeholder. The street pair works the same way.
	 */
	private List<String> countyIds = new ArrayList<String>();
	private List<String> countyNames = new ArrayList<String>();
	private List<String> streetIds = new ArrayList<String>();
	private List<String> streetNames = new ArrayList<String>();
	private List<String> dates = new ArrayList<String>();
	/**
	 * These adapters wrap the name lists themselves, so fill must change the lists in place and
	 * the adapter must be notified afterwards.
	 */
	private ArrayAdapter<String> countyAdapter, streetAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_select_time);
		// The carinfo extra is required: its address is read just below, and its fields are
		// written on submit.
		carInfo = (CarInfo) getIntent().getSerializableExtra("carinfo");
		toJS = getIntent().getBooleanExtra("toJS", false);

		countySpinner = (Spinner) findViewById(R.id.sp_county);
		streetSpinner = (Spinner) findViewById(R.id.sp_street);
		dateSpinner = (Spinner) findViewById(R.id.sp_date);
		addressEditText = (EditText) findViewById(R.id.edt_servAddress);
		addressEditText.setText(carInfo.getServdetailAddress());

		// Both spinners start with only the placeholder until the server answers.
		fill(countyIds, countyNames, null, null, null);
		fill(streetIds, streetNames, null, null, null);
		countyAdapter = newAdapter(countyNames);
		streetAdapter = newAdapter(streetNames);
		countySpinner.setAdapter(countyAdapter);
		streetSpinner.setAdapter(streetAdapter);
		countySpinner.setOnItemSelectedListener(countySelectedListener);

		// 与技师时间对话框相同的三天：明天起
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		dates.add(formatter.format(TechnicianStateDialog.getTomoData()));
		dates.add(formatter.format(TechnicianStateDialog.getTheDayData()));
		dates.add(formatter.format(TechnicianStateDialog.getFourDayData()));
		dateSpinner.setAdapter(newAdapter(dates));
		// Preselects the stored appointment date only if it equals one of the three formatted
		// strings; otherwise the first date stays selected.
		select(dateSpinner, dates, carInfo.getAppointDate());

		findViewById(R.id.btn_next).setOnClickListener(nextAction);

		// This HUD is dismissed in receiveSuccess or receiveFail.
		showProgressHUD();
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_1);
		netUtil.queryAppCountyList(new HashMap<String, String>());
	}

	private ArrayAdapter<String> newAdapter(List<String> names) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * 第0项为“请选择”，id为空
	 */
	private void fill(List<String> ids, List<String> names, JSONArray array,
			String idKey, String nameKey) {
		// Refills in place so the adapters keep their lists; optString yields "" for a missing
		// key. With a null array only the placeholder remains: ids = [""], names = ["请选择"].
		ids.clear();
		names.clear();
		ids.add("");
		names.add("请选择");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			ids.add(item.optString(idKey));
			names.add(item.optString(nameKey));
		}
	}

	private void select(Spinner spinner, List<String> ids, String id) {
		int i = ids.indexOf(id);
		// i > 0 skips both a miss (-1) and the placeholder, so an empty stored id leaves the
		// spinner unchanged. Example: ids ["", "7", "12"] and id "12" selects position 2.
		if (i > 0) {
			spinner.setSelection(i);
		}
	}

	private AdapterView.OnItemSelectedListener countySelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Any county change drops the old streets first, so a street from another county
			// cannot stay selected.
			fill(streetIds, streetNames, null, null, null);
			streetAdapter.notifyDataSetChanged();
			streetSpinner.setSelection(0);
			// Position 0 is the placeholder and has no streets to load.
			if (position > 0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("countyId", countyIds.get(position));
				NetUtil netUtil = new NetUtil(SelectTimeActivity.this);
				netUtil.setDelegate(SelectTimeActivity.this);
				netUtil.setTag(NetUtil.Net_Tag.Tag_2);
				netUtil.queryCountyStreetList(params);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private View.OnClickListener nextAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int county = countySpinner.getSelectedItemPosition();
			int street = streetSpinner.getSelectedItemPosition();
			String address = addressEditText.getText().toString().trim();
			// Checks run in order and only the first failure is shown. Position 0, or -1 when
			// nothing is selected, counts as unset.
			if (county <= 0) {
				Common.showToast(SelectTimeActivity.this, "请选择服务区域");
			} else if (street <= 0) {
				Common.showToast(SelectTimeActivity.this, "请选择服务街道");
			} else if (address.equals("")) {
				Common.showToast(SelectTimeActivity.this, "请输入详细地址");
			} else {
				// The ids are taken at the same positions as the selected names.
				carInfo.setCountyId(countyIds.get(county));
				carInfo.setStreetId(streetIds.get(street));
				carInfo.setServdetailAddress(address);
				// The date needs no check: the list always has three entries and no placeholder.
				carInfo.setAppointDate(dates.get(dateSpinner.getSelectedItemPosition()));
				if (toJS) {
					Intent intent = new Intent(SelectTimeActivity.this, SelectTechnicianActivity.class);
					intent.putExtra("carinfo", carInfo);
					startActivity(intent);
				} else {
					// Without toJS, the technician time dialog is laid over the full screen
					// instead of a new activity being opened.
					addContentView(new TechnicianStateDialog(SelectTimeActivity.this, carInfo),
							new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
			}
		}
	};

	@Override
	public void receiveSuccess(NetReceiveDelegate netData, String result) {
		NetUtil nu = (NetUtil) netData;
		try {
			JSONObject json = new JSONObject(result);
			// Any tag other than Tag_1 is handled as the street reply.
			if (nu.tag == NetUtil.Net_Tag.Tag_1) {
				fill(countyIds, countyNames, json.getJSONArray("countyList"), "countyId", "countyName");
				countyAdapter.notifyDataSetChanged();
				// Selecting a county here fires the county listener, which then loads that
				// county's streets.
				select(countySpinner, countyIds, carInfo.getCountyId());
			} else {
				fill(streetIds, streetNames, json.getJSONArray("streetList"), "streetId", "streetName");
				streetAdapter.notifyDataSetChanged();
				select(streetSpinner, streetIds, carInfo.getStreetId());
			}
		} catch (JSONException e) {
			// A malformed reply leaves the lists as they were; the HUD is still dismissed below.
			e.printStackTrace();
		}
		dismissProgressHUD();
	}

	@Override
	public void receiveFail(NetReceiveDelegate netData, String message) {
		// A failed request leaves that spinner with only its placeholder, which blocks the
		// matching check in nextAction.
		dismissProgressHUD();
	}
}
