/*
 * Shows one product of a company in a pull-to-refresh list: the product cell on top, a section
 * header, then comments loaded from the server. newInstance stores the ComProRel and CompanyDetail
 * both in fields and in the arguments, and onCreate reads them back. onCreateView builds the list
 * and calls getData, which sends the company id and service product id through NetUtil with this
 * fragment as delegate. receiveSuccess replaces the comments and refreshes the adapter, and both
 * receive methods reset the pull indicator, HUD and isLoading. Pulling down asks for the comments
 * again.
 */
package com.teldara.chezhushenghuo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.bean.ComProRel;
import com.teldara.chezhushenghuo.bean.Comment;
import com.teldara.chezhushenghuo.bean.CompanyDetail;
import com.teldara.chezhushenghuo.cell.CompanyDetailOrderCell;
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

public class CompanyDetailOrderProductFragment extends BaseFragment implements NetReceiveDelegate{
    private Context context;
    private ComProRel comProRel;
    private CompanyDetail companyDetail;
    private CompanyDetailAdapter companyDetailAdapter;
    /**
     * Set while a request is out, so getData ignores repeated calls such as a pull during the
     * first load.
     */
    private boolean isLoading= false;
    /**
     * Rows 2 onward of the list, one per comment, replaced whole on each successful reply.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    private PullToRefreshListView refreshListView;
    public void setComProRel(ComProRel comProRel){
        this.comProRel= comProRel;
    }
    
    public void setCompanyDetail(CompanyDetail companyDetail){
        this.companyDetail= companyDetail;
    }

    public static CompanyDetailOrderProductFragment newInstance(ComProRel comProRel,CompanyDetail companyDetail) {
        CompanyDetailOrderProductFragment fragment = new CompanyDetailOrderProductFragment();
        fragment.setComProRel(comProRel);
        fragment.setCompanyDetail(companyDetail);
        // Kept in the arguments too, so a fragment the system re-creates gets both back.
        Bundle args = new Bundle();
        args.putSerializable("comProRel", comProRel);
        args.putSerializable("companyDetail", companyDetail);
        fragment.setArguments(args);
        return fragment;
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            comProRel= (ComProRel) getArguments().getSerializable("comProRel");
            companyDetail= (CompanyDetail) getArguments().getSerializable("companyDetail");
        }
        // Application context; in this class it is used for the parse-error toast.
        context= getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        context= getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_company_detail_order, null);
        refreshListView= (PullToRefreshListView) view.findViewById(R.id.refreshlistview);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                    // Update the LastUpdatedLabel
                    String label= 
                            DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | 
                            DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    getData();
            }
        });
        
        // Reaching the end of the list loads nothing more.
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        ListView actualListView = refreshListView.getRefreshableView();
        companyDetailAdapter= new CompanyDetailAdapter(getActivity());
        actualListView.setAdapter(companyDetailAdapter);
        getData();
        return view;
    }

    private class CompanyDetailAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private Context context;
        public CompanyDetailAdapter(Context context){
            this.context= context;
            inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            // Without a ComProRel only one section row is shown; otherwise the product cell and
            // the section header come before the comments, so 3 comments give 5 rows.
            return comProRel==null?1:comments.size()+2;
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
            // Each row builds a new view; convertView is not reused.
            View view= null;
            if(null==comProRel){
                view= inflater.inflate(R.layout.cell_company_section, null);
            }else if(position==0){
                // Row 0 is the product's order cell, row 1 the section header, and row n from 2 on
                // shows comments.get(n - 2).
                view= new CompanyDetailOrderCell(context, getActivity(), comProRel, companyDetail);
            }else if(position==1){
                view= inflater.inflate(R.layout.cell_company_section, null);
            }else{
                view= inflater.inflate(R.layout.cell_company_comment, null);
                TextView tv_comment_star= (TextView) view.findViewById(R.id.tv_comment_star);
                TextView tv_comment_date= (TextView) view.findViewById(R.id.tv_comment_date);
                TextView tv_comment_content= (TextView) view.findViewById(R.id.tv_comment_content);
                // A failure while filling, such as a level that is not an integer, stops at that
                // step and leaves the remaining texts as the layout has them.
                try {
                    Comment comment= comments.get(position-2);
                    // The service level is read as an integer and drawn as that many stars: "4"
                    // gives ★★★★.
                    int startLevel= Integer.valueOf(comment.getServLevel());
                    String start= "";
                    for(int i=0;i<startLevel;i++){
                        start+= "★";
                    }
                    tv_comment_star.setText(start);
                    // The "T" between date and time in the server's text becomes a space.
                    tv_comment_date.setText(comment.getCommentDate().replace("T", " "));
                    tv_comment_content.setText(comment.getCommentNote());
                } catch (Exception e) {
                }
            }
            return view;
        }
    }
    
    /**
     * @method 获取评论详情
     *
     */
    private void getData(){
        if(isLoading){
            return;
        }
        
        isLoading= true;
        showProgressHUD();
        Map<String,String> map= new HashMap<String,String>();
        // Both ids come from the fields set by newInstance or from the arguments, so those must be
        // present before the view is created.
        map.put("companyId", companyDetail.getCompanyId());
        map.put("servProductId", comProRel.getTServProduct().getServProductId());
        NetUtil netUtil= new NetUtil(getActivity());
        netUtil.setDelegate(this);
        // The reply arrives at receiveSuccess or receiveFail.
        netUtil.queryComments(map);
    }

    @Override
    public void receiveSuccess(NetReceiveDelegate delegate,
            String responseString) {
        try {
            JSONObject json= new JSONObject(responseString);
            Type type = new TypeToken<List<Comment>>(){}.getType();
            // The reply is a JSON object whose commentList holds the comment array, read with a
            // Gson type token.
            List<Comment> coments= (List<Comment>) JsonUtil.json2Any(json.getString("commentList"),type);
            // Clearing before adding makes each refresh replace the old comments rather than
            // append to them.
            comments.clear();
            comments.addAll(coments);
            companyDetailAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // After a parse error the earlier comments stay on screen.
            Common.showToast(context, "服务端数据解析失败");
        }
        
        // This runs after success or after a parse error, so the indicator, HUD and
        // loading flag are always reset.
        refreshListView.onRefreshComplete();
        dismissProgressHUD();
        isLoading= false;
    }

    @Override
    public void receiveFail(NetReceiveDelegate delegate, String responseString) {
        // A failed request shows no message; it ends the pull and the HUD, keeps the last comments
        // and lets a new getData run.
        refreshListView.onRefreshComplete();
        dismissProgressHUD();
        isLoading= false;
    }
}
