/*
 * Host activity for the sliding layout, with a left menu, a secondary right menu and a content
 * area. Subclasses pass a title resource, and the current content fragment is saved with the
 * instance state.
 */
package com.teldara.chezhushenghuo;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 主界面基类：左菜单、右菜单（secondary menu）和内容区
 */
public class BaseSlidingFragmentActivity extends SlidingFragmentActivity {

	private int mTitleRes;
	protected Fragment mContent;
	protected Fragment menuFragment;
	protected Fragment rightMenuFragment;

	public BaseSlidingFragmentActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
		// LEFT_RIGHT turns on both the left menu and the secondary menu.
		getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putFragment requires mContent to be attached to this activity's fragment manager when
		// state is saved.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}
}
