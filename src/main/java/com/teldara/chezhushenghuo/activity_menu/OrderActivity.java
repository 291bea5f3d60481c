/*
 * Hosts three order fragments in a ViewPager under a row of tab buttons. OrderPagerAdapter builds
 * each fragment with type position + 1 and records it in fragments, keyed by the position as a
 * string. The page-change listener and tabAction keep tabType, the enabled state of the tabs and
 * currentFragment in step with the visible page, and onResume asks the current fragment to reload.
 */
package com.teldara.chezhushenghuo.activity_menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.fragment.OrderFragment;

import java.util.HashMap;
import java.util.Map;

public class OrderActivity extends FragmentActivity {
	
	/**
	 * 1-based tab number: page index + 1, matched against the string tags of the tab views.
	 */
	private int tabType = 1;
	private ViewPager viewPager;
	private Map<String, OrderFragment> fragments = new HashMap<String, OrderFragment>();
	private OrderFragment currentFragment;
	boolean hisOrder=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		
		Intent intent=getIntent();
		intent.getBooleanExtra("hisOrder", false);
		
		ImageButton backButton = (ImageButton)findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		FragmentStatePagerAdapter adapter = new OrderPagerAdapter(getSupportFragmentManager());
		
    	viewPager = (ViewPager) findViewById(R.id.viewpager_order);
    	viewPager.setAdapter(adapter);
    	viewPager.setCurrentItem(0);
    	viewPager.setOnPageChangeListener(pageChangeListener);
    	// With exactly three pages, a limit of 3 keeps every fragment alive, so entries in
    	// fragments stay attached to the pager.
    	viewPager.setOffscreenPageLimit(3);
	}
	
	// 定义页面改变监听器
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		 
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		 
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			int currentItem = viewPager.getCurrentItem();
			// Example: swiping to index 1 sets tabType 2, which disables the tab tagged "2" and
			// enables the others.
			tabType = currentItem + 1;
			changeButtonState();
			// The lookup depends on getItem having created and stored that page's fragment.
			currentFragment = fragments.get(""+currentItem);
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		if (currentFragment != null) {
			currentFragment.reload();
		}
	}
	
	class OrderPagerAdapter extends FragmentStatePagerAdapter {
		
		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public int getCount() {
			return 3; 
		}

		@Override
		public Fragment getItem(int position) {
			OrderFragment fragment;
			if (position == 0) {
				fragment = OrderFragment.newInstance(1);
				// Page 0 is marked current because onCreate opens the pager on item 0.
				currentFragment = fragment;
				fragments.put(""+position, fragment);
			}
			else if (position == 1) {
				fragment = OrderFragment.newInstance(2);
				fragments.put(""+position, fragment);
			}
			else {
				fragment = OrderFragment.newInstance(3);
				fragments.put(""+position, fragment);
			}
			return fragment;
		}
	}
	
	public void changeButtonState() {
		LinearLayout tabLayout = (LinearLayout)findViewById(R.id.ll_tab_layout);
		int childCount = tabLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = tabLayout.getChildAt(i);
			// Every child of the tab layout needs a tag, compared as text with tabType.
			if ((tabType+"").equals(childView.getTag().toString())) {
				childView.setEnabled(false);
			}else {
				childView.setEnabled(true);
			}
		}
	}
	
	/**
	 * Enables every sibling, disables the pressed tab, takes tabType from its tag and scrolls the
	 * pager to tag - 1; when the page changes, onPageSelected sets the same tab state again.
	 */
	public void tabAction(View v) {
		int childCount = ((ViewGroup) v.getParent()).getChildCount();
		for (int i = 0; i < childCount; i++) {
			((ViewGroup) v.getParent()).getChildAt(i).setEnabled(true);
		}
		v.setEnabled(false);
		tabType = Integer.valueOf(v.getTag().toString());
		viewPager.setCurrentItem(tabType - 1, true);
	}
}
