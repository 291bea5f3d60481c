/*
 * Base activity for the app's screens, tying together slide transitions, image loading, push and
 * analytics lifecycle calls, a back button and a progress HUD. onCreate plays the slide-in
 * animation and rebuilds the shared image loader with fresh display options. onResume reports the
 * page start to the push and analytics services and, once the subclass has set its layout, binds
 * any view with id btn_back to finish. onPause reports the matching stop and plays the reverse
 * slide. The HUD helpers keep only the latest dialog in progressHUD.
 */
package com.teldara.chezhushenghuo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.teldara.chezhushenghuo.activity_menu.PersonalActivity;
import com.teldara.chezhushenghuo.widget.ProgressHUD;

public class CheZhuShengHuoActivity extends Activity {
	/**
	 * The loader is a process-wide singleton, so every activity using this base shares and
	 * re-initialises the same instance.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	protected OnClickListener backAction = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Not attached here; subclasses set it on their own views to open the personal page.
	 */
	protected OnClickListener personalAction = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CheZhuShengHuoActivity.this,
					PersonalActivity.class);
			startActivity(intent);
		}
	};

	protected ProgressHUD progressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
				R.anim.umeng_fb_slide_out_from_left);
		imageLoaderOption();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each stop call here pairs with the start call made in onResume.
		XGPushManager.onActivityStoped(this);
		MobclickAgent.onPageEnd("DidiCarActivity");
		MobclickAgent.onPause(this);
		overridePendingTransition(R.anim.umeng_fb_slide_in_from_left,
				R.anim.umeng_fb_slide_out_from_right);
	}

	protected void imageLoaderOption() {
		try {
			// Any failure while tearing down the previous configuration is ignored so that init
			// below still runs.
			imageLoader.destroy();
		} catch (Exception e) {

		}
		// Missing or failed image URIs fall back to the noavatar drawable, and loaded images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.noavatar)
				.showImageOnFail(R.drawable.noavatar)
				.displayer(new RoundedBitmapDisplayer(0))
				.displayer(new FadeInBitmapDisplayer(100))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true).cacheOnDisc(true).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		XGPushManager.onActivityStarted(this);
		MobclickAgent.onPageStart("DidiCarActivity");
		MobclickAgent.onResume(this);
		// Looked up on every resume, so it finds views set by the subclass's setContentView;
		// layouts without btn_back are skipped.
		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		if (backButton != null) {
			backButton.setOnClickListener(backAction);
		}
	}

	protected void showProgressHUD(String message) {
		// Overwrites progressHUD, so dismissProgressHUD closes only the most recently shown
		// dialog.
		progressHUD = ProgressHUD.show(CheZhuShengHuoActivity.this, message);
	}

	protected void showProgressHUD() {
		progressHUD = ProgressHUD.show(CheZhuShengHuoActivity.this, "正在加载...");
	}

	protected void dismissProgressHUD() {

		// Lets dismiss be called before any HUD has been shown.
		if (progressHUD != null) {
			progressHUD.dismiss();

		}
	}

}
