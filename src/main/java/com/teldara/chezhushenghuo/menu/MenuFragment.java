/*
 * Left menu that opens one screen per item and shows red dots for coupons, messages and orders.
 * The dot flags live in the preference file named by SplishActivity and are read on every
 * onResume. Tapping coupons or messages marks them as seen there. When the host's content frame is
 * empty, the menu asks the host, chosen by from, to show the home page.
 */
package com.teldara.chezhushenghuo.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldara.chezhushenghuo.CarRecordActivity;
import com.teldara.chezhushenghuo.MainActivity;
import com.teldara.chezhushenghuo.NewMainActivity;
import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.SplishActivity;
import com.teldara.chezhushenghuo.activity_menu.AboutActivity;
import com.teldara.chezhushenghuo.activity_menu.ChargeActivity;
import com.teldara.chezhushenghuo.activity_menu.CouponActivity;
import com.teldara.chezhushenghuo.activity_menu.MessageActivity;
import com.teldara.chezhushenghuo.activity_menu.OrderActivity;
import com.teldara.chezhushenghuo.activity_menu.PersonalActivity;
import com.teldara.chezhushenghuo.activity_menu.PushManagerActivity;
import com.teldara.chezhushenghuo.activity_menu.SuggestActivity;
import com.teldara.chezhushenghuo.fragment.NewHomeFragment;

/**
 * 左侧菜单。from为"newMain"（NewMainActivity）或"Main"（MainActivity）
 */
public class MenuFragment extends Fragment implements View.OnClickListener {

	/**
	 * Every id here gets this fragment as its click listener, so each one needs a case in onClick
	 * that sets screen.
	 */
	private static final int[] ITEM_IDS = { R.id.btn_menu_personal, R.id.btn_menu_order,
			R.id.btn_menu_coupon, R.id.btn_menu_charge, R.id.btn_menu_message,
			R.id.btn_menu_push, R.id.btn_menu_record, R.id.btn_menu_suggest, R.id.btn_menu_about };

	private String from;

	/**
	 * The framework re-creates fragments through this constructor; from is then null and
	 * onActivityCreated takes the MainActivity branch.
	 */
	public MenuFragment() {
	}

	public MenuFragment(String from) {
		this.from = from;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu, null);
		for (int id : ITEM_IDS) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 主界面打开时显示首页
		if (getFragmentManager().findFragmentById(R.id.content_frame) == null) {
			// equals is called on the literal so a null from is handled, and the host must match
			// the cast of its branch.
			if ("newMain".equals(from)) {
				((NewMainActivity) getActivity()).switchToHome();
			} else {
				((MainActivity) getActivity()).switchContent(new NewHomeFragment());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 红点：splash页保存的show_redpoint
		SharedPreferences sp = redPrefs();
		// hasred and hasred2 are strings that show a dot only when they equal "有"; hasred3 is a
		// boolean. Missing keys hide the dot.
		showRed(R.id.tv_red_coupon, "有".equals(sp.getString("hasred", "")));
		showRed(R.id.tv_red_message, "有".equals(sp.getString("hasred2", "")));
		showRed(R.id.tv_red_order, sp.getBoolean("hasred3", false));
	}

	private SharedPreferences redPrefs() {
		return getActivity().getSharedPreferences(SplishActivity.SHAREDPREFERENCES_RED,
				Context.MODE_PRIVATE);
	}

	// 点击过后红点不再显示，直到splash页查到新的数据
	private void setClicked(String clickKey, String redKey) {
		// Writes the click flag and "无" in one commit so the next onResume hides the dot; the
		// order dot is not cleared here.
		redPrefs().edit().putBoolean(clickKey, true).putString(redKey, "无").commit();
	}

	private void showRed(int id, boolean show) {
		// getView() is non-null here because onResume runs after onCreateView.
		getView().findViewById(id).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Stays null only for an id without a case below.
		Class<?> screen = null;
		switch (v.getId()) {
		case R.id.btn_menu_personal:
			screen = PersonalActivity.class;
			break;
		case R.id.btn_menu_order:
			screen = OrderActivity.class;
			break;
		case R.id.btn_menu_coupon:
			setClicked("hasonclick", "hasred");
			screen = CouponActivity.class;
			break;
		case R.id.btn_menu_charge:
			screen = ChargeActivity.class;
			break;
		case R.id.btn_menu_message:
			setClicked("hasonclick2", "hasred2");
			screen = MessageActivity.class;
			break;
		case R.id.btn_menu_push:
			screen = PushManagerActivity.class;
			break;
		case R.id.btn_menu_record:
			screen = CarRecordActivity.class;
			break;
		case R.id.btn_menu_suggest:
			screen = SuggestActivity.class;
			break;
		case R.id.btn_menu_about:
			screen = AboutActivity.class;
			break;
		}
		startActivity(new Intent(getActivity(), screen));
	}
}
