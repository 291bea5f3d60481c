/* Stand-in for the Baidu map SDK's BaiduMapNavigation: there is no Baidu Maps app here, so only the web navigation opens. */
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {
	public static void openBaiduMapNavi(NaviPara para, Context context) throws BaiduMapAppNotSupportNaviException {
		throw new BaiduMapAppNotSupportNaviException();
	}

	public static void openWebBaiduMapNavi(NaviPara para, Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://api.map.baidu.com/direction?origin="
				+ point(para.startPoint, para.startName) + "&destination=" + point(para.endPoint, para.endName)
				+ "&mode=driving&output=html")));
	}

	private static String point(LatLng p, String name) {
		return "latlng:" + p.latitude + "," + p.longitude + "|name:" + Uri.encode(name);
	}
}
