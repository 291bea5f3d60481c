/*
 * Shows the installed version name, opens WebActivity for four info rows, and runs an on-demand
 * update check. initView reads versionName through PackageManager and attaches one shared listener
 * to all four rows and a separate one to the update label. The shared listener fills title, href
 * and Content extras according to the clicked view's id. The update path configures
 * UmengUpdateAgent, registers a result listener and then starts the check, with results reported
 * back as toasts or a dialog.
 */
package com.teldara.chezhushenghuo.activity_menu;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.teldara.chezhushenghuo.CheZhuShengHuoActivity;
import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.WebActivity;
import com.teldara.chezhushenghuo.util.Common;

/**
 * 关于页面
 */
public class AboutActivity extends CheZhuShengHuoActivity {
	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		initView();
	}
    
	private void initView(){
		TextView versionTextView = (TextView)findViewById(R.id.tv_version);

		try {
			// ---get the package info---
			PackageManager pm = getPackageManager();
			// Flag 0 requests no extra package data; any failure lands in the broad catch, which
			// prints the trace and leaves the version label with its layout text.
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			String version = pi.versionName;
			versionTextView.setText("V " + version);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		RelativeLayout contactUs = (RelativeLayout)findViewById(R.id.rl_function_contactUs);
		RelativeLayout introduce = (RelativeLayout)findViewById(R.id.rl_function_introduce);
		RelativeLayout service = (RelativeLayout)findViewById(R.id.rl_function_service);
		RelativeLayout about = (RelativeLayout)findViewById(R.id.rl_function_about);
		
		TextView updateTextView = (TextView)findViewById(R.id.tv_update);
		updateTextView.setOnClickListener(updateOnClickListener);
		service.setOnClickListener(onClickListener);
		introduce.setOnClickListener(onClickListener);
		contactUs.setOnClickListener(onClickListener);
		about.setOnClickListener(onClickListener);
	}
	
	private View.OnClickListener updateOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			updateApp();
		}
	};
	/**
	 * This listener is attached only to the four rows, so every click matches a case. Each case
	 * sets all three extras, leaving href or Content empty. Contact passes the literal "contactUs"
	 * as Content, service and about pass string resources, and the introduction row passes an href
	 * with empty Content.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AboutActivity.this, WebActivity.class);
			switch (v.getId()) {
			case R.id.rl_function_service:
				intent.putExtra("title", "服务条款");
				intent.putExtra("href", "");
				intent.putExtra("Content", getResources().getString(R.string.service));
				break;
			case R.id.rl_function_about:
				intent.putExtra("title", "关于我们");
				intent.putExtra("href", "");
				intent.putExtra("Content", getResources().getString(R.string.aboutUs));
				break;
			case R.id.rl_function_contactUs:
				intent.putExtra("title", "联系我们");
				intent.putExtra("href", "");
				intent.putExtra("Content", "contactUs");
				break;
			case R.id.rl_function_introduce:
				intent.putExtra("title", "功能介绍");
				intent.putExtra("href", "http://pos1.service.example/userLogin/functionIntroduce.do");
				intent.putExtra("Content", "");
				break;

			default:
				break;
			}
			
			startActivity(intent);
		}
	};
    
    //App更新
    private void updateApp(){
    	// These settings and the listener are set on UmengUpdateAgent before update() is called,
    	// so they are in place for the check it starts.
    	UmengUpdateAgent.setUpdateOnlyWifi(false);
    	UmengUpdateAgent.setUpdateAutoPopup(true);
    	UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
    		
            @Override
            public void onUpdateReturned(int updateStatus,
                            UpdateResponse updateInfo) {
                    // Only status codes 0 to 3 are handled, as labelled; any other value produces
                    // no feedback.
                    switch (updateStatus) {
                    case 0: // has update
                            UmengUpdateAgent.showUpdateDialog(AboutActivity.this, updateInfo);
                            break;
                    case 1: // has no update
                    	Common.showToast(AboutActivity.this, "已经是最新版本");
                            break;
                    case 2: // none wifi
                    	Common.showToast(AboutActivity.this, "没有wifi连接， 只在wifi下更新");
                            break;
                    case 3: // time out
                    	Common.showToast(AboutActivity.this, "超时");
                            break;
                    }
            }
    	});
    	// Starts the check; its outcome arrives through the listener registered above rather than
    	// as a return value.
    	UmengUpdateAgent.update(this);
    }
}
