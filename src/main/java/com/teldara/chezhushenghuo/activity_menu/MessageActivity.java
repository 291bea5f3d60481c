/*
 * Shows a paged, pull-to-refresh list of the customer's messages fetched from the server, and
 * reports this screen's foreground span to the XG push SDK. initView wires the pull gesture and
 * the last-visible-row event; both end in getData, which asks for the current page and sets
 * isLoading so that only one request runs at a time. The reply arrives in receiveSuccess or
 * receiveFail, which end the refresh animation, dismiss the progress dialog and clear isLoading.
 * Page 1 replaces the shared messages list, later pages append to it, and MessageAdapter reads
 * that list directly.
 */
package com.teldara.chezhushenghuo.activity_menu;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.teldara.chezhushenghuo.CheZhuShengHuoActivity;
import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.bean.Message;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.Common;
import com.teldara.chezhushenghuo.util.JsonUtil;
import com.teldara.chezhushenghuo.widget.ProgressHUD;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageActivity extends CheZhuShengHuoActivity implements NetReceiveDelegate {
	
	private boolean empty = true; // 数据是否为空
	private boolean isLoading = false; // 判断是否正在加载
	/**
	 * Row count reported by the server in "pageB.rowCount"; compared with page * pageNum to decide
	 * whether another page exists.
	 */
	private int totalCount = 0; // 加载总数
	/**
	 * Page size used only in that comparison; it is not sent with the request.
	 */
	private int pageNum = 10; // 每页加载数
	/**
	 * 1-based page sent as "pageBean.pageIndex"; raised before a request and stepped back by
	 * receiveFail.
	 */
	private int page = 1; // 当前页
	/**
	 * Created only for page-1 requests; replies for later pages dismiss whichever dialog is stored
	 * here.
	 */
	private ProgressHUD progressHUD;

	private PullToRefreshListView refreshListView;
	private MessageAdapter adapter;
	private List<Message> messages = new ArrayList<Message>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		//通知
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.qq.xgdemo.activity.UPDATE_LISTVIEW");

		initView();
		getData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onActivityStoped in onPause; the result is non-null here when a notification
		// click is reported.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		Log.d("TPush", "onResumeXGPushClickedResult:" + click);
		if (click != null) {
			// 通知被点击时弹出提示
			Toast.makeText(MessageActivity.this, "通知被点击:" + click.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(this);
	}

	private void initView() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.refreshlistview);
		// 刷新数据
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(MessageActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 设置最后更新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Back to the first page so receiveSuccess clears the list before adding rows.
				// While a page is loading, its reply ends the pull.
				if (isLoading) {
					return;
				}
				page = 1;
				getData();
			}

		});
		refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {

				// 判断是否还需要加载
				if (totalCount > (page * pageNum)) {
					page++;
					getData();
				}
			}
		});
		ListView actualListView = refreshListView.getRefreshableView();
		adapter = new MessageAdapter();
		actualListView.setAdapter(adapter);
	}

	// 获取数据
	private void getData() {
		// 判断是否加载完成
		if (!isLoading) {
			isLoading = true;
			Map<String, String> params = new HashMap<String, String>();
			params.put("message.status", "1");
			params.put("pageBean.pageIndex", page + "");
			// 加载样式
			if(page == 1){
				progressHUD = ProgressHUD.show(this, "正在加载...");
			}
			
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.queryMessage(params);
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate client, String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String dataJSON = jsonObject.getString("dataList");
			// 第一次加载清除数据列表
			if(page == 1){
				messages.clear();
			}
			// 判断是否有分页数据
			if(jsonObject.has("pageB")){
				totalCount = jsonObject.getJSONObject("pageB").getInt("rowCount");
				if (totalCount == 0) {
					empty = true;
				}else{
					empty = false;
				}
			}
			
			// 返回数组数据
			Type type = new TypeToken<List<Message>>() {}.getType();
			
			List<Message> subMessages = (List<Message>) JsonUtil.json2Any(dataJSON, type);
			messages.addAll(subMessages);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			// As NetUtil does for a reply it cannot read: the page is asked for again and the failure shown.
			receiveFail(client, "服务端数据解析失败");
		}
		
		// 更新列表
		refreshListView.onRefreshComplete();
		progressHUD.dismiss();
		isLoading = false;
	}

	@Override
    public void receiveFail(NetReceiveDelegate client, String msg) {
        // 请求失败
        if(page != 1){
        	page--;
        }
        progressHUD.dismiss();
        refreshListView.onRefreshComplete();
        isLoading = false;
        Common.showAlert(this, msg);
    }
	
	private class MessageAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		public MessageAdapter(){
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return messages.size();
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
			// Each call inflates a new row rather than reusing convertView; even and odd positions
			// get different background selectors.
			if (position < messages.size()) {
				convertView = inflater.inflate(R.layout.cell_message, null);
				LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.ll_layout);
				if(position % 2 == 0){
					layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_message_cell_bg_1));
				}else{
					layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_message_cell_bg_2));
				}
				
				TextView messageTitleTV = (TextView)convertView.findViewById(R.id.tv_message_title);
				TextView messageContentTV = (TextView)convertView.findViewById(R.id.tv_message_content);
				TextView messageTimeTV = (TextView)convertView.findViewById(R.id.tv_time);
			
				messageTitleTV.setText(messages.get(position).getMsgTitle());
				messageContentTV.setText(messages.get(position).getMsgBody());
				messages.get(position).getSendCom().getCompanyName();
				String createTime = messages.get(position).getCreateTime();
				// A timestamp with a "T" between date and time is shown with a space there; a null
				// time is printed as the text "null".
				if(createTime != null){
					createTime = createTime.replace("T", " ");
				}
				messageTimeTV.setText("时间：" + createTime);
			}else{
				convertView = inflater.inflate(R.layout.inflate_end_list_progress, null);
			}
			return convertView;
		}
		
	}

}
