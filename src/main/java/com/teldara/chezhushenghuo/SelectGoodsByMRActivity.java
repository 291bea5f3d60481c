/*
 * Lists the service products for the car's third-level type, keeps one of them selected, and then
 * moves on to choosing a time. onCreate reads carInfo from the "carinfo" extra, and getData sends
 * a request tagged Tag_1 using its threeCarTypeId. receiveSuccess shows the three level names from
 * "ctb" and fills servProducts from "servItemList". MRAdapter keeps the chosen row in
 * clickPosition, and whenever that row is drawn it writes the product's fee into servFee and total
 * and copies its name and id into carInfo. Both buttons go through gotoSureTime, which stamps the
 * fee fields on carInfo and opens SelectTimeActivity.
 */
package com.teldara.chezhushenghuo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.teldara.chezhushenghuo.bean.CarInfo;
import com.teldara.chezhushenghuo.bean.Ctb;
import com.teldara.chezhushenghuo.bean.GoodsInfo;
import com.teldara.chezhushenghuo.bean.ServItemList;
import com.teldara.chezhushenghuo.bean.TOrderDtl;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.JsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectGoodsByMRActivity extends CheZhuShengHuoActivity implements NetReceiveDelegate {
	private TextView carinfoTextView, servFeeTextView,
			totalPriceTextView;
	private Button nextButton;
	private ListView mrListView;
	private CarInfo carInfo;
	/**
	 * Written by the adapter whenever the selected row is bound or its checkbox is clicked, and
	 * read by gotoSureTime. Both values stay 0 until the first row is drawn.
	 */
	private double servFee = 0;
	private double total = 0;
	private String servType = "";

	private MRAdapter adapter = null;
	/**
	 * The same list object is handed to MRAdapter, so receiveSuccess fills it in place.
	 */
	List<ServItemList> servProducts = new ArrayList<ServItemList>();

	/**
	 * Same path as the next button, except that toJS is sent as true.
	 */
	View.OnClickListener JSonclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			gotoSureTime(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_selectgoodsbymr);
		carInfo = (CarInfo) getIntent().getSerializableExtra("carinfo");
		initView();
		// Requires the "carinfo" extra, whose threeCarTypeId selects which products are fetched.
		getData(carInfo.getThreeCarTypeId());
	}

	private void initView() {
		carinfoTextView = (TextView) findViewById(R.id.tv_carinfo);
		servFeeTextView = (TextView) findViewById(R.id.tv_MRservFee);
		totalPriceTextView = (TextView) findViewById(R.id.tv_MRtotalPrice);
		mrListView = (ListView) findViewById(R.id.lv_meirong);
		// Rows are inflated from the application context rather than from the activity.
		adapter = new MRAdapter(getApplicationContext(), servProducts);
		mrListView.setAdapter(adapter);
		Button jSButton = (Button) findViewById(R.id.btn_toMR);
		jSButton.setOnClickListener(JSonclicklistener);

		nextButton = (Button) findViewById(R.id.btn_sureTime);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gotoSureTime(false);
			}

		});
	}

	private void gotoSureTime(boolean toJS) {
		Intent intent = new Intent(SelectGoodsByMRActivity.this,
				SelectTimeActivity.class);
		// The doubles become text by concatenation, so a fee of 80 is sent as "80.0".
		carInfo.setShowPrice(total + "");
		carInfo.setTotalFee(total + "");
		carInfo.setServFee(servFee + "");
		// The order carries only the selected service: the goods price is "0", both goods lists
		// are empty and the code is blank.
		carInfo.setIsOnePrice("0");
		carInfo.setGoodsPrice("0");
		carInfo.setCarBeauty(true);
		carInfo.setCarBeautyFee(total + "");
		List<TOrderDtl> goodInfos = new ArrayList<TOrderDtl>();
		List<GoodsInfo> goodsInfos = new ArrayList<GoodsInfo>();
		carInfo.setGoodInfos(goodInfos);
		carInfo.setGoodsInfos(goodsInfos);
		carInfo.setCode("");
		Bundle bundle = new Bundle();
		bundle.putSerializable("carinfo", carInfo);
		intent.putExtras(bundle);
		// The toJS flag is the only thing that tells SelectTimeActivity which of the two buttons
		// was pressed.
		intent.putExtra("toJS", toJS);
		// This screen stays on the back stack, so pressing Back returns here with the selection
		// kept.
		startActivity(intent);
	}

	private void getData(String threeCarTypeId) {
		showProgressHUD();
		Map<String, String> params = new HashMap<String, String>();
		params.put("threeCarId", threeCarTypeId);
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		// The tag lets receiveSuccess recognise this response, and only Tag_1 results are handled.
		netUtil.setTag(NetUtil.Net_Tag.Tag_1);
		netUtil.queryMeirongList(params);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void receiveSuccess(NetReceiveDelegate request, String result) {
		NetUtil req = (NetUtil) request;
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (req.tag == NetUtil.Net_Tag.Tag_1) {
				Type type1 = new TypeToken<Ctb>() {
				}.getType();
				Type type2 = new TypeToken<List<ServItemList>>() {
				}.getType();
				// The "ctb" object is stored on carInfo, and its three level names are shown
				// joined by two spaces.
				Ctb ctb = ((Ctb) JsonUtil.json2Any(jsonObject.getString("ctb"), type1));
				carInfo.setCtb(ctb);
				carinfoTextView.setText(ctb.getFirstLevelName().toString()
						+ "  " + ctb.getSecondLevelName().toString() + "  "
						+ ctb.getThirdLevelName().toString());

				servProducts.clear();
				List<ServItemList> servItemList = ((List<ServItemList>) JsonUtil
						.json2Any(jsonObject.getString("servItemList"), type2));
				// The total starts at the first product's fee, which matches the default
				// clickPosition of 0.
				double ser = Double.parseDouble(servItemList.get(0).getServFee()
						.toString());
				totalPriceTextView.setText("￥ " + ser);

				for (ServItemList servItemList2 : servItemList) {
					servProducts.add(servItemList2);
					adapter.notifyDataSetChanged();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		dismissProgressHUD();
	}

	@Override
	public void receiveFail(NetReceiveDelegate request, String error) {
		// A failure only closes the HUD, and the list stays as it was.
		dismissProgressHUD();
	}

	/**
	 * Index of the selected row. The default of 0 preselects the first product, and the checkbox
	 * listener in addListener updates it.
	 */
	private int clickPosition = 0;

	private class MRAdapter extends BaseAdapter {

		Context context;
		List<ServItemList> lists;

		public MRAdapter(Context context, List<ServItemList> lists) {
			super();
			this.context = context;
			this.lists = lists;
			// notes and showAll are activity fields created here, so they are null until the
			// adapter exists.
			notes = new HashMap<Integer, String>();
			showAll = new HashMap<Integer, Boolean>();
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HolderView holderView = null;
			// Rows are recycled, and the views are cached in a HolderView stored as the row's tag.
			if (convertView == null) {
				holderView = new HolderView();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.cell_meirong_new_item, null);
				holderView.isCheckedBox = (CheckBox) convertView
						.findViewById(R.id.cb_mr_new);
				holderView.mrTextView = (TextView) convertView
						.findViewById(R.id.tv_sevName);
				holderView.mrnotesTextView = (TextView) convertView
						.findViewById(R.id.tv_sevInfo);
				holderView.button = (ImageButton) convertView
						.findViewById(R.id.btn_check);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			holderView.isCheckedBox.setTag(position);
			holderView.mrTextView.setText(lists.get(position)
					.getServProductName());
			String note = lists.get(position).getNotes();
			// Notes longer than 20 characters are cut to their first 20 plus "...", so a
			// 25-character note shows 20 characters and then the dots. Each bind also resets
			// showAll to false, which collapses any expanded note on refresh.
			if (note.length() > 20) {
				note = note.substring(0, 20) + "...";
			}
			notes.put(position, note);
			showAll.put(position, false);
			holderView.mrnotesTextView.setText(notes.get(position));

			// The checked-change listener runs before this click handler, so clickPosition already
			// points at this row. The refresh then re-checks only that row, which keeps a single
			// choice. Unchecking the checked row leaves clickPosition unchanged, and the refresh
			// checks it again.
			holderView.isCheckedBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					notifyDataSetChanged();
					servFee = Double.parseDouble(lists.get(position)
							.getServFee().toString());
					servFeeTextView.setText("服务费   ￥" + servFee);
					total = servFee;
					totalPriceTextView.setText("￥ " + servFee);
					carInfo.setMrtype(lists.get(position).getServProductName());
					carInfo.setServProductId(lists.get(position)
							.getServProductId());
				}
			});

			// The listener must be replaced before setChecked runs. Otherwise a recycled row's old
			// listener would fire with its old position and move clickPosition.
			addListener(holderView, position);
			// The selected row pushes its fee and product into servFee, total and carInfo every
			// time it is bound. If that row is scrolled off screen, the values from its last bind
			// remain.
			if (position == clickPosition) {
				holderView.isCheckedBox.setChecked(true);
				servType = lists.get(position).getServType().toString();
				servFee = Double.parseDouble(lists.get(position).getServFee()
						.toString());
				servFeeTextView.setText("服务费   ￥" + servFee);
				carInfo.setMrtype(lists.get(position).getServProductName());
				carInfo.setServProductId(lists.get(position).getServProductId());
				total = servFee;
			} else {
				holderView.isCheckedBox.setChecked(false);
			}
			return convertView;
		}

		private void addListener(final HolderView holder, final int position) {
			holder.isCheckedBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								clickPosition = position;
							}
						}
					});
			holder.button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SelectGoodsByMRActivity.this,
							WebActivity.class);
					// Opens the product's flow page in WebActivity. The URL is a fixed base plus
					// getServFlowUrl.
					intent.putExtra(
							"title",
							lists.get(position).getServProductName()
									+ "服务流程");
					intent.putExtra("href", "http://server.example/"
							+ lists.get(position).getServFlowUrl());
					intent.putExtra("Content", "");
					startActivity(intent);
				}
			});
			holder.mrTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// getView has already stored showAll for this position, so the lookup is never
					// null. The text is set directly on the held view, without a full refresh.
					if (showAll.get(position)) {
						showAll.put(position, false);
						String note = lists.get(position).getNotes();
						if (note.length() > 20) {
							note = note.substring(0, 20) + "...";
						}
						notes.put(position, note);
					} else {
						showAll.put(position, true);
						notes.put(position, lists.get(position).getNotes());
					}
					holder.mrnotesTextView.setText(notes.get(position));
				}
			});
			// Tapping the notes toggles between the full text and the short text, the same as
			// tapping the name.
			holder.mrnotesTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (showAll.get(position)) {
						showAll.put(position, false);
						String note = lists.get(position).getNotes();
						if (note.length() > 20) {
							note = note.substring(0, 20) + "...";
						}
						notes.put(position, note);
					} else {
						showAll.put(position, true);
						notes.put(position, lists.get(position).getNotes());
					}
					holder.mrnotesTextView.setText(notes.get(position));
				}
			});
		}
	};

	/**
	 * Both maps are keyed by row position. notes holds the text currently shown, and showAll holds
	 * whether that row's note is expanded.
	 */
	Map<Integer, String> notes;
	Map<Integer, Boolean> showAll;

	/**
	 * Caches a row's child views so that getView does not search for them again when a row is
	 * recycled.
	 */
	private class HolderView {
		private TextView mrTextView;
		private TextView mrnotesTextView;
		private CheckBox isCheckedBox;
		private ImageButton button;

	}
}
