/*
 * Lets the customer edit their name and gender and shows their points balance. Construction fills
 * the form from the locally stored profile and requests the balance under Tag_2. Saving sends the
 * name and a sex code under Tag_1. The shared delegate methods branch on the tag. A successful
 * save writes the server's returned name and sex into the stored profile.
 */
package com.teldara.chezhushenghuo.cell;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.bean.TCustomer;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.Common;
import com.teldara.chezhushenghuo.util.UserUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonalInfoCell extends RelativeLayout implements NetReceiveDelegate {
	private LinearLayout cell;
    private Context context;
	private EditText nameEditText;
	private Spinner sexSpinner;
	private TextView remainMoneyTextView;
	
	/**
	 * Set only by saveUser and cleared by every response, the balance response included, so a
	 * second save tap is ignored while one is pending.
	 */
	private boolean isLoading=false;
	
	/**
	 * Holds the spinner position, 0 or 1, and is sent as sexid+1. The first entry sends "1" and
	 * the second sends "2", matching how initView maps the stored "2".
	 */
	private int sexid=0;
	
	public PersonalInfoCell(Context context) {
		super(context);
		setGravity(Gravity.CENTER_HORIZONTAL);
		this.context=context;
		initView();
		getMoney();
	}
	
	private void initView(){
		cell=(LinearLayout) ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cell_personal_info, null);
		TCustomer tCustomer=UserUtil.getMyUserProfile(context);
		sexSpinner=(Spinner) cell.findViewById(R.id.sp_gender);
        sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                sexid=arg2;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
		nameEditText=(EditText) cell.findViewById(R.id.et_name);
		// A null stored name shows as empty text.
		nameEditText.setText(tCustomer.getCustomerName()==null?"":tCustomer.getCustomerName());
		remainMoneyTextView=(TextView) cell.findViewById(R.id.tv_remain_money);
		Button saveButton=(Button) cell.findViewById(R.id.btn_save);
		saveButton.setOnClickListener(saveUserListner);
		// sex code "2" is the second spinner entry, anything else the first
		String sex=tCustomer.getSex();
		if ("2".equals(sex)) {
			sexSpinner.setSelection(1);
		}else {
			sexSpinner.setSelection(0);
		}
		LayoutParams params=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(cell,params);
		
	}
	
	private void getMoney(){
		Map<String, String>params=new HashMap<String, String>();
		params.put("customerId", UserUtil.getCustomerId(context));
		NetUtil netUtil=new NetUtil(context);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_2);
		netUtil.queryUserMoney(params);
	}
	
	@Override
	public void receiveSuccess(NetReceiveDelegate req, String response) {
		try {
			NetUtil netUtil=(NetUtil)req;
			// Reads the public tag field, unlike the other cells, which call getTag.
			if (netUtil.tag==NetUtil.Net_Tag.Tag_1) {
				JSONObject jsonObject=new JSONObject(response);
				// An operFlag of 1 means the save succeeded. Any other value shows the server's
				// message instead.
				if (jsonObject.getInt("operFlag")==1) {
					TCustomer tCustomer=UserUtil.getMyUserProfile(context);
					// The profile takes the values the server echoes back, not the values typed in
					// the form.
					tCustomer.setCustomerName(jsonObject.getJSONObject("tcustomer").getString("customerName"));
					tCustomer.setSex(jsonObject.getJSONObject("tcustomer").getString("sex"));
					UserUtil.saveMyUserProfile(context, tCustomer);
					Common.showMiddleToast(context, "保存成功!");
				}else {
					Common.showAlert(context, jsonObject.getString("message"));
				}
			}else if (netUtil.tag==NetUtil.Net_Tag.Tag_2) {
				JSONObject jsonObject=new JSONObject(response);
				// getString throws if "integPoint" is absent, and that lands in the parse-failure
				// alert.
				remainMoneyTextView.setText(jsonObject.getString("integPoint")==null?"":jsonObject.getString("integPoint"));
			}
			
		} catch (Exception e) {
			Common.showAlert(context, "服务端数据解析失败");
		}
		// Cleared after either branch and after parse errors, so the save button works again.
		isLoading=false;
	}

	@Override
	public void receiveFail(NetReceiveDelegate req, String message) {
		Common.showAlert(context, message);
		// Failure also releases the lock so the user can retry.
		isLoading=false;
	}
	
	private View.OnClickListener saveUserListner=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			saveUser();
		}
	};
	
	private void saveUser(){
		String customername=nameEditText.getText().toString();
		// Only exactly empty text is rejected; a whitespace-only name passes.
		if ("".equals(customername)) {
			Common.showAlert(context, "请先填写姓名");
		}else if (!isLoading) {
			isLoading=true;
			Map<String, String>params=new HashMap<String, String>();
			params.put("customerId", UserUtil.getCustomerId(context));
			params.put("tcustomer.customerName", customername);
			params.put("tcustomer.sex",""+(sexid+1));
			NetUtil netUtil=new NetUtil(context);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_1);
			netUtil.saveCustomerInfo(params);
		}
	}
}
