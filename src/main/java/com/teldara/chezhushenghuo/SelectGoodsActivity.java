/*
 * Lets the user pick the goods for a car's service order and prices the choice before moving on to
 * time selection. onCreate sends the car type id to the server. The Tag_1 reply fills the
 * per-level goods list and the one-price package list, and their adapters and checkboxes drive
 * totalPrice, which rebuilds goodsPrice, total, orderDtls and GoodsInfos from freshly built row
 * views. Row check state lives in GoodsAdapter.selected and each row's chosen option lives in
 * selectedItems, so totals stay unset until every row has an option recorded. Either button calls
 * toNext, which hands the filled CarInfo to SelectTimeActivity directly or first checks the
 * entered discount code, and the Tag_2 reply then applies the discount and navigates.
 */
package com.teldara.chezhushenghuo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.teldara.chezhushenghuo.bean.CarInfo;
import com.teldara.chezhushenghuo.bean.Ctb;
import com.teldara.chezhushenghuo.bean.GoodsInfo;
import com.teldara.chezhushenghuo.bean.GoodsLevelList;
import com.teldara.chezhushenghuo.bean.GoodsList;
import com.teldara.chezhushenghuo.bean.OnePriceList;
import com.teldara.chezhushenghuo.bean.TGoods;
import com.teldara.chezhushenghuo.bean.TOrderDtl;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.Common;
import com.teldara.chezhushenghuo.util.JsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 选择物品*/

public class SelectGoodsActivity extends CheZhuShengHuoActivity implements
		NetReceiveDelegate {

	/**
	 * Arrives as the carinfo extra, gets the server's Ctb and servProductId, then the prices and
	 * goods, and is handed on to SelectTimeActivity.
	 */
	private CarInfo carInfo;
	private Button nextstepButton = null;		/** 下一步*/
	private TextView carinfoTextView = null;		/** 汽车信息*/
	private TextView servFeeTextView = null;		/** 服务费（ 服务费+XX元）*/
	private ListView goodListView = null;		/** 物品列表*/
	private ListView onepriceListView = null;		/** 　一口价*/
	private Button toJSButton = null;		/** 跳到结算界面*/

	/**
	 * Sum of sale price times amount over the checked rows, written back by totalPrice; it feeds
	 * the fee label, the discount math and carInfo.
	 */
	Double goodsPrice = (double) 0;
	/**
	 * Service fee as sent by the server in servFeeTotal.
	 */
	double servF = 0;
	/**
	 * Service fee actually charged: 0 while the one-price box is on, servF once that box is turned
	 * off.
	 */
	double newservF = 0;
	/**
	 * Package price last written by OnePriceAdapter.getView when it drew a row.
	 */
	double oneprice = 0;
	/**
	 * oneprice (only while that box is on) plus goodsPrice plus newservF.
	 */
	double total = 0;

	/**
	 * Shared by reference with GoodsAdapter and OnePriceAdapter; receiveSuccess clears and refills
	 * them in place, so the adapters see new rows without being rebuilt.
	 */
	private List<GoodsLevelList> goodsLevelLists = new ArrayList<GoodsLevelList>();
	private List<OnePriceList> onePriceLists = new ArrayList<OnePriceList>();

	GoodsAdapter goodsAdapter = null;
	OnePriceAdapter onePriceAdapter = null;
	/**
	 * Rebuilt on every completed totalPrice run: orderDtls holds one entry per checked row for
	 * submission, and GoodsInfos holds display names, with the package goods first when one-price
	 * is on.
	 */
	List<TOrderDtl> orderDtls = new ArrayList<TOrderDtl>();
	List<GoodsInfo> GoodsInfos = new ArrayList<GoodsInfo>();

	private TextView onepriceTextView = null;		/** 一口价*/
	private CheckBox onepriceBox = null;		/** 一口价*/
	private TextView feeTextView = null;		/** 费用*/
	private CheckBox servFeeBox = null;			/** 服务费*/
	private CheckBox otherCheckBox = null;		/** 其它*/
	private TextView totalTextView = null;		/** 一共*/
	private LinearLayout onepriceLayout = null;
	private CheckBox onlyServBox = null;			/** 只保养*/
	private EditText codeEditText = null;			/** 优惠码*/

	/**
	 * Set by whichever button was pressed and passed on as the toJS extra, including after the
	 * discount-code round trip.
	 */
	private boolean toJS = false;

	View.OnClickListener onclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			toJS = false;
			toNext();
		}
	};
	
	View.OnClickListener JSonclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			toJS = true;
			toNext();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this); // 在启动的时候添加到list中
		setContentView(R.layout.activity_selectgoods);

		// The carinfo extra is required, because its third-level car type id keys the goods
		// request. The reply handler writes to views and adapters created in initView, so it
		// relies on the reply arriving after initView has run.
		carInfo = (CarInfo) getIntent().getSerializableExtra("carinfo");
		getData(carInfo.getThreeCarTypeId());
		initView();

	}

	private void initView() {
		onepriceLayout = (LinearLayout) findViewById(R.id.ll_oneprice);


		carinfoTextView = (TextView) findViewById(R.id.tv_carinfo);
		carinfoTextView.setText(carInfo.getCarName().toString());
		codeEditText = (EditText) findViewById(R.id.edt_code);

		feeTextView = (TextView) findViewById(R.id.tv_fee);
		// Both parts are still 0 here; the label is refreshed once totalPrice runs.
		feeTextView.setText("￥" + (goodsPrice + newservF));

		servFeeTextView = (TextView) findViewById(R.id.tv_servFee);

		servFeeBox = (CheckBox) findViewById(R.id.cb_servFee);

		onepriceBox = (CheckBox) findViewById(R.id.cb_Fcheck);
		// Checked before its listener is attached, so no callback runs while otherCheckBox and
		// goodsAdapter are still null. One-price is therefore the starting mode, with newservF
		// left at 0.
		onepriceBox.setChecked(true);
		onepriceBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Turning one-price on clears the service-fee and service-only boxes, unchecks
				// every row that offers a sort 3 or 11 option, and drops the charged fee to 0.
				// Turning it off checks the service-fee and other boxes and charges servF.
				if (isChecked) {
					servFeeBox.setChecked(false);
					onlyServBox.setChecked(false);
					select();
					newservF = 0;
				} else {
					servFeeBox.setChecked(true);
					otherCheckBox.setChecked(true);
					newservF = servF;
				}
				// Totals are recomputed with the new newservF before the rows are redrawn from the
				// selection map.
				totalPrice();
				goodsAdapter.notifyDataSetChanged();
			}
		});

		onepriceTextView = (TextView) findViewById(R.id.tv_oneprice);
		onepriceTextView.setText("￥" + (oneprice));

		otherCheckBox = (CheckBox) findViewById(R.id.cb_other);
		otherCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unchecking deselects every row; checking selects nothing by itself.
						if (!isChecked) {
							selectAllOrNot(false);
						}

						goodsAdapter.notifyDataSetChanged();
						totalPrice();
					}
				});
		
		onlyServBox = (CheckBox) findViewById(R.id.cb_onlySevr);
		onlyServBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Service-only clears every row and the one-price box; unchecking it restores
				// nothing. Clearing one-price fires that box's listener, which charges the service
				// fee again.
				if (isChecked) {
					selectAllOrNot(false);
					onepriceBox.setChecked(false);
					goodsAdapter.notifyDataSetChanged();
				} 
			}
		});

		totalTextView = (TextView) findViewById(R.id.tv_totalPrice);
		totalTextView.setText("￥" + (total));

		// Both adapters start on the empty shared lists; heights are measured again as rows
		// arrive.
		goodListView = (ListView) findViewById(R.id.lv_goods);
		goodsAdapter = new GoodsAdapter(getApplicationContext(),
				goodsLevelLists);
		goodListView.setAdapter(goodsAdapter);
		fixListViewHeight(goodListView);

		onepriceListView = (ListView) findViewById(R.id.lv_onePriceGoods);
		// Disabled so the package rows are shown only and can't be clicked.
		onepriceListView.setEnabled(false);
		onePriceAdapter = new OnePriceAdapter(getApplicationContext(),
				onePriceLists);
		onepriceListView.setAdapter(onePriceAdapter);
		fixListViewHeight(onepriceListView);

		// The two buttons share toNext and differ only in the toJS flag they set.
		nextstepButton = (Button) findViewById(R.id.btn_nextstep);
		nextstepButton.setOnClickListener(onclicklistener);
		
		toJSButton = (Button) findViewById(R.id.btn_nextstep_toJS);
		toJSButton.setOnClickListener(JSonclicklistener);
	}


	/** 动态调整listview 的高度*/
	public void fixListViewHeight(ListView listView) {

		// 如果没有设置数据适配器，则ListView没有子项，返回。
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
			// Each row is built fresh through getView, so any side effect of getView runs too; for
			// OnePriceAdapter that sets oneprice.
			View listViewItem = listAdapter.getView(index, null, listView);
			// 计算子项View 的宽高
			listViewItem.measure(0, 0);
			// 计算所有子项的高度和
			totalHeight += listViewItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: three rows of 60 px with a 2 px divider give 180 + 2 * 2 = 184 px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Tag_1 lets receiveSuccess tell this goods query from the code check; the HUD stays up until
	 * a reply or a failure arrives.
	 */
	private void getData(String ThreeCarTypeId) {
		showProgressHUD();
		Map<String, String> params = new HashMap<String, String>();
		params.put("dataId", ThreeCarTypeId);

		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_1);
		netUtil.queryGoodsLevelChain(params);

	}

	private void checkExchangeCode(String code) {
		showProgressHUD();
		Map<String, String> params = new HashMap<String, String>();

		// The code is upper-cased before it is sent, and again when it is stored on carInfo after
		// acceptance.
		params.put("disTick.TDiscountTick.exchangeCode", code.toUpperCase());

		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_2);
		netUtil.checkExchangeCode(params);
	}

	private void toNext() {
			// With no code, the current totals go straight to SelectTimeActivity. With a code,
			// nothing navigates here; the Tag_2 reply does it with discounted values.
			if (codeEditText.getText().toString().equals("")) {
				Intent intent = new Intent(SelectGoodsActivity.this,
						SelectTimeActivity.class);
				// Repair and beauty fields are set to empty or zero and the code to empty;
				// isOnePrice records the one-price box as "1" or "0".
				carInfo.setShowPrice(total+"");
				carInfo.setRepairId("");
				carInfo.setCarBeauty(false);
				carInfo.setCarBeautyFee("0");
				carInfo.setTotalFee(total+"");
				carInfo.setServFee(newservF+"");
				carInfo.setGoodsPrice(goodsPrice+"");
				carInfo.setGoodInfos((orderDtls));
				carInfo.setGoodsInfos(GoodsInfos);
				carInfo.setCode("");
				if (onepriceBox.isChecked()) {
					carInfo.setIsOnePrice("1");
				} else {
					carInfo.setIsOnePrice("0");
				}
				carInfo.setMrtype("");
				Bundle bundle = new Bundle();
				bundle.putSerializable("carinfo", carInfo);
				intent.putExtras(bundle);
				intent.putExtra("toJS", toJS);
				startActivity(intent);
			} else {
				checkExchangeCode(codeEditText.getText().toString());
			}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		// The tag set in getData or checkExchangeCode tells which request this reply belongs to.
		NetUtil req = (NetUtil) delegate;
		try {
			JSONObject jobject = new JSONObject(result);
			if (req.tag == NetUtil.Net_Tag.Tag_1) {

				Type type4 = new TypeToken<Ctb>() {
				}.getType();
				Ctb ctb = (Ctb) JsonUtil.json2Any(jobject.getString("ctb"),
						type4);
				carInfo.setCtb(ctb);
				carInfo.setServProductId(jobject.getString("servProductId"));

				carinfoTextView.setText(ctb.getFirstLevelName().toString()
						+ "  " + ctb.getSecondLevelName().toString() + "  "
						+ ctb.getThirdLevelName().toString());

				// newservF is not updated here, so the fee is charged only once the one-price box
				// is cleared.
				servF = Double.parseDouble(jobject.getString("servFeeTotal"));
				servFeeTextView.setText("服务费：￥" + servF + "元");

				feeTextView.setText("￥" + goodsPrice);

				Type type = new TypeToken<List<GoodsLevelList>>() {
				}.getType();
				Type type2 = new TypeToken<List<OnePriceList>>() {
				}.getType();
				goodsLevelLists.clear();
				onePriceLists.clear();
				System.out
						.println("======" + jobject.getString("onePriceList"));
				
				List<GoodsLevelList> items = (List<GoodsLevelList>) JsonUtil
						.json2Any(jobject.getString("goodsLevelList"), type);
				List<OnePriceList> items2 = (List<OnePriceList>) JsonUtil
						.json2Any(jobject.getString("onePriceList"), type2);

				// The adapter is notified and the list remeasured after each added row. Measuring
				// the package list also sets oneprice from the rows' fixed prices, and the last
				// row's value remains.
				for (GoodsLevelList l : items) {
					goodsLevelLists.add(l);
					goodsAdapter.notifyDataSetChanged();
					fixListViewHeight(goodListView);
				}

				for (OnePriceList o : items2) {
					onePriceLists.add(o);
					onePriceAdapter.notifyDataSetChanged();
					fixListViewHeight(onepriceListView);
				}
				
				// With no packages, the one-price section is hidden and switched off (its listener
				// then charges the fee), and rows are checked except sort 14 or 15. With packages,
				// every row starts unchecked.
				if (onePriceLists.size() <= 0) {
					onepriceLayout.setVisibility(View.GONE);
					onepriceBox.setChecked(false);
					otherCheckBox.setChecked(true);
					selectAllOrNot(true);
				} else {
					onepriceLayout.setVisibility(View.VISIBLE);
					selectAllOrNot(false);
				}
				// Does nothing until every row's spinner has recorded a choice in selectedItems.
				totalPrice();
			} else if (req.tag == NetUtil.Net_Tag.Tag_2) {
				double total2 = 0;

				double serVF2 = 0;
				double goodsPrice2 = 0;

				// ctFlag "1" means the code was accepted; any other value shows the server's
				// message and stays on this screen.
				String ctFlag = jobject.getString("ctFlag");
				if (ctFlag.equals("1")) {
					boolean b = false;
					
					String disType = jobject.getString("disType");
					
					// Going by the toasts, disType picks what the discount p is taken from: 4 the
					// charged service fee, 5 the goods price, 6 the whole total.
					int d = Integer.parseInt(jobject.getString("disType"));
					String disPoints = jobject.getString("disPoints");
					double p = Double.parseDouble(jobject.getString("disPoints"));
					System.out.println(d + "===" + p);
					// b stops navigation when the voucher's target amount is 0.
					if (d == 4) {
						if (newservF == 0) {
							Common.showToast(getApplicationContext(), "该抵扣券仅可抵扣服务费");
							b = true;
						} else {
							// Subtracts the discount, rounds to one decimal and floors at 0.
							// Example: newservF 50 and p 12.34 give 37.66, Math.round(376.6) =
							// 377, so 37.7; p 60 gives 0.
							serVF2 = (newservF - p) * 10 / 10 > 0 ? Math.round((newservF - p) * (10)) / 10.0 : 0;
							goodsPrice2 = goodsPrice;
							if (onepriceBox.isChecked()) {
								total2 = oneprice + goodsPrice2 + serVF2;
							} else {
								total2 = goodsPrice2 + serVF2;
							}
						}
					} else if (d == 5) {
						if (goodsPrice == 0) {
							Common.showToast(getApplicationContext(), "该抵扣券仅可抵扣物料费");
							b = true;
						} else {
							// Same rounding on the goods price, e.g. 241 - 20 gives 221.0, while
							// the service fee is kept.
							goodsPrice2 = (goodsPrice - p) * 10 / 10 > 0 ? Math.round((goodsPrice - p) * (10)) / 10.0 : 0;
							serVF2 = newservF;
							if (onepriceBox.isChecked()) {
								total2 = oneprice + goodsPrice2 + serVF2;
							} else {
								total2 = goodsPrice2 + serVF2;
							}
						}
					} else if (d == 6) {
						goodsPrice2 = goodsPrice;
						serVF2 = newservF;
						// Only the total is discounted; the fee and goods parts are passed on
						// undiscounted.
						total2 = (total - p) * 10 / 10 > 0 ? Math.round((total - p) * (10)) / 10.0 : 0;
					}

					// Mirrors toNext but uses the discounted amounts and the upper-cased code;
					// Mrtype is not set here.
					if (!b) {
						carInfo.setDisType(disType);
						carInfo.setDisPoints(disPoints);
						String s = codeEditText.getText().toString().toUpperCase();
						
						System.out.println("服务费：" + newservF + "===物料费：" + goodsPrice + "===总价：" + total);
								
						Intent intent = new Intent(SelectGoodsActivity.this,
								SelectTimeActivity.class);
						
						carInfo.setRepairId("");
						carInfo.setCarBeauty(false);
						carInfo.setCarBeautyFee("0");
						carInfo.setShowPrice(total2+"");
						carInfo.setCode(s);
						carInfo.setTotalFee(total2+"");
						carInfo.setServFee(serVF2+"");
						carInfo.setGoodsPrice(goodsPrice2+"");
						carInfo.setGoodInfos((orderDtls));
						carInfo.setGoodsInfos(GoodsInfos);
						if (onepriceBox.isChecked()) {
							carInfo.setIsOnePrice("1");
						} else {
							carInfo.setIsOnePrice("0");
						}

						Bundle bundle = new Bundle();
						bundle.putSerializable("carinfo", carInfo);
						intent.putExtras(bundle);
						intent.putExtra("toJS", toJS);
						startActivity(intent);
					}
				} else {
					Common.showToast(getApplicationContext(),
							jobject.getString("message"));

				}
			}
		} catch (JSONException e) {

			// Parse errors are only logged; the HUD is still dismissed below.
			e.printStackTrace();
		}
		dismissProgressHUD();
	}

	private void totalPrice() {
		// Skips all work until selectedItems holds an option index for every row, since each
		// checked row is priced from its chosen option.
		if (selectedItems.size() != goodsLevelLists.size()) {

    	} else {
    		/** 物料总价*/
        	Double goodsPrice = (double) 0;
        	
        	GoodsAdapter adapter = (GoodsAdapter) goodListView.getAdapter();
    		List<GoodsLevelList> goodslist = adapter.goodsLevelLists;
    		orderDtls.clear();
    		GoodsInfos.clear();
    		for (int i = 0; i < goodslist.size(); i++) {

    			// A fresh row view is built just to read its checkbox, whose state getView
    			// restores from the adapter's selected map.
    			View view3 = adapter.getView(i, null, null);

    			CheckBox checkbox = (CheckBox) view3.findViewById(R.id.cb_check);
    			TextView tv = (TextView) view3.findViewById(R.id.tv_goodname);
    			// While one-price is on, a checked row whose default goods has sort 3 or 11 turns
    			// it off, which re-runs totalPrice through that box's listener.
    			if (onepriceBox.isChecked()) {
    				if (("3").equals(goodslist.get(i).getTGoods().gettGoodSort().getSortId()) || ("11").equals(goodslist.get(i).getTGoods().gettGoodSort().getSortId())) {
    					if (checkbox.isChecked()) {
    						// 分类3或11的物品被选中时去掉一口价
    						onepriceBox.setChecked(false);
    					}
    				}
    				
    				// Package goods are added to GoodsInfos once, on the first row, so they come
    				// before the row goods.
    				if (i == 0) {
    					for (int j = 0; j < onePriceLists.size(); j++) {
    						String sortName = onePriceLists.get(j).getTGoods().gettGoodSort().getSortName();
    						String goodsName = onePriceLists.get(j).getTGoods().getGoodsName();
    						GoodsInfo goodsinfo = new GoodsInfo();
    						goodsinfo.setGoodsName(goodsName);
    						goodsinfo.setSortName(sortName);
    						
    						GoodsInfos.add(goodsinfo);
    					}
    				}
    			}
    			// A checked row clears service-only and checks other. Its price is the chosen
    			// option's sale price times the row amount, e.g. "120.5" and "2" give 241.0.
    			if (checkbox.isChecked()) {
    				onlyServBox.setChecked(false);
    				otherCheckBox.setChecked(true);
    				// 算总价
    				goodsPrice += Double.parseDouble(goodslist.get(i).getGoodsList()
    						.get(selectedItems.get(i)).getSalePrice())
    						* Integer.parseInt(goodslist.get(i).getAmount());

    				// 方便提交的订单详情
    				TOrderDtl orderDtl = new TOrderDtl();
    				// The order detail carries only the goods id, quantity and unit price of the
    				// chosen option.
    				TGoods tGoods = new TGoods();
    				tGoods.setGoodsId(goodslist.get(i).getGoodsList()
    						.get(selectedItems.get(i)).getGoodsId());
    				orderDtl.setBuyNumber(goodslist.get(i).getAmount());
    				orderDtl.setTGoods(tGoods);
    				orderDtl.setSinglePrice(goodslist.get(i).getGoodsList()
    						.get(selectedItems.get(i)).getSalePrice());
    				orderDtls.add(orderDtl);
    				
    				String sortName = goodslist.get(i).getGoodsList()
    						.get(selectedItems.get(i)).getTGoodSort().getSortName().toString();
    				String goodsName = goodslist.get(i).getGoodsList()
    						.get(selectedItems.get(i)).getGoodsName().toString();
    				GoodsInfo goodsinfo = new GoodsInfo();
    				goodsinfo.setGoodsName(goodsName);
    				goodsinfo.setSortName(sortName);
    				
    				GoodsInfos.add(goodsinfo);
    			}

    		}
    		this.goodsPrice = goodsPrice;
    		feeTextView.setText("￥" + (goodsPrice + newservF));
    		onepriceTextView.setText("￥" + (oneprice));
    		// Example: goodsPrice 241, newservF 30 and one-price off give 271.0; with one-price
    		// on, newservF is 0 and oneprice is added instead.
    		if (onepriceBox.isChecked()) {
				total = oneprice + goodsPrice + newservF;
			} else {
				total = goodsPrice + newservF;
			}
    		totalTextView.setText("￥" + (total));
    	}
	}

	/**
	 * Sets each row through a fresh view's checkbox; the listener from addListener writes the
	 * change into the adapter's selected map, which is what persists. Each option sets the box
	 * again, so the row ends in the state for its last option: unchecked for sort 14 or 15, else
	 * isSelectAll.
	 */
	private void selectAllOrNot(boolean isSelectAll) {
		GoodsAdapter adapter = (GoodsAdapter) goodListView.getAdapter();
		List<GoodsLevelList> goodslist = adapter.goodsLevelLists;
		for (int i = 0; i < goodslist.size(); i++) {
			View view = adapter.getView(i, null, null);
			List<GoodsList> goodListOne = goodsLevelLists.get(i).getGoodsList();
			CheckBox checkbox = (CheckBox) view.findViewById(R.id.cb_check);
			for (int j = 0; j < goodListOne.size(); j++) {
				if (("14").equals(goodListOne.get(j).getTGoodSort().getSortId()) || ("15").equals(goodListOne.get(j).getTGoodSort().getSortId())) {
					checkbox.setChecked(false);
				} else {
					checkbox.setChecked(isSelectAll);
				}
			}
		}
	}

	/**
	 * Unchecks each row that has any option of sort 3 or 11 and leaves the other rows as they are.
	 */
	private void select() {
		GoodsAdapter adapter = (GoodsAdapter) goodListView.getAdapter();
		List<GoodsLevelList> goodslist = adapter.goodsLevelLists;
		for (int i = 0; i < goodslist.size(); i++) {
			View view = adapter.getView(i, null, null);
			List<GoodsList> goodListOne = goodsLevelLists.get(i).getGoodsList();
			CheckBox checkbox = (CheckBox) view.findViewById(R.id.cb_check);
			for (int j = 0; j < goodListOne.size(); j++) {
				if (("3").equals(goodListOne.get(j).getTGoodSort().getSortId()) || ("11").equals(goodListOne.get(j).getTGoodSort().getSortId())) {
					checkbox.setChecked(false);
				}
			}
		}
	}

	/**
	 * On failure only the HUD is closed; lists and totals stay as they were.
	 */
	@Override
	public void receiveFail(NetReceiveDelegate delegate, String result) {
		dismissProgressHUD();
	}

	/**
	 * One row per goods level: a checkbox, the sort name and a spinner of that level's goods.
	 */
	public class GoodsAdapter extends BaseAdapter {

		List<GoodsLevelList> goodsLevelLists;
		Context context;
		/**
		 * Keys are the positions of checked rows, and each value is that same position. This map,
		 * not any view, holds check state across the fresh views that totalPrice and
		 * selectAllOrNot build.
		 */
		private Map<Integer, Integer> selected;

		public GoodsAdapter(Context context, List<GoodsLevelList> goodsLevelLists) {
			this.goodsLevelLists = goodsLevelLists;
			this.context = context;
			selected = new HashMap<Integer, Integer>();
		}

		@Override
		public int getCount() {
			return goodsLevelLists.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsLevelLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GoodsHolder holder;
			if (convertView == null) {
				holder = new GoodsHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.cell_goods_item, null);
				holder.box = (CheckBox) convertView.findViewById(R.id.cb_check);
				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.tv_goodname);
				holder.nameSpinner = (Spinner) convertView
						.findViewById(R.id.sp_good_info);
				// Overwritten further down from selected, so a new row shows checked only if its
				// position is stored.
				holder.box.setChecked(true);
				
				convertView.setTag(holder);
			} else {
				holder = (GoodsHolder) convertView.getTag();
			}
			
			// Tags tie the box to its row so the checked-change listener keys selected by
			// position.
			holder.box.setTag(position);
			holder.nameSpinner.setTag(position);

			holder.nameTextView.setText(goodsLevelLists.get(position).getTGoods()
					.gettGoodSort().getSortName().toString());

			List<GoodsList> goodsList = goodsLevelLists.get(position).getGoodsList();

			ItemAdapter sortAdapter = new ItemAdapter(context, goodsList);

			holder.nameSpinner.setAdapter(sortAdapter);
			// Preselects the option chosen before in this row, else the one whose goods id matches
			// the row's default goods.
			Integer chosen = selectedItems.get(position);
			for (int i = 0; i < goodsList.size(); i++) {
				if (goodsList.get(i).getGoodsId()
						.equals(goodsLevelLists.get(position).getTGoods().getGoodsId())) {
					holder.nameSpinner.setSelection(i);
				}
			}
			if (chosen != null) {
				holder.nameSpinner.setSelection(chosen);
			}
			
			holder.nameSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int mPosition, long id) {
							// Records this row's option index and recalculates; these calls fill
							// selectedItems until totalPrice can run.
							selectedItems.remove(position);
							selectedItems.put(position, mPosition);
							totalPrice();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
			
			holder.box.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Checking a sort 3 or 11 row leaves one-price mode and turns the service fee
					// on. CompoundButton toggles before calling click listeners, so selected
					// already reflects the click when totalPrice runs.
					if (("3").equals(goodsLevelLists.get(position).getTGoods().gettGoodSort().getSortId()) || ("11").equals(goodsLevelLists.get(position).getTGoods().gettGoodSort().getSortId())) {
						onepriceBox.setChecked(false);
						servFeeBox.setChecked(true);
						onlyServBox.setChecked(false);
					}
					totalPrice();
				}
				
			});
			
			
			// The new listener and tag are in place before the box is restored from selected, so
			// any callback this triggers updates this row's key and not that of the row a recycled
			// view showed before.
			addListener(holder, position);
			if (selected.containsKey(position)) {
				holder.box.setChecked(true);
			} else {
				holder.box.setChecked(false);
			}
			
			return convertView;
		}

		private void addListener(GoodsHolder holder, final int position) {
			holder.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton checkBox,
						boolean isChecked) {
					if (isChecked) {
						// Stores only when absent, so repeated checks keep one entry.
						if (!selected.containsKey(checkBox.getTag())) {
							selected.put((Integer) checkBox.getTag(), position);
						}
					} else {
						selected.remove(checkBox.getTag());
					}
				}
			});
		}
	}

	/**
	 * Caches a goods row's views in the row view's tag.
	 */
	class GoodsHolder {
		private CheckBox box;
		private TextView nameTextView;
		private Spinner nameSpinner;
	}
	
	/**
	 * Maps row position to the index of the option chosen in that row's spinner; filled by the
	 * spinner listener and read by getView and totalPrice.
	 */
	private Map<Integer, Integer> selectedItems = new HashMap<Integer, Integer>();
	/**
	 * Spinner adapter for one row's goods options; each call builds a new black-on-white TextView
	 * with the goods name and ignores convertView.
	 */
	private class ItemAdapter extends BaseAdapter {

		List<GoodsList> lists;
		Context context;

		public ItemAdapter(Context context, List<GoodsList> list) {
			this.lists = list;
			this.context = context;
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			TextView textview = new TextView(context);
			textview.setTextColor(Color.BLACK);
			textview.setBackgroundColor(Color.WHITE);
			textview.setPadding(17, 17, 17, 17);
			textview.setText(lists.get(position).getGoodsName().toString());
			return textview;
		}
	};

	/**
	 * Caches the two text views of a one-price row.
	 */
	private class HolderView {
		private TextView sortNameTextView;
		private TextView goodsNameTextView;
	}

	/**
	 * Display-only list of the package goods, shown as sort name, goods name and amount.
	 */
	private class OnePriceAdapter extends BaseAdapter {

		Context context;
		List<OnePriceList> onePriceLists;

		public OnePriceAdapter(Context context,
				List<OnePriceList> onePriceLists) {
			this.context = context;
			this.onePriceLists = onePriceLists;
		}

		@Override
		public int getCount() {

			return onePriceLists.size();
		}

		@Override
		public Object getItem(int position) {
			return onePriceLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HolderView holder;
			if (convertView == null) {
				holder = new HolderView();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.cell_oneprice_goods_item, null);
				holder.sortNameTextView = (TextView) convertView
						.findViewById(R.id.tv_FsortName);
				holder.goodsNameTextView = (TextView) convertView
						.findViewById(R.id.tv_FgoodName);

				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			holder.sortNameTextView.setText(onePriceLists.get(position)
					.getTGoods().gettGoodSort().getSortName().toString()
					+ ": ");
			holder.goodsNameTextView.setText(onePriceLists.get(position)
					.getTGoods().getGoodsName().toString()
					+ "  *"
					+ onePriceLists.get(position).getAmount().toString());

			// Drawing a row overwrites the activity's oneprice with that row's package fixed
			// price, so oneprice follows whichever row was drawn last, such as the final row
			// during fixListViewHeight.
			oneprice = Double.parseDouble(onePriceLists.get(position)
					.getTRepairPackpage().getFixedPrice().toString());
			return convertView;

		}
	}
}
