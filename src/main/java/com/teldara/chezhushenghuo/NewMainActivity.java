/*
 * The same sliding-menu main screen as MainActivity, with fragment switching by position added.
 * onCreate sets up the Baidu map SDK, Baidu and XG push, the content frame and both menus.
 * onResume and onPause report to Umeng and XG push. switchToHome, switchToRecord and
 * switchToMessage map to positions 1, 2 and 3; each builds a new fragment and passes it through
 * switchFragment to switchContent. Back presses go through exitApp's confirmation.
 */
package com.teldara.chezhushenghuo;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.SDKInitializer;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.teldara.chezhushenghuo.backgroundthread.RequestDistanceThread;
import com.teldara.chezhushenghuo.fragment.NewHomeFragment;
import com.teldara.chezhushenghuo.fragment.NewMessageFragment;
import com.teldara.chezhushenghuo.fragment.NewOrderFragment;
import com.teldara.chezhushenghuo.menu.MenuFragment;
import com.teldara.chezhushenghuo.menu.RightMenuFragment;
import com.teldara.chezhushenghuo.push.BaiduPushUtils;
import com.teldara.chezhushenghuo.util.AppUtil;
import com.teldara.chezhushenghuo.util.DeviceUtil;

public class NewMainActivity extends BaseSlidingFragmentActivity {

	public NewMainActivity() {
		super(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Runs before super.onCreate and before any setContentView.
		SDKInitializer.initialize(getApplicationContext());
		
		super.onCreate(savedInstanceState);
		
		// On recreation, the content fragment saved under mContent is restored.
		if(savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}

		// The device id is turned into a String by concatenation and used for XG push
		// registration.
		XGPushManager.registerPush(getApplicationContext(), "" + DeviceUtil.getDeviceId(this));
        
		//百度推送
		PushManager.startWork(NewMainActivity.this, 0,
				BaiduPushUtils.getMetaValue(NewMainActivity.this, "api_key"));

		// Resource ids come from getIdentifier by name, so a renamed layout or view gives 0 here
		// rather than a compile error.
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				this, this.getResources().getIdentifier(
						"notification_custom_builder", "layout",
						AppUtil.getPackageName(this)), this
						.getResources().getIdentifier("notification_icon", "id",
								AppUtil.getPackageName(this)), this
						.getResources().getIdentifier("notification_title",
								"id", AppUtil.getPackageName(this)), this
						.getResources().getIdentifier("notification_text", "id",
								AppUtil.getPackageName(this)));
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);
		// 推送高级设置，通知栏样式设置为下面的ID
		PushManager.setNotificationBuilder(this, 123456, cBuilder);
			
		// Set the content view
		setContentView(R.layout.content_frame);
		
		setBehindContentView(R.layout.menu_frame);
		// The left menu is built with newMain here, where MainActivity passes Main.
		menuFragment = new MenuFragment("newMain");
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuFragment).commit();
		
		getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_right);
		
		rightMenuFragment = new RightMenuFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_right, rightMenuFragment).commit();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		XGPushManager.onActivityStarted(this);
		MobclickAgent.onPageStart("NewMainActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长

	}
	
	@Override
	public void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(this);
		MobclickAgent.onPageEnd("NewMainActivity"); 
        MobclickAgent.onPause(this);
	}
	
	/**
	 * Stores the fragment in mContent, replaces the content frame with it and closes the menu.
	 */
	public void switchContent(Fragment fragment) {
		mContent = fragment;
		
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.content_frame, fragment)
		.commit();
		getSlidingMenu().showContent();
	}
	
	public void exitApp(){
		
		// The first back press with the menu closed only opens it. With the menu open, confirming
		// clears the hasred preferences, tells RequestDistanceThread to stop and finishes, while
		// 取消 just dismisses the dialog.
		if(getSlidingMenu().isMenuShowing()){
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定要退出应用吗？").setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					//清除保存有红包event的文件
					SharedPreferences sharedPreferences = getSharedPreferences("hasred", MODE_PRIVATE);
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.clear().commit();
					RequestDistanceThread.setAppStop(true);
					
					finish();
				}
				
				}).setNegativeButton("取消", null).create().show();
		}else{
			showSlidingMenu();
		}
		
	}
	
	public void showSlidingMenu(){
		getSlidingMenu().showMenu(true);
	}
	
	public void showRightSlidingMenu(){
		getSlidingMenu().showSecondaryMenu(true);
	}
	
	public void toggleSlidingMenu(){
		getSlidingMenu().toggle();
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only a back key-up with repeat count 0 calls exitApp; returning false leaves the event
		// unconsumed.
		if(KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0 ){
			exitApp();
		}
		return false;
	}
	
	public void switchToHome(){
		switchPosition(1);
	}
	
	public void switchToRecord(){
		switchPosition(2);
	}
	
	public void switchToMessage(){
		switchPosition(3);
	}
	
	/**
	 * Every call builds a fresh fragment, so the previous screen's state is not reused. Positions
	 * other than 1 to 3 leave newContent null and change nothing.
	 */
	private void switchPosition(int position){
		Fragment newContent = null;
		switch(position){
		case 1:
			newContent = new NewHomeFragment();
			break;
		case 2:
			newContent = new NewOrderFragment();
			break;
		case 3:
			newContent = new NewMessageFragment();
			break;
			default:
				break;
		}
		if(newContent != null){
			switchFragment(newContent);
		}
	}
	
	public void switchFragment(Fragment fragment) {
		switchContent(fragment);
	}
}
