/*
 * Steps through the guide pages in the ViewFlipper. Past the last page it records that the guide
 * was seen and opens the main screen or the login screen, depending on login state.
 */
package com.teldara.chezhushenghuo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.teldara.chezhushenghuo.util.UserUtil;

/**
 * 首次启动的引导页
 */
public class GuideActivity extends Activity {

	private ViewFlipper flipper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		flipper = (ViewFlipper) findViewById(R.id.vf_guide);
	}

	public void nextAction(View v) {
		// Example with 3 pages: on page 1, next is 2, the flipper advances and the button text
		// changes; on page 2, next is 3, which is not below 3, so the guide ends.
		int next = flipper.getDisplayedChild() + 1;
		if (next < flipper.getChildCount()) {
			flipper.showNext();
			if (next == flipper.getChildCount() - 1) {
				((Button) v).setText("立即体验");
			}
			return;
		}
		// 引导已看过，下次启动不再显示
		getSharedPreferences("first_pref", MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		startActivity(new Intent(this, UserUtil.isLogined(this) ? NewMainActivity.class : LoginActivity.class));
		// Finishing removes the guide from the back stack.
		finish();
	}
}
