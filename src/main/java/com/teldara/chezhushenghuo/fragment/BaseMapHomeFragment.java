/*
 * Shows companies as markers on a 2D AMap and tracks the user's position for that map. A subclass
 * must set mapView and sp, then call initMapView, which creates aMap once, centres the camera and
 * wires this object in as location source and as map, marker and info-window listener; drawMarkers
 * and clear work only after that. Location flows from activate through the location manager into
 * onLocationChanged, which moves the location dot, keeps geoLat and geoLng and saves them for the
 * next start-up camera. Each company marker carries its Company, which render reads for the popup
 * and onInfoWindowClick passes to the detail screen.
 */
package com.teldara.chezhushenghuo.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.activity_common.CompanyDetailActivity;
import com.teldara.chezhushenghuo.bean.Company;
import com.teldara.chezhushenghuo.util.Common;
import com.teldara.chezhushenghuo.util.MySharedPreference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseMapHomeFragment extends BaseFragment implements LocationSource, AMapLocationListener,
        AMap.OnMapClickListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter {
    protected AMap aMap;
    protected MapView mapView;
    /**
     * Listener the map hands to activate; each location fix is forwarded to it, and it is null
     * while location is deactivated.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Created in activate, then destroyed and set back to null in deactivate, so every pause ends
     * the location updates.
     */
    private LocationManagerProxy aMapLocManager = null;
    /**
     * Null until the first location fix arrives, then the latest latitude and longitude.
     */
    protected Double geoLat, geoLng;
    protected MySharedPreference sp;
    /**
     * Sent with each info-window click to the detail screen; it starts at 1 and subclasses may
     * change it.
     */
    protected int type = 1;
    /**
     * Holds only the markers drawMarkers created, so clear can find them again.
     */
    private List<Marker> companyMarkers = new ArrayList<Marker>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void drawMarkers(Company company, LatLng latlng) {
        // The anchor (1.0, 1.0) puts the icon's bottom-right corner on the company's position; the
        // short name and current price become title and snippet.
        Marker marker = aMap.addMarker(new MarkerOptions()
                .position(latlng)
                .title(company.getShortName())
                .snippet(company.getPriceNow())
                .period(14)
                .anchor(1.0f, 1.0f)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.location_tag1)).draggable(false));
        // The attached Company is what render and onInfoWindowClick read back from the marker.
        marker.setObject(company);
        companyMarkers.add(marker);
        // The popup opens at once, without waiting for a tap.
        marker.showInfoWindow();
    }

    protected void clear() {
        // Every marker that drawMarkers added is removed, on screen or not. Other markers stay on
        // the map.
        for (Marker m : companyMarkers) {
            if (m.getObject() instanceof Company) {
                m.remove();
            }
        }
        companyMarkers.clear();
    }

    /**
     * 初始化AMap对象
     */
    protected void initMapView() {
        // Repeat calls do nothing, so camera and listeners are set once per aMap; mapView and sp
        // must already be set, since setUpMap reads sp.
        if (aMap == null) {
            aMap = mapView.getMap();
            // Starts at a fixed point at zoom 14; setUpMap may then move the camera to the last
            // saved position.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(30.335769, 120.11578), 14));
            setUpMap();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // 自定义系统定位小蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        // With this object as location source and the location layer enabled, the map calls
        // activate and deactivate.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        // Both keys are written together in onLocationChanged, so a stored latitude comes with a
        // longitude; the camera then opens on the last fix at zoom 14 instead of the fixed point.
        if (!"".equals(sp.getKeyStr("sp_last_poi_Lat"))) {
            // 移动到上次定位的位置
            Double latDouble = Double.valueOf(sp
                    .getKeyStr("sp_last_poi_Lat"));
            Double lonDouble = Double.valueOf(sp
                    .getKeyStr("sp_last_poi_Lon"));
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    latDouble, lonDouble), 14));
        }
    }

    /**
     * 地图点击回调
     */
    @Override
    public void onMapClick(LatLng arg0) {
    }

    /**
     * 位置改变
     */
    @Override
    public void onLocationChanged(Location arg0) {
        System.out.println("onLocationChanged:" + arg0);
    }

    @Override
    public void onProviderDisabled(String arg0) {
        System.out.println("onProviderDisabled:" + arg0);
    }

    @Override
    public void onProviderEnabled(String arg0) {
        System.out.println("onProviderEnabled:" + arg0);
    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
        System.out.println("onStatusChanged:" + arg0 + "  arg1:" + arg1);
    }

    /**
     * 定位结果回调，保存最新位置
     */
    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        System.out.println("onLocationChanged +AMapLocation");
        if (aLocation != null) {
            if (mListener != null) {
                // Passing the fix on lets the map move its location dot.
                mListener.onLocationChanged(aLocation);
            }
            geoLat = aLocation.getLatitude();
            geoLng = aLocation.getLongitude();
            // Stored as decimal strings, which setUpMap parses back with Double.valueOf on the
            // next start.
            sp.setKeyStr("sp_last_poi_Lat", geoLat + "");
            sp.setKeyStr("sp_last_poi_Lon", geoLng + "");
        } else {
            System.out.println("onStatusChanged location is null");
            Common.showToast(getActivity(), "无法定位到你的位置，请重新尝试");
        }
        // Runs for a good fix and for a null one, closing the HUD that activate shows.
        dismissProgressHUD();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Location updates stop whenever the fragment pauses.
        deactivate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        System.out.println("activate");
        mListener = listener;
        // An existing manager is reused; deactivate clears it, so after a pause a new one is made
        // here.
        if (aMapLocManager == null) {
            aMapLocManager = LocationManagerProxy.getInstance(getActivity());
        } else {
            System.out.println("onMapLoaded aMapLocManager!=null");
        }
        // 参数依次为定位provider、最短时间间隔(毫秒)、距离间隔(米)、定位监听者
        aMapLocManager.requestLocationUpdates(
                "lbs", 10000, 100, this);
        // The HUD stays up until the first fix or deactivate.
        showProgressHUD("正在定位...");
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destory();
        }
        // With the reference dropped, the next activate builds a fresh manager.
        aMapLocManager = null;
        // The HUD that activate() shows closes here too when no fix came first.
        dismissProgressHUD();
    }

    /**
     * 实现两个接口 InfoWindowAdapter
     */
    @Override
    public View getInfoContents(Marker marker) {
        // Null here leaves the whole popup to getInfoWindow.
        return null;
    }

    /**
     * 
     * 实现两个接口 InfoWindowAdapter
     * 
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // A new view is inflated on each call and filled by render.
        View infoWindow = getActivity().getLayoutInflater().inflate(
                R.layout.map_popup_window, null);
        render(marker, infoWindow);
        return infoWindow;
    }

    /**
     * 把商家内容填充到信息窗口
     */
    public void render(Marker marker, View view) {
        // The cast relies on the Company that drawMarkers attached.
        Company company = (Company) marker.getObject();
        TextView title_ui = ((TextView) view.findViewById(R.id.title));
        title_ui.setText(company.getShortName());
        String serveLevel = company.getServeLevel();
        String starString = "";
        if (serveLevel != null && !"".equals(serveLevel)) {
            // The level is rounded up to whole stars: "3.2" gives ceil 4.0, so four ★; a null or
            // empty level leaves the star text empty.
            double pointDouble = Double.valueOf(serveLevel);
            int point = (int) Math.ceil(pointDouble);
            for (int i = 0; i < point; i++) {
                starString += "★";
            }
        }
        TextView start_ui = ((TextView) view.findViewById(R.id.tv_start));
        start_ui.setText(starString);
        TextView price_ui = ((TextView) view.findViewById(R.id.tv_price));
        price_ui.setText(company.getPriceNow());
        TextView order_ui = ((TextView) view.findViewById(R.id.tv_order));
        // Shows the appointment count followed by 人.
        order_ui.setText(company.getHasAppoint() + "人");
    }

    /**
     * 点击信息窗口打开商家详情
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        System.out.println("onInfoWindowClick");
        Intent intent = new Intent(getActivity(), CompanyDetailActivity.class);
        // The marker's Company goes to the detail screen as a Serializable extra, together with
        // type.
        intent.putExtra("company", (Serializable) marker.getObject());
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public boolean onMarkerClick(Marker arg0) {
        System.out.println("onMarkerClick");
        // Returning false lets the map carry on with its own marker-click handling.
        return false;
    }
}
