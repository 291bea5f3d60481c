/*
 * Searches addresses as the user types and lists the matches. For non-empty text, each text change
 * starts a thread that sleeps two seconds and then posts to viewHandler on the main thread. The
 * handler sends the query through NetUtil and attaches a new SearchAdapter over the shared
 * addresses list. receiveSuccess later refills that same list and notifies the adapter, so the
 * adapter and the network reply share one list object.
 */
package com.teldara.chezhushenghuo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.teldara.chezhushenghuo.bean.ResultAddress;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.Common;
import com.teldara.chezhushenghuo.util.JsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchActivity extends CheZhuShengHuoActivity implements NetReceiveDelegate{

	private EditText addressEditText = null;
	private TextView noSearchTextView = null;
	private ListView searchListView = null;
	SearchAdapter adapter = null;
	/**
	 * Shared by the activity and every SearchAdapter it creates; it is cleared before each query
	 * and on empty text, and filled only in receiveSuccess.
	 */
	List<ResultAddress> addresses = new ArrayList<ResultAddress>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
	   addressEditText = (EditText)findViewById(R.id.edt_servAddress);
	   noSearchTextView = (TextView)findViewById(R.id.tv_noSearch);
	   searchListView = (ListView)findViewById(R.id.lv_searchAddress);
	   
	   addressEditText.addTextChangedListener(new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Empty text shows the no-result view; the list view is hidden, so its cleared data is
			// not drawn.
			if (s.length() == 0) {
				searchListView.setVisibility(View.GONE);
				noSearchTextView.setVisibility(View.VISIBLE);
				addresses.clear();
			}
			else{
				searchListView.setVisibility(View.VISIBLE);
				noSearchTextView.setVisibility(View.GONE);
				// wait two seconds, then start the search on the main thread
				Thread networkTask = new Thread(new Runnable(){                
	                @Override
                       public void run() {
	                    try {
	                		Thread.sleep(2000);                                                         
	                		viewHandler.sendEmptyMessage(0);    
	                	} catch (InterruptedException e) {
	                		e.printStackTrace();
	                	}
	                }
	    	});
				networkTask.start();
			}
		}		
	});
	}
	
	private void getSearchResult(){
		addresses.clear();
		NetUtil netUtil = new NetUtil(this);
		// An earlier search still loading gives up its HUD, as each reply closes only the latest.
		dismissProgressHUD();
		showProgressHUD();
		Map<String, String> params = new HashMap<String, String>();
		params.put("searchAddress", addressEditText.getText().toString().trim());
		// The city sent with every query is a fixed constant, not taken from the user.
		params.put("cityName", "杭州市");
		netUtil.setDelegate(this);
		// Tag_1 marks this request so receiveSuccess can recognise the reply by reading the tag
		// back from the delegate.
		netUtil.setTag(NetUtil.Net_Tag.Tag_1);
		netUtil.queryAddress(params);
	}
	
	 /**
	  * Created on the main thread along with the activity, so handleMessage runs there and may
	  * touch views after the background sleep.
	  */
	 private final Handler viewHandler = new Handler() {
	         @Override    
	         public void handleMessage(Message msg) {    
	        	 getSearchResult();
	        	 // The new adapter wraps the list just cleared in getSearchResult, so it starts
	        	 // empty and shows results once receiveSuccess fills the list and notifies it.
	        	 adapter = new SearchAdapter(getApplicationContext(), addresses);
	     	     searchListView.setAdapter(adapter);
	     	     adapter.notifyDataSetChanged();
	             super.handleMessage(msg);    
	    }    
	   };    



	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String response) {
		try {
			NetUtil netUtil = (NetUtil)delegate;
			// Replies with any other tag skip parsing and only close the HUD.
			if (netUtil.tag == NetUtil.Net_Tag.Tag_1) {
				JSONObject json = new JSONObject(response);
				String resultAddress = json.getString("resultAddress");
				JsonUtil.toJson(resultAddress);
				json = new JSONObject(resultAddress);
				
				Type type = new TypeToken<List<ResultAddress>>(){}.getType();
				// The reply nests JSON: resultAddress holds an object whose result field is the
				// array, which the Gson type token turns into ResultAddress items.
				List<ResultAddress> result = (List<ResultAddress>)JsonUtil.json2Any(json.getString("result"), type);
				// Replaces the list, so with searches overlapping the last reply, that of the
				// latest text, stays. A parse failure leaves the list as it was but still
				// dismisses the HUD.
				addresses.clear();
				addresses.addAll(result);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			Common.showToast(this, "服务端数据解析失败");
		}
		dismissProgressHUD();
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		// A failed request only closes the HUD; the list keeps its current contents and no message
		// is shown.
		dismissProgressHUD();
	}

    class SearchAdapter extends BaseAdapter{

    	Context context;
    	List<ResultAddress> addresses;
    	
    	public SearchAdapter (Context context,List<ResultAddress> addresses) {
    		this.context = context;
    		this.addresses = addresses;
		}
		
		@Override
		public int getCount() {
			return addresses.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is offered; the ViewHolder kept as the
			// view tag saves the findViewById lookups on reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.cell_search_item, null);
				holder.nameTextView = (TextView)convertView.findViewById(R.id.tv_name);
				holder.addressTextView = (TextView)convertView.findViewById(R.id.tv_address);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.nameTextView.setText(addresses.get(position).getName());
			// City and district are joined with no separator.
			holder.addressTextView.setText(addresses.get(position).getCity()+addresses.get(position).getDistrict());
			return convertView;
		}
		class ViewHolder {
			private TextView nameTextView;
			private TextView addressTextView;
		}; 
    }
}
