/*
 * Splash screen that waits one second, then sends a first launch to the guide pages and any other
 * launch through an update check to the main or login page. The first-run flag is read from the
 * "first_pref" preferences, and a delayed message to mfirstHandler picks the path; the update
 * check itself starts a further 500 ms later. At creation the screen also fires three requests.
 * Their replies are told apart by their NetUtil tags and turned into red-dot flags in the
 * "show_redpoint" preferences. Every key press, back included, is swallowed while the splash is
 * up.
 */
package com.teldara.chezhushenghuo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.google.gson.reflect.TypeToken;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.teldara.chezhushenghuo.bean.Coupon;
import com.teldara.chezhushenghuo.bean.Order;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.JsonUtil;
import com.teldara.chezhushenghuo.util.MySharedPreference;
import com.teldara.chezhushenghuo.util.UserUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏页
 * */
public class SplishActivity extends Activity implements NetReceiveDelegate{

	// 延迟时间
	private static final long SPLASH_DELAY_MILLIS = 1000;
	
	/**
	 * True on a fresh install, because the stored flag defaults to true when absent.
	 */
	boolean isFirstIn = false;
	/**
	 * Handler and task that delay the update check; both are created in initUpdate.
	 */
	Handler mhandler;
	Runnable mRunnable;
	
	// 处理跳转消息的handler
		private Handler mfirstHandler = new Handler() {
			// Runs on the main thread once the delay set in init has passed; GO_HOME leads to the
			// update check and from there to finishSplashView, while GO_GUIDE goes straight to the
			// guide.
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case GO_HOME:
						initUpdate();
						break;
					case GO_GUIDE:
						goGuide();
						break;
				}
				super.handleMessage(msg);
			};
		};
	
	// 跳转消息类型
		private static final int GO_HOME = 1000;
		private static final int GO_GUIDE = 1001;
		
		// 用来标识是否是第一次启动app
		private static final String SHAREDPREFERENCES_NAME = "first_pref";
		// 红点
		public static final String SHAREDPREFERENCES_RED = "show_redpoint";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
		setContentView(R.layout.activity_splish02);
		
		init();
		showRedPoint();
		showRedPoint2();
		showRedPoint3();
	}

	/**
	 * Picks the path after SPLASH_DELAY_MILLIS: GO_HOME when isFirstIn is stored as false,
	 * GO_GUIDE otherwise, including when the key has never been written.
	 */
	private void init() {
		// 读取SharedPreferences中需要的数据
		SharedPreferences preferences = getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE);

		// 取得相应的值，如果没有该值，说明还未写入，用true作为默认值
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		
		// 判断程序与第几次运行，如果是第一次运行则跳转到引导界面，否则检查更新
		if (!isFirstIn) {
			// 延迟后进入更新检查
			mfirstHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
		} else {
			mfirstHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
		}
	}

	/**
	 * 初始化友盟
	 */

	private void initUpdate() {
		// Configures the update agent 500 ms after the splash delay, so the splash shows for about
		// 1.5 s before any update prompt.
		mhandler = new Handler();
		mRunnable = new Runnable() {
			public void run() {
				UmengUpdateAgent.setUpdateOnlyWifi(true);// 在Wi-Fi接入情况下才进行自动提示更新
				UmengUpdateAgent.setUpdateAutoPopup(true);// 设置是否弹出
				UmengUpdateAgent.update(SplishActivity.this);// 调用此方法进行自动更新
				UmengUpdateAgent
						.setUpdateListener(new UmengUpdateListener() {
							@Override
							public void onUpdateReturned(int updateStatus,
									UpdateResponse updateInfo) {
								// Status 0 means an update is available and the dialog is shown;
								// any other status moves straight on, and the dialog listener
								// moves on after any button press.
								if (updateStatus == 0) {
									// 有更新
									UmengUpdateAgent.showUpdateDialog(
											SplishActivity.this, updateInfo);
								} else {
									finishSplashView();
								}
							}
						});
				UmengUpdateAgent
						.setDialogListener(new UmengDialogButtonListener() {
							@Override
							public void onClick(int status) {
								finishSplashView();
							}
						});
			}
		};
		mhandler.postDelayed(mRunnable, 500);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving this screen uses the same stay animation for both enter and exit.
		overridePendingTransition(R.anim.bottom_view_stay,
				R.anim.bottom_view_stay);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, back included, is consumed by returning true, so the user cannot leave the
		// splash by pressing back.
		switch (keyCode) {	
		case KeyEvent.KEYCODE_BACK:
			return true;

		default:
			break;
		}
		return true;
	}
	
	/**
	 * 关闭当前闪屏页，执行操作：<br/>
	 * 1.检查是否登录，如未登录则去到登录界面;<br/>
	 * 2.进入主页面
	 */
	private void finishSplashView(){
		// Logged-in users go to the main page and everyone else goes to login; finish removes the
		// splash so back does not return to it.
		if(UserUtil.isLogined(this)){
			Intent intent = new Intent(this,NewMainActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
		}
		finish();//销毁当前界面
	}
	
	private void goGuide(){
		// On first launch the guide replaces the update check, and the splash is finished so it is
		// not left behind.
		Intent i = new Intent(SplishActivity.this, GuideActivity.class);
		startActivity(i);
		SplishActivity.this.finish();
	}
	
	
	// 请求接口获取是否要显示红点
	private void showRedPoint() {
		// Asks for this customer's list from queryDKList; a non-empty reply sets the first red
		// dot.
		Map<String, String> params = new HashMap<String, String>();
		params.put("customerId", UserUtil.getCustomerId(this));
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_4);
		netUtil.queryDKList(params);
	}
	// 请求接口获取是否要显示红点2（消息用）
	private void showRedPoint2(){
		// Message query with no parameters; the reply sets the second red dot and the stored
		// message count.
		Map<String, String> params = new HashMap<String, String>();
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_5);
		netUtil.queryMessage(params);
	}
	private boolean isLoading = false;

	// 获取进行中的预约
	private void showRedPoint3() {
		// isLoading is set before sending and is not cleared in this class, so at most one
		// in-progress query is sent.
		if (isLoading) {
			return;
		}
		isLoading = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("customerId", UserUtil.getCustomerId(this));
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_6);
		// tabType starts at 1, so the in-progress query is built unless setTabType changed it
		// first.
		if (tabType == 1) {
			// 进行中
			MySharedPreference sp = new MySharedPreference(this);
			Double lat = 0d;
			Double lon = 0d;
			// An empty saved latitude means no location was stored, so the coordinates stay 0 and
			// no request is sent; a stored latitude such as "31.2" is parsed and both values are
			// sent as strings.
			if (sp.getKeyStr("sp_last_poi_Lat").equals("")) {
				lat = 0d;
				lon = 0d;
			} else {
				lat = Double.valueOf(sp.getKeyStr("sp_last_poi_Lat"));
				lon = Double.valueOf(sp.getKeyStr("sp_last_poi_Lon"));
			}
			if (lat != 0d) {
				params.put("msb.longItude", "" + lon);
				params.put("msb.latItude", "" + lat);
				netUtil.queryMyAppoint(params);
			}
		}
	}
	
	private int tabType = 1;

	public void setTabType(int tabType) {
		this.tabType = tabType;
	}
	
	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil req = (NetUtil) delegate;

		try {
			JSONObject jsonObject = new JSONObject(result);
			SharedPreferences preferences = getSharedPreferences(
					SHAREDPREFERENCES_RED, MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// When coupons are present, the first red dot shows unless hasonclick is already true;
			// with no coupons the dot is cleared and hasonclick reset, so the next new coupon
			// shows it again.
			if (req.tag == NetUtil.Net_Tag.Tag_4) {// 接口1
				Type type = new TypeToken<List<Coupon>>() {
				}.getType();
				List<Coupon> items = (List<Coupon>) JsonUtil.json2Any(
						jsonObject.getString("dkList"), type);
				if (items.size() > 0) {
					// 有红点
					boolean hasOnClick = preferences.getBoolean(
							"hasonclick", false);
					if (hasOnClick) {
						editor.putString("hasred", "无");
						editor.commit();
					} else {
						editor.putString("hasred", "有");
						editor.commit();
					}
				} else {// 无红点
					editor.putString("hasred", "无");
					editor.putBoolean("hasonclick", false);
					editor.commit();
				}
			} else if (req.tag == NetUtil.Net_Tag.Tag_5) {// 接口2
				Type type = new TypeToken<List<com.teldara.chezhushenghuo.bean.Message>>() {}.getType();
				List<com.teldara.chezhushenghuo.bean.Message> items = (List<com.teldara.chezhushenghuo.bean.Message>) JsonUtil.json2Any(jsonObject.getString("dataList"),type);
				if (items.size() > 0 ) {
					//更新本地多少条消息
					editor.putInt("count", items.size());
					// 有红点
					boolean hasOnClick2 = preferences.getBoolean("hasonclick2",false);
					// This reads the count committed earlier, not the new size just put into the
					// editor, since editor changes become visible only on commit. Example: stored
					// 3, now 5 messages, clicked before: 3 >= 5 is false, so the dot shows; stored
					// 5, still 5, and clicked keeps it hidden.
					int count = preferences.getInt("count", 0);
					if (count >= items.size() & hasOnClick2) {//点击了并且条数没增加
						editor.putString("hasred2", "无");
						editor.commit();
					} else {
						editor.putString("hasred2", "有");
						editor.commit();
					}
				} else {// 无红点
					editor.putString("hasred2", "无");
					editor.putBoolean("hasonclick2", false);
					editor.commit();
				}
			}  else if (req.tag == NetUtil.Net_Tag.Tag_6) {
				// 进行中
				String itemListJson = jsonObject.getString("dataList");
				Type type = new TypeToken<List<Order>>() {
				}.getType();
				List<Order> items = (List<Order>) JsonUtil.json2Any(itemListJson, type);
				// Any in-progress order turns the third dot on and none turns it off; this flag is
				// a boolean, unlike the two string flags.
				if(items.size()>=1){
					editor.putBoolean("hasred3", true);
				}else{
					editor.putBoolean("hasred3", false);
				}
				editor.commit();
			}
		} catch (JSONException e) {
			// A reply that fails to parse leaves the stored flags unchanged.
			e.printStackTrace();
		}
	}

	/**
	 * Request failures are ignored, so every red-dot flag keeps its previous value.
	 */
	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		
	}
}
