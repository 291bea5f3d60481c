/*
 * Shows nearby shops as markers on the home map. Each location fix sends its latitude, longitude
 * and the customer id to the server. The reply's dataList is parsed into Company objects, and one
 * marker is drawn per shop. Creating the view also wires the search, services and expand buttons,
 * and keeps the shared RequestDistanceThread running with the current activity.
 */
package com.teldara.chezhushenghuo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.teldara.chezhushenghuo.BaseSlidingFragmentActivity;
import com.teldara.chezhushenghuo.MainActivity;
import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.SearchActivity;
import com.teldara.chezhushenghuo.backgroundthread.RequestDistanceThread;
import com.teldara.chezhushenghuo.bean.Company;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.JsonUtil;
import com.teldara.chezhushenghuo.util.MySharedPreference;
import com.teldara.chezhushenghuo.util.UserUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首页：地图上显示附近的门店
 */
public class NewHomeFragment extends BaseBaiduMapHomeFragment implements NetReceiveDelegate {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_home, null);
		mapView = (MapView) view.findViewById(R.id.mapview);
		sp = new MySharedPreference(getActivity());
		initMapView();
		postCreateView(view, R.id.btn_tab_home, "汽车服务");
		// The expand button gets expandAction only when the host is MainActivity; other hosts
		// leave it without this listener.
		if (getActivity() instanceof MainActivity) {
			view.findViewById(R.id.btn_expand_new).setOnClickListener(expandAction);
		}
		view.findViewById(R.id.btn_home_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchActivity.class));
			}
		});
		view.findViewById(R.id.btn_home_services).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseSlidingFragmentActivity) getActivity()).getSlidingMenu().showSecondaryMenu(true);
			}
		});

		// 到店提醒：定时上报位置，到达预约门店时弹出对话框
		RequestDistanceThread thread = RequestDistanceThread.getInstance(getActivity());
		// Set on every view creation so the singleton thread works with the current activity
		// rather than an earlier one.
		RequestDistanceThread.setActivity(getActivity());
		RequestDistanceThread.setAppStop(false);
		// Starting a running Thread a second time throws IllegalThreadStateException, so start is
		// only called when it is not alive.
		if (!thread.isAlive()) {
			thread.start();
		}
		return view;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		super.onReceiveLocation(location);
		// 查询当前位置附近的门店
		Map<String, String> params = new HashMap<String, String>();
		// String concatenation turns the double into its decimal text.
		params.put("msb.latItude", "" + location.getLatitude());
		params.put("msb.longItude", "" + location.getLongitude());
		params.put("customerId", UserUtil.getCustomerId(getActivity()));
		NetUtil netUtil = new NetUtil(getActivity());
		netUtil.setDelegate(this);
		// No tag is set because receiveSuccess handles only this one reply type.
		netUtil.searchNodeMap(params);
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		try {
			// getString also accepts a JSON array and returns its text, which Gson then parses
			// into the list.
			String dataList = new JSONObject(result).getString("dataList");
			List<Company> shops = (List<Company>) JsonUtil.json2Any(dataList,
					new TypeToken<List<Company>>() {}.getType());
			// clear() runs once per reply, before any marker of that reply is drawn.
			clear();
			for (Company shop : shops) {
				// A null or non-numeric coordinate throws; the catch below then ends the loop, and
				// later shops get no marker.
				drawMarkers(shop, new LatLng(Double.valueOf(shop.getLatItude()),
						Double.valueOf(shop.getLongItude())));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failed search leaves the map as it was.
	 */
	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
	}
}
