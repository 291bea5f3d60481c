/*
 * Shows the payment page in a WebView, either for a maintenance order or for a top-up, as chosen
 * by the PayRedirectBean passed in the intent. initView builds a query string from the bean and
 * the customer id and loads it. MyWebviewClient then watches for czsh: links that report success
 * or cancel, and finishes the activity with or without RESULT_OK. Ordinary links keep loading in
 * the same WebView.
 */
package com.teldara.chezhushenghuo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldara.chezhushenghuo.activity_common.PayActivity;
import com.teldara.chezhushenghuo.activity_menu.ChargeActivity;
import com.teldara.chezhushenghuo.bean.PayRedirectBean;
import com.teldara.chezhushenghuo.util.Common;
import com.teldara.chezhushenghuo.util.UserUtil;

public class PayWebActivity extends CheZhuShengHuoActivity {

	private WebView webView;
	private PayRedirectBean redirectBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_web);
		
	
		// initView reads redirectBean right away, so the launching intent has to carry it.
		this.redirectBean = (PayRedirectBean) getIntent().getSerializableExtra("redirectBean");
		
		initView();
	}
	
	
	private void initView(){
		
		this.webView = (WebView) findViewById(R.id.wv_web);
		
        WebSettings settings = webView.getSettings();
        
        
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);  
        settings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
        
        webView.setWebChromeClient(new MyWebChromClient());
        webView.setWebViewClient(new MyWebviewClient());
        
        
        
        String url = "http://pos.example/userLogin/toPayPage.do";
        
        String postDate;
        
        // Flag 1 adds appointId and, when set, tkId; any other flag is sent as operFlag=2 with
        // only the fee and customer. For example, fee 100, appointment 7, customer 42 and no tkId
        // give operFlag=1&total_fee=100&appointId=7&customerId=42.
        if(redirectBean.getOperFlag() == 1){
        	//保养
        	postDate = "operFlag=1&total_fee="+redirectBean.getTotal_fee()+"&appointId="+redirectBean.getAppointId()+"&customerId="+UserUtil.getCustomerId(PayWebActivity.this);
        	if(redirectBean.getTkId() != null){
        		postDate +=  "&tkId=" + redirectBean.getTkId();
        	}
        	
        }else{
        	//充值
        	postDate = "operFlag=2&total_fee="+redirectBean.getTotal_fee()+"&customerId="+UserUtil.getCustomerId(PayWebActivity.this);
        }
        System.out.println(url + "?" + postDate);
        webView.loadUrl(url + "?" + postDate);
	}
	
	private class MyWebChromClient extends WebChromeClient {

		/**
		 * Progress updates are ignored.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}
		
	}
	
	 private class MyWebviewClient extends WebViewClient {
	        /**
	         * 当打开新链接时，使用当前的 WebView，而不是新打开浏览器中
	         */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				Uri uri = Uri.parse(url);
				// Success sets RESULT_OK and finishes; the intent is never started and only
				// carries the result back to the caller. Cancel finishes without a result, so the
				// caller sees RESULT_CANCELED. Any other host only shows a toast and stays on the
				// page.
				if("czsh".equals(uri.getScheme())){
					
					System.out.println(uri.getHost());
					if("success".equals(uri.getHost())){
						
						if(redirectBean.getOperFlag() == 1){
							Intent intent=new Intent(PayWebActivity.this, PayActivity.class);
							setResult(RESULT_OK,intent);
							finish();
						}else{
							//充值
							Intent intent=new Intent(PayWebActivity.this, ChargeActivity.class);
							setResult(RESULT_OK,intent);
							finish();
						}
					}else if("cancel".equals(uri.getHost())){
						finish();
					}else{
						Common.showToast(PayWebActivity.this, "未知协议，请更新软件!");
					}
					
				}else{
					view.loadUrl(url);
				}
				// Returning true for every URL means the WebView never loads a link on its own;
				// plain links are loaded explicitly above.
				return true;
			}

	        @Override
	        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
	            return super.shouldOverrideKeyEvent(view, event);
	        }
	    }
}
