package com.teldara.chezhushenghuo.widget;

import android.support.v4.view.ViewPager;

/** An indicator of the current page of a ViewPager. */
public interface PageIndicator {
	void setViewPager(ViewPager view);

	void notifyDataSetChanged();
}
