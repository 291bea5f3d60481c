/*
 * Shows one service product of a company as a card with price, discount, notes and an order
 * button. Tapping the button sends an appointment request carrying the customer, company, product
 * and last stored coordinates. Replies come back through receiveSuccess or receiveFail, and the
 * NetUtil tag decides the handling: Tag_1 order replies open a result dialog over the activity,
 * while Tag_6 replies save a flag in the show_redpoint preferences. The select-car dialog calls
 * back to resend the order with a chosen car, and the success dialog calls back to start
 * navigation. The progress indicator field is shared: each request replaces it and each reply
 * dismisses it.
 */
package com.teldara.chezhushenghuo.cell;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.google.gson.reflect.TypeToken;
import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.bean.ComProRel;
import com.teldara.chezhushenghuo.bean.CompanyDetail;
import com.teldara.chezhushenghuo.bean.Order;
import com.teldara.chezhushenghuo.dialog.OrderFailDialog;
import com.teldara.chezhushenghuo.dialog.OrderFailNoCarDialog;
import com.teldara.chezhushenghuo.dialog.OrderFailSelectCarDialog;
import com.teldara.chezhushenghuo.dialog.OrderSuccessDialog;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.Common;
import com.teldara.chezhushenghuo.util.JsonUtil;
import com.teldara.chezhushenghuo.util.MySharedPreference;
import com.teldara.chezhushenghuo.util.UserUtil;
import com.teldara.chezhushenghuo.widget.ProgressHUD;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acting as the network delegate and both dialog listeners routes every reply and dialog action
 * back to this one instance, which keeps companyDetail and comProRel for rebuilding requests.
 */
public class CompanyDetailOrderCell extends RelativeLayout implements
		NetReceiveDelegate, OrderFailSelectCarDialog.OnOrderFailSelectListener,
		OrderSuccessDialog.OnOrderSuccessListener {

	private CompanyDetailOrderAapter adapter;
	private LinearLayout cell;
	private Context context;
	/**
	 * Replaced by each request that shows an indicator; the reply callbacks dismiss whichever
	 * instance is held at that moment.
	 */
	private ProgressHUD progressHUD;
	private Activity activity;
	private ComProRel comProRel;
	private CompanyDetail companyDetail;
	/**
	 * Set on the order button in initView; each tap calls orderServer and sends a new request, and
	 * nothing here blocks repeated taps.
	 */
	private View.OnClickListener orderAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			orderServer();
		}
	};
	private int tabType = 1;
	private boolean isLoading = false;

	/**
	 * The Context inflates views and shows the indicator, while the Activity hosts result dialogs
	 * through addContentView and launches navigation. initView runs at once, so both data objects
	 * are assigned before it.
	 */
	public CompanyDetailOrderCell(Context context, Activity activity,
			 ComProRel comProRel, CompanyDetail companyDetail) {
		super(context);
		this.context = context;
		this.activity = activity;
		this.comProRel = comProRel;
		this.companyDetail = companyDetail;
		initView();
	}

	private void initView() {
		// Inflated with no parent, so the card's size comes from the MATCH_PARENT params given
		// when it is added at the end of initView.
		cell = (LinearLayout) ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.cell_company_order, null);
		TextView tv_title = (TextView) cell.findViewById(R.id.tv_title);
		TextView tv_now_price = (TextView) cell.findViewById(R.id.tv_now_price);
		TextView tv_reduce_price = (TextView) cell
				.findViewById(R.id.tv_reduce_price);
		TextView tv_ordinary_price = (TextView) cell
				.findViewById(R.id.tv_ordinary_price);
		TextView tv_content = (TextView) cell.findViewById(R.id.tv_content);
		TextView tv_hint = (TextView) cell.findViewById(R.id.tv_hint);
		Button btn_order = (Button) cell.findViewById(R.id.btn_order);

		// Any exception during binding is swallowed and leaves the remaining views as inflated;
		// examples are a null reducePoint, a null product or a non-numeric price. The card is
		// still added after the catch.
		try {
			String disPoint;
			String normalPoint;
			// A missing price shows as 0元, and a present one gets 元 appended, so disPoint "45"
			// shows as 45元.
			if (comProRel.getDisPoint() == null) {
				disPoint = "0元";
			} else {
				disPoint = comProRel.getDisPoint() + "元";
			}
			if (comProRel.getNormalPoint() == null) {
				normalPoint = "0元";
			} else {
				normalPoint = comProRel.getNormalPoint() + "元";
			}
			// A reducePoint of exactly "0", or a product without a discount price, means there is no
			// instant reduction, so the company message is shown as a hint instead.
			if (companyDetail.getReducePoint().equals("0") || comProRel.getDisPoint() == null) {
				tv_reduce_price.setVisibility(View.GONE);
				tv_hint.setVisibility(View.VISIBLE);
				tv_hint.setText("(" + companyDetail.getMessage() + ")");
			} else {
				tv_reduce_price.setVisibility(View.VISIBLE);
				// The shown reduction is the smaller of the two amounts. With reducePoint "10" and
				// disPoint "8" it shows 立减8, and with reducePoint "5" it shows 立减5. A non-numeric
				// value throws here, and the catch then skips all later setup.
				if (Double.parseDouble(companyDetail.getReducePoint()) >= Double
						.parseDouble(comProRel.getDisPoint())) {
					tv_reduce_price.setText("(立减" + comProRel.getDisPoint()
							+ ")");
				} else {
					tv_reduce_price
							.setText("(立减" + companyDetail.getReducePoint() + ")");
				}
				tv_hint.setVisibility(View.GONE);
			}
			tv_now_price.setText("现价：" + disPoint);
			tv_ordinary_price.setText("门市价：" + normalPoint);
			tv_content
					.setText(comProRel.getNotes() == null ? "暂无介绍" : comProRel
							.getNotes());
			btn_order.setOnClickListener(orderAction);
			// A null or "0" count gives the plain label; any other value, such as "12", shows as
			// 立即下单(已有12人).
			if (companyDetail.getHasAppoint()==null||"0".equals(companyDetail.getHasAppoint())) {
				btn_order.setText("立即下单");
			} else {
				btn_order.setText("立即下单(已有"
						+ companyDetail.getHasAppoint() + "人)");
			}
			// The title is set last, so a null product stops only this step; every earlier field
			// and the click listener are already set.
			tv_title.setText(comProRel.getTServProduct()
					.getServProductName());
		} catch (Exception e) {

		}
		// Sits outside the try, so the card is attached even when binding stopped partway.
		this.addView(cell, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void queryUserCars() {
		progressHUD = ProgressHUD.show(context, "正在请求...");
	}

	public void setTabType(int tabType) {
		this.tabType = tabType;
	}

	private void showRedPoint3() {
		if (!isLoading) {
			isLoading = true;
			Map<String, String> params = new HashMap<String, String>();
			params.put("customerId", UserUtil.getCustomerId(context));
			NetUtil netUtil = new NetUtil(context);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_6);


			// 红点3
			if (tabType == 1) {
				MySharedPreference sp = new MySharedPreference(context);
				Double latDouble = 0.0;
				Double lonDouble = 0.0;

				if (sp.getKeyStr("sp_last_poi_Lat").equals("")) {
				} else {
					latDouble = Double.valueOf(sp.getKeyStr("sp_last_poi_Lat"));
					lonDouble = Double
							.valueOf(sp.getKeyStr("sp_last_poi_Lon"));
				}
				if (latDouble != 0) {
					params.put("msb.longItude", lonDouble + "");
					params.put("msb.latItude", latDouble + "");
					netUtil.queryMyAppoint(params);
				}
			}
		}
	}

	/**
	 * 下单接口
	 */
	private void orderServer() {
		// The company and product ids come from the objects given to the constructor, and the
		// customer id comes from UserUtil. The reply arrives in receiveSuccess under Tag_1.
		progressHUD = ProgressHUD.show(context, "正在下单...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("customerId", UserUtil.getCustomerId(context));
		params.put("companyId", companyDetail.getCompanyId());
		params.put("servProductId", comProRel.getTServProduct()
				.getServProductId());

		MySharedPreference sp = new MySharedPreference(activity);
		// With no stored position both coordinates are sent as 0.0, which showRedPoint3 also reads
		// as no position.
		Double latDouble = storedCoordinate(sp, "sp_last_poi_Lat");
		Double lonDouble = storedCoordinate(sp, "sp_last_poi_Lon");
		params.put("msb.longItude", lonDouble + "");
		params.put("msb.latItude", latDouble + "");

		NetUtil netUtil = new NetUtil(activity);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_1);
		netUtil.appointServ(params);
	}

	/** The stored coordinate, or 0.0 when no position is stored. */
	private static Double storedCoordinate(MySharedPreference sp, String key) {
		String value = sp.getKeyStr(key);
		// Any non-empty stored text goes through Double.valueOf, so "31.2" becomes 31.2. A
		// non-numeric value throws NumberFormatException out to the request method, before any
		// request is sent.
		return "".equals(value) ? 0.0 : Double.valueOf(value);
	}

	/**
	 * A missing operFlag or message makes the reads below throw, so the catch logs it, no dialog
	 * opens, and the indicator is still dismissed.
	 */
	@Override
	public void receiveSuccess(NetReceiveDelegate req, String result) {
		try {
			NetUtil aReq = (NetUtil) req;
			JSONObject jsonObject = new JSONObject(result);
			// All three keys are read before branching on the tag. Only a successful order carries
			// an appointId, so a failure reply without one still reaches its dialog.
			int operFlag = jsonObject.getInt("operFlag");
			String message = jsonObject.getString("message");
			String appointId = jsonObject.optString("appointId");

			if (aReq.tag == NetUtil.Net_Tag.Tag_1) {
				// operFlag picks the outcome: 0 is a failure, 1 and 3 are success, 2 asks for a
				// car again, and any other value opens the generic failure dialog.
				if (operFlag == 0) {
					/**
					 * 失败
					 */
					if (message.indexOf("完善下车辆信息") != -1) {
						// A failure whose message contains 完善下车辆信息 gets the no-car dialog; every
						// other operFlag 0 reply gets the generic failure dialog.
						OrderFailNoCarDialog failNoCarDialog = new OrderFailNoCarDialog(
								context, activity, message);
						activity.addContentView(failNoCarDialog,
								new LayoutParams(LayoutParams.MATCH_PARENT,
										LayoutParams.MATCH_PARENT));
					} else {
						OrderFailDialog failDialog = new OrderFailDialog(
								context, activity, message);
						activity.addContentView(failDialog, new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT));
					}
				} else if (operFlag == 1) {
					/**
					 * 成功
					 */
					OrderSuccessDialog successDialog = new OrderSuccessDialog(
							context, activity, message, appointId);
					// Registering this cell lets the success dialog call guideToTargetPlace.
					successDialog.setOnOrderSuccessListener(CompanyDetailOrderCell.this);
					activity.addContentView(successDialog,
							new LayoutParams(LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT));
				} else if (operFlag == 2) {
					/**
					 * 失败（再次选择车辆）
					 */
					OrderFailSelectCarDialog select = new OrderFailSelectCarDialog(
							context, companyDetail, comProRel);
					// The chosen car returns through onCarSelectConfirm, which resends the order
					// with that car.
					select.setOnOrderFailSelectListener(CompanyDetailOrderCell.this);
					activity.addContentView(select, new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
				} else if (operFlag == 3) {
					/**
					 * 成功
					 */
					OrderSuccessDialog successDialog = new OrderSuccessDialog(
							context, activity, message, appointId);
					successDialog.setOnOrderSuccessListener(CompanyDetailOrderCell.this);
					activity.addContentView(successDialog,
							new LayoutParams(LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT));
					// Only operFlag 3 also stores sp_has_nearby_order as true; operFlag 1 shows
					// the same dialog without it.
					MySharedPreference sp = new MySharedPreference(context);
					sp.setKeyBoolean("sp_has_nearby_order", true);
				} else {
					OrderFailDialog failDialog = new OrderFailDialog(context,
							activity, message);
					activity.addContentView(failDialog, new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
				}
			}
			else if (aReq.tag == NetUtil.Net_Tag.Tag_6) {
				/**
				 * 查询是否显示红点3
				 */
				SharedPreferences preferences = context
						.getSharedPreferences("show_redpoint",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();

				
				String dataList = jsonObject.getString("dataList");
				Type listType3 = new TypeToken<List<Order>>() {
				}.getType();
				List<Order> list3 = (List<Order>) JsonUtil.json2Any(
						dataList, listType3);

				// hasred3 becomes true when dataList holds one or more orders and false when it is
				// empty.
				if (list3.size() >= 1) {
					editor.putBoolean("hasred3", true);
				} else {
					editor.putBoolean("hasred3", false);
				}


				// commit writes synchronously before the indicator is dismissed.
				editor.commit();
			}
		} catch (Exception e) {
			// Errors are only logged, and control still falls through to dismiss the indicator.
			e.printStackTrace();
		}

		progressHUD.dismiss();
	}

	/**
	 * A transport failure shows the generic failure dialog with the raw result text, whatever the
	 * request's tag.
	 */
	@Override
	public void receiveFail(NetReceiveDelegate req, String result) {
		OrderFailDialog failDialog = new OrderFailDialog(context, activity,
				result);
		activity.addContentView(failDialog, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		progressHUD.dismiss();
	}

	@Override
	public void onCarSelectConfirm(String carId) {
		// Works like orderServer, but sends the chosen carId in place of customerId and calls
		// appointAgain. The reply still uses Tag_1, so another operFlag 2 reopens the car dialog.
		progressHUD = ProgressHUD.show(context, "正在下单...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("carId", carId);
		params.put("companyId", companyDetail.getCompanyId());
		params.put("servProductId", comProRel.getTServProduct()
				.getServProductId());
		
		MySharedPreference sp = new MySharedPreference(activity);
		Double latDouble = storedCoordinate(sp, "sp_last_poi_Lat");
		Double lonDouble = storedCoordinate(sp, "sp_last_poi_Lon");
		params.put("msb.longItude", lonDouble + "");
		params.put("msb.latItude", latDouble + "");

		NetUtil netUtil = new NetUtil(activity);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_1);
		netUtil.appointAgain(params);
	}

	/**
	 * Called from the success dialog. It navigates from the stored position to the company's
	 * stored coordinates, and the emptiness check uses only the latitude key.
	 */
	@Override
	public void guideToTargetPlace() {
		MySharedPreference sp = new MySharedPreference(activity);
		// 没有定位就没有起点，无法导航
		if ("".equals(sp.getKeyStr("sp_last_poi_Lat"))) {
			Common.showToast(activity, "暂未获取到地理信息，无法为您导航");
			return;
		}
		double lat1 = Double.valueOf(sp.getKeyStr("sp_last_poi_Lat")); // 自己的纬度
		double lon1 = Double.valueOf(sp.getKeyStr("sp_last_poi_Lon")); // 自己的经度

		LatLng pt1 = new LatLng(lat1, lon1); // 输入自己的经纬度
		// The company's coordinates are stored as strings and parsed here; a non-numeric value
		// throws out of this method.
		LatLng pt2 = new LatLng(Double.valueOf(companyDetail.getTcompany()
				.getLatItude()),
				Double.valueOf(companyDetail.getTcompany().getLongItude())); // 输入目标公司的经纬度
		// 构建导航参数
		NaviPara para = new NaviPara();
		para.startPoint = pt1;
		para.startName = "从这里开始";
		para.endPoint = pt2;
		para.endName = "到这里结束";
		// If the Baidu Map app cannot navigate, a toast is shown and the same start and end points
		// open web navigation instead.
		try {
			BaiduMapNavigation.openBaiduMapNavi(para, activity);
		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			Common.showToast(activity, "没有安装百度地图客户端，跳转网页导航");
			// 跳转网页导航
			para.startPoint = pt1;
			para.endPoint = pt2;
			BaiduMapNavigation.openWebBaiduMapNavi(para, activity);
		}
	}

	private class CompanyDetailOrderAapter extends PagerAdapter {

		public CompanyDetailOrderAapter(List<View> views) {
			this.viewLists = views;
		}

		List<View> viewLists;

		@Override
		public int getCount() {
			return viewLists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewLists.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewLists.get(position), 0);
			return viewLists.get(position);
		}

	}

}
