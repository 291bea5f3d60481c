/*
 * Shows a company's description and its customer comments. onCreate reads the company from the
 * intent, sets up the views and requests the detail by companyId. receiveSuccess stores the
 * detail, copies its comment list into comments, then refreshes the header and the list. The list
 * adapter reads companyDetail and comments directly, so its row layout changes once the detail
 * arrives. Tapping the logo opens a dialog that shows it enlarged.
 */
package com.teldara.chezhushenghuo.activity_common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldara.chezhushenghuo.CheZhuShengHuoActivity;
import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.bean.Comment;
import com.teldara.chezhushenghuo.bean.Company;
import com.teldara.chezhushenghuo.bean.CompanyDetail;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyDetailDescActivity extends CheZhuShengHuoActivity implements NetReceiveDelegate{

	private TextView titleTextView; //商家标题;
	private TextView starTextView; //商家星级
	private TextView serviceCountTextView; //服务次数
	private TextView addressTextView; //地址
	private ImageView companyLogo; //商家LOGO
	private ListView listView;
	private CompanyDetailDescAdapter adapter;
	private AlertDialog myDialog = null;

	private Company company; //上页传来的商家数据
	private CompanyDetail companyDetail; //服务器返回的商家数据
	private List<Comment> comments = new ArrayList<Comment>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_detail_desc);
		company = (Company)getIntent().getSerializableExtra("company");
		initView();
		getData();
	}

	//=====================================================================================
	//=                                       基本方法                                     =
	//=====================================================================================	
	//初始化控件
	private void initView(){
		titleTextView = (TextView)findViewById(R.id.tv_title);
		starTextView = (TextView)findViewById(R.id.tv_star);
		serviceCountTextView = (TextView)findViewById(R.id.tv_service_count);
		addressTextView = (TextView)findViewById(R.id.tv_address);
		companyLogo = (ImageView)findViewById(R.id.iv_company_logo);
		companyLogo.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
		        // The custom layout is set on the dialog's window after show(), replacing the
		        // standard alert content.
		        myDialog = new AlertDialog.Builder(CompanyDetailDescActivity.this).create();
		        myDialog.show();
		        myDialog.getWindow().setContentView(R.layout.dialog_company_image);
		        ImageView imgView = (ImageView) myDialog.getWindow().findViewById(R.id.iv_img);
		        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) imgView.getLayoutParams();
		        // The size is fixed at 400 by 400 pixels, whatever the screen density.
		        p.height = 400;
		        p.width = 400;
		        imgView.setLayoutParams(p);
		        // Reuses the drawable currently on the logo view, so the dialog shows whatever the
		        // image loader has displayed so far.
		        imgView.setBackgroundDrawable(companyLogo.getDrawable());
		        //点击放大图bitmap同样撤销dialog		
		        imgView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});			
			}
		});
		
		
		listView=(ListView)findViewById(R.id.refreshlistview);
		adapter=new CompanyDetailDescAdapter(this);
		listView.setAdapter(adapter);
	}
	
	//=====================================================================================
	private void getData(){
			// No tag is set because this screen sends only one kind of request.
			showProgressHUD();
			Map<String,String> map = new HashMap<String, String>();
			map.put("companyId", company.getCompanyId());
			NetUtil net = new NetUtil(this);
			net.setDelegate(this);
			net.companyDtl(map);
	}
	
	//=====================================================================================
	//=                                  网络请求回调方法                                  =
	//=====================================================================================	
	@Override
	public void receiveSuccess(NetReceiveDelegate netReceive, String result) {		
		try {
			companyDetail = JsonUtil.json2Obj(result, CompanyDetail.class);
			// Comments are replaced only when the response carries a list; otherwise the earlier
			// ones stay.
			if(companyDetail.getDataList() != null){
				comments.clear();
				comments.addAll(companyDetail.getDataList());
			}
			notifyHeaderView();
			adapter.notifyDataSetChanged();

		} catch (Exception e) {
		}
		// Parse errors are swallowed without a trace, so the progress indicator is dismissed in
		// every case.
		dismissProgressHUD();
	}

	@Override
	public void receiveFail(NetReceiveDelegate netReceive, String error) {
		// A failure only dismisses the progress indicator; nothing is shown and no retry is made.
		dismissProgressHUD();
	}

	private class CompanyDetailDescAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater inflater;
		public CompanyDetailDescAdapter(Context context){
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		}

		@Override
		public int getCount() {
			// Before the detail loads, one placeholder row is shown. Afterwards row 0 is the
			// company note, row 1 a section header and the rest are comments, e.g. 3 comments give
			// 5 rows.
			return companyDetail == null ? 1 : comments.size()+2;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup arg2) {
			View view = null;
			// Every row is inflated anew; convertView is never reused.
			if(companyDetail == null){ 
				view = inflater.inflate(R.layout.cell_company_section, null);
			}else{
				if(index == 0){
					TextView tv = new TextView(CompanyDetailDescActivity.this);
					tv.setPadding(20, 20, 20, 20);
					tv.setTextSize(15);
					String note = companyDetail.getTcompany().getNote();
					tv.setText(note == null ? "" : note);
					view = tv;
				}else{
					if(index == 1){
						view = inflater.inflate(R.layout.cell_company_section, null);
					}else{
						view = inflater.inflate(R.layout.cell_company_comment, null);
						TextView commentStarTextView = (TextView)view.findViewById(R.id.tv_comment_star);
						TextView dateTextView = (TextView)view.findViewById(R.id.tv_comment_date);
						TextView contentTextView = (TextView)view.findViewById(R.id.tv_comment_content);
						try{
							Comment comment = comments.get(index-2);
							// Integer.valueOf rejects a null or fractional level such as "4.5".
							// The exception is swallowed, and the row keeps the layout's default
							// texts.
							int count = Integer.valueOf(comment.getServLevel());
					        String star = "";
							for(int i=0;i<count;i++){
								star+="★";
							}
							commentStarTextView.setText(star);
							// Replaces the T between date and time with a space for display.
							dateTextView.setText(comment.getCommentDate().replace("T", " "));
							contentTextView.setText(comment.getCommentNote());
						}catch(Exception e){
						}

					}
				}
			}
			return view;
		}

	}
	//=====================================================================================
	//=                                       基本方法                                     =
	//=====================================================================================	
	private void notifyHeaderView(){
		try{
			if(companyDetail != null){
				 int starCount = 0;
				 if(companyDetail.getServLevel() != null){
					 // Rounds the company's service level up to whole stars, e.g. "2.1" gives 2.1
					 // → 3 ★; a non-numeric level throws into the catch before any header text is
					 // set.
					 starCount = (int)(Math.ceil(Double.valueOf(companyDetail.getServLevel())));
				 }
				 String star = "";
				 for(int i=0;i<starCount;i++){
					 star += "★";
				 }
				 starTextView.setText(star);
				 // A null served count is shown as 0 with the 次 suffix.
				 serviceCountTextView.setText(companyDetail.getHasServed() == null ? "0次" : companyDetail.getHasServed() +"次");
				 titleTextView.setText(companyDetail.getTcompany().getCompanyName() == null ? "" : companyDetail.getTcompany().getCompanyName());
				 addressTextView.setText(companyDetail.getTcompany().getAddress() == null ? "" : companyDetail.getTcompany().getAddress());
				 // The logo is requested only when an image name exists, and it is loaded from the
				 // same base path the detail screen uses.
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
