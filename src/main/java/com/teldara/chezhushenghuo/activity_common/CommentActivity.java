/*
 * Collects a star rating and a review for a paid order and submits it. onCreate reads the order,
 * payId and pay info extras, then initView fills the header with the order's company and service
 * names, the payId and the current time. saveAction checks the rating and the review input, then
 * appends a preset phrase for the checked radio button. It then posts the comment through NetUtil
 * with this activity as delegate. Success shows a toast and closes the screen, while failure shows
 * an alert and keeps the screen open.
 */
package com.teldara.chezhushenghuo.activity_common;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.teldara.chezhushenghuo.CheZhuShengHuoActivity;
import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.bean.Order;
import com.teldara.chezhushenghuo.bean.PaySuccessInfo;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.Common;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class CommentActivity extends CheZhuShengHuoActivity implements NetReceiveDelegate {
	
	private PaySuccessInfo paySuccessInfo;
	private Order order ;
	private String payId = "" ;
	
	//评价元素
	private RatingBar commentRatingBar;
	private RadioGroup commentSelectRadioGroup;
	private EditText serviceCommentEditText;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_comment);
		
		this.paySuccessInfo = (PaySuccessInfo) this.getIntent().getSerializableExtra("paysuccessinfo");
		// initView and saveAction both dereference order, so the caller must pass the "order"
		// extra.
		this.order = (Order) this.getIntent().getSerializableExtra("order");
		this.payId = this.getIntent().getStringExtra("payId");
		
		initView();
		
	}

	//初始化控件
	private void initView() {
		//顶部信息
		TextView companyTextView = (TextView) this.findViewById(R.id.tv_pay_company);
		TextView serviceTypeTextView = (TextView) this.findViewById(R.id.tv_service_type);
		TextView numberTextView = (TextView) this.findViewById(R.id.tv_service_number);
		TextView dateTextView = (TextView) this.findViewById(R.id.tv_pay_date);
		//填充值
		companyTextView.setText("服务网点：" + order.getTCompany().getCompanyName());
		serviceTypeTextView.setText("消费服务：" + order.getTServProduct().getServProductName());
		numberTextView.setText("消费编号：" + payId);
		
		//  格式化日期
		SimpleDateFormat formatter = new SimpleDateFormat      
		        ("yyyy年MM月dd日 HH:mm:ss     ");       
		
		// java.sql.Date extends java.util.Date, so the formatter accepts it; the date shown is the
		// device time when the screen opens, not a time taken from the order.
		Date curDate =  new Date(System.currentTimeMillis());//获取当前时间       
		String nowTime = formatter.format(curDate);   
		dateTextView.setText("消费日期：" + nowTime);
		
		//评价元素
		this.commentRatingBar = (RatingBar) this.findViewById(R.id.rb_rating);
		this.commentSelectRadioGroup = (RadioGroup) this.findViewById(R.id.rg_service_select);
		this.serviceCommentEditText = (EditText) this.findViewById(R.id.et_service_comment);	
	}
	
	//保存评论 提交
	public void saveAction (View view){
		
		//获取综合评分
		int startnumber = (int) this.commentRatingBar.getRating();
		//判空
		if (startnumber == 0) {
			// Reached when the rating truncates to 0; the int cast drops fractions, so 0.5 stars
			// counts as none and 2.5 stars is sent as 2.
			Common.showAlert(this, "请先选择综合评价");
		}else {
			
			//取出单选选中的内容
			int checkid = commentSelectRadioGroup.getCheckedRadioButtonId();
			//取出自己评价的内容
			String serviceCommentString = this.serviceCommentEditText.getText().toString() ;
			//判空
			if (checkid == -1 && "".equals(serviceCommentString)) {
				// Rejected only when no radio button is checked (-1) and the text is also empty;
				// either one alone is enough to submit.
				Common.showAlert(this, "请先选择评价选项或填写评价");
			}else {
				// Each option appends its preset phrase after the typed text, adding "; " only if
				// text was typed; for example, typed "fast" with rb_good gives "fast; " followed
				// by the rb_good phrase.
				if (checkid == R.id.rb_good) {
					if (!("".equals(serviceCommentString))) {
						serviceCommentString = serviceCommentString + "; " ;
					}
					serviceCommentString = serviceCommentString +"店家环境好，位置也方便。" ;				
				}else if (checkid == R.id.rb_normal) {
					if (!("".equals(serviceCommentString))) {
						serviceCommentString = serviceCommentString + "; " ;
					}
					serviceCommentString = serviceCommentString +"服务到位，下次继续光顾 。" ;				
				}else if (checkid == R.id.rb_bad) {
					if (!("".equals(serviceCommentString))) {
						serviceCommentString = serviceCommentString + "; " ;
					}
					serviceCommentString = serviceCommentString +"服务一般，要改进。" ;				
				}else if (checkid == R.id.rb_soso) {
					if (!("".equals(serviceCommentString))) {
						serviceCommentString = serviceCommentString + "; " ;
					}
					serviceCommentString = serviceCommentString +"服务不好，下次不会再去了。" ;				
				}
				
				// The HUD is shown before the request and hidden in both receiveSuccess and
				// receiveFail.
				this.showProgressHUD();
				
				Map<String, String> params = new HashMap<String, String>();
				// The ids are converted to strings by concatenation with "".
				params.put("companyId", order.getTCompany().getCompanyId() + "");
				params.put("comment.servLevel", startnumber + "");
				params.put("comment.commentNote", serviceCommentString);
				params.put("comment.carId", order.getTCar().getCarId() + "");
				params.put("comment.servProductId", order.getTServProduct().getServProductId() + "");
				NetUtil netUtil = new NetUtil(this);
				netUtil.setDelegate(this);
				netUtil.saveComment(params);
			}
			
		}
		
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate netBase, String response) {
		try {
			// finish runs before dismissProgressHUD, and the empty catch means any exception from
			// the toast or finish still lets the HUD be dismissed.
			Common.showToast(this, "评价成功，感谢评价");
			finish();
		} catch (Exception e) {
		}
		this.dismissProgressHUD();
		
	}

	@Override
	public void receiveFail(NetReceiveDelegate netBase, String statusString) {
		// Nothing is cleared, so the rating and text stay in place for a retry.
		Common.showAlert(this, "抱歉，评论没有成功，请重试");
		this.dismissProgressHUD();
	}
	

}
