/*
 * Shows the models for one car brand and drives the next step, where a third-level type is picked.
 * The brand comes from the "carBrand" extra, and getData asks NetUtil for the models using the
 * brand's typeId. receiveSuccess fills the shared carTypes list. Tapping a model stores it in
 * selectedCarType and opens SelectCarThreeTypeActivity for a result. When that screen returns
 * anything but a cancel, the model and the chosen type are sent back to the caller together with
 * code 104, and this screen finishes.
 */
package com.teldara.chezhushenghuo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.teldara.chezhushenghuo.bean.CarBrand;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.Common;
import com.teldara.chezhushenghuo.util.JsonUtil;
import com.teldara.chezhushenghuo.widget.SideBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//选择车品牌的二级代码
public class SelectCarTypeActivity extends CheZhuShengHuoActivity implements NetReceiveDelegate{

	private ListView listView;
	private CarTypeAdapter adapter;
	/**
	 * This list is shared by reference with the adapter, and receiveSuccess updates it in place.
	 */
	private List<CarBrand> carTypes = new ArrayList<CarBrand>();
	private CarBrand carBrand;
	/**
	 * Set when a row is tapped and read in onActivityResult once the child screen returns. It is
	 * written to and read from instance state so the choice survives if this activity is recreated
	 * while the child screen is open.
	 */
	private CarBrand selectedCarType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_car_brand);
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText("选择型号");
		carBrand = (CarBrand) getIntent().getSerializableExtra("carBrand");
		// The bundle is null on a fresh start, so selectedCarType stays null until a row is
		// tapped.
		if (savedInstanceState != null) {
			selectedCarType = (CarBrand) savedInstanceState.getSerializable("selectedCarType");
		}
		// initView must run before getData, because the response handler needs the adapter.
		initView();
		getData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Must match the key read back in onCreate.
		outState.putSerializable("selectedCarType", selectedCarType);
	}
	
	private void initView() {
		listView = (ListView)findViewById(R.id.lv_car_brand);
		adapter = new CarTypeAdapter(this, carTypes);
		listView.setAdapter(adapter);
		SideBar sideBar = (SideBar)findViewById(R.id.sidrbar);
		sideBar.setVisibility(View.GONE);
		TextView dialog = (TextView)findViewById(R.id.dialog);
		dialog.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored before the child screen starts, because the child returns only the
				// third-level entry and the model has to be added back here.
				selectedCarType = (CarBrand)adapter.getItem(position);
				Intent intent = new Intent(SelectCarTypeActivity.this, SelectCarThreeTypeActivity.class);
				intent.putExtra("carType", selectedCarType);
				// 105 is the request code. onActivityResult does not check it and goes only by
				// resultCode.
				SelectCarTypeActivity.this.startActivityForResult(intent, 105);
			}
			
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result but RESULT_CANCELED counts as a selection. SelectCarThreeTypeActivity sends
		// 106 with a data Intent, so data is read without a null check. RESULT_CANCELED (Back)
		// leaves this screen open so another model can be chosen.
		if (resultCode != RESULT_CANCELED) {
			Intent intent = new Intent(SelectCarTypeActivity.this, SelectCarBrandActivity.class);
			// Sent to the caller as a flag alongside the two selections.
			intent.putExtra("shouldsavecarinfo", true);
			intent.putExtra("carType", selectedCarType);
			// The child's "carThreeType" extra is forwarded unchanged, so the caller receives the
			// model and the type in one Intent.
			intent.putExtra("carThreeType", data.getSerializableExtra("carThreeType"));
			// 104 is the result code the caller receives for a completed selection.
			setResult(104, intent);
			finish();
		}
		// The superclass is called on every result, after this screen may already have been
		// finished.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getData(){
		showProgressHUD();
		Map<String , String> params = new HashMap<String, String>();
		// The brand's typeId is sent as "brandId".
		params.put("brandId", carBrand.getTypeId());
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.queryAppCertTypeList(params);
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public void receiveSuccess(NetReceiveDelegate request, String result) {
		// Parse errors are reported and the previous list stays. The HUD is dismissed in every
		// case.
		try {
			JSONObject jsonObject = new JSONObject(result);
			Type type = new TypeToken<List<CarBrand>>() {}.getType();
			// The models come from the "certTypeList" array in the response.
			List<CarBrand> carType =  ((List<CarBrand>)JsonUtil.json2Any(jsonObject.getString("certTypeList"), type));
			carTypes.clear();
			carTypes.addAll(carType);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			Common.showAlert(this, "服务端数据解析失败");
		}
		dismissProgressHUD();
	}

	@Override
	public void receiveFail(NetReceiveDelegate request, String error) {
		dismissProgressHUD();
		// The server's error text is shown as is.
		Common.showAlert(this, error);
	}
	
	private class CarTypeAdapter extends BaseAdapter {
		private Context mContext;
		@SuppressWarnings("unused")
		private List<CarBrand> list = null;
		
		public CarTypeAdapter(Context mContext, List<CarBrand> list) {
			this.mContext = mContext;
			this.list = list;
		}

		/**
		 * Replaces the adapter's list reference, so later changes to carTypes would stop showing.
		 */
		public void updateListView(List<CarBrand> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// The id is the position, not a value from the data.
			return position;
		}

		
		public View getView(int position, View view, ViewGroup arg2) {
			// A fresh row is inflated each time, and convertView is not reused.
			View cellView = LayoutInflater.from(mContext).inflate(R.layout.cell_car_brand, null);
			TextView tvTitle = (TextView) cellView.findViewById(R.id.title);
			TextView tvLetter = (TextView) cellView.findViewById(R.id.catalog);
			ImageView ivLogo = (ImageView) cellView.findViewById(R.id.iv_brand_logo);

			tvLetter.setVisibility(View.GONE);
						
			// A logo is requested only when the entry has a path, which is appended to a fixed
			// base URL.
			if (list.get(position).getLogoPath() != null) {
				imageLoader.displayImage("http://server.example/web/sysset/logo/" + list.get(position).getLogoPath(), ivLogo, options);
			}

			// The row shows only the entry's type name.
			tvTitle.setText(list.get(position).getTypeName());

			return cellView;

		}

	}
}
