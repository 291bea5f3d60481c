/*
 * Shows a payment receipt built from three serializable intent extras, then hands off to a comment
 * screen. onCreate must read the PaySuccessInfo, PayOrder and Order extras before initView runs,
 * because initView dereferences payOrder and order directly. initView also generates payId
 * locally. toCommentAction forwards payId with paySuccessInfo and order, choosing the screen by
 * whether the order has a company, and then finishes this activity.
 */
package com.teldara.chezhushenghuo.activity_common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teldara.chezhushenghuo.CheZhuShengHuoActivity;
import com.teldara.chezhushenghuo.JSCommentActivity;
import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.bean.Order;
import com.teldara.chezhushenghuo.bean.PayOrder;
import com.teldara.chezhushenghuo.bean.PaySuccessInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 支付成功页面
 */
public class PaySuccessActivity extends CheZhuShengHuoActivity {

	private PaySuccessInfo paySuccessInfo;
	private PayOrder payOrder;
	private Order order;
	/**
	 * Stays "" until initView assigns it, and toCommentAction forwards whatever value it holds at
	 * click time.
	 */
	private String payId = ""; //商家交易流水号，回传给评论页面
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		
		// The keys must match the ones the caller used; an absent extra yields null, and initView
		// requires payOrder and order to be non-null.
		paySuccessInfo = (PaySuccessInfo)getIntent().getSerializableExtra("paysuccessinfo");
		payOrder = (PayOrder)getIntent().getSerializableExtra("payOrder");
		order = (Order)getIntent().getSerializableExtra("order");
		
		initView();
	}

	private void initView(){
		TextView moneyTextView = (TextView)findViewById(R.id.tv_pay_money);
		TextView companyTextView = (TextView)findViewById(R.id.tv_pay_company);
		TextView serviceTypeTextView = (TextView)findViewById(R.id.tv_service_type);
		TextView numberTextView = (TextView)findViewById(R.id.tv_service_number);
		TextView userTextView = (TextView)findViewById(R.id.tv_pay_user);
		Button button = (Button)findViewById(R.id.btn_sure);
		
		moneyTextView.setText("支付金额：" + payOrder.getPayPoint());
		
		// A null company hides the row, and the same null test later sends the user to
		// JSCommentActivity instead of CommentActivity.
		if (order.getTCompany() != null) {
			companyTextView.setText("收款网点：" + order.getTCompany().getCompanyName());
		}else{
			companyTextView.setVisibility(View.GONE);
		}

		serviceTypeTextView.setText("服务类型：" + order.getTServProduct().getServProductName());
		
		// Takes the last six digits of the epoch-millisecond string, e.g. "…987654" gives
		// "987654", and appends them to the 8-digit yyyyMMdd date, so payId has 14 characters.
		String longtime = new Date().getTime()+"";
		String num = longtime.substring(longtime.length()-6, longtime.length());
		SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        String nowTime = sDateFormat.format(new Date()).replace("-", ""); //商家交易流水号 年月日 + 6位数字（时间戳）
        payId = nowTime+num;
		numberTextView.setText("支付编号：" + payId);
		// Needs order.getTCar() and its customer to be non-null.
		userTextView.setText("付款账号：" + order.getTCar().getTCustomer().getCustomerName());
	
	}
	/**
	 * Takes a View so it can be bound as a click handler; both branches send the same three extras
	 * and finish, so back does not return here.
	 */
	public void toCommentAction(View view){
		if (order.getTCompany()==null) {
			//没有收款网点时跳转到JS评论页面
			Intent intent = new Intent(this, JSCommentActivity.class);
			intent.putExtra("paysuccessinfo", paySuccessInfo);
			intent.putExtra("order", order);
			intent.putExtra("payId", payId);
			startActivity(intent);
			finish();
			
		}else {
			//跳转到评论页面
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("paysuccessinfo", paySuccessInfo);
			intent.putExtra("order", order);
			intent.putExtra("payId", payId);
			startActivity(intent);
			finish();			
		}
		
	}
	/**
	 * Leaves without opening any comment screen.
	 */
	public void closeAction(View view){
		finish();
	}
}
