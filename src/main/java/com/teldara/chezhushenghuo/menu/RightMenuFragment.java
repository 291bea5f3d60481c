/*
 * Right menu with three service buttons. Wash opens the car wash screen with the last stored
 * location; maintenance and beauty open the car selection screen with a type code.
 */
package com.teldara.chezhushenghuo.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.SelectCarInfoActivity;
import com.teldara.chezhushenghuo.WashCarActivity;
import com.teldara.chezhushenghuo.util.MySharedPreference;

/**
 * 右侧菜单：保养、美容、洗车
 */
public class RightMenuFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_right_menu, null);
		view.findViewById(R.id.btn_service_maintain).setOnClickListener(this);
		view.findViewById(R.id.btn_service_beauty).setOnClickListener(this);
		view.findViewById(R.id.btn_service_wash).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if (v.getId() == R.id.btn_service_wash) {
			// 洗车位置默认为上次定位的位置；城市为空时按杭州市搜索地址
			MySharedPreference sp = new MySharedPreference(getActivity());
			intent = new Intent(getActivity(), WashCarActivity.class);
			// City and address are sent empty, so only the stored coordinates locate the wash.
			intent.putExtra("city", "");
			intent.putExtra("address", "");
			// getKeyStr returns "" when no position was ever stored, so lat and lon can be empty.
			intent.putExtra("lat", sp.getKeyStr("sp_last_poi_Lat"));
			intent.putExtra("lon", sp.getKeyStr("sp_last_poi_Lon"));
		} else {
			// type "0"：保养，"1"：美容
			intent = new Intent(getActivity(), SelectCarInfoActivity.class);
			// Any id other than maintain, here beauty, is sent as "1".
			intent.putExtra("type", v.getId() == R.id.btn_service_maintain ? "0" : "1");
		}
		startActivity(intent);
	}
}
