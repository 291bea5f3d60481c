/*
 * Wraps the OrderFragment list in the record page layout and sets it up as the record tab titled
 * 我的预约. closeHost is overridden to do nothing.
 */
package com.teldara.chezhushenghuo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldara.chezhushenghuo.R;

/**
 * 记录页：进行中的预约，列表即OrderFragment（tabType 1）
 */
public class NewOrderFragment extends OrderFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The parent's list view is built by super and placed inside fl_record of this layout.
		View view = inflater.inflate(R.layout.fragment_new_record, null);
		((ViewGroup) view.findViewById(R.id.fl_record)).addView(
				super.onCreateView(inflater, container, savedInstanceState));
		postCreateView(view, R.id.btn_tab_record, "我的预约");
		return view;
	}

	// 记录页在主界面中，导航后主界面保持打开
	@Override
	protected void closeHost() {
	}
}
