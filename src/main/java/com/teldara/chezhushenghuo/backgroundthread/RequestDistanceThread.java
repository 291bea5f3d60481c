/*
 * Background poller that sends the last saved position to the server every 20 seconds while the
 * static appStop flag is false, then scans the returned orders for nearby ones. One instance lives
 * in a static field. setAppStop(false) must be called before start, or run exits on its first
 * pass, and run clears the field on exit so the next getInstance builds a fresh thread. A nearby
 * order with status "1" triggers an arrival update, and an arrival dialog is added to the
 * registered activity on the UI thread. Closing that dialog lets a later poll show one again.
 */
package com.teldara.chezhushenghuo.backgroundthread;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.teldara.chezhushenghuo.bean.Order;
import com.teldara.chezhushenghuo.dialog.ArrivedCompanyDialog;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.JsonUtil;
import com.teldara.chezhushenghuo.util.MySharedPreference;
import com.teldara.chezhushenghuo.util.UserUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RequestDistanceThread extends Thread implements NetReceiveDelegate,
		ArrivedCompanyDialog.OnArrivedListener {
	/**
	 * Starts true, so a thread started before setAppStop(false) leaves run at once.
	 */
	private static boolean appStop = true;

	private static RequestDistanceThread thread = null;
	private static Context context;

	private static Activity activity;

	public static void setAppStop(boolean stop) {
		appStop = stop;
	}

	public static boolean isAppStop() {
		// True only when a stop was requested and run has also finished and cleared the static
		// thread.
		return appStop && (thread == null);
	}

	/**
	 * Also replaces the instance whenever appStop is true. It overwrites the shared context on
	 * every call, and queryPoint and receiveSuccess both use that context.
	 */
	synchronized public static RequestDistanceThread getInstance(Context _context) {
		if (thread == null || appStop) {
			thread = new RequestDistanceThread();
		}
		context = _context;
		return thread;
	}

	public static void setActivity(Activity _activity) {
		activity = _activity;
	}

	// 请求服务器，查询是否有附近的点
	public void hasNearByPoint() {
		queryPoint();
	}

	@Override
	public void run() {
		super.run();
		while (true) {
			try {
				if (!appStop) {
					// A query that throws, as before any position is saved, still waits below.
					try {
						queryPoint();
					} catch (Exception e) {
					}
					// Setting appStop to true takes effect only after this sleep ends. An
					// interrupt is caught by the outer handler, and the loop goes on.
					sleep(20 * 1000);
				} else {
					break;
				}
			} catch (Exception e) {

			}

		}
		showdOrderId = null;
		thread = null;
	}

	private void queryPoint() {
		MySharedPreference sp = new MySharedPreference(context);
		// Coordinates come from the last position saved in shared preferences, not from a live
		// location fix.
		Double Lat = Double.valueOf(sp.getKeyStr("sp_last_poi_Lat"));
		Double Lon = Double.valueOf(sp.getKeyStr("sp_last_poi_Lon"));
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("customerId", UserUtil.getCustomerId(context));
		parameters.put("msb.longItude", Lon + "");
		parameters.put("msb.latItude", Lat + "");

		NetUtil netUtil = new NetUtil(context);
		netUtil.setDelegate(this);
		// The reply arrives at receiveSuccess or receiveFail on this instance, because it was set
		// as the delegate.
		netUtil.queryMyAppoint(parameters);
		System.out.println("queryMyAppoint");
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String dataString) {
		try {
			JSONObject object = new JSONObject(dataString);
			String dataList = object.getString("dataList");
			Type type = new TypeToken<List<Order>>() {
			}.getType();
			List<Order> orderList = (List<Order>) JsonUtil.json2Any(dataList, type);
			for (final Order order : orderList) {
				// Distance is multiplied by 1000 before the test: "0.05" gives 50 and qualifies,
				// while "0.2" gives 200 and does not. Orders whose service type is "5" are always
				// skipped.
				if (Double.valueOf(order.getDistance()) * 1000 < 100
						&& !"5".equals(order.getTServProduct().getServType())) {
					if ("1".equals(order.getStatus())) {
						System.out.println("arriveChangeAppoint");
						Map<String, String> parameters = new HashMap<String, String>();
						parameters.put("carId", order.getTCar().getCarId());
						parameters.put("companyId", order.getTCompany()
								.getCompanyId());
						NetUtil netUtil = new NetUtil(context);
						// No delegate is set on this NetUtil, so the result of the arrival update
						// is not handled here.
						netUtil.arriveChangeAppoint(parameters);
					}
					if (activity != null) {
						if (!arrivedDialogShowed) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									arrivedDialogShowed = true;
									ArrivedCompanyDialog arrivedDialog = new ArrivedCompanyDialog(
											context, order);
									arrivedDialog
											.setOnArrivedListener(RequestDistanceThread.this);
									activity.addContentView(arrivedDialog,
											new ViewGroup.LayoutParams(
													ViewGroup.LayoutParams.MATCH_PARENT,
													ViewGroup.LayoutParams.MATCH_PARENT));
								}
							});
							// After posting a dialog, the loop moves on to later orders. Once the
							// flag is already set, break ends the scan for the rest of the list.
							continue;
						}
						break;
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String errorMessage) {

	}

	private String showdOrderId = null;
	private boolean arrivedDialogShowed = false;

	private RequestDistanceThread() {

	}

	@Override
	public void onArrivedDialogClosed() {
		// Clears the flag so that a later poll can add another arrival dialog.
		arrivedDialogShowed = false;
	}

}
