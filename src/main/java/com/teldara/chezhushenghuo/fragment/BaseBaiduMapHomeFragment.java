/*
 * Hosts a Baidu map that shows the device position and company markers, and forwards the fragment
 * lifecycle to the MapView. A subclass must assign mapView and sp and then call initMapView. That
 * call wires the load, marker-click and location callbacks, recenters on the last saved position,
 * starts location updates every 15 seconds and picks a zoom from the saved "distance" preference.
 * Each fix updates the location layer and is stored in geoLat/geoLng and in preferences; the first
 * fix is posted through the handler so the map recenters after a delay. drawMarkers renders a
 * company into a bubble bitmap and stores the Company in the marker's extras, which the click
 * listener reads back to open the detail screen.
 */
package com.teldara.chezhushenghuo.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.activity_common.CompanyDetailActivity;
import com.teldara.chezhushenghuo.bean.Company;
import com.teldara.chezhushenghuo.util.AppUtil;
import com.teldara.chezhushenghuo.util.MySharedPreference;

/**
 * 百度地图基类
 */
public class BaseBaiduMapHomeFragment extends BaseFragment implements
		BDLocationListener {

	/**
	 * Assigned by the subclass; onDestroy sets it to null, and onReceiveLocation checks for null
	 * so fixes arriving after destruction are ignored.
	 */
	protected MapView mapView;
	protected BaiduMap baiduMap;

	/**
	 * Must be set before initMapView, which reads the saved position and "distance" from it.
	 */
	protected MySharedPreference sp;

	/**
	 * Sent as the "type" extra to CompanyDetailActivity when a marker is tapped.
	 */
	protected int type = 1;

	// 定位相关
	private LocationClient mLocClient;
	/**
	 * Both stay null until the first fix, so locationToCurrentPlace only changes the zoom before
	 * then.
	 */
	protected Double geoLat;// 当前定位的纬度
	protected Double geoLng;// 当前定位的经度

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// MapView needs the host's resume and pause forwarded to it.
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		baiduMap.setMyLocationEnabled(false);
		// Location updates and the location layer are stopped before the map is destroyed; nulling
		// mapView afterwards makes late location callbacks return early.
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}

	/**
	 * 初始化BaiduMapView
	 */
	protected void initMapView() {
		// Requires mapView to be assigned already, because this method only configures it.
		baiduMap = mapView.getMap();
		baiduMap.setOnMapLoadedCallback(onMapLoadedCallback);
		// 开启定位图层
		baiduMap.setMyLocationEnabled(true);
		// NORMAL mode with direction enabled and no custom icon, so the SDK's default location
		// marker is drawn.
		baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null));

		// 设置Marker点击响应
		baiduMap.setOnMarkerClickListener(markerClickListener);
		// 定位到上次离开的地点
		try {
			// Restores the last saved fix. A missing or non-numeric value throws here and is
			// ignored. isFirstLoc stays set, so the first live fix still moves the map.
			this.animateToLocation(Double.valueOf(sp
					.getKeyStr("sp_last_poi_Lat")), Double.valueOf(sp
					.getKeyStr("sp_last_poi_Lon")));
		} catch (Exception e) {
		}

		// 开启定位图层
		baiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll");
		// Coordinates come back as bd09ll lat/long, the system the map uses, and a new fix is
		// requested every 15000 ms.
		option.setScanSpan(15000);

		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		// From here on, each fix is delivered to onReceiveLocation on this instance.
		mLocClient.start();
		
		//设置地图的比例尺
		double distance=1000;
		// An empty preference keeps the default of 1000, which falls in the 800–2000 band and
		// gives zoom 15.
		if (!sp.getKeyStr("distance").equals("")&&!sp.getKeyStr("distance").equals(null)) {
			distance=Double.parseDouble(sp.getKeyStr("distance"));
		}
		// Upper bounds are inclusive: for example, 3000 is above 2000 and at most 4000, so the
		// zoom is 14. Anything above 800000 gets 5, and any value at or below 800, including
		// negatives, gets 16.
		if(distance<=800){
			setDefaultZoomLevel(16);
		}else if(distance<=2000&&distance>800){
			setDefaultZoomLevel(15);
		}else if(distance<=4000&&distance>2000){
			setDefaultZoomLevel(14);
		}else if(distance<=8000&&distance>4000){
			setDefaultZoomLevel(13);
		}else if(distance<=20000&&distance>8000){
			setDefaultZoomLevel(12);
		}else if(distance<=40000&&distance>20000){
			setDefaultZoomLevel(11);
		}else if(distance<=80000&&distance>40000){
			setDefaultZoomLevel(10);
		}else if(distance<=100000&&distance>80000){
			setDefaultZoomLevel(9);
		}else if(distance<=200000&&distance>100000){
			setDefaultZoomLevel(8);
		}else if(distance<=400000&&distance>200000){
			setDefaultZoomLevel(7);
		}else if(distance<=800000&&distance>400000){
			setDefaultZoomLevel(6);
		}else{
			setDefaultZoomLevel(5);
		}
		
	}

	/**
	 * 设定地图默认的放大倍数
	 */
	private void setDefaultZoomLevel() {
		MapStatusUpdate zoom = MapStatusUpdateFactory.zoomTo(15f);
		mapView.getMap().animateMapStatus(zoom);
	}
	
	/**
	 * Animates the zoom, whereas locationToCurrentPlace sets it immediately.
	 */
	private void setDefaultZoomLevel(int zoomLevel){
		MapStatusUpdate zoom = MapStatusUpdateFactory.zoomTo(zoomLevel);
		mapView.getMap().animateMapStatus(zoom);
		
	}

	/**
	 * 清除地图上所有的覆盖物
	 */
	protected void clear() {
		// Removes every overlay, including all markers added by drawMarkers.
		baiduMap.clear();
	}

	// 百度地图加载成功事件监听器
	private BaiduMap.OnMapLoadedCallback onMapLoadedCallback = new BaiduMap.OnMapLoadedCallback() {
		// 在地图加载成功的事件中隐藏地图上的缩放按钮
		@Override
		public void onMapLoaded() {
			// 隐藏百度地图缩放控件
			int childCount = mapView.getChildCount();
			// Once the map has loaded, any ZoomControls children the SDK added are hidden;
			// INVISIBLE keeps their layout space.
			for (int i = 0; i < childCount; i++) {
				View child = mapView.getChildAt(i);

				if (child instanceof ZoomControls) {
					child.setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	// 在地图是否定位到当前位置,第一次定位时为true,后期定定位为false.
	boolean isFirstLoc = true;

	/*
	 * 刚进程序的时候，移动地图到当前位置
	 * 经过这样处理，定位后马上放大会出现，两次动画冲突，我们先延迟一点时间再执行我们的动画。
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The flag is cleared only when this delayed message runs, so later fixes update the
			// location dot without moving the map.
			BDLocation location = (BDLocation) msg.obj;
			isFirstLoc = false;
			animateToLocation(location.getLatitude(), location.getLongitude());
		};
	};

	@Override
	public void onReceiveLocation(BDLocation location) {
		System.out.println("onReceiveLocation");
		// map view 销毁后不在处理新接收的位置
		if (location == null || mapView == null)
			return;
		// Accuracy comes from the fix radius, while the direction is fixed at 100 degrees.
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(100).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		baiduMap.setMyLocationData(locData);
		if (isFirstLoc) {
			Message message = new Message();
			message.obj = location;
			// The posted move runs animateToLocation, a 500 ms pan, 400 ms after the fix arrives.
			handler.sendMessageDelayed(message, 400);
		}

		// 记录上次 使用的位置 信息
		if (location != null) {
			geoLat = location.getLatitude();
			geoLng = location.getLongitude();

			// Saved as decimal strings, which initMapView parses with Double.valueOf on the next
			// start.
			sp.setKeyStr("sp_last_poi_Lat", "" + geoLat);
			sp.setKeyStr("sp_last_poi_Lon", "" + geoLng);
		}
		// Runs on every fix and does nothing when no HUD is showing.
		dismissProgressHUD();
	}

	/**
	 * Applies the same distance-to-zoom bands as initMapView, but without animation, then pans to
	 * the latest fix if one exists.
	 */
	public void locationToCurrentPlace() {
		// 定位到当前的位置
		double distance=1000;
		if (!sp.getKeyStr("distance").equals("")&&!sp.getKeyStr("distance").equals(null)) {
			distance=Double.parseDouble(sp.getKeyStr("distance"));
		}
		if(distance<=800){
			baiduMap
					.setMapStatus(MapStatusUpdateFactory
							.newMapStatus(new MapStatus.Builder().zoom(16).build()));
		}else if(distance<=2000&&distance>800){
			baiduMap
			.setMapStatus(MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().zoom(15).build()));
		}else if(distance<=4000&&distance>2000){
			baiduMap
			.setMapStatus(MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().zoom(14).build()));
		}else if(distance<=8000&&distance>4000){
			baiduMap
			.setMapStatus(MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().zoom(13).build()));
		}else if(distance<=20000&&distance>8000){
			baiduMap
			.setMapStatus(MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().zoom(12).build()));
		}else if(distance<=40000&&distance>20000){
			baiduMap
			.setMapStatus(MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().zoom(11).build()));
		}else if(distance<=80000&&distance>40000){
			baiduMap
			.setMapStatus(MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().zoom(10).build()));
		}else if(distance<=100000&&distance>80000){
			baiduMap
			.setMapStatus(MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().zoom(9).build()));
		}else if(distance<=200000&&distance>100000){
			baiduMap
			.setMapStatus(MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().zoom(8).build()));
		}else if(distance<=400000&&distance>200000){
			baiduMap
			.setMapStatus(MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().zoom(7).build()));
		}else if(distance<=800000&&distance>400000){
			baiduMap
			.setMapStatus(MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().zoom(6).build()));
		}else{
			baiduMap
			.setMapStatus(MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().zoom(5).build()));
		}
		
		if (geoLat != null && geoLng != null)
			animateToLocation(geoLat, geoLng);
	}

	/**
	 * 地图移动到某个位置
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private void animateToLocation(double latitude, double longitude) {
		// 定义Maker坐标点
		LatLng point = new LatLng(latitude, longitude);
		// 构建MapStatusUpdate
		MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLng(point);
		// Pans over 500 ms and keeps the current zoom.
		baiduMap.animateMapStatus(mapStatus, 500);
	}

	/**
	 * 在地图上标注一个门店
	 * 
	 * @param shop
	 * @param latlng
	 */
	public void drawMarkers(Company shop, LatLng latlng) {

		LatLng pointShop = new LatLng(latlng.latitude, latlng.longitude);

		// 构建Marker图标
		BitmapDescriptorFactory.fromResource(R.drawable.location_tag);

		// 构建MarkerOption，用于在地图上添加Marker
		MarkerOptions optionShop = new MarkerOptions()
				.position(pointShop)
				.icon(BitmapDescriptorFactory.fromBitmap(drawBitmap(shop)))
				// 表示marker的优先级，相对于其他的Overlay，较大的zindex值，会使得它覆盖在较小的zindex值的Overlay上。
				.zIndex(9).draggable(false).title("aa");// 设置为false为禁止拖动。

		// 将参数Bundle放进去
		Bundle mBundle = new Bundle();
		// The "company" key must match the one markerClickListener reads back.
		mBundle.putSerializable("company", shop);
		optionShop.extraInfo(mBundle);

		// 在地图上添加Marker，并显示
		baiduMap.addOverlay(optionShop);
	}

	/**
	 * Returning true consumes the tap after the detail screen has been started.
	 */
	private BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			// 当点击marker时，执行跳转
			Company company = (Company) marker.getExtraInfo()
					.getSerializable("company");
			Intent intent = new Intent(getActivity(),
					CompanyDetailActivity.class);
			intent.putExtra("company", company);
			intent.putExtra("type", type);
			startActivity(intent);
			return true;
		}
	};

	// 绘制气泡
	private Bitmap drawBitmap(Company shop) {
			// Inflates the popup layout, fills in the shop fields, then renders it off-screen into
			// a fixed 130×60 dp bitmap used as the marker icon.
			View inflate = getActivity().getLayoutInflater().inflate(
					R.layout.map_popup_window_1, null);
			TextView titleUi = (TextView) inflate.findViewById(R.id.title);
			titleUi.setText(shop.getShortName());
			String serevLeval= shop.getServeLevel();
			String starString="";
			
			if(serevLeval!=null&&!"".equals(serevLeval)){
				// Rounds up to a whole star count: for example, "3.2" gives ceil 4.0, so four ★
				// characters. A null or empty level leaves the stars blank.
				double point=Double.valueOf(serevLeval);
				int pointLeval= (int) Math.ceil(point);
				for(int k=0;k<pointLeval;k++){
					starString = starString + "★";
				}
			}
			TextView startUi = (TextView) inflate.findViewById(R.id.tv_start);
			startUi.setText(starString);

			TextView priceUi = (TextView) inflate.findViewById(R.id.tv_price);
			priceUi.setText(shop.getPriceNow());

			TextView orderUi = (TextView) inflate.findViewById(R.id.tv_order);
			orderUi.setText(shop.getHasAppoint() + "人");

			inflate.setDrawingCacheEnabled(true);
			Bitmap bmp = Bitmap.createBitmap(AppUtil.dip2px(getActivity(), 130),
					AppUtil.dip2px(getActivity(), 60),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			// The view is measured EXACTLY at the canvas size, so its layout fills the bitmap.
			int w = View.MeasureSpec.makeMeasureSpec(canvas.getWidth(),
					View.MeasureSpec.EXACTLY);
			int h = View.MeasureSpec.makeMeasureSpec(canvas.getHeight(),
					View.MeasureSpec.EXACTLY);
			inflate.measure(w, h);
			inflate.layout(0, 0, inflate.getMeasuredWidth(),
					inflate.getMeasuredHeight());
			Paint paint = new Paint();
			// The view must be measured and laid out before getDrawingCache can return its
			// rendered pixels.
			canvas.drawBitmap(inflate.getDrawingCache(), 0f, 0f, paint);
			return bmp;
	}

}
