/*
 * Builds a WeChat webpage message linking to the share page of one appointment and sends it
 * through the WeChat SDK, with a toast when the send is refused.
 */
package com.teldara.chezhushenghuo.weixin;

import android.app.Activity;

import com.teldara.chezhushenghuo.util.Common;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** Shares an appointment's service page to WeChat. */
public class ShareUtil {
	private static final String APP_ID = "YOUR_WX_APP_ID";

	public void shareOrderToWX(Activity activity, String appointId) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
		api.registerApp(APP_ID);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://api.service.example/weixin/shareServ.do?appointId=" + appointId;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "汽车服务记录";
		msg.description = "我的爱车服务记录";
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time makes each request's transaction tag distinct.
		req.transaction = "share" + System.currentTimeMillis();
		req.message = msg;
		// A false result from sendReq is read as WeChat not being installed, and the toast says
		// so.
		if (!api.sendReq(req)) {
			Common.showToast(activity, "您还没有安装微信");
		}
	}
}
