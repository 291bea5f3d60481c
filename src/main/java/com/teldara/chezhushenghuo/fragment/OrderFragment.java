/*
 * Shows one tab of a customer's appointments or orders in a pull-to-refresh list, where tabType
 * picks which NetUtil query getData sends: 1 sends current appointments with the last stored
 * coordinates, 2 sends expired appointments, and any other value sends payment records. Replies
 * arrive through the NetReceiveDelegate callbacks, which parse Order objects into the shared
 * orders list and redraw OrderAdapter; isLoading blocks overlapping loads until a callback clears
 * it. OrderAdapter builds each row from one of two layouts and wires its pay, cancel and guide
 * buttons. Cancel sends a Tag_2 request whose reply receiveSuccess handles apart from list
 * replies, and guide hands a route to Baidu Map navigation, then finishes the host activity.
 * GoodsAdapter and fixListViewHeight show an order's materials inside a row at full height.
 */
package com.teldara.chezhushenghuo.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.activity_common.PayActivity;
import com.teldara.chezhushenghuo.bean.Company;
import com.teldara.chezhushenghuo.bean.Order;
import com.teldara.chezhushenghuo.bean.TOrderDtl;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.net.NetUtil.Net_Tag;
import com.teldara.chezhushenghuo.util.Common;
import com.teldara.chezhushenghuo.util.JsonUtil;
import com.teldara.chezhushenghuo.util.MySharedPreference;
import com.teldara.chezhushenghuo.util.UserUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implementing NetReceiveDelegate lets every NetUtil created here report back to receiveSuccess or
 * receiveFail on this fragment.
 */
public class OrderFragment extends BaseFragment implements NetReceiveDelegate{

	/**
	 * Application context, assigned in both onCreate and onCreateView; it is read only by the
	 * parse-failure toast in receiveSuccess.
	 */
	private Context context;
	private int tabType=1;//1 预约中 2 已过期 3 消费记录
	/**
	 * True from the moment getData starts a request until a callback, or the no-location branch,
	 * ends it; while it is set, getData sends nothing new.
	 */
	private boolean isLoading = false;
	private int totalCount=0;//总共多少条数据
	private int pageNum=10; //每页请求数据的个数
	/**
	 * Only ever assigned 1, so getData always clears orders before a load, and each reply replaces
	 * the list rather than extending it.
	 */
	private int page=1; //当前页码

	private OrderAdapter adapter;
	private PullToRefreshListView refreshListView;
	/**
	 * Written by a row's cancel button just before the confirm dialog opens and read by cancel(),
	 * so it holds the id of the row tapped last.
	 */
	private String appointId = "";

	/**
	 * Rows index into this list by position, and the pay and guide buttons carry that position as
	 * a string tag that the click listeners parse back.
	 */
	private  List<Order> orders = new ArrayList<Order>();

	public static OrderFragment newInstance(int _tabType ) {
		// tabType is set directly as well as through the arguments, so it already holds the right
		// value before onCreate reads them.
		OrderFragment fragment = new OrderFragment();

		// The tab is kept in the fragment arguments too, so a fragment the system re-creates on its
		// own keeps its tabType.
		fragment.setTabType(_tabType);
		Bundle args = new Bundle();
		args.putInt("tabType", _tabType);
		fragment.setArguments(args);

		return fragment;
	}

	//设置tab类型
	public void setTabType(int _tabType) {
		tabType = _tabType;
	}

	// 导航后关闭宿主页面
	protected void closeHost() {
		// Protected so a subclass can change what happens after navigation starts;
		// guideClickListener calls it once the map app or web page has been opened.
		getActivity().finish();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The argument wins when present; if the key is missing, the current tabType is passed
		// back as the default and kept.
		if (getArguments() != null) {
			tabType = getArguments().getInt("tabType", tabType);
		}

		context = this.getActivity().getApplicationContext();

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reassigned here too, so a re-created view gets a fresh context from its activity.
		context = this.getActivity().getApplicationContext();

		View view = inflater.inflate(R.layout.fragment_order, null);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.refreshlistview);
		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// The pull header shows the time of this refresh as an abbreviated date and time.
				String label = DateUtils.formatDateTime(OrderFragment.this.getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);

				//重新读第一页的数据
				page = 1;
				// If a load is already running, getData sends nothing, and the pull indicator
				// stays until that load's callback calls onRefreshComplete.
				getData();

			}
		});

		// Reaching the last row triggers nothing, so no further page is ever requested.
		refreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible()
			{
			}
		});

		ListView actualListView = refreshListView.getRefreshableView();

		// The adapter must exist before getData runs, because getData calls notifyDataSetChanged
		// on it.
		adapter = new OrderAdapter(this.getActivity());
		actualListView.setAdapter(adapter);

		// The first load starts as soon as the view is built, with page still 1.
		this.getData();

		return view;
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	//重新加载数据
	public void reload() {

		// Lets the host force a fresh first-page load; like a pull, it is ignored while a load is
		// in progress.
		page = 1;
		this.getData();

	}

	//获取订单数据
	private void getData() {

		// 当前不是在加载中的话
		if (!isLoading) {
			// Set before any request goes out, so a pull or reload made during the request is
			// dropped.
			isLoading = true;

			this.showProgressHUD();

			Map<String, String> params = new HashMap<String, String>();
			// Every tab's query is keyed by the current customer id.
			params.put("customerId", UserUtil.getCustomerId(this.getActivity()));

			NetUtil netUtil = new NetUtil(this.getActivity());
			netUtil.setDelegate(this);

			if (tabType == 1) { //预约中
				MySharedPreference sp = new MySharedPreference(this.getActivity());

				Double lat = 0.0;
				Double lon = 0.0;
				// An empty stored latitude means no location is known yet; the coordinates then
				// fall back to 1.0 and 1.0 so the request is still sent, while otherwise the
				// stored strings are parsed, e.g. "31.2" becomes 31.2.
				if("".equals(sp.getKeyStr("sp_last_poi_Lat")))
				{
					lat=1.0;
					lon=1.0;
				}
				else
				{
					lat = Double.valueOf(sp.getKeyStr("sp_last_poi_Lat"));
					lon = Double.valueOf(sp.getKeyStr("sp_last_poi_Lon"));
				}

				// Only a stored latitude that parses to exactly 0.0 reaches the else branch,
				// because the fallback value is 1.0.
				if( lat!=0.0 ) {
					// String concatenation sends the numbers in Double's text form, e.g. 1.0 is
					// sent as "1.0".
					params.put("msb.longItude", ""+lon);
					params.put("msb.latItude", ""+lat);
					netUtil.queryMyAppoint(params);
				}
				else{
					// No request is sent, so nothing else ends this load
					isLoading = false;
					refreshListView.onRefreshComplete();
					this.dismissProgressHUD();
					Common.showAlert(this.getActivity(), "暂未获取到地理信息，无法为您加载..");
				}
			}
			else if (tabType == 2) { //已过期
				netUtil.outDataAppoint(params);
			}
			else {
				// Any tabType other than 1 or 2 asks for payment records, so tab 3 lands here.
				netUtil.queryPaymentByCust(params);
			}

			//重新读取的时候
			if (page == 1)
				orders.clear();
		}

		// Runs whether or not a request was sent; once orders is empty, getCount returns 1 and the
		// single empty-text row is shown.
		adapter.notifyDataSetChanged();

	}

	//实现网络接口数据返回事件
	@Override
	public void receiveSuccess(NetReceiveDelegate delegate,
							   String result) {

		try {
			// The delegate passed back is the NetUtil that made the request, and its tag tells a
			// cancel reply apart from a list reply.
			NetUtil netUtil = (NetUtil)delegate;

			// Only cancel() sets Tag_2; every list query keeps its default tag and goes to the
			// else branch.
			if (netUtil.tag == Net_Tag.Tag_2) {
				JSONObject jsonObject = new JSONObject(result);

				// An operFlag of 1 counts as success; any other value shows the server's message
				// in the failure toast.
				if (jsonObject.getInt("operFlag")==1) {
					Toast.makeText(this.getActivity(), "取消预约成功", Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(this.getActivity(), "取消预约失败:\n"+jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
				}
			}
			else {
				JSONObject jsonObject = new JSONObject(result);
				// dataList is read as a JSON string and turned into a List<Order> through the Gson
				// TypeToken type.
				String list = jsonObject.getString("dataList");

				Type type = new TypeToken<List<Order>>(){}.getType();

				List<Order> more_orders = (List<Order>)JsonUtil.json2Any(list, type);

				// Rows are appended; the clear in getData is what stops a refresh from duplicating
				// them.
				orders.addAll(more_orders);

				adapter.notifyDataSetChanged();
			}


		} catch (Exception ex) {
			// Any parse or cast error, such as a missing key, ends here with a toast, and the
			// cleanup below still runs, so a malformed reply does not leave isLoading set.
			Common.showToast(context, "服务端数据解析失败");
		}

		// A cancel reply also passes through here, so it clears isLoading and the pull indicator
		// even though it loaded no list.
		isLoading = false;
		refreshListView.onRefreshComplete();

		this.dismissProgressHUD();

	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate,
							String message) {

		// Clears the loading state like the success path but leaves orders as they are, so after a
		// refresh that emptied the list the empty-text row stays.
		isLoading = false;
		refreshListView.onRefreshComplete();

		this.dismissProgressHUD();

	}

	/**
	 * Sends the id stored in appointId with a Tag_2 request; it neither sets nor checks isLoading.
	 */
	private void cancel() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appointId", appointId);


		NetUtil netUtil = new NetUtil(this.getActivity());
		netUtil.setDelegate(this);
		netUtil.setTag(Net_Tag.Tag_2);

		netUtil.cancelAppoint(params);

	}


	//适配器
	private class OrderAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public OrderAdapter(Context context) {
			// Rows are inflated from the fragment's activity context passed in by onCreateView.
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			int ret = orders.size();

			// An empty list still reports one row so getView can draw the empty-text cell; getView
			// checks orders.size() rather than position to detect it.
			if (ret == 0) {
				ret = 1;
			}

			return ret;
		}

		@Override
		public Object getItem(int position) {
			// Rows and listeners read orders directly, so no item object is needed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is ignored, so visibility or
			// enabled states set for one order never carry over to another row.
			View view = null;
			int count = orders.size();
			if (count == 0) {
				view = inflater.inflate(R.layout.cell_empty_text, null);
			}
			else if ("5".equals(orders.get(position).getTServProduct().getServType())){

				// Orders whose product service type is "5" use the service layout with a materials
				// list; all others fall through to cell_order.
				List<TOrderDtl> orderDtls = orders.get(position).getOrderList();

				view = inflater.inflate(R.layout.cell_order_serv, null);

				ImageView logoImageView = (ImageView)view.findViewById(R.id.iv_logo);

				if("1".equals(orders.get(position).getTServProduct().getServType())){
					logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_wash));
				}else{
					logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_polish));
				}

				TextView productNameTextView = (TextView) view.findViewById(R.id.tv_product_name);
				productNameTextView.setText(orders.get(position).getTServProduct().getServProductName().toString());

				TextView priceTextView = (TextView) view.findViewById(R.id.tv_now_price);
				// Tab 3 overwrites this text with the consumed amount just below.
				priceTextView.setText("会员价："+orders.get(position).getMemberPoints());
				TextView orderTimeTextView = (TextView) view.findViewById(R.id.tv_orderTime);

				orderTimeTextView.setVisibility(View.VISIBLE);
				//tabType=1 预约中
				//tabType=2 过期预约
				//tabType=3 消费记录
				if (tabType==3){
					priceTextView.setText("消费金额："+orders.get(position).getConsumePoint());
					String time = orders.get(position).getConsumeDate();
					// Replacing the T that separates date from time in the server's timestamp
					// shows them separated by a space.
					time = time.replace("T", " ");

					orderTimeTextView.setText("消费时间："+time);
				}else{
					String time = orders.get(position).getAppointDate();
					time = time.replace("T", " ");

					orderTimeTextView.setText("下单时间："+time);
				}

				TextView orderCarNumTextView = (TextView) view.findViewById(R.id.tv_order_car);
				// With no car, the plate field keeps the layout's own text.
				if(orders.get(position).getTCar()!=null){
					orderCarNumTextView.setText(orders.get(position).getTCar().getLisenseNo());
				}

				TextView servTime = (TextView) view.findViewById(R.id.tv_order_servTime);
				TextView hasgoodsTextView = (TextView) view.findViewById(R.id.tv_hasgoods);
				ListView goodsListView = (ListView) view.findViewById(R.id.lv_order_goods);

				// Using | on two booleans evaluates both sides but gives the same result as ||:
				// tabs 1 and 3 show materials, while tab 2 only hides the service time.
				if (tabType==1|tabType==3) {
					if(tabType == 1 ){
						// A null service time hides the line; an empty one leaves it visible with
						// the layout's default text.
						if(orders.get(position).getAppointServTime() == null){
							servTime.setVisibility(View.GONE);
						}else{
							servTime.setVisibility(View.VISIBLE);
							if(!orders.get(position).getAppointServTime().equals("")){
								String atime = orders.get(position).getAppointServTime();
								atime = atime.replace("T", " ");
								servTime.setText("服务时间："+ atime);

							}
						}
					}

					if(orderDtls.size() <= 0){
						hasgoodsTextView.setText("保养材料：无");
						goodsListView.setVisibility(View.GONE);
					}
					else
					{
						hasgoodsTextView.setText("保养材料：");
						goodsListView.setVisibility(View.VISIBLE);
						// Disabled so the inner list takes no touches away from the outer row.
						goodsListView.setEnabled(false);
						GoodsAdapter adapter = new GoodsAdapter(getActivity(), orderDtls);
						goodsListView.setAdapter(adapter);

						// fixListViewHeight sets the nested list's height to all its items plus
						// dividers, so every material shows without inner scrolling.
						fixListViewHeight(goodsListView);
					}
				}
				else{
					servTime.setVisibility(View.GONE);
				}


				Button payButton = (Button) view.findViewById(R.id.btn_pay);
				// The position is stored as a string and payAction turns it back into an index
				// into orders.
				payButton.setTag(""+position);
				payButton.setOnClickListener(payAction);

				Button cancelButton = (Button) view.findViewById(R.id.btn_cancelAppoint);
				cancelButton.setTag(""+position);
				cancelButton.setVisibility(View.VISIBLE);

				//过期预约中，去除取消预约和付款按钮
				if (tabType == 2) {
					// Tab 2 keeps the pay button visible but disabled and relabelled as expired.
					payButton.setEnabled(false);
					payButton.setText("已过期");
					cancelButton.setVisibility(View.GONE);
				}
				else if (tabType == 3) { //消费记录
					payButton.setVisibility(View.GONE);
					cancelButton.setVisibility(View.GONE);
				}

				cancelButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is final and captured here, and appointId is set before the
						// dialog so cancel() sends this row's id.
						appointId = orders.get(position).getAppointId();

						new AlertDialog.Builder(getActivity())
								.setTitle("提示")
								.setMessage("确定要取消本次预约吗？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// getData starts right after the cancel request is sent,
										// not from its reply.
										cancel();
										getData();
									}
								})
								.setNegativeButton("取消", null)
								.create()
								.show();

					}
				});

			}else {
				// 正常状态
				view = inflater.inflate(R.layout.cell_order, null);

				// Every non-service order uses this layout, including the guide button and the
				// arrival text.
				ImageView logoImageView = (ImageView)view.findViewById(R.id.iv_logo);

				TextView productNameTextView = (TextView) view.findViewById(R.id.tv_product_name);
				TextView priceTextView = (TextView) view.findViewById(R.id.tv_now_price);
				TextView  tv_shop_price = (TextView) view.findViewById(R.id.tv_shop_price);
				TextView shopNameTextView = (TextView) view.findViewById(R.id.tv_shop_name);
				TextView orderContentTextView = (TextView) view.findViewById(R.id.tv_order_content);
				TextView orderCarNumTextView = (TextView) view.findViewById(R.id.tv_order_car);
				TextView orderTimeTextView = (TextView) view.findViewById(R.id.tv_order_time);
				TextView orderServtime = (TextView) view.findViewById(R.id.tv_order_Servtime);
				TextView unreachTextView = (TextView) view.findViewById(R.id.tv_unreach_text);

				if("1".equals(orders.get(position).getTServProduct().getServType())){
					logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_wash));
				}else{
					logoImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_polish));
				}

				// An exception while filling the text, for example a missing car or a null date,
				// is printed, and the row is still returned with the fields set so far.
				try {
					orderCarNumTextView.setText(orders.get(position).getTCar().getLisenseNo());
					productNameTextView.setText(orders.get(position).getTServProduct().getServProductName());
					priceTextView.setText("会员价："+orders.get(position).getMemberPoints());
					//消费金额
					if (tabType==3){
						priceTextView.setText("消费金额："+orders.get(position).getConsumePoint());
					}
					// When a company is present, the shop name is shown and the service-time line
					// is hidden.
					if(orders.get(position).getTCompany()!=null && !"".equals(orders.get(position).getTCompany())){
						orderServtime.setVisibility(View.GONE);
						shopNameTextView.setVisibility(View.VISIBLE);
						shopNameTextView.setText("网点："+orders.get(position).getTCompany().getCompanyName());

					}else{
						shopNameTextView.setVisibility(View.GONE);
					}

					// | does not short-circuit, so both checks run; equals on a null note returns
					// false, and the null check on the right still sends it to the placeholder.
					boolean noNotes = ("".equals(orders.get(position).getTServProduct().getNotes())) | (orders.get(position).getTServProduct().getNotes() == null);

					if(noNotes){

						orderContentTextView.setText("暂无内容");
					}else {
						orderContentTextView.setText(orders.get(position).getTServProduct().getNotes());
					}

					// Only current appointments show a service time, and this can make the line
					// visible again after the company check hid it.
					if(tabType == 1 ){
						if(orders.get(position).getAppointServTime() == null){
							orderServtime.setVisibility(View.GONE);
						}else{
							orderServtime.setVisibility(View.VISIBLE);
							if(!orders.get(position).getAppointServTime().equals("")){
								String atime = orders.get(position).getAppointServTime();
								atime = atime.replace("T", " ");
								orderServtime.setText("服务时间："+ atime);

							}
						}

					}

					orderTimeTextView.setVisibility(View.VISIBLE);
					//tabType=1 预约中
					//tabType=2 过期预约
					//tabType=3 消费记录
					if (tabType==3){
						String time = orders.get(position).getConsumeDate();
						time = time.replace("T", " ");

						orderTimeTextView.setText("消费时间："+time);
					}else{
						String time = orders.get(position).getAppointDate();
						time = time.replace("T", " ");

						orderTimeTextView.setText("下单时间："+time);
					}

				} catch(Exception ex) {
					ex.printStackTrace();
				}

				Button payButton = (Button) view.findViewById(R.id.btn_pay);
				payButton.setTag(""+position);
				payButton.setOnClickListener(payAction);

				Button cancelButton = (Button) view.findViewById(R.id.btn_cancelAppoint);
				cancelButton.setTag(""+position);

				Button guideButton = (Button) view.findViewById(R.id.btn_guide);
				guideButton.setTag(""+position);

				//预约中
				if (tabType==1) {
					if(orders.get(position).getTCompany()!=null && !"".equals(orders.get(position).getTCompany())){
						// Hidden again because the tab-1 block above may have re-shown it, so shop
						// appointments never show a service time.
						orderServtime.setVisibility(View.GONE);
						String status = orders.get(position).getStatus();
						// Status "2" enables payment and shows the reached-the-shop note; any
						// other status disables payment and shows the not-reached note.
						if ("2".equals(status)) {
							payButton.setEnabled(true);
							unreachTextView.setText("您已到达过该网点");
						}
						else {
							payButton.setEnabled(false);
							unreachTextView.setText("您未到达过该网点");

						}

						cancelButton.setVisibility(View.VISIBLE);


						cancelButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								appointId = orders.get(position).getAppointId();

								new AlertDialog.Builder(getActivity())
										.setTitle("提示")
										.setMessage("确定要取消本次预约吗？")
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												cancel();
												getData();
											}
										})
										.setNegativeButton("取消", null)
										.create()
										.show();

							}
						});


						guideButton.setVisibility(View.VISIBLE);
						// The guide button is offered only to rows with a company, because
						// guideToTargetPlace reads that company's coordinates.
						guideButton.setOnClickListener(guideClickListener);
					}else{
						// Without a company there is no shop to reach, so payment is enabled
						// directly and the arrival note and guide button are hidden.
						payButton.setVisibility(View.VISIBLE);
						unreachTextView.setVisibility(View.GONE);
						guideButton.setVisibility(View.GONE);
						payButton.setEnabled(true);
						cancelButton.setVisibility(View.VISIBLE);

						cancelButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								appointId = orders.get(position).getAppointId();

								new AlertDialog.Builder(getActivity())
										.setTitle("提示")
										.setMessage("确定要取消本次预约吗？")
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												cancel();
												getData();
											}
										})
										.setNegativeButton("取消", null)
										.create()
										.show();

							}
						});

					}




				}
				//过期预约中，去除取消预约和付款按钮



				else if (tabType == 2) {
					payButton.setEnabled(false);
					// Expired rows keep a disabled pay button labelled as expired and an expiry
					// note, with cancel and guide hidden.
					unreachTextView.setText("该订单已经过期");
					payButton.setText("已过期");
					cancelButton.setVisibility(View.GONE);
					guideButton.setVisibility(View.GONE);
				}
				else {

					// Payment records, or any other tab, hide every action and the arrival note.
					payButton.setVisibility(View.GONE);
					unreachTextView.setVisibility(View.GONE);
					cancelButton.setVisibility(View.GONE);
					guideButton.setVisibility(View.GONE);
				}



			}

			return view;
		}

		//支付
		private OnClickListener payAction = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// One listener serves every row; the row's Order is taken from the button's tag
				// and put into the intent under "order" for PayActivity.
				Intent pay = new Intent(getActivity(), PayActivity.class);

				pay.putExtra("order", orders.get(Integer.valueOf(v.getTag().toString())));

				startActivity(pay);
			}
		};


		//地图引导
		private OnClickListener guideClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 没有定位就没有起点，无法导航
				if ("".equals(new MySharedPreference(getActivity()).getKeyStr("sp_last_poi_Lat"))) {
					// Same empty-latitude test that getData uses; without a stored start point, no
					// route is requested and the host stays open.
					Common.showToast(getActivity(), "暂未获取到地理信息，无法为您导航");
					return;
				}
				guideToTargetPlace(orders.get(Integer.valueOf(v.getTag().toString())).getTCompany());

				// Once navigation has been handed to the map app or the web page, OrderActivity is
				// closed; the record tab keeps the main shell open (NewOrderFragment.closeHost).
				closeHost();
			}
		};

		/**
		 * The route runs from the last stored location to the company's latitude and longitude
		 * strings. Navigation in the Baidu Map app is tried first, and on
		 * BaiduMapAppNotSupportNaviException the same parameters are opened as web navigation.
		 */
		public void guideToTargetPlace(Company company) {
			// 起点为上次定位位置
			MySharedPreference sp = new MySharedPreference(getActivity());
			double start_LatItem = Double.valueOf(sp.getKeyStr("sp_last_poi_Lat"));
			double start_LonItem = Double.valueOf(sp.getKeyStr("sp_last_poi_Lon"));

			LatLng pt1 = new LatLng(start_LatItem, start_LonItem);
			LatLng pt2 = new LatLng(Double.valueOf(company.getLatItude()), Double.valueOf(company.getLongItude()));

			// 构建 导航参数
			NaviPara para = new NaviPara();
			para.startPoint = pt1;
			para.startName = "从这里开始";
			para.endPoint = pt2;
			para.endName = "到这里结束";


			try {
				BaiduMapNavigation.openBaiduMapNavi(para, getActivity());

			} catch (BaiduMapAppNotSupportNaviException e) {
				e.printStackTrace();

				Common.showToast(getActivity(), "没有安装百度地图客户端，跳转网页导航");

				para.startPoint = pt1;
				para.endPoint = pt2;

				BaiduMapNavigation.openWebBaiduMapNavi(para, getActivity());
			}
		}
	}

	/**
	 * Lists one order's material details inside a service row, reusing recycled rows through
	 * HolderView.
	 */
	private class GoodsAdapter extends BaseAdapter {

		Context context;
		List<TOrderDtl> orderDtls;

		public GoodsAdapter(Context acontext, List<TOrderDtl> aOrderDtls) {
			context = acontext;
			orderDtls = aOrderDtls;
		}

		@Override
		public int getCount() {
			return orderDtls.size();
		}

		@Override
		public Object getItem(int arg0) {
			return orderDtls.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {

			HolderView holderView = null;

			// A new row is inflated only when nothing is recycled; fixListViewHeight always passes
			// null here, so each measurement gets a fresh row.
			if (convertView == null) {
				holderView = new HolderView();
				convertView = LayoutInflater.from(context).inflate(R.layout.cell_goodsinfo_item, null);

				holderView.sortNameTextView = (TextView) convertView.findViewById(R.id.tv_sortName);
				holderView.goodsNameTextView = (TextView) convertView.findViewById(R.id.tv_goodsName);
				convertView.setTag(holderView);

			} else {
				holderView = (HolderView) convertView.getTag();
			}

			// A detail without goods leaves both texts as they already are, whether from the
			// layout or from a reused row.
			if(orderDtls.get(position).gettGoods() !=null){
				holderView.sortNameTextView.setText(orderDtls.get(position).gettGoods().gettGoodSort().getSortName().toString() + ": ");
				holderView.goodsNameTextView.setText(orderDtls.get(position).gettGoods().getGoodsName().toString());
			}

			return convertView;
		}
	}


	/**
	 * Caches the two text views of a goods row in the row's tag, so a reused row skips
	 * findViewById.
	 */
	private class HolderView {

		private TextView sortNameTextView;
		private TextView goodsNameTextView;
	}

	/**
	 * Sums each item's height, measured with unspecified specs (0, 0), and adds the dividers; e.g.
	 * three 40px items with a 1px divider give 40*3 + 1*2 = 122px. It returns early without an
	 * adapter, so it must run after setAdapter.
	 */
	public void fixListViewHeight(ListView vList){
		ListAdapter vListAdapter = vList.getAdapter();
		if (vListAdapter == null) {
			return;
		}
		int vListCount = vListAdapter.getCount();
		int vTotalHeight = 0;
		for (int vIndex = 0; vIndex < vListCount; ++vIndex) {
			View vItemView = vListAdapter.getView(vIndex, null, vList);
			vItemView.measure(0, 0);
			vTotalHeight += vItemView.getMeasuredHeight();
		}
		ViewGroup.LayoutParams vLP = vList.getLayoutParams();
		vLP.height = vTotalHeight + (vList.getDividerHeight() * (vListAdapter.getCount() - 1));
		vList.setLayoutParams(vLP);

	};

}
