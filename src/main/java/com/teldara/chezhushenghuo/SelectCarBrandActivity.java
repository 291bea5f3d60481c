/*
 * Loads the car brand list, sorts it by the first pinyin letter of each name and lets the user
 * pick a brand, with a side letter bar to jump between sections. What happens on a pick depends on
 * the intent extras. Without fromPersonal, the brand is returned at once with result 104. With it,
 * SelectCarTypeActivity is opened, and its result is passed back with the chosen brand under
 * result 222 or 102, depending on shouldsavecarinfo. SortAdapter reads the activity's carBrands
 * list directly, so receiveSuccess fills and sorts the data in place.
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.teldara.chezhushenghuo.bean.CarBrand;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.Common;
import com.teldara.chezhushenghuo.util.JsonUtil;
import com.teldara.chezhushenghuo.widget.CharacterParser;
import com.teldara.chezhushenghuo.widget.SideBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class SelectCarBrandActivity extends CheZhuShengHuoActivity implements NetReceiveDelegate {

	private ListView listView;
	private SortAdapter adapter;
	private List<CarBrand> carBrands = new ArrayList<CarBrand>();
	private boolean shouldsavecarinfo;
	private boolean fromPersonal;
	/**
	 * Kept from the click until the type screen returns, and saved in onSaveInstanceState so it
	 * survives the activity being recreated meanwhile; onActivityResult passes it back as
	 * carBrand.
	 */
	private CarBrand selectedCarBrand;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shouldsavecarinfo = getIntent().getBooleanExtra("shouldsavecarinfo",
				false);
		fromPersonal = getIntent().getBooleanExtra("fromPersonal", false);
		if (savedInstanceState != null) {
			selectedCarBrand = (CarBrand) savedInstanceState.getSerializable("selectedCarBrand");
		}
		setContentView(R.layout.activity_select_car_brand);
		TextView textView = (TextView) findViewById(R.id.tv_title);
		textView.setText("选择品牌");
		initView();
		getData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("selectedCarBrand", selectedCarBrand);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.lv_car_brand);

		adapter = new SortAdapter(this, carBrands);
		listView.setAdapter(adapter);

		SideBar sideBar = (SideBar) findViewById(R.id.sidrbar);
		TextView dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedCarBrand = (CarBrand) adapter.getItem(position);
				if (!fromPersonal) {
					Intent intent = new Intent(SelectCarBrandActivity.this,
							SelectCarInfoActivity.class);
					intent.putExtra("carBrand",
							(CarBrand) adapter.getItem(position));
					// Returns straight to the caller with only the carBrand extra; no type is
					// chosen on this path.
					setResult(104, intent);
					finish();
				} else {
					Intent intent = new Intent(SelectCarBrandActivity.this,
							SelectCarTypeActivity.class);
					intent.putExtra("carBrand", selectedCarBrand);
					// The type screen's result comes back through onActivityResult, which does not
					// check this request code.
					startActivityForResult(intent, 103);
				}
			}
		});
	}

	private void getData() {
		showProgressHUD();
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		// Sends no parameters; the reply goes to receiveSuccess or receiveFail, and each of them
		// closes the HUD shown above.
		netUtil.queryAppBrandList(null);
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String response) {
		try {
			JSONObject json = new JSONObject(response);
			Type type = new TypeToken<List<CarBrand>>() {
			}.getType();
			List<CarBrand> items = (List<CarBrand>) JsonUtil.json2Any(
					json.getString("brandList"), type);
			// carBrands is the adapter's own list, so clearing, adding and sorting here change
			// what the list view shows.
			carBrands.clear();
			CharacterParser characterParser = CharacterParser.getInstance();
			for (CarBrand item : items) {
				// The sort letter is the first pinyin letter upper-cased; anything outside A-Z
				// becomes "#". An empty pinyin string throws in substring, and the catch then
				// keeps only the brands added so far, unsorted, and says the reply failed.
				String pinyin = characterParser.getSelling(item.getTypeName());
				String sortString = pinyin.substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					item.setSortLetters(sortString.toUpperCase());
				} else {
					item.setSortLetters("#");
				}
				carBrands.add(item);
				adapter.notifyDataSetChanged();
			}
			// Collections.sort is stable, so brands with the same letter keep their server order.
			Collections.sort(carBrands, new PinyinComparator());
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
		if (resultCode == RESULT_CANCELED) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// Both branches pass back the brand saved at click time plus the type screen's carType and
		// carThreeType extras; only the result code (222 or 102) and the extra shouldsavecarinfo
		// flag differ.
		if (shouldsavecarinfo) {
			Intent intent = new Intent(SelectCarBrandActivity.this,
					LoginFirstActivity.class);
			intent.putExtra("shouldsavecarinfo", true);
			intent.putExtra("carBrand", selectedCarBrand);
			intent.putExtra("carType",
					data.getSerializableExtra("carType"));
			intent.putExtra("carThreeType",
					data.getSerializableExtra("carThreeType"));
			setResult(222, intent);
			finish();
		} else {
			Intent intent = new Intent(SelectCarBrandActivity.this,
					LoginFirstActivity.class);
			intent.putExtra("carBrand", selectedCarBrand);
			intent.putExtra("carType",
					data.getSerializableExtra("carType"));
			intent.putExtra("carThreeType",
					data.getSerializableExtra("carThreeType"));
			setResult(102, intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class SortAdapter extends BaseAdapter implements SectionIndexer {
		private List<CarBrand> list = null;
		private Context mContext;

		public SortAdapter(Context mContext, List<CarBrand> list) {
			this.mContext = mContext;
			this.list = list;
		}

		public void updateListView(List<CarBrand> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			return this.list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on each call rather than reusing the passed view, then fills in the
		 * header, logo and name.
		 */
		public View getView(final int position, View view, ViewGroup arg2) {
			CarBrand mContent = list.get(position);
			View itemView = LayoutInflater.from(mContext).inflate(
					R.layout.cell_car_brand, null);
			TextView tvTitle = (TextView) itemView.findViewById(R.id.title);
			TextView tvLetter = (TextView) itemView.findViewById(R.id.catalog);
			ImageView ivLogo = (ImageView) itemView
					.findViewById(R.id.iv_brand_logo);

			// The letter header shows only on the first row of its section. With letters A, A, B,
			// row 1 has section 'A', whose first position is 0, so its header is hidden; row 2 has
			// section 'B', first found at 2, so its header shows.
			int section = getSectionForPosition(position);

			if (position == getPositionForSection(section)) {
				tvLetter.setVisibility(View.VISIBLE);
				tvLetter.setText(mContent.getSortLetters());
			} else {
				tvLetter.setVisibility(View.GONE);
			}
			// Rows without a logo path request no image.
			if (list.get(position).getLogoPath() != null) {
				imageLoader
						.displayImage(
								"http://pos.example/web/sysset/logo/"
										+ list.get(position).getLogoPath(),
								ivLogo, options);
			}
			tvTitle.setText(list.get(position).getTypeName());

			return itemView;

		}

		public int getSectionForPosition(int position) {
			// The section number is the character code of the sort letter (e.g. 'B' gives 66),
			// matching the value the side bar passes to getPositionForSection.
			return list.get(position).getSortLetters().charAt(0);
		}

		public int getPositionForSection(int section) {
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getSortLetters();
				// Scans linearly from the top, so the first matching row is returned, or -1 if
				// none matches.
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}

			return -1;
		}

		public Object[] getSections() {
			return null;
		}

		private String getAlpha(String str) {
			String sortStr = str.trim().substring(0, 1).toUpperCase();
			if (sortStr.matches("[A-Z]")) {
				return sortStr;
			} else {
				return "#";
			}
		}
	}

	private class PinyinComparator implements Comparator<CarBrand> {

		/**
		 * Equal letters compare as equal; '@' sorts before everything and '#' after everything,
		 * and other letters compare as strings; e.g. '#' against 'B' returns 1, placing '#' brands
		 * last.
		 */
		public int compare(CarBrand o1, CarBrand o2) {
			if (o1.getSortLetters().equals(o2.getSortLetters())) {
				return 0;
			} else if (o1.getSortLetters().equals("@")
					|| o2.getSortLetters().equals("#")) {
				return -1;
			} else if (o1.getSortLetters().equals("#")
					|| o2.getSortLetters().equals("@")) {
				return 1;
			} else {
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}

	}
}
