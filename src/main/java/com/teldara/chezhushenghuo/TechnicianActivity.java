/*
 * Shows a technician's profile, paged customer comments and busy or free hour slots for four day
 * offsets, then submits an appointment built from the CarInfo passed in the "carinfo" intent
 * extra. Every request goes through a new NetUtil with this activity as delegate and a tag, and
 * receiveSuccess branches on that tag: Tag_1 fills the profile and appends a comment page, Tag_2
 * rebuilds the slot table for the day echoed back, and Tag_3 handles the save result. Tapping a
 * slot sets selectItem and selectTime, the day tabs set selectDay, and selectAction copies the day
 * and time into carInfo before saving. carInfo must be non-null, because onCreate, onResume and
 * the listeners all dereference it.
 */
package com.teldara.chezhushenghuo;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldara.chezhushenghuo.activity_menu.OrderActivity;
import com.teldara.chezhushenghuo.bean.ByTbList;
import com.teldara.chezhushenghuo.bean.CarInfo;
import com.teldara.chezhushenghuo.bean.PageB;
import com.teldara.chezhushenghuo.bean.Repair;
import com.teldara.chezhushenghuo.bean.RepairCommentList;
import com.teldara.chezhushenghuo.bean.TAppointment;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.JsonUtil;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class TechnicianActivity extends CheZhuShengHuoActivity implements NetReceiveDelegate
{
	private ImageView smallImageView;
	private ImageView bigImageView;
	private TextView repairNameTextView;
	private TextView attendYearTextView;
	private TextView repairCtNameTextView;
	private TextView briefTextView;
	private ListView commentListView;
	private CommentAdapter adapter;
	private TextView nocommentTextView;//暂无评论
	private Button selectButton;//加入预选
	
	/**
	 * One slot list per day offset, 0 to 3. Each list is cleared and refilled when its Tag_2
	 * response arrives, then handed to addWegit, whose click listeners keep a reference to it.
	 */
	List<ByTbList> firstDayLists=new ArrayList<>();
	List<ByTbList> secondDayLists=new ArrayList<>();
	List<ByTbList> thirdDayLists=new ArrayList<>();
	List<ByTbList> fourthDayLists=new ArrayList<>();
	private LinearLayout dayLayout;
	private Button FirstDayButton;
	private Button SecondDayButton;
	private Button ThirdDayButton;
	private Button FourthDayButton;
	private CarInfo carInfo=null;
	/**
	 * Day keys sent as dayTime and compared with the dayTime echoed in Tag_2 responses. onCreate
	 * sets them to "0" through "3", so a response whose dayTime matches none of them changes
	 * nothing.
	 */
	private String FirstDay = "";
	private String SecondDay = "";
	private String ThirdDay = "";
	private String FourthDay = "";
	/**
	 * selectDay is the offset that selectAction stores through carInfo.setDay and that is later
	 * sent as appointment.servTime. dayTabAction sets it right after issuing that day's query.
	 */
	private int selectDay = 0; // 0今天  1明天（从0开始）
	/**
	 * An empty selectTime means no slot is chosen, and selectAction checks exactly that.
	 * selectItem is the chosen slot's index in the list shown now, or -1.
	 */
	private String selectTime = "";
	private int selectItem = -1;
	TableLayout table = null;
	/**
	 * Holds the inflated cells in slot order, including the blank padding cells, so select() can
	 * reach cell i by its index.
	 */
	private List<View> tableViews= new ArrayList<>();
	/**
	 * The adapter reads this same list object. Comment pages are appended to it and never
	 * replaced.
	 */
	private List<RepairCommentList> commentLists = new ArrayList<>();
	
	/**
	 * pageIndex is the last requested comment page, starting at 1. pageCount is taken from the
	 * pageB object of every Tag_1 response and bounds loadMoreDate.
	 */
	private int pageIndex=1;
	private int pageSize=10;
	private int pageCount=1;
	private Button loadButton = null;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_technician);
		
		carInfo = (CarInfo) getIntent().getSerializableExtra("carinfo");
		
		initView();
		getTodayData();
		getTomoData();
		getTheDayData();
		getTheDayData();
		
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
		FirstDay ="0";
		SecondDay = "1";
		ThirdDay = "2";
		FourthDay = "3";
		// The first load asks for today's slots and comment page 1. Each request shows the
		// progress HUD, and the two responses may arrive in either order.
		queryBusyTb(carInfo.getRepairId(), FirstDay);		
		getData(carInfo.getRepairId(),pageIndex);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-queries the selected day so the busy states are current when the screen returns. The
		// int offset is turned into a string to match the FirstDay to FourthDay keys. On first
		// start this repeats the "0" query made in onCreate.
		queryBusyTb(carInfo.getRepairId(), ""+selectDay);
	}
	
	
	private void initView()
	{
		
		smallImageView = (ImageView) findViewById(R.id.iv_photo);
		smallImageView.setFocusable(true);
		smallImageView.setFocusableInTouchMode(true);
		smallImageView.requestFocus();
		bigImageView = (ImageView) findViewById(R.id.iv_idcard);
		repairNameTextView = (TextView) findViewById(R.id.tv_repairName_info);
		attendYearTextView = (TextView) findViewById(R.id.tv_attendYear);
		repairCtNameTextView = (TextView) findViewById(R.id.tv_repairCtName_info);
		briefTextView = (TextView) findViewById(R.id.tv_brief_info);
		commentListView = (ListView) findViewById(R.id.lv_jishi_comment);
		adapter = new CommentAdapter(getApplicationContext(), commentLists);
		commentListView.setAdapter(adapter);
		commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// position indexes commentLists directly, which lines up with the rows because the
				// adapter was built on the same list. The comment's appointment id is appended to
				// a detail-page address opened in WebActivity.
				System.out
						.println("=====http://shop.example/weixin/showServPage.do?appointId="
								+ commentLists.get(position).getTAppointment()
										.getAppointId());
				Intent intent = new Intent(TechnicianActivity.this,
						WebActivity.class);
				intent.putExtra("title", "评价详情");
				intent.putExtra(
						"href",
						"http://shop.example/weixin/showServPage.do?appointId="
								+ commentLists.get(position).getTAppointment()
										.getAppointId());
				intent.putExtra("Content", "");
				startActivity(intent);
			}
		});
		
		nocommentTextView = (TextView) findViewById(R.id.tv_hasNoComment);
		selectButton = (Button)findViewById(R.id.btn_selected_me);
		selectButton.setOnClickListener(selectAction); //点击加入预选
		
		dayLayout = (LinearLayout) findViewById(R.id.ll_day);
		FirstDayButton = (Button) findViewById(R.id.but_FirstDay);
		SecondDayButton = (Button) findViewById(R.id.but_SecondDay);
		ThirdDayButton = (Button) findViewById(R.id.but_ThirdDay);
		FourthDayButton = (Button) findViewById(R.id.but_FourthDay);

		FirstDayButton.setOnClickListener(dayTabAction);
		SecondDayButton.setOnClickListener(dayTabAction);
		ThirdDayButton.setOnClickListener(dayTabAction);
		FourthDayButton.setOnClickListener(dayTabAction);
		
		loadButton = (Button)findViewById(R.id.btn_loadMore);
		// The page number is advanced before loadMoreDate compares it with pageCount.
		loadButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				pageIndex=pageIndex+1;
				System.out.println("======="+pageIndex);
				loadMoreDate(pageIndex);
			}
		});
	}

	/**
	 * 添加列表布局
	 */
	public void addWegit(final List<ByTbList> tbLists) {
		// Rebuilding the table drops any earlier choice, so the selection is reset and tableViews
		// cleared before new cells are added.
		selectItem = -1;
		selectTime = "";
		tableViews.clear();
		table = (TableLayout) findViewById(R.id.tablelayout);
		table.setStretchAllColumns(true); // 设置伸展列为全屏
		// Removes rows from the highest index down, so removing one does not shift the rows not
		// yet visited.
		int count = table.getChildCount();
		if(count > 0){
			for (int i = count; i >= 0; i--) {
				table.removeView(table.getChildAt(i));
			}
		}
		int index = 0;
		// One row per four slots, plus one more for a remainder. For example, 10 slots give 10/4 =
		// 2 rows plus 1, so 3 rows and 12 cells, with the last two blank.
		int temp = (tbLists.size()%4==0) ? 0 : 1;

		for (int i = 0; i < (tbLists.size() / 4 +temp); i++) {
			TableRow tablerow = new TableRow(this);
			tablerow.setBackgroundColor(Color.rgb(222, 220, 210));

			// Every row gets four cells. Cells past the end of the list get empty text, and the
			// index check in their click handler ignores them.
			for (int j = 0; j < 4; j++) {
				LayoutInflater inflater = (LayoutInflater) this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.js_state_item, null);

				final LinearLayout itemLayout=(LinearLayout)view.findViewById(R.id.ll_jsItem);
				final TextView timeTextView=(TextView) view.findViewById(R.id.tv_jsTime);
				final ImageView onclickImageView=(ImageView) view.findViewById(R.id.iv_onclick);
				final TextView stateTextView=(TextView) view.findViewById(R.id.tv_jsState);
				itemLayout.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// The tag holds the cell's slot index, set once the cell is built. Tapping
						// the chosen cell again clears the choice. Tapping another cell picks it,
						// and select() then resets every other cell.
						String tag = "" + v.getTag();
						int index = Integer.parseInt(tag);
						if(index < tbLists.size()){//点击了按钮
							if(selectItem == index){
								itemLayout.setBackgroundResource(R.color.white);											
								onclickImageView.setVisibility(View.GONE);
								stateTextView.setVisibility(View.VISIBLE);
								selectItem = -1;
								selectTime = "";
							}else{
								itemLayout.setBackgroundResource(R.color.js_mang_xian);
								onclickImageView.setVisibility(View.VISIBLE);
								stateTextView.setVisibility(View.GONE);
								selectItem = index;
								// Keeps the text before the first colon, so a slot time of "14:00"
								// gives selectTime "14".
								String[] times = tbLists.get(selectItem).getTime().split(":");
								selectTime = times[0];
							}
							select(tbLists);
						}
					}
				});
				
				// 服务时间
				if(index < tbLists.size()){
					timeTextView.setText(tbLists.get(index).getTime().toString());
				}else{
					timeTextView.setText("");
				}
				// 技师是否有空
				if(index < tbLists.size()){
					// isBusy "0" means free. Any other value shows the busy mark and disables the
					// cell, so its click listener never fires and it cannot be chosen.
					if (tbLists.get(index).getIsBusy().equals("0")) {
						timeTextView.setTextColor(Color.BLACK);
						stateTextView.setTextColor(Color.BLACK);
						stateTextView.setText("闲");						
					} else {
						timeTextView.setTextColor(Color.GRAY);
						stateTextView.setTextColor(Color.GRAY);
						stateTextView.setText("忙");
						itemLayout.setEnabled(false);
					}
				}else{
					stateTextView.setText("");
				}

				// After the increment, the tag stores this cell's own index. Padding cells get
				// indexes of tbLists.size() or more.
				index += 1;
				itemLayout.setTag(index - 1);

				tablerow.addView(view);
				tableViews.add(view);
			}
			table.addView(tablerow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Restores the white background and the state text on each slot cell except selectItem. It
	 * loops only to tbLists.size(), so padding cells are skipped. It relies on tableViews holding
	 * the cells built from this same list.
	 */
	private void select(List<ByTbList> tbLists){
		for(int i=0;i<tbLists.size();i++){
			View view = tableViews.get(i);
			final LinearLayout itemLayout=(LinearLayout)view.findViewById(R.id.ll_jsItem);
			final TextView timeTextView=(TextView) view.findViewById(R.id.tv_jsTime);
			final ImageView onclickImageView=(ImageView) view.findViewById(R.id.iv_onclick);
			final TextView stateTextView=(TextView) view.findViewById(R.id.tv_jsState);
			
			if(i!=selectItem){
				itemLayout.setBackgroundResource(R.color.white);											
				onclickImageView.setVisibility(View.GONE);
				stateTextView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 获得当前日期的今天
	 */
	@SuppressWarnings("deprecation")
	public static Date getTodayData(){ 
    // Returns a java.sql.Date for the current instant in milliseconds.
    return new Date(System.currentTimeMillis()); 
	} 
	
	/**
	 * 返回的是一个Date类型的明天
	 */
	@SuppressWarnings("deprecation")
	public static Date getTomoData(){ 
    // Adds one 24-hour span, 1000 * 60 * 60 * 24 = 86,400,000 ms. The long cast keeps the product
    // in long arithmetic.
    return new Date(System.currentTimeMillis() + (long)1000 * 60 * 60 * 24); 
	} 
		
	/**
	 * 返回的是明天的后一天
	 */
	@SuppressWarnings("deprecation")
	public static Date getTheDayData(){ 
    // Adds two 24-hour spans, 172,800,000 ms in all.
    return new Date(System.currentTimeMillis() + (long)1000 * 60 * 60 * 24 + (long)1000 * 60 * 60 * 24); 
	} 
	
	/**
	 * 明天的后一天的后一天
	 */
	@SuppressWarnings("deprecation")
	public static Date getFourDayData(){ 
    // Adds three 24-hour spans, 259,200,000 ms, computed in long from the first cast.
    return new Date(System.currentTimeMillis() + (long)1000 * 60 * 60 * 24 * 3); 
	} 
	
	/**
	 * 服务时段选择事件监听
	 */
	private View.OnClickListener dayTabAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each tab disables itself and enables the other three, so the day being shown cannot
			// be tapped again. The query goes out before selectDay changes, and the table is
			// rebuilt only when the response arrives.
			switch (v.getId()) {
			case R.id.but_FirstDay:
				FirstDayButton.setEnabled(false);
				SecondDayButton.setEnabled(true);
				ThirdDayButton.setEnabled(true);
				FourthDayButton.setEnabled(true);
				queryBusyTb(carInfo.getRepairId(), FirstDay);
				selectDay = 0;
				break;
			case R.id.but_SecondDay:
				FirstDayButton.setEnabled(true);
				SecondDayButton.setEnabled(false);
				ThirdDayButton.setEnabled(true);
				FourthDayButton.setEnabled(true);
				queryBusyTb(carInfo.getRepairId(), SecondDay);
				selectDay = 1;
				break;
			case R.id.but_ThirdDay:
				FirstDayButton.setEnabled(true);
				SecondDayButton.setEnabled(true);
				ThirdDayButton.setEnabled(false);
				FourthDayButton.setEnabled(true);
				queryBusyTb(carInfo.getRepairId(), ThirdDay);
				selectDay = 2;
				break;
			case R.id.but_FourthDay:
				FirstDayButton.setEnabled(true);
				SecondDayButton.setEnabled(true);
				ThirdDayButton.setEnabled(true);
				FourthDayButton.setEnabled(false);
				queryBusyTb(carInfo.getRepairId(), FourthDay);
				selectDay = 3;
				break;
			default:
				break;
			}
		}
		
	};
	
	
	private View.OnClickListener selectAction = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// With no slot chosen, a toast asks for a time and focus moves to the day bar.
			// Otherwise the day offset and hour go into carInfo and the save request is sent.
			if(selectTime.equals("")){
				Toast.makeText(TechnicianActivity.this.getApplicationContext(), "请选择为您服务的时间", Toast.LENGTH_SHORT).show();
				dayLayout.setFocusable(true);
				dayLayout.setFocusableInTouchMode(true);
				dayLayout.requestFocus();
			}else{
				System.out.println("========"+selectDay +"+++"+ selectTime);
				
				carInfo.setDay(""+selectDay);
				carInfo.setHour(selectTime);
				
				saveAppAppointServ();
			}
			
		}
	};


	/**
	 * 查询技师是否有空
	 */
	private void queryBusyTb(String repairId,String dayTime) {
		// A Tag_2 request. The response carries dayTime back, and that value routes the slots to
		// one of the four lists.
		showProgressHUD();
		Map<String, String> params = new HashMap<>();
		params.put("repairId", repairId);
		params.put("dayTime", dayTime);
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_2);
		netUtil.queryBusyTb(params);
	}
	
	/**
	 * 获取技师资料
	 */
	private void getData(String repairId,int pageIndex) {
		// A Tag_1 request for the profile and one comment page of pageSize (10) items. pageCount
		// is refreshed from its reply.
		showProgressHUD();
		Map<String, String> params = new HashMap<>();
		params.put("repairId", repairId);
		params.put("pageB.pageIndex", pageIndex+"");
		params.put("pageB.pageSize", pageSize+"");
		
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_1);
		netUtil.toAppRepairManDtl(params);
	}
	
	
	private void loadMoreDate(int pageIndex){
		// Requests a page only while it is within pageCount. With pageCount 3, for example, page 4
		// shows the "all loaded" toast instead.
		if(pageIndex<=pageCount){
			getData(carInfo.getRepairId(), pageIndex);
		}else{
			Toast.makeText(getApplicationContext(), "评论全部加载完成，没有更多评论！", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 保存服务清单
	 */
	private void saveAppAppointServ() {
		// Builds the appointment form mostly from carInfo. Each getter followed by toString must
		// return a non-null value here.
		showProgressHUD();

		Map<String, String> params = new HashMap<String, String>();
		params.put("isOnePrice", carInfo.getIsOnePrice().toString());
		params.put("carBeauty", carInfo.getCarBeauty() + "");
		params.put("appointment.carBeautyFee", carInfo.getCarBeautyFee());

		params.put("repairId", carInfo.getRepairId());
		params.put("car.carId", carInfo.getCarid().toString());
		params.put("car.carBrand", carInfo.getCarBrand().toString());
		params.put("car.certType", carInfo.getCertType().toString());
		params.put("car.carStyle", carInfo.getCarStyle().toString());
		params.put("car.lisenseNo", carInfo.getCarNum().toString());
		params.put("car.carFrame", carInfo.getCarJia().toString());
		params.put("customer.customerId", carInfo.getCustomerId().toString());
	    	params.put("appointment.memberPoints", carInfo.getTotalFee().toString());
	    	params.put("appointment.servFee", carInfo.getServFee().toString());

	    	params.put("appointment.appointDate", carInfo.getAppointDate().toString());
			params.put("appointment.servAddress", carInfo.getServdetailAddress());
			params.put("appointment.goodsPrice", carInfo.getGoodsPrice().toString());

	    

		params.put("appointment.servSpecCountyId",carInfo.getCountyId().toString());
		// servTime and specificTime carry the day offset and hour that selectAction stored just
		// before this call.
		params.put("appointment.servTime", carInfo.getDay());// 确认的服务时段
		params.put("appointment.specificTime", carInfo.getHour());// 确认的服务时点

		// The discount code is sent only when it is non-empty. getCode must not return null.
		if (!carInfo.getCode().equals(""))// 优惠码
		{
			params.put("disTick.TDiscountTick.exchangeCode", carInfo.getCode().toString());
		}

		// 服务清单转为JSON
		String selectGoods = JsonUtil.toJson(carInfo.getGoodInfos());
		System.out.println("===="+selectGoods);
		params.put("selectGoods", selectGoods);

		params.put("servProductId", carInfo.getServProductId());

		params.put("carBeauty", carInfo.getCarBeauty() + "");
		params.put("appointment.carBeautyFee", carInfo.getCarBeautyFee());

		// 来源
		params.put("appointment.orderSource", "1");

		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		// The Tag_3 reply decides, in receiveSuccess, which screen opens next.
		netUtil.setTag(NetUtil.Net_Tag.Tag_3);
		netUtil.selfAppAppointServ(params);
	}
	/**
  	 * 根据Listview的Adapter中数据的多少,计算整个控件的高度
  	 */
  	public void fixListViewHeight(ListView listView) {
  		// ListView的Adapter
  		ListAdapter listAdapter = listView.getAdapter();
  		// With no adapter, the height is left unchanged.
  		if (listAdapter == null) {
  			return;
  		}

  		// 用于累计所有子项加起来的总高度
  		int totalHeight = 0;
  		int len = listAdapter.getCount();
  		// 获取LisTview的每一个子项,并测量,并将高度相加
  		for (int i = 0; i < len; i++) {
  			// measure(0, 0) passes an UNSPECIFIED spec for both width and height, so each row
  			// reports its natural height.
  			View listViewItem = listAdapter.getView(i, null, listView);
  			listViewItem.measure(0, 0);
  			totalHeight += listViewItem.getMeasuredHeight();
  		}

  		// 将totalHight重新赋值
  		// params是ListView控件的布局参数对象
  		ViewGroup.LayoutParams params = listView.getLayoutParams();
  		// Adds one divider between each pair of rows. For example, 3 rows of 100 px with a 2 px
  		// divider give 300 + 2 * 2 = 304.
  		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
  		listView.setLayoutParams(params);
	     }

	/**
	 * 持有者视图
	 */
	private class HolderView {
		/**
		 * Caches a comment row's views in that row's tag, so a reused row skips the findViewById
		 * lookups.
		 */
		private LinearLayout imgsLayout;
		private TextView starTextView;
		private TextView customerNameTextView;
		private TextView commentDateTextView;
		private TextView commentNoteTextView;
		private ImageView oneImageView;
		private ImageView twoImageView;
		private ImageView threeImageView;
		private ImageView fourImageView;
		private ImageView fiveImageView;
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		 // The delegate is the NetUtil that made the request, and its tag picks the branch. The
		 // HUD is dismissed at the end on every path, including after a JSONException.
		 NetUtil req = (NetUtil)delegate;
	     try {
	    	 JSONObject obj = new JSONObject(result);
	    	 if (req.tag == NetUtil.Net_Tag.Tag_1) {
	    		 Type repairType=new TypeToken<Repair>(){}.getType();
                 Type PageBType=new TypeToken<PageB>(){}.getType();	
                 PageB pageB=(PageB)JsonUtil.json2Any(obj.getString("pageB"), PageBType);              
                 // pageCount is replaced on every page, so loadMoreDate always uses the latest
                 // total.
                 pageCount=pageB.getPageCount();
                 Type repairCommentListType=new TypeToken<List<RepairCommentList>>(){}.getType();       
                 
	    		 Repair item = (Repair) JsonUtil.json2Any(obj.getString("repair"), repairType);	    		 
	    		 // The photo and the ID image load only when their file names are present. Each
	    		 // name is appended to the server's image path.
	    		 if(item.getHeadImg()!=null){
					options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(0)).displayer(new FadeInBitmapDisplayer(100))
							.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisc(true).build();
					imageLoader.displayImage("http://shop.example/web/repair/img/"+item.getHeadImg(), smallImageView, options);
				}
				
				if(item.getUploadIdPro()!=null){
					options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(0)).displayer(new FadeInBitmapDisplayer(100))
							.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisc(true).build();
					imageLoader.displayImage("http://shop.example/web/repair/img/"+item.getUploadIdPro(), bigImageView, options);
				}
			
	    		 repairNameTextView.setText(item.getRepairName().toString()); 
	    		 // A null year or car model leaves only the label prefix on screen.
	    		 if(item.getAttendYear()==null){
	    			 attendYearTextView.setText("从业年限：");
	    		 }else {
	    			 attendYearTextView.setText("从业年限："+item.getAttendYear().toString()); 
				}
	    		 if(item.getRepairCtName()==null){
	    			 repairCtNameTextView.setText("擅长车型：");
	    		 }else {
	    			 repairCtNameTextView.setText("擅长车型："+item.getRepairCtName().toString());
				}
	    		 if(item.getBrief()!=null){
	    			 briefTextView.setText(item.getBrief().toString());
	    		 }	    		 
	    		 List<RepairCommentList> list = (List<RepairCommentList>) JsonUtil
							.json2Any(obj.getString("repairCommentList"),repairCommentListType);
				// Visibility follows the page just received, not the accumulated list. An empty
				// page hides the list and the load button and shows the no-comment text.
				if(list.size()<=0){
					nocommentTextView.setVisibility(View.VISIBLE);
					commentListView.setVisibility(View.GONE);
					loadButton.setVisibility(View.GONE);
				}else{
					nocommentTextView.setVisibility(View.GONE);
					commentListView.setVisibility(View.VISIBLE);
					loadButton.setVisibility(View.VISIBLE);
				}
				
				// Each comment is appended to the shared list. The adapter is then notified and
				// the list height refitted, so the list grows to fit its content.
				for ( RepairCommentList comment : list) {
					commentLists.add(comment);				
					adapter.notifyDataSetChanged();
					fixListViewHeight(commentListView);				
					dismissProgressHUD();
				}
			}else if(req.tag==NetUtil.Net_Tag.Tag_2){//查询此技师是否有空   服务时段（0今天，1明天，2后天，3大后天）
				// The echoed dayTime picks the list. Each branch replaces that list with the new
				// slots and rebuilds the table from it.
				String dayTime=obj.getString("dayTime");
				 Type byTbListType=new TypeToken<List<ByTbList>>(){}.getType();
		    	 if(dayTime.equals(FirstDay)){
		    		 List<ByTbList> slots=(List<ByTbList>) JsonUtil.json2Any(obj.getString("byTbList"), byTbListType);
		    		 firstDayLists.clear();
		    		 for ( ByTbList item : slots) {
		    			firstDayLists.add(item); 
		    			System.out.println(item.getTime()+"=="+"今天"+"=="+item.getIsBusy());
		    		 }
		    		 addWegit(firstDayLists);
		    	 }else if(dayTime.equals(SecondDay)){
		    		 List<ByTbList> slots=(List<ByTbList>) JsonUtil.json2Any(obj.getString("byTbList"), byTbListType);
		    		 secondDayLists.clear();
		    		 for ( ByTbList item : slots) {
		    			 secondDayLists.add(item); 
		    			 System.out.println(item.getTime()+"=="+"明天"+"=="+item.getIsBusy());
		    		 }
		    		 addWegit(secondDayLists);
		    	 }else if(dayTime.equals(ThirdDay)){
		    		 List<ByTbList> slots=(List<ByTbList>) JsonUtil.json2Any(obj.getString("byTbList"), byTbListType);
		    		 thirdDayLists.clear();
		    		 for ( ByTbList item : slots) {
		    			 thirdDayLists.add(item); 
		    			 System.out.println(item.getTime()+"=="+"后天"+"=="+item.getIsBusy());
		    		 }
		    		 addWegit(thirdDayLists); 		    	 	  
		    	 }else if(dayTime.equals(FourthDay)){
		    		 List<ByTbList> slots=(List<ByTbList>) JsonUtil.json2Any(obj.getString("byTbList"), byTbListType);
		    		 fourthDayLists.clear();
		    		 for ( ByTbList item : slots) {
		    			 fourthDayLists.add(item); 
		    			 System.out.println(item.getTime()+"=="+"大后天"+"=="+item.getIsBusy());
		    		 }	
		    		 addWegit(fourthDayLists);
		    	 }			
			}else if (req.tag == NetUtil.Net_Tag.Tag_3) {//保存服务清单返回
				// ctFlag "1" opens SuccessOrderActivity with the new appointment's id. Any other
				// value opens OrderActivity and shows the server's message.
				String ctFlag = obj.getString("ctFlag");
				String message = obj.getString("message");
				if (ctFlag.equals("1"))// 成功
				{
					Intent intent = new Intent(this, SuccessOrderActivity.class);
					Type type = new TypeToken<TAppointment>() {}.getType();
					TAppointment item = (TAppointment) JsonUtil.json2Any(obj.getString("appointment"), type);
					intent.putExtra("appointId",item.getAppointId());
					System.out.println("AppointId======="+item.getAppointId());
					startActivity(intent);
					SysApplication.getInstance().exit();
				} else {// 不成功
					Intent intent = new Intent(this, OrderActivity.class);
					startActivity(intent);
					SysApplication.getInstance().exit();
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				}

			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    dismissProgressHUD();		
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String result) {
		// Only hides the HUD and changes no state. After a failed page load, for example,
		// pageIndex stays advanced.
		dismissProgressHUD();		
	}
	
	/**
	 * getCount reads the list passed in, while getView indexes the activity's commentLists.
	 * initView passes that same list, so the two match.
	 */
	private class CommentAdapter extends BaseAdapter {
		Context context;
		List<RepairCommentList> lists;

		public CommentAdapter(Context context, List<RepairCommentList> lists) {
			this.context = context;
			this.lists = lists;
		}

		public int getCount() {
			return lists.size();
		}

		public Object getItem(int position) {
			return lists.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			if (convertView == null) {
				holder = new HolderView();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.cell_jishi_comment, null);
				holder.imgsLayout=(LinearLayout)convertView.findViewById(R.id.ll_commentImgs);
				holder.starTextView = (TextView) convertView
						.findViewById(R.id.tv_star);
				holder.customerNameTextView = (TextView) convertView
						.findViewById(R.id.tv_customerName);
				holder.commentDateTextView = (TextView) convertView
						.findViewById(R.id.tv_commentDate);
				holder.commentNoteTextView = (TextView) convertView
						.findViewById(R.id.tv_commentNote);
				holder.oneImageView = (ImageView) convertView
						.findViewById(R.id.iv_one);
				holder.twoImageView = (ImageView) convertView
						.findViewById(R.id.iv_two);
				holder.threeImageView = (ImageView) convertView
						.findViewById(R.id.iv_three);
				holder.fourImageView = (ImageView) convertView
						.findViewById(R.id.iv_four);
				holder.fiveImageView = (ImageView) convertView
						.findViewById(R.id.iv_five);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			String customerName="";
			// The name falls back to "**" when the appointment has no car, or the car has no
			// customer.
			if(commentLists.get(position).getTAppointment().getTCar()==null){
				customerName="**";
				
			}else {
				if(commentLists.get(position).getTAppointment().getTCar().getTCustomer()==null)
				{
					customerName="**";					
				}else
				{
					customerName=commentLists.get(position).getTAppointment().getTCar().getTCustomer().getCustomerName().toString();
				}
				
			}
			String customerName2="";
			// Names of exactly 11 characters keep only their last four, shown as "**" plus those
			// four, so "abcdefghijk" becomes "**hijk". One character or none gets "*" appended. Any
			// other name loses its last character and gets "*", so "abc" becomes "ab*" and the
			// "**" placeholder stays "**".
			if(customerName.length()==11){
				customerName=customerName.substring(7, 11);
				customerName2="**"+customerName;
			}else if (customerName.length()<=1) {
				customerName2=customerName+"*";
			}
			else {
				customerName=customerName.substring(0,customerName.length()-1);
				customerName2=customerName+"*";
			}
			
			//星切换
			if(commentLists.get(position).getCommentLevel()!=null){
				// commentLevel is parsed as an integer and becomes that many stars, so "4" gives
				// ★★★★. A null level leaves starTextView untouched.
				int star=Integer.parseInt(commentLists.get(position).getCommentLevel());			
				 String s="";
				for(int i=0;i<star;i++){					
					s+="★";
				}				
				holder.starTextView.setText(s);
			}			
			holder.customerNameTextView.setText(customerName2);
			String commentDate=commentLists.get(position).getCommentDate().toString();
			// Replaces the date-time separator "T" with a space, so "yyyy-MM-ddTHH:mm:ss" shows as
			// "yyyy-MM-dd HH:mm:ss".
			commentDate=commentDate.replace("T"," ");
			holder.commentDateTextView.setText(commentDate);
			holder.commentNoteTextView.setText(commentLists.get(position)
					.getCommentNote().toString());
			
			// Each of the five image slots is shown and loaded when its name is non-null.
			// Otherwise it is set INVISIBLE, which keeps its space in the row. The shared options
			// field is rebuilt before each load.
			if(commentLists.get(position).getImageNameFirst()!=null){
				holder.oneImageView.setVisibility(View.VISIBLE);
				options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(0)).displayer(new FadeInBitmapDisplayer(100))
						.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisc(true).build();
				imageLoader.displayImage("http://shop.example/web/repair/img/"+commentLists.get(position).getImageNameFirst(), holder.oneImageView, options);
			}else{
				holder.oneImageView.setVisibility(View.INVISIBLE);
			}
			
			
			if(commentLists.get(position).getImageNameSecond()!=null){
				holder.twoImageView.setVisibility(View.VISIBLE);
				options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(0)).displayer(new FadeInBitmapDisplayer(100))
						.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisc(true).build();
				imageLoader.displayImage("http://shop.example/web/repair/img/"+commentLists.get(position).getImageNameSecond(), holder.twoImageView, options);
			}else{
				holder.twoImageView.setVisibility(View.INVISIBLE);
			}
			
			if(commentLists.get(position).getImageNameThree()!=null){
				holder.threeImageView.setVisibility(View.VISIBLE);
				options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(0)).displayer(new FadeInBitmapDisplayer(100))
						.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisc(true).build();
				imageLoader.displayImage("http://shop.example/web/repair/img/"+commentLists.get(position).getImageNameThree(), holder.threeImageView, options);
			}else{
				holder.threeImageView.setVisibility(View.INVISIBLE);
		    }
			
			if(commentLists.get(position).getImageNameFour()!=null){
				holder.fourImageView.setVisibility(View.VISIBLE);
				options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(0)).displayer(new FadeInBitmapDisplayer(100))
						.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisc(true).build();
				imageLoader.displayImage("http://shop.example/web/repair/img/"+commentLists.get(position).getImageNameFour(), holder.fourImageView, options);
			}else{
				holder.fourImageView.setVisibility(View.INVISIBLE);
			}
			
			if(commentLists.get(position).getImageNameFive()!=null){
				holder.fiveImageView.setVisibility(View.VISIBLE);
				options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(0)).displayer(new FadeInBitmapDisplayer(100))
						.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisc(true).build();
				imageLoader.displayImage("http://shop.example/web/repair/img/"+commentLists.get(position).getImageNameFive(), holder.fiveImageView, options);
			}else{
				holder.fiveImageView.setVisibility(View.INVISIBLE);
			}
			
			// Hides the whole image row only when all five image names are null, and shows it
			// otherwise, as a reused row may have been hidden.
			if((commentLists.get(position).getImageNameFirst()==null)
					&(commentLists.get(position).getImageNameSecond()==null)
					&(commentLists.get(position).getImageNameThree()==null)
					&(commentLists.get(position).getImageNameFour()==null)
					&(commentLists.get(position).getImageNameFive()==null))
			{
				holder.imgsLayout.setVisibility(View.GONE);
			}else{
				holder.imgsLayout.setVisibility(View.VISIBLE);
			}

			return convertView;
		}


	}
}
