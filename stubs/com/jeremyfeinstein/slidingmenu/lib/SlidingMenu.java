/* Stand-in for the SlidingMenu library's SlidingMenu: the content with a left and a right menu stacked above it in one FrameLayout; showing a menu makes it visible (no sliding, gestures or animation). */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	private View content;
	private View menu;
	private View secondaryMenu;

	public SlidingMenu(Context context) {
		super(context);
	}

	/**
	 * The mode is ignored, so either menu can be shown whatever mode is set, unlike the library.
	 */
	public void setMode(int mode) {
	}

	public void setContent(View view) {
		removeView(content);
		content = view;
		addView(view, 0);
	}

	public void setMenu(int layoutId) {
		removeView(menu);
		menu = addMenu(layoutId);
	}

	public void setSecondaryMenu(int layoutId) {
		removeView(secondaryMenu);
		secondaryMenu = addMenu(layoutId);
	}

	private View addMenu(int layoutId) {
		View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		view.setVisibility(GONE);
		addView(view);
		return view;
	}

	private void show(View shown) {
		if (menu != null)
			menu.setVisibility(menu == shown ? VISIBLE : GONE);
		if (secondaryMenu != null)
			secondaryMenu.setVisibility(secondaryMenu == shown ? VISIBLE : GONE);
	}

	public void showMenu(boolean animate) {
		show(menu);
	}

	public void showSecondaryMenu(boolean animate) {
		show(secondaryMenu);
	}

	public void showContent() {
		show(null);
	}

	public boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == VISIBLE || isSecondaryMenuShowing();
	}

	public boolean isSecondaryMenuShowing() {
		return secondaryMenu != null && secondaryMenu.getVisibility() == VISIBLE;
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			show(menu);
	}
}
