/*
 * Lists the companies that can push messages to the customer and lets the customer switch pushes
 * off for all of them or on and off for one. Each request uses its own NetUtil tagged Tag_1 to
 * Tag_4 (load the list, cancel all, cancel one, set one), and receiveSuccess branches on the tag
 * of the returning client to update pushCompanies, refresh the adapter and redraw the toggle.
 * Per-company requests carry the row position on the NetUtil so the reply changes the right entry.
 * Each request shows the progress dialog, and both callbacks dismiss it.
 */
package com.teldara.chezhushenghuo.activity_menu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.teldara.chezhushenghuo.CheZhuShengHuoActivity;
import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.bean.PushCompany;
import com.teldara.chezhushenghuo.cell.PushManagerCell;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.Common;
import com.teldara.chezhushenghuo.util.JsonUtil;
import com.teldara.chezhushenghuo.util.UserUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PushManagerActivity extends CheZhuShengHuoActivity implements NetReceiveDelegate, PushManagerCell.OnPushManagerListener {
	private PushManagerAdapter adapter;
	private ImageButton toggleButton;
	/**
	 * Shared with the adapter; a status of "1" means pushes are on for that company and "0" means
	 * off.
	 */
	private List<PushCompany> pushCompanies = new ArrayList<PushCompany>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pushmanager);

		initView();
		getData();
	}
	
	private void initView() {
		toggleButton = (ImageButton)findViewById(R.id.ib_toggle_button);
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelAllPush();
			}
		});
		
		ListView pushmanagerListView = (ListView)findViewById(R.id.lv_push_manager);
		adapter = new PushManagerAdapter(this);
		pushmanagerListView.setAdapter(adapter);
	}
	
	private void getData() {
		showProgressHUD();
		Map<String, String> params = new HashMap<String, String>();
		params.put("customerId", UserUtil.getCustomerId(this));
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_1);
		netUtil.toCustPushManger(params);
	}
	
	/**
	 * Sends the request only when at least one company has status "1"; otherwise the tap does
	 * nothing.
	 */
	private void cancelAllPush() {
		boolean haveOpen = false;
		for (PushCompany company : pushCompanies) {
			// 有开启的则可以关闭
			if ("1".equals(company.getStatus())) {
				haveOpen = true;
				break;
			}
		}
		if (haveOpen) {
			showProgressHUD();
			Map<String, String> params = new HashMap<String, String>();
			params.put("customerId", UserUtil.getCustomerId(this));
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_2);
			netUtil.cancelAllPush(params);
		}
	}
	
	@Override
    public void cancelCompanyPush(int position) {
		showProgressHUD();
		Map<String, String> params = new HashMap<String, String>();
		params.put("customerId", UserUtil.getCustomerId(this));
		// The position indexes pushCompanies and is stored on the NetUtil so the Tag_3 reply marks
		// the same entry.
		params.put("companyId", pushCompanies.get(position).getTcompany().getCompanyId());
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_3);
		netUtil.setPosition(position);
		netUtil.cancelCompanyPush(params);
    }

	@Override
    public void setCompanyPush(int position) {
    	showProgressHUD();
		Map<String, String> params = new HashMap<String, String>();
		params.put("customerId", UserUtil.getCustomerId(this));
		params.put("companyId", pushCompanies.get(position).getTcompany().getCompanyId());
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_4);
		netUtil.setPosition(position);
		netUtil.setCompanyPush(params);
    }

	@Override
	public void receiveSuccess(NetReceiveDelegate client, String response) {
		try {
			// Each request in this activity is made through a NetUtil set up with this delegate,
			// so the client can be read as one to get its tag and position.
			NetUtil netUtil = (NetUtil)client;
			if (netUtil.tag == NetUtil.Net_Tag.Tag_1) {
				JSONObject jsonObject = new JSONObject(response);
				// 返回数组数据
				Type type = new TypeToken<List<PushCompany>>(){}.getType();
				List<PushCompany> subDatas = (List<PushCompany>) JsonUtil.json2Any(jsonObject.getString("dataList"), type);
				// Clearing first makes a reload replace the list instead of adding to it.
				pushCompanies.clear();
				pushCompanies.addAll(subDatas);
				adapter.notifyDataSetChanged();
				// After a load, the toggle shows open while any company has status "1".
				boolean haveOpen = false;
				for (PushCompany company : pushCompanies) {
					haveOpen |= "1".equals(company.getStatus());
				}
				configToggleButton(haveOpen);
			}else if (netUtil.tag == NetUtil.Net_Tag.Tag_2) {
				// The server call succeeded, so every local status is set to off without reloading
				// the list.
				for (PushCompany company : pushCompanies) {
					company.setStatus("0");
				}
				adapter.notifyDataSetChanged();
				configToggleButton(false);
			}else if (netUtil.tag == NetUtil.Net_Tag.Tag_3) {
				// After one company is switched off, the toggle stays on only while another
				// company still has status "1".
				int position = netUtil.getPosition();
				pushCompanies.get(position).setStatus("0");
				adapter.notifyDataSetChanged();
				boolean haveOpen = false;
				for (PushCompany company : pushCompanies) {
					// 有开启的则可以关闭
					if ("1".equals(company.getStatus())) {
						haveOpen = true;
						break;
					}
				}
				configToggleButton(haveOpen);
			}else if (netUtil.tag == NetUtil.Net_Tag.Tag_4) {
				// Turning one company on always leaves at least one on, so the toggle shows on.
				configToggleButton(true);
				int position = netUtil.getPosition();
				pushCompanies.get(position).setStatus("1");
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
		// Reached after every branch and after any exception in them, which is dropped without a
		// message.
		dismissProgressHUD();
	}
	
	private void configToggleButton(boolean open) {
		if (open) {
			toggleButton.setImageDrawable(getResources().getDrawable(R.drawable.switch_open));
		} else {
			toggleButton.setImageDrawable(getResources().getDrawable(R.drawable.switch_close));
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate client, String msg) {
		Common.showAlert(this, msg);
		dismissProgressHUD();
	}
	
	private class PushManagerAdapter extends BaseAdapter{
		private Context context;
		public PushManagerAdapter(Context context){
			this.context = context;
		}

		@Override
		public int getCount() {
			return pushCompanies.size();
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
			// A new cell is built for every call; it receives the position, and this activity as
			// listener, whose cancelCompanyPush and setCompanyPush take that position.
			PushManagerCell pushManagerCell = new PushManagerCell(context, pushCompanies.get(position), position);
			pushManagerCell.setOnPushManagerListener(PushManagerActivity.this);
			return pushManagerCell;
		}
	}
}
