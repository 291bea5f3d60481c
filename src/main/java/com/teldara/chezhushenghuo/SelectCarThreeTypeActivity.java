/*
 * Shows the third-level car type list for one model and hands the tapped entry back to the screen
 * that opened it. onCreate reads the model from the "carType" extra, builds the list around the
 * shared carTypes list, and then asks NetUtil for the rows, passing that model's typeId.
 * receiveSuccess refills carTypes in place and refreshes the adapter. A tap returns the row as
 * "carThreeType" with result code 106 and closes the screen.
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

//选择车品牌的三级代码
public class SelectCarThreeTypeActivity extends CheZhuShengHuoActivity implements NetReceiveDelegate{

	private ListView listView;
	private CarTypeAdapter adapter;
	/**
	 * The adapter holds this same list object, and receiveSuccess clears and refills it in place,
	 * so reassigning this field would leave the adapter showing the old list.
	 */
	private List<CarBrand> carTypes = new ArrayList<CarBrand>();
	/**
	 * Read only from the intent. getData dereferences it, so the "carType" extra must be present.
	 */
	private CarBrand carBrand;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_car_brand);
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText("选择款式");
		carBrand = (CarBrand) getIntent().getSerializableExtra("carType");
		// The adapter must exist before the request starts, because receiveSuccess calls
		// notifyDataSetChanged on it.
		initView();
		getData();
	}
	
	private void initView() {
		listView = (ListView)findViewById(R.id.lv_car_brand);
		adapter = new CarTypeAdapter(this, carTypes);
		listView.setAdapter(adapter);
		SideBar sideBar = (SideBar)findViewById(R.id.sidrbar);
		// The layout is shared with the brand picker, but these rows are not grouped by letter, so
		// the side bar and its letter popup are hidden. getView hides the per-row letter header
		// too.
		sideBar.setVisibility(View.GONE);
		TextView dialog = (TextView)findViewById(R.id.dialog);
		dialog.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The Intent is used only to carry the result extra; setResult passes it back to
				// whichever activity started this one for a result.
				Intent intent = new Intent(SelectCarThreeTypeActivity.this, SelectCarTypeActivity.class);
				intent.putExtra("carThreeType", (CarBrand)adapter.getItem(position));
				// 106 is a custom result code. SelectCarTypeActivity treats any result other than
				// RESULT_CANCELED as a selection.
				setResult(106, intent);
				finish();
			}
			
		});
	}

	private void getData(){
		showProgressHUD();
		Map<String , String> params = new HashMap<String, String>();
		// The server filters by the model's typeId, sent under the key "certTypeId".
		params.put("certTypeId", carBrand.getTypeId());
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.queryAppThreeCarTypeList(params);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void receiveSuccess(NetReceiveDelegate request, String result) {
		// Any parse failure is reported and the list keeps its old rows. It is cleared only after
		// the new list has parsed, and the HUD is dismissed either way.
		try {
			JSONObject jsonObject = new JSONObject(result);
			Type type = new TypeToken<List<CarBrand>>() {}.getType();
			// The rows come from the "threeCarTypeList" array inside the response object.
			List<CarBrand> carType =  ((List<CarBrand>)JsonUtil.json2Any(jsonObject.getString("threeCarTypeList"), type));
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
		// The HUD is closed before the alert, so the error is not shown under the spinner.
		dismissProgressHUD();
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
		 * Points the adapter at another list. After this, refilling carTypes no longer changes
		 * what is shown.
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
			// The row id is just the position, so ids are not stable across refreshes.
			return position;
		}

		
		public View getView(int position, View view, ViewGroup arg2) {
			// A new row is inflated on every call, and the recycled view is ignored.
			View cellView = LayoutInflater.from(mContext).inflate(R.layout.cell_car_brand, null);
			TextView tvTitle = (TextView) cellView.findViewById(R.id.title);
			TextView tvLetter = (TextView) cellView.findViewById(R.id.catalog);
			ImageView ivLogo = (ImageView) cellView.findViewById(R.id.iv_brand_logo);

			tvLetter.setVisibility(View.GONE);
						
			// The logo loads only when a path is present. The path is appended to a fixed base
			// URL, and imageLoader and options are reached from the enclosing activity.
			if (list.get(position).getLogoPath() != null) {
				imageLoader.displayImage("http://server.example/web/sysset/logo/" + list.get(position).getLogoPath(), ivLogo, options);
			}

			tvTitle.setText(list.get(position).getTypeName());

			return cellView;

		}

	}
}
