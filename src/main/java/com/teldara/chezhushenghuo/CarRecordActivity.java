/*
 * Lists the signed-in customer's service records in a pull-to-refresh list. onCreate wires the
 * back button and the refresh listener, sets RecordAdapter over the shared orders list and starts
 * the first load. getData sends a Tag_1 request through NetUtil with this activity as the
 * delegate. receiveSuccess swaps the parsed records into orders and notifies the adapter, and each
 * reply path stops the refresh spinner and the progress HUD. Each row's buttons open a report page
 * or a share action for that order's appointment id.
 */
package com.teldara.chezhushenghuo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldara.chezhushenghuo.bean.Order;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.net.NetUtil.Net_Tag;
import com.teldara.chezhushenghuo.util.Common;
import com.teldara.chezhushenghuo.util.JsonUtil;
import com.teldara.chezhushenghuo.util.UserUtil;
import com.teldara.chezhushenghuo.weixin.ShareUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CarRecordActivity extends CheZhuShengHuoActivity implements
		NetReceiveDelegate {
	private PullToRefreshListView refreshListView = null;
	/**
	 * Filled by receiveSuccess and read by RecordAdapter on every getCount and getView; the list
	 * object itself is never reassigned, so the adapter always sees the current contents.
	 */
	private List<Order> orders = new ArrayList<Order>();
	private RecordAdapter adapter = null;
	private ImageButton backButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_record);
		backButton = (ImageButton) findViewById(R.id.btn_back_record);
		backButton.setOnClickListener(backAction);
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_myCarRecord);
		refreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Stamps the pull header with the current date and time, abbreviated,
						// before the request goes out.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						getData();
					}
				});
		refreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});
		ListView actualListView = refreshListView.getRefreshableView();

		// The adapter is attached before the first getData, so the placeholder row shows while the
		// request is in flight.
		adapter = new RecordAdapter(this);
		actualListView.setAdapter(adapter);
		getData();
	}

	/**
	 * Called from onCreate and on every pull-to-refresh. The rows stay listed until the reply
	 * replaces them.
	 */
	private void getData() {
		showProgressHUD();
		Map<String, String> params = new HashMap<String, String>();
		params.put("customerId", UserUtil.getCustomerId(CarRecordActivity.this));
		// Each load builds a fresh NetUtil; the tag set here is what receiveSuccess checks to
		// recognise this reply.
		NetUtil netUtil = new NetUtil(CarRecordActivity.this);
		netUtil.setDelegate(this);
		netUtil.setTag(Net_Tag.Tag_1);
		netUtil.queryAppointPaymentByCust(params);

	}

	/**
	 * Opens WebActivity titled as an inspection report, with the appointment id appended as the
	 * appointId query parameter of the report URL.
	 */
	private void sendReport(String appointId) {
		Intent myIntent = new Intent(CarRecordActivity.this, WebActivity.class);
		myIntent.putExtra("title", "检测报告");
		myIntent.putExtra("href",
				"http://pos.carowner.example/weixin/toCheckReportPage.do?appointId="
						+ appointId);
		myIntent.putExtra("Content", "");
		startActivity(myIntent);
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil) delegate;
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Only Tag_1 replies are parsed; any other tag skips straight to the spinner and HUD
			// cleanup below.
			if (netUtil.getTag() == Net_Tag.Tag_1) {
				String dataList = jsonObject.getString("dataList");
				Type type = new TypeToken<List<Order>>() {
				}.getType();
				List<Order> items = (List<Order>) JsonUtil.json2Any(dataList,
						type);
				// Clearing before addAll replaces the rows rather than appending, so repeated
				// refreshes do not duplicate records.
				orders.clear();
				orders.addAll(items);
				adapter.notifyDataSetChanged();

			}
		} catch (Exception e) {
			// Bad JSON or a missing dataList key lands here; orders is left as it was, so the
			// previous rows stay on screen.
			Common.showToast(this, "服务端数据解析失败");
		}
		// Runs after both a good parse and a parse failure, so the pull spinner and HUD always
		// stop.
		refreshListView.onRefreshComplete();
		dismissProgressHUD();

	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		// No message is shown on a network failure; the list simply keeps its previous rows.
		refreshListView.onRefreshComplete();
		dismissProgressHUD();
	}

	private class RecordAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public RecordAdapter(Context context) {
			super();
			this.inflater = LayoutInflater.from(context);
		}

		// One placeholder row is shown when there are no records
		@Override
		public int getCount() {
			int count = orders.size();
			// With 0 orders this returns 1, so getView is asked for position 0 and draws the
			// empty-text cell; with 3 orders it returns 3.
			if (count == 0)
				count = 1;
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			int count = orders.size();
			View view;
			// An empty list means the single position is the placeholder, so no order is read.
			if (count == 0) {
				view = inflater.inflate(R.layout.cell_empty_text, null);
				view.setBackgroundColor(Color.WHITE);
			} else {
				view = inflater.inflate(R.layout.car_records_item, null);
				ImageButton reportImageView = (ImageButton) view
						.findViewById(R.id.btn_testreport);
				ImageButton shareImageView = (ImageButton) view
						.findViewById(R.id.btn_share);
				TextView CarInfoTextView = (TextView) view
						.findViewById(R.id.tv_mycarinfo);
				TextView ServTimeTextView = (TextView) view
						.findViewById(R.id.tv_Servtime);
				TextView servManTextView = (TextView) view
						.findViewById(R.id.tv_ServMan);
				String RepairName = "", LisenseNo, CarInfo, time = "";

				// The car's licence number comes from the nested TCar of each order.
				LisenseNo = orders.get(position).getTCar().getLisenseNo();
				CarInfo = orders.get(position).getBrandName() + "  "
						+ orders.get(position).getCertName();
				System.out.println(LisenseNo + "======" + CarInfo);
				// Repair name and service time come only from the first entry of orderList, and
				// only when that entry has an appointment; otherwise both stay empty strings.
				if (orders.get(position).getOrderList() != null
						&& orders.get(position).getOrderList().size() > 0
						&& orders.get(position).getOrderList().get(0)
								.getTAppointment() != null) {
					System.out.println(position + "=========="
							+ orders.get(position).getOrderList().size());
					// An appointment without a repair gives an empty repair name.
					RepairName = orders.get(position).getOrderList().get(0)
							.getTAppointment().getTRepair() == null ? ""
							: orders.get(position).getOrderList().get(0)
									.getTAppointment().getTRepair()
									.getRepairName();
					// Turns a date-time with a "T" between date and time into a space-separated
					// one for display.
					time = orders.get(position).getOrderList().get(0)
							.getTAppointment().getAppointServTime()
							.replace("T", " ");
				}

				// The click handlers capture the row position and read the order when clicked,
				// using its appointment id as text.
				reportImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String orderId = orders.get(position).getAppointId()
								.toString();
						sendReport(orderId);
					}
				});
				shareImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String orderId = orders.get(position).getAppointId()
								.toString();
						new ShareUtil().shareOrderToWX(CarRecordActivity.this,
								orderId);
					}
				});
				// For brand "A", cert "B" and licence "X1" this shows "A  B(X1)".
				CarInfoTextView.setText(CarInfo + "(" + LisenseNo + ")");
				ServTimeTextView.setText(time);
				servManTextView.setText(RepairName);
			}
			return view;
		}

	}
}
