/*
 * Lists the user's messages in a pull-to-refresh list, loaded a page at a time. getData sends
 * status 1 and the page index through NetUtil with this fragment as delegate. receiveSuccess
 * clears the list when page is 1, appends the parsed dataList and takes the total from
 * pageB.rowCount. Pulling down resets page to 1, and reaching the last row asks for the next page
 * while more rows exist than the loaded pages hold. isLoading keeps one request out at a time, and
 * receiveFail steps page back so the same page can be asked for again.
 */
package com.teldara.chezhushenghuo.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

public class NewMessageFragment extends BaseFragment implements NetReceiveDelegate{
    private Context context;
    /**
     * Becomes true when a reply reports zero rows and false when it reports any.
     */
    private boolean empty= true;
    private boolean isLoading= false;
    /**
     * pageNum is the row count per page used by the end-of-list check; totalCount is the server's
     * row count, 0 until a reply carries pageB.
     */
    private int totalCount= 0, pageNum= 10, page= 1;
    private PullToRefreshListView refreshListView;
    private MessageAdapter adapter;
    private List<Message> messages= new ArrayList<Message>();
    private ProgressHUD progressHUD;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context= getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        context= getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_new_order, null);
        IntentFilter intentFilter= new IntentFilter();
        intentFilter.addAction("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
        initView(view);
        getData();
        postCreateView(view, R.id.btn_tab_message, "消息中心");
        return view;
    }
    

    private void initView(View view){
        refreshListView= (PullToRefreshListView) view.findViewById(R.id.refreshlistview);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                String label = 
                        DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), 
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A refresh restarts from the first page; receiveSuccess then replaces the list
                // instead of appending. While a page is loading, its reply ends the pull.
                if(isLoading){
                    return;
                }
                page= 1;
                getData();
            }
        });
        
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // More rows exist while page * pageNum is below totalCount: with 25 rows and 10
                // per page, pages 2 and 3 are fetched, then 30 ≥ 25 stops it.
                if(totalCount>page*pageNum){
                    page++;
                    getData();
                }
            }
        });

        ListView actualListView = refreshListView.getRefreshableView();
        adapter= new MessageAdapter();
        actualListView.setAdapter(adapter);
    }
    
    private void getData(){
        if(isLoading){
            return;
        }
        
        isLoading= true;
        Map<String,String> map= new HashMap<String, String>();
        map.put("message.status", "1");
        // Only the status and the page index are sent; the page size is not.
        map.put("pageBean.pageIndex", page+"");
        
        // Only the first page shows a HUD.
        if(page==1){
            progressHUD= ProgressHUD.show(getActivity(), "正在加载...");
        }
        
        NetUtil netUtil= new NetUtil(getActivity());
        netUtil.setDelegate(this);
        netUtil.queryMessage(map);
    }

    private class MessageAdapter extends BaseAdapter{
        private LayoutInflater inflater= getActivity().getLayoutInflater();
        public MessageAdapter(){}
        @Override
        public int getCount() {
            return messages.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view= null;
            if(position<messages.size()){
                view= inflater.inflate(R.layout.cell_message, null);
                LinearLayout ll_layout= (LinearLayout) view.findViewById(R.id.ll_layout);
                // Rows alternate two background selectors, even positions taking the first.
                if(position%2==0){
                    ll_layout.setBackgroundDrawable(
                            getResources().getDrawable(
                            R.drawable.selector_message_cell_bg_1));
                }else{
                    ll_layout.setBackgroundDrawable(
                            getResources().getDrawable(
                            R.drawable.selector_message_cell_bg_2));
                }
                
                TextView tv_message_title= (TextView) view.findViewById(R.id.tv_message_title);
                TextView tv_message_content= (TextView) view.findViewById(R.id.tv_message_content);
                TextView tv_time= (TextView) view.findViewById(R.id.tv_time);
                tv_message_title.setText(messages.get(position).getMsgTitle());
                tv_message_content.setText(messages.get(position).getMsgBody());
                String companyName= messages.get(position).getSendCom().getCompanyName();
                String time= messages.get(position).getCreateTime();
                // A null time is shown as is; otherwise the "T" between date and time becomes a
                // space.
                if(null!=time){
                    time= time.replace("T", " ");
                }
                tv_time.setText("时间："+time);
            }else{
                view= inflater.inflate(R.layout.inflate_end_list_progress, null);
            }
            
            return view;
        }
    }

    @Override
    public void receiveSuccess(NetReceiveDelegate delegate,
            String responseString) {
        try {
            JSONObject json= new JSONObject(responseString);
            String dataArray= json.getString("dataList");
            // Page 1 replaces the list; later pages append to it.
            if(page==1){
                messages.clear();
            }
            // totalCount changes only when the reply has pageB.
            if(json.has("pageB")){
                totalCount= json.getJSONObject("pageB").getInt("rowCount");
                if(totalCount==0){// 表示没有数据了
                     empty= true;
                }else{
                    empty= false;
                }
            }
            Type type = new TypeToken<List<Message>>(){}.getType();
            List<Message> tmpMessages= (List<Message>) JsonUtil.json2Any(dataArray,type);
            messages.addAll(tmpMessages);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            // As NetUtil does for a reply it cannot read: the page is asked for again and the failure shown.
            receiveFail(delegate, "服务端数据解析失败");
        }
        refreshListView.onRefreshComplete();
        progressHUD.dismiss();
        isLoading= false;
    }

    @Override
    public void receiveFail(NetReceiveDelegate delegate, String responseString) {
        // Page 1 stays; a later failed page is stepped back, so the next scroll to the end asks
        // for it again.
        if(page!=1){
            page--;
        }
        progressHUD.dismiss();
        refreshListView.onRefreshComplete();
        isLoading= false;
        // The alert shows the text passed in, the server's reply or the parse-error text.
        Common.showAlert(getActivity(), responseString);
    }
}
