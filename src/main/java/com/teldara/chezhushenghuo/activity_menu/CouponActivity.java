/*
 * Lists the user's deduction coupons in a pull-to-refresh list, with a summary header above them.
 * getData sends one coupon query for the customer and uses isLoading to keep requests from
 * overlapping. receiveSuccess parses the "dkList" array into Coupon objects, replaces the list
 * when page is 1 and notifies the adapter. Both success and failure clear isLoading, end the
 * refresh animation and hide the HUD. The adapter shows the header row at position 0 and coupon i
 * at row i + 1, marking coupons past their expiry date.
 */
package com.teldara.chezhushenghuo.activity_menu;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldara.chezhushenghuo.CheZhuShengHuoActivity;
import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.bean.Coupon;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.JsonUtil;
import com.teldara.chezhushenghuo.util.UserUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 抵扣券页面
 */
public class CouponActivity extends CheZhuShengHuoActivity implements NetReceiveDelegate {
	
	private PullToRefreshListView refreshListView;
	private CouponAdapter adapter;
	/**
	 * Set before each request and cleared in both callbacks, so a failed request does not block
	 * later refreshes.
	 */
	private boolean isLoading = false;
	private List<Coupon> coupons = new ArrayList<Coupon>();
	private int totalCount = 0;
	private int pageNum = 10; // 每页显示多少条
	/**
	 * Page 1 means the next reply replaces the list rather than appending to it.
	 */
	private int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);

		initView();

		getData();
	}

	private void initView() {

		refreshListView = (PullToRefreshListView)findViewById(R.id.refreshlistview);
		// Set a listener to be invoked when the list should be refreshed.
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(CouponActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Reset so the reply replaces the current coupons instead of adding to them.
				page = 1;
				getData();

			}
		});

		// Add an end-of-list listener
		refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				Toast.makeText(CouponActivity.this, "End of List!",
						Toast.LENGTH_SHORT).show();
			}
		});

		ListView actualListView = refreshListView.getRefreshableView();

		adapter = new CouponAdapter(this);

		actualListView.setAdapter(adapter);
	}

	private void getData() {
		// While a request is pending, a pull returns without sending another; the pending reply
		// still calls onRefreshComplete.
		if (isLoading == false) {
			isLoading = true;
			showProgressHUD();

			Map<String, String> params = new HashMap<String, String>();
			params.put("customerId", UserUtil.getCustomerId(this));

			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.queryDKList(params);
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// The anonymous TypeToken subclass keeps the generic type List<Coupon> available at
			// runtime for the JSON conversion.
			Type type = new TypeToken<List<Coupon>>(){}.getType();
			List<?> list = (List<?>)JsonUtil.json2Any(jsonObject.getString("dkList"), type);
			// page is only ever assigned 1 in this class, so each successful reply replaces the
			// whole list.
			if (page == 1) {
				coupons.clear();
			}

			coupons.addAll((List<Coupon>) list);

			// A parse failure skips this line and leaves the previous coupons on screen.
			adapter.notifyDataSetChanged();
		} catch (Exception ignored) {
		}

		isLoading = false;
		refreshListView.onRefreshComplete();

		dismissProgressHUD();
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		isLoading = false;
		refreshListView.onRefreshComplete();
		dismissProgressHUD();

	}

	private class CouponAdapter extends BaseAdapter {
		private LayoutInflater inflater = getLayoutInflater();

		public CouponAdapter(Context context) {
		}

		@Override
		public int getCount() {
			// The extra row is the header, so an empty list still shows one row reading "当前您有 0
			// 张抵扣劵".
			return coupons.size() + 1;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused; every call inflates a new row.
			View view = null;

			if (position == 0) {
				view = inflater.inflate(R.layout.cell_single_text, null);

				TextView textView = (TextView) view
						.findViewById(R.id.tv_single_text);
				textView.setText("当前您有 " + coupons.size()
						+ " 张抵扣劵，单笔消费仅能使用一张。");

			} else {
				view = inflater.inflate(R.layout.cell_coupon, null);

				TextView couponNameTextView = (TextView) view
						.findViewById(R.id.tv_coupon_name);
				TextView moneyTextView = (TextView) view
						.findViewById(R.id.tv_money);
				TextView rangeTextView = (TextView) view
						.findViewById(R.id.tv_range);
				TextView avalibTextView = (TextView) view
						.findViewById(R.id.tv_avilib);

				// Shifts past the header, so row 1 shows coupons.get(0).
				Coupon coupon = coupons.get(position - 1);
				if (coupon != null) {
					couponNameTextView.setText(coupon.getTDiscountTick()
							.getTickName());
					moneyTextView.setText(coupon.getTDiscountTick()
							.getDisPoint());
					rangeTextView.setText("使用范围：不限");// 写死 不限
					// Keeps the date part of a timestamp, e.g. "yyyy-MM-ddTHH:mm:ss" gives
					// "yyyy-MM-dd"; a value without "T" is kept whole.
					String validDate = coupon.getTDiscountTick().getValidDate()
							.split("T")[0];
					String expireDate = coupon.getTDiscountTick()
							.getExpireDate().split("T")[0];

					avalibTextView.setText("有效期：" + validDate + " 至 "
							+ expireDate);

					// 判断是否过期
					try {

						// The expiry is parsed in the device's default time zone, and a parse
						// failure leaves the label without the expired marker.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						Date date = sdf.parse(expireDate);
						// The parsed date is midnight at the start of the expiry day, so 已过期
						// appears from the midnight after it, once the last valid day is over.
						if (date.getTime() + 24 * 60 * 60 * 1000L <= new Date().getTime()) {
							avalibTextView.setText("有效期：" + validDate + " 至 "
									+ expireDate + " (已过期)");
						}

					} catch (Exception ignored) {
					}
				}
			}

			// Returns the header or coupon row; a null coupon still returns an inflated row with
			// unfilled text.
			return view;
		}

	}
}
