/*
 * Shows one company's header, a paged set of its service products and a toggle for discount
 * pushes. onCreate reads the company and service type from the intent, builds the views and sends
 * the detail request. receiveSuccess tells the responses apart by their NetUtil tag (Tag_1 detail,
 * Tag_2 push on, Tag_3 push off) and updates the header, the pager or the button. The product list
 * is shared by reference with the pager adapter, so refilling it changes what the pager shows. The
 * push button stays disabled until the detail response sets the push state.
 */
package com.teldara.chezhushenghuo.activity_common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldara.chezhushenghuo.CheZhuShengHuoFragmentActivity;
import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.bean.ComProRel;
import com.teldara.chezhushenghuo.bean.Company;
import com.teldara.chezhushenghuo.bean.CompanyDetail;
import com.teldara.chezhushenghuo.fragment.CompanyDetailOrderProductFragment;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.net.NetUtil.Net_Tag;
import com.teldara.chezhushenghuo.util.Common;
import com.teldara.chezhushenghuo.util.JsonUtil;
import com.teldara.chezhushenghuo.util.UserUtil;
import com.teldara.chezhushenghuo.widget.CirclePageIndicator;
import com.teldara.chezhushenghuo.widget.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives the results of all three requests itself as the NetReceiveDelegate, so each request it
 * sends carries its own tag.
 */
public class CompanyDetailActivity extends CheZhuShengHuoFragmentActivity implements NetReceiveDelegate{

	private TextView titleTextView; //商家标题;
	private TextView starTextView; //商家星级
	private TextView serviceCountTextView; //服务次数
	private TextView addressTextView; //地址
	private ImageView companyLogo; //商家LOGO
	private Button pushButton;  //开启优惠推送
	
    private ViewPager viewPager;
	private PageIndicator mIndicator;
	private CompanyDetailAdapter adapter;
	/**
	 * The pager adapter holds this same list, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<ComProRel> servProdList = new ArrayList<ComProRel>();
	
    /**
     * Blocks a second detail request while one is pending; both network callbacks reset it.
     */
    private boolean isLoading = false;
	private Company company; //上页传来的商家数据
	private int type; //上页传来的商家类型
	private CompanyDetail companyDetail; //服务器返回的商家数据
	/**
	 * Mirrors the server's push state and decides whether a button tap enables or cancels the
	 * push.
	 */
	private boolean isOpenPush = false; //是否打开了优惠推送;
	private Fragment currentFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_detail);
		company = (Company)getIntent().getSerializableExtra("company");
		// Defaults to 1 when the caller passes no type; the value is sent to the server as
		// msb.servType.
		type = getIntent().getIntExtra("type", 1);
		initView();
		// getData reads company, so the intent must carry a "company" extra before this runs.
		getData();
	}

	//=====================================================================================
	//=                                       基本方法                                     =
	//=====================================================================================	
	//初始化控件
	private void initView(){
		Button backButton = (Button)findViewById(R.id.btn_back1);
		backButton.setOnClickListener(backAction);
		titleTextView = (TextView)findViewById(R.id.tv_title);
		starTextView = (TextView)findViewById(R.id.tv_star);
		serviceCountTextView = (TextView)findViewById(R.id.tv_service_count);
		addressTextView = (TextView)findViewById(R.id.tv_address);
		companyLogo = (ImageView)findViewById(R.id.iv_company_logo);
		companyLogo.setOnClickListener(toDescViewAction);
		pushButton = (Button)findViewById(R.id.btn_coupon_push);
		pushButton.setOnClickListener(openPushAction);
		// Kept disabled until the detail response shows whether push is already on, so a tap
		// cannot send the wrong toggle.
		pushButton.setEnabled(false);
		
        //============================================        
        viewPager = (ViewPager)findViewById(R.id.viewpager_order);
        viewPager.setOnPageChangeListener(pageChangeListener);
        
        
		//圆点指示器
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);		
		mIndicator = indicator;
		// Converts the dot radius from dp to pixels, e.g. a density of 2.0 gives a 10 px radius.
		float density = getResources().getDisplayMetrics().density;
		indicator.setBackgroundColor(0x00000000);		
		indicator.setRadius(5.0f * density);		
		indicator.setPageColor(0xffd8d8d8); //未选中的圆点的填充颜色
		indicator.setFillColor(0xffffaf10); //选中的圆点的填充颜色
		indicator.setStrokeColor(0x00000000);
		indicator.setStrokeWidth(0.0f);		
	}
	
    //=====================================================================================
	private void getData(){
		// Skips the call while a detail request is still pending.
		if(!isLoading){
			isLoading = true;
			showProgressHUD();
			Map<String,String> map = new HashMap<String, String>();
			map.put("companyId", company.getCompanyId());
			map.put("msb.servType", type+"");
			map.put("customerId", UserUtil.getCustomerId(this));
			NetUtil net = new NetUtil(this);
			net.setDelegate(this);
			// Tag_1 marks this as the detail request so receiveSuccess can tell it apart from the
			// push responses.
			net.setTag(Net_Tag.Tag_1);
			net.toOneNode(map);
		}
	}
	
	//=====================================================================================
	//=                                  网络请求后的操作方法                              =
	//=====================================================================================	
	//开启优惠推送
	private void setCompanyPush(){
		showProgressHUD();
		Map<String,String> map = new HashMap<String, String>();
		map.put("customerId", UserUtil.getCustomerId(this));
		map.put("companyId", company.getCompanyId());
		NetUtil net = new NetUtil(this);
		net.setDelegate(this);
		// Tag_2 makes receiveSuccess switch the button to the "on" state when the response
		// arrives.
		net.setTag(Net_Tag.Tag_2);
		net.setCompanyPush(map);
	}
	
	//关闭优惠推送
	private void cancelCompanyPush(){
		showProgressHUD();
		Map<String,String> map = new HashMap<String, String>();
		map.put("customerId", UserUtil.getCustomerId(this));
		map.put("companyId", company.getCompanyId());
		NetUtil net = new NetUtil(this);
		net.setDelegate(this);
		// Tag_3 makes receiveSuccess switch the button back to the "off" state.
		net.setTag(Net_Tag.Tag_3);
		net.cancelCompanyPush(map);
	}
	
	//=====================================================================================
	//=                                  网络请求回调方法                                  =
	//=====================================================================================	
	@Override
	public void receiveSuccess(NetReceiveDelegate netReceive, String result) {		
		NetUtil net = (NetUtil)netReceive;
		try {
			if(net.tag == Net_Tag.Tag_1){ //查询商家详细信息
				companyDetail = JsonUtil.json2Obj(result, CompanyDetail.class);
				notifyHeaderView();
				// The state is known from this point, so toggling is allowed.
				pushButton.setEnabled(true);
				//=========设置推送状态============
				if("1".equals(companyDetail.getStatus())){
					isOpenPush = true;
					pushButton.setText("关闭优惠推送");
				}else{
					isOpenPush = false;
					pushButton.setText("开启优惠推送");
				}
				// If the list is absent, the previous products stay. The offscreen limit equals
				// the product count, so every product page stays built once it has been created.
				if(companyDetail.getServProdList() != null){
					servProdList.clear();
					servProdList.addAll(companyDetail.getServProdList());
					viewPager.setOffscreenPageLimit(servProdList.size());
				}
		        // A new adapter is set on each detail response, and the indicator is rebound to it
		        // so its dot count follows the new page count.
		        adapter = new CompanyDetailAdapter(getSupportFragmentManager(), servProdList);
		        viewPager.setAdapter(adapter);
                mIndicator.setViewPager(viewPager);
                mIndicator.notifyDataSetChanged();
			}else if(net.tag == Net_Tag.Tag_2){ //开启优惠推送
				JSONObject object = new JSONObject(result);
				// getString throws when operFlag is missing, which skips the state change below
				// and leaves the button as it was; the flag's value itself is not checked.
				object.getString("operFlag");
				isOpenPush = true;
				pushButton.setText("关闭优惠推送");
			}else if(net.tag == Net_Tag.Tag_3){ //关闭优惠推送
				JSONObject object = new JSONObject(result);
				object.getString("operFlag");
				isOpenPush = false;
				pushButton.setText("开启优惠推送");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a parse failure, so the loading flag is cleared and the progress
		// indicator dismissed on every success callback.
		isLoading = false;
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		dismissProgressHUD();
	}

	@Override
	public void receiveFail(NetReceiveDelegate netReceive, String error) {
		// Shows the error text and clears the loading flag so getData is no longer blocked.
		Common.showAlert(this, error);
		isLoading = false;
		dismissProgressHUD();
	}

	//=====================================================================================
	//=                                        View点击事件                               =
	//=====================================================================================	
	//优惠推送
    public OnClickListener openPushAction = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Chooses the request from the last known push state, which is set only by responses.
			if(isOpenPush){
				//取消优惠推送
				cancelCompanyPush();
			}else{
				//开启优惠推送
				setCompanyPush();
			}
		}
	};
	

	
	
	
	
	//=====================================================================================
	//=                                     滚动View事件监听方法                           =
	//=====================================================================================

    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {    	
        
        @Override
        public void onPageSelected(int arg0) {      
        	viewPager.getCurrentItem();
        }
        
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
 
        }
              
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
	
    /**
     * Builds one page per service product, passing the product entry together with the activity's
     * current companyDetail.
     */
    class CompanyDetailAdapter extends FragmentPagerAdapter{

        private List<ComProRel> comProRels;
        
        public CompanyDetailAdapter(FragmentManager fm,List<ComProRel> comProRels) {
            super(fm);
            this.comProRels = comProRels;
        }

        @Override
        public Fragment getItem(int position) {            
        	return CompanyDetailOrderProductFragment.newInstance(comProRels.get(position),companyDetail);            
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are empty because the pages are marked by the dot indicator instead.
            return "";
        }

        @Override
        public int getCount() {
            return comProRels.size();
        }    	
    }
    
    //=====================================================================================
  	//=                                       跳转页面                                     =
  	//=====================================================================================	
	private OnClickListener toDescViewAction = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CompanyDetailActivity.this,CompanyDetailDescActivity.class);
			// Forwards the same company the caller sent; the description screen loads its own
			// detail from it.
			intent.putExtra("company", company);
			startActivity(intent);
		}
	};
	
	//=====================================================================================
	//=                                       基本方法                                     =
	//=====================================================================================	
	private void notifyHeaderView(){
		try{
			if(companyDetail != null){
				 int starCount = 0;
				 if(companyDetail.getServLevel() != null){
					 // Rounds the service level up to whole stars, e.g. "3.2" becomes 4 ★. A null
					 // level gives no stars, and a non-numeric one throws into the catch below
					 // before any text is set.
					 starCount = (int)(Math.ceil(Double.valueOf(companyDetail.getServLevel())));
				 }
				 String star = "";
				 for(int i=0;i<starCount;i++){
					 star += "★";
				 }
				 starTextView.setText(star);
				 // A null served count is shown as 0 with the 次 suffix.
				 serviceCountTextView.setText(companyDetail.getHasServed() == null ? "0次" : companyDetail.getHasServed() +"次");
				 // If getTcompany returns null, the exception is caught here, after the stars and
				 // count are already shown.
				 titleTextView.setText(companyDetail.getTcompany().getCompanyName() == null ? "" : companyDetail.getTcompany().getCompanyName());
				 addressTextView.setText(companyDetail.getTcompany().getAddress() == null ? "" : companyDetail.getTcompany().getAddress());
				 // The logo is requested only when an image name exists; the name is appended to a
				 // fixed base path on the image server.
				 if(companyDetail.getTcompany().getImageName() != null){
						options = new DisplayImageOptions.Builder()
								.displayer(new RoundedBitmapDisplayer(0))
								.displayer(new FadeInBitmapDisplayer(100))
								.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
								.cacheInMemory(true)
								.cacheOnDisc(true)
								.build();
						 imageLoader.displayImage("http://img.example/web/company/img/" + companyDetail.getTcompany().getImageName(), companyLogo,options);
				 }
	 
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
