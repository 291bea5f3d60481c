/*
 * Shows either a web page or plain text, chosen by the intent extras. A non-empty href shows the
 * WebView and loads it behind a progress HUD, which mWebViewClient dismisses when the page
 * finishes. Otherwise the text view is shown with the Content extra. When Content is "contactUs",
 * the text view instead gets contact details, fetched through NetUtil and formatted in
 * receiveSuccess. Downloads are handed to an outside app through ACTION_VIEW.
 */
package com.teldara.chezhushenghuo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.widget.ProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends CheZhuShengHuoActivity implements NetReceiveDelegate {

	private WebView webView;
	private TextView ContentTextView;
	/**
	 * Created only when href is loaded; it stays null on the text path.
	 */
	private ProgressHUD progressHUD;

	/**
	 * Both are filled from the intent in initView; a non-empty href takes priority over Content.
	 */
	private String href = "";
	private String Content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initView();
	}

	private void initView() {
		// 获取Intent中的值
		this.href = this.getIntent().getStringExtra("href");
		this.Content = this.getIntent().getStringExtra("Content");
		TextView titleTextView = (TextView) this.findViewById(R.id.tv_title);
		titleTextView.setText(this.getIntent().getStringExtra("title"));
		this.webView = (WebView) findViewById(R.id.wv_webview);
		this.ContentTextView = (TextView) this.findViewById(R.id.tv_content);
		
		// 判断初始化控件显示
		if (href != null && !href.equals("")) {
			webView.setVisibility(View.VISIBLE);
			ContentTextView.setVisibility(View.GONE);
		} else {
			webView.setVisibility(View.GONE);
			ContentTextView.setVisibility(View.VISIBLE);
			// The value "contactUs" acts as a command rather than text: it sends a request with an
			// empty parameter map, and the reply fills the text view.
			if (Content.equals("contactUs")) {
				Map<String, String> params = new HashMap<String, String>();
				NetUtil netUtil = new NetUtil(WebActivity.this);
				netUtil.setTag(NetUtil.Net_Tag.Tag_1);
				netUtil.setDelegate(this);
				netUtil.contactUs(params);
			} else {
				ContentTextView.setText(Content);
			}
		}

		// 设置 Web 显示
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setWebViewClient(new mWebViewClient());
		this.webView.setWebChromeClient(new mWebChromeClient());
		this.webView.setDownloadListener(downloadListener);
		
		// 判断 网址不为空
		if (href != null && !"".equals(href)) {
			progressHUD = ProgressHUD.show(this, "正在加载...");
			System.out.println(href);
			webView.loadUrl(href);
		}
	}
	
	// 网络后台
	@Override
	public void receiveSuccess(NetReceiveDelegate netBase, String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			// Every field comes from the nested "cu" object; a missing key throws JSONException,
			// which leaves the text view unchanged and shows a toast instead.
			String address = jsonObject.getJSONObject("cu").getString("address");
			String companyName = jsonObject.getJSONObject("cu").getString("companyName");
			String email = jsonObject.getJSONObject("cu").getString("email");
			String qq = jsonObject.getJSONObject("cu").getString("qq");
			String website = jsonObject.getJSONObject("cu").getString("website");
			ContentTextView.setText("公司名称：" +companyName+ "\n"
					              +"联系地址：" +address+ "\n"
					              +"Email ：" +email+ "\n"
					              +"联系 QQ ："+qq+"\n"
					              +"公司网站："+website);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(WebActivity.this, "服务端数据解析失败", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate netBase, String statusString) {
		// Shows the status text from the network layer as given.
		Toast.makeText(WebActivity.this, statusString, Toast.LENGTH_LONG).show();
		
			
		
	}
	
	// 下载监听 - 启动外部浏览器
	private DownloadListener downloadListener = new DownloadListener() {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not handled in the app; the URL goes to whichever app handles
			// ACTION_VIEW for it, such as a browser.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	};
	
	// 加载（打开）监听类
	private class mWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView the URL was handled, and since nothing here loads
			// it, tapped links do not navigate.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			// Only a toast is shown; the page and HUD are left as they are.
			Toast.makeText(WebActivity.this, "网页加载出错！", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Any exception from dismissing the HUD is discarded, so finishing a page never ends
			// the activity.
			try {
				progressHUD.dismiss();
			} catch (Exception e) {
			}

		}
	}
	
	// 进度
	private class mWebChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}
	}
}
