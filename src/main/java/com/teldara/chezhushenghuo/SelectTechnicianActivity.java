/*
 * Lists the technicians the server returns for the car's street, certificate type and repair type,
 * lets the user tick at most one, and passes the chosen id on inside the CarInfo extra. onCreate
 * reads the CarInfo and starts a Tag_1 request. receiveSuccess then fills the shared
 * repairManLists that the adapter reads, and stretches the ListView to the full height of its
 * rows. The adapter's check boxes and the next button share clickPosition and repairId, which
 * together hold the one current choice. Head images come from a folder on external storage when a
 * saved copy exists there; otherwise a Volley ImageLoader fetches them, and its cache writes each
 * loaded bitmap back to that folder.
 */
package com.teldara.chezhushenghuo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.teldara.chezhushenghuo.bean.CarInfo;
import com.teldara.chezhushenghuo.bean.RepairManList;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.JsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择技师
 * 
 */
public class SelectTechnicianActivity extends CheZhuShengHuoActivity implements NetReceiveDelegate{
	
	private TextView leftTextView, rightTextView;//恢复选项，选择技师
	private View leftView, rightView;//指示条
	private LinearLayout leftLayout, rightLayout;//恢复选择层，技师选择层
	private ListView technicianListView;//技师列表
	/**
	 * Backing list shared with the adapter by reference; receiveSuccess refills this same object
	 * so notifyDataSetChanged sees the new rows.
	 */
	private List<RepairManList> repairManLists = new ArrayList<RepairManList>();
	
	RepairAdapter adapter = null;
	private Button nextButton;//下一步
	/**
	 * Row index of the ticked check box, -1 when none; the check box listener keeps it in step
	 * with repairId, and getView reads it to redraw the ticks.
	 */
	private int clickPosition = -1;
	/**
	 * Id of the ticked technician; the empty string means no choice, and the next button then
	 * shows a toast instead of moving on.
	 */
	private String repairId = "";
	private CarInfo carInfo = null;
	private TextView nojsTextView;//如果没有技师显示
	
	/**
	 * Folder for saved head images, ending in a slash so a file name can be appended directly;
	 * getView reads from it and BitmapCache writes to it.
	 */
	String path = Environment.getExternalStorageDirectory().getPath()+"/CZSHJSIMG/";
	/**
	 * Creates the image folder, with any missing parent folders, only when external storage is
	 * mounted; otherwise it does nothing.
	 */
	public void createSDCardDir(){     
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){     
            System.out.println(path);
            File dir = new File(path); 
            if(!dir.exists()){  
                dir.mkdirs(); 
            }  
            System.out.println(path);
        }     
    } 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_selecttechnician);
		createSDCardDir();
		
		// The starting intent must carry a CarInfo under "carinfo"; onCreate dereferences it at
		// once, and getData and both click handlers use it too.
		carInfo = (CarInfo) getIntent().getSerializableExtra("carinfo");
		System.out.println("=========="+carInfo.getCertType());
		initView();
		// initView runs first so the adapter and list exist before the reply reaches
		// receiveSuccess.
		getData();
	}
	
	/**
	 * Sends the technician query with the street, certificate type and repair type from carInfo;
	 * receiveSuccess recognises the reply by the Tag_1 tag, and both receive callbacks dismiss the
	 * progress HUD shown here.
	 */
	private void getData(){
		showProgressHUD();
		
		Map<String,String> params = new HashMap<String, String>();
		params.put("streetCode", carInfo.getStreetId());
		params.put("certTypeId", carInfo.getCertType());
		params.put("reType",carInfo.getReType());
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_1);
		netUtil.queryAppRepairManPage(params);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		technicianListView = (ListView) findViewById(R.id.lv_selectTechnician);
		
		// The adapter holds the same list object that receiveSuccess later fills, so the rows
		// appear without a new adapter; the list height is fixed again once rows arrive.
		adapter = new RepairAdapter(getApplicationContext(), repairManLists);
		technicianListView.setAdapter(adapter);
		fixListViewHeight(technicianListView);
		
		nojsTextView = (TextView) findViewById(R.id.tv_noJS);
		
		// Tapping a row opens that technician's detail page, setting the row's repairId on carInfo
		// without changing the ticked choice.
		technicianListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(SelectTechnicianActivity.this, TechnicianActivity.class);
				Bundle bundle = new Bundle();
				carInfo.setRepairId(repairManLists.get(arg2).getRepairId());
				bundle.putSerializable("carinfo", carInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		leftLayout = (LinearLayout) findViewById(R.id.ll_left);
		rightLayout = (LinearLayout) findViewById(R.id.ll_right);
		
		leftTextView = (TextView) findViewById(R.id.tv_left);
		rightTextView = (TextView) findViewById(R.id.tv_right);
		
		leftView = (View) findViewById(R.id.v_left);
		rightView = (View) findViewById(R.id.v_right);
		
		// Both tab listeners only recolour the labels and indicator bars; they do not show or hide
		// leftLayout or rightLayout.
		leftLayout.setOnClickListener(leftclickListener);
		rightLayout.setOnClickListener(rightclickListener);
		
		nextButton = (Button) findViewById(R.id.btn_next_step);
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty repairId means no box is ticked; only a non-empty id is copied into
				// carInfo and sent on to the time selection page.
				if ("".equals(repairId)) {
					Toast.makeText(getApplicationContext(), "请选择一个技师", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(SelectTechnicianActivity.this, SelectTimeActivity.class);
					carInfo.setRepairId(repairId);
					intent.putExtra("carinfo", carInfo);
					startActivity(intent);
				}
			}
		});
		
	}
	
	View.OnClickListener leftclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The active tab gets opaque green text and bar, and the other tab turns opaque grey;
			// the right-hand listener does the mirror image.
			leftTextView.setTextColor(0xff39b44a);
			leftView.setBackgroundColor(0xff39b44a);
			rightTextView.setTextColor(0xff646464);
			rightView.setBackgroundColor(0xff646464);
		}
	};
	
	View.OnClickListener rightclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			rightTextView.setTextColor(0xff39b44a);
			rightView.setBackgroundColor(0xff39b44a);
			leftTextView.setTextColor(0xff646464);
			leftView.setBackgroundColor(0xff646464);
			
		}
	};
	
	/**
	 * 重新设置listview的高度
	 */
	public void fixListViewHeight(ListView listView) {
		// 如果没有设置数据适配器，则ListView没有子项，返回。
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		// measure(0, 0) passes UNSPECIFIED for both width and height, so each row is measured at
		// its natural size before the heights are summed.
		for (int i = 0; i < len; i++) {
			View listViewItem = listAdapter.getView(i, null, listView);
			listViewItem.measure(0, 0);//计算子项view的宽高
			totalHeight += listViewItem.getMeasuredHeight();//统计所有子项的总高度
		}
		// listView.getDividerHeight()获取子项间分隔符的高度
		// 设置listView的布局参数的高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows; for example 3 rows of 120 px with a 2 px
		// divider give 360 + 2 × 2 = 364 px.
		params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		// The delegate passed back is the NetUtil that sent the request, and its tag tells which
		// request replied.
		NetUtil req = (NetUtil) delegate;
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (req.tag == NetUtil.Net_Tag.Tag_1) {
				// Clearing first means a repeated reply replaces the rows instead of adding to
				// them.
				repairManLists.clear();
				Type type = new TypeToken<List<RepairManList>>() {}.getType();
				// The TypeToken keeps the generic element type so the "repairManList" array is
				// parsed into RepairManList objects; a missing key throws JSONException and lands
				// in the toast below.
				List<RepairManList> repairManList = (List<RepairManList>) JsonUtil.json2Any(jsonObject.getString("repairManList"), type);
				for (RepairManList rml : repairManList) {
					repairManLists.add(rml);
					// The adapter is refreshed and the list re-measured after each added row, so
					// the final height covers the whole list.
					adapter.notifyDataSetChanged();
					fixListViewHeight(technicianListView);
				}
				
				// An empty result hides the list and shows the no-technician text; the two views
				// are always switched together.
				if (repairManLists.size() <= 0){
					nojsTextView.setVisibility(View.VISIBLE);
					technicianListView.setVisibility(View.GONE);
				}else{
					technicianListView.setVisibility(View.VISIBLE);
					nojsTextView.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "服务端数据解析失败", Toast.LENGTH_SHORT).show();
		}
		// Runs after both the parsed path and the failed-parse path.
		dismissProgressHUD();
	}
	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		// A failed request only hides the progress HUD; the list keeps whatever it showed before.
		dismissProgressHUD();
	}
	/**
	 * Row view cache stored in each row's tag, so a recycled row skips the findViewById lookups.
	 */
	private class  HolderView {
		private NetworkImageView headImage;
		private ImageView headImgImageView;
		private TextView repairNameTextView,briefTextView,idCardNoTextView,repairCtNameTextView;
		private CheckBox isCheckedBox;
	}

	/**
	 * Renders repairManLists; its ImageLoader and BitmapCache last as long as the adapter, so a
	 * bitmap already loaded for a row is reused when that row scrolls back.
	 */
	private class RepairAdapter extends BaseAdapter {
		Context context;
		List<RepairManList> lists;
		private RequestQueue queue;
		private ImageLoader imageLoader;
		
		public RepairAdapter(Context context, List<RepairManList> lists) {
			this.context = context;
			this.lists = lists;
			// One Volley request queue per adapter, made from the application context that
			// initView passes in.
			queue = Volley.newRequestQueue(context);
			imageLoader = new ImageLoader(queue, new BitmapCache());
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
			HolderView holderView = null;
			if (null == convertView) {
				holderView = new HolderView();
				convertView = LayoutInflater.from(context).inflate(R.layout.cell_technician_list_info, null);
				holderView.headImage = (NetworkImageView) convertView.findViewById(R.id.iv_headImage);
				holderView.headImgImageView = (ImageView) convertView.findViewById(R.id.iv_headImg);
				holderView.repairNameTextView = (TextView) convertView.findViewById(R.id.tv_repairName);
				holderView.briefTextView = (TextView) convertView.findViewById(R.id.tv_brief);
				holderView.idCardNoTextView = (TextView) convertView.findViewById(R.id.tv_idCardNo);
				holderView.repairCtNameTextView = (TextView) convertView.findViewById(R.id.tv_repairCtName);
				holderView.isCheckedBox = (CheckBox) convertView.findViewById(R.id.cb_isChecked);
				convertView.setTag(holderView);
			}else{
				holderView = (HolderView) convertView.getTag();
			}
			
			// An image counts as present only when it is not null, not "" and not the literal text
			// "null". When it is absent, the network view is shown with no image address, so a reused
			// row keeps no other technician's picture.
			boolean isnotnull = ((lists.get(position).getHeadImg() != null) && !"".equals(lists.get(position).getHeadImg()));
			boolean isnotempty = !"null".equals(lists.get(position).getHeadImg());
			if(isnotnull & isnotempty){
				System.out.println("-----------"+"http://images.example/web/repair/img/"+lists.get(position).getHeadImg());

			String ImagePath = path+lists.get(position).getHeadImg();
				// When a file with the image's name is already in the saved folder, it is decoded
				// from storage into the plain ImageView and the network view is hidden; otherwise
				// the network view loads it, with the no-avatar picture as placeholder and on
				// error.
				if(fileIsExists(ImagePath)){
					holderView.headImage.setVisibility(View.GONE);
					holderView.headImgImageView.setVisibility(View.VISIBLE);
					Bitmap bitmap = getLoacalBitmap(ImagePath);//从本地取图片(在sdcard中获取）
			        holderView.headImgImageView.setImageBitmap(bitmap); //设置Bitmap
			        
				
				}else{
					holderView.headImgImageView.setVisibility(View.GONE);
					holderView.headImage.setVisibility(View.VISIBLE);
					holderView.headImage.setDefaultImageResId(R.drawable.noavatar);
					holderView.headImage.setErrorImageResId(R.drawable.noavatar);
					holderView.headImage.setImageUrl("http://images.example/web/repair/img/"+lists.get(position).getHeadImg(), imageLoader);
					
				}
			}else{
				holderView.headImgImageView.setVisibility(View.GONE);
				holderView.headImage.setVisibility(View.VISIBLE);
				holderView.headImage.setImageUrl(null, imageLoader);
			}
			// The name, brief and getRepairCtName values are converted with toString, so each must
			// be non-null; the certificate label is always the fixed text 已认证.
			holderView.repairNameTextView.setText(lists.get(position).getRepairName().toString());
			holderView.briefTextView.setText(lists.get(position).getBrief().toString());
			holderView.idCardNoTextView.setText("已认证");
			holderView.repairCtNameTextView.setText(lists.get(position).getRepairCtName().toString());
			
			// 先移除旧监听，避免设置选中状态时触发
			holderView.isCheckedBox.setOnCheckedChangeListener(null);
			// Ticks only the row whose index equals clickPosition, so a recycled view never keeps
			// another row's tick.
			if (clickPosition == position) {
				holderView.isCheckedBox.setChecked(true);
			}else{
				holderView.isCheckedBox.setChecked(false);
			}
			
			final int rowPosition = position;
			// Ticking stores this row's index and repairId, and unticking clears both;
			// re-notifying the adapter then redraws every row, so ticking row 5 after row 2 sets
			// clickPosition to 5 and redraws row 2 unchecked.
			holderView.isCheckedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked){
						clickPosition = rowPosition;
						repairId = lists.get(rowPosition).getRepairId();
					}else{
						clickPosition = -1;
						repairId = "";
					}
					RepairAdapter.this.notifyDataSetChanged();					
				}
			});
			
			return convertView;
		}
		
	}
	
	//从路径中获取Bitmap
    public static Bitmap getLoacalBitmap(String url) {
         // Try-with-resources closes the stream on every path; a file that cannot be opened yields
         // null, and decodeStream also returns null for data it cannot decode, which leaves the
         // ImageView with no image.
         try (FileInputStream fis = new FileInputStream(url)) {
              return BitmapFactory.decodeStream(fis);  //把流转化为Bitmap图片 

         } catch (IOException e) {
              e.printStackTrace();
              return null;
         }
    }
    
    /**
     * Returns true only when the path names an existing file or folder; any exception from
     * building or checking the File, such as a null path, counts as absent.
     */
    public boolean fileIsExists(String strFile)

    {

        try

        {

            File f=new File(strFile);

            if(!f.exists())

            {

                return false;

            }

        }

        catch (Exception e)

        {

            return false;

        }



        return true;

    }
    //缓存
    @SuppressLint("NewApi") class BitmapCache implements ImageLoader.ImageCache {
    	/**
    	 * In-memory LRU cache shared by every row's image loads, keyed by the string ImageLoader
    	 * passes in.
    	 */
    	private LruCache<String, Bitmap> mCache;
    	
    	public BitmapCache() {
			
			// Capacity is counted in bytes because sizeOf returns each bitmap's byte count: 4 ×
			// 1024 × 1024 = 4,194,304 bytes, so about 26 images of 200 × 200 pixels at 4 bytes per
			// pixel (160,000 bytes each) fit before the least recently used ones are evicted.
			int maxSize = 4 * 1024 * 1024;
			mCache = new LruCache<String, Bitmap>(maxSize){
			
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			};
			
					};
			}
		@Override
		public Bitmap getBitmap(String url) {
			Log.i("leslie", "get cache " + url);
			// A miss returns null, which makes ImageLoader fetch the image over the network.
			return mCache.get(url);
		}
		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			Log.i("leslie", "add cache " + url);
			// Each bitmap is kept in memory and also written to the saved-image folder, so a later
			// getView can read it as a file.
			if (bitmap != null) {
				mCache.put(url, bitmap);
				 //save Bitmap to SDCard
				 int index = url.lastIndexOf("/");
				 String pic = url.substring(index, url.length());
				 String bitName = path + pic;
				 System.out.println(bitName);
		        saveMyBitmap(bitName, bitmap);

			}
			
		}
		 /**
		  * Writes the bitmap as PNG, replacing any file of that name; if the file cannot be opened
		  * it returns without writing, and flush or close errors are only logged. PNG is lossless,
		  * so the quality value is ignored.
		  */
		 public void saveMyBitmap(String bitName, Bitmap mBitmap){
		    	 File f = new File(bitName);      //bitName为 路径名
		         try {
		             f.createNewFile();         //创建文件
		         } catch (IOException e1) {
		             e1.printStackTrace();
		         }
		         FileOutputStream fOut = null;
		         try {
		             fOut = new FileOutputStream(f);
		         } catch (FileNotFoundException e) {
		             e.printStackTrace();
		         }
		         if (fOut == null) {
		             return;
		         }
		         mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut); //将Bitmap压缩
		         try {
		             fOut.flush();       //清除输出数据流
		         } catch (IOException e) {
		             e.printStackTrace();
		         }
		         try {
		             fOut.close();      //关闭流
		         } catch (IOException e) {
		             e.printStackTrace();
		         }
		     }
	}
}
