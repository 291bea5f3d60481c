/*
 * A full-screen panel for booking a service slot. It offers nine check boxes: three days, starting
 * tomorrow, each at 10:00, 14:00 and 18:00. The constructor builds the views and sends three
 * busy-slot queries tagged Tag_1, and each reply disables the taken boxes for its date. The click
 * listener keeps at most one box ticked and records its day and hour. The confirm button copies
 * these into carInfo and sends the booking tagged Tag_2; on success it opens SuccessOrderActivity
 * and calls exit on the application.
 */
package com.teldara.chezhushenghuo.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.SuccessOrderActivity;
import com.teldara.chezhushenghuo.SysApplication;
import com.teldara.chezhushenghuo.bean.ByTbList;
import com.teldara.chezhushenghuo.bean.CarInfo;
import com.teldara.chezhushenghuo.bean.TAppointment;
import com.teldara.chezhushenghuo.net.NetReceiveDelegate;
import com.teldara.chezhushenghuo.net.NetUtil;
import com.teldara.chezhushenghuo.util.JsonUtil;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 技师时间状态选择对话框
 */
public class TechnicianStateDialog extends RelativeLayout implements NetReceiveDelegate{
	/**
	 * Used to inflate the layout, build each NetUtil, show toasts and start the success activity.
	 */
	private Context context;
	private OnTechnicianListener onTechnicianListener;
	private CheckBox box1=null;
	private CheckBox box2=null;
	private CheckBox box3=null;
	private CheckBox box4=null;
	private CheckBox box5=null;
	private CheckBox box6=null;
	private CheckBox box7=null;
	private CheckBox box8=null;
	private CheckBox box9=null;
	/**
	 * Supplies every booking parameter, and receives the chosen day and hour before the booking is
	 * sent.
	 */
	private CarInfo carInfo=null;
	/**
	 * Zero means no slot is chosen, and the confirm button refuses to send in that case. Otherwise
	 * it is 1, 2 or 3, the number of days after today, which picks the row of boxes.
	 */
	private int day=0;
	/**
	 * Start hour of the chosen slot (10, 14 or 18), or 0 together with day 0.
	 */
	private int hour=0;
	/**
	 * Holds tomorrow's date as yyyy-MM-dd. It is matched against a reply's dayTime to pick the
	 * first row of boxes (box1 to box3). secondDay and thirdDay hold the dates two and three days
	 * ahead, for box4 to box6 and box7 to box9.
	 */
	private String firstDay="";
	private String secondDay="";
	private String thirdDay="";
	/**
	 * Enforces single selection. Example: box1 is ticked and the user taps box5. The tap has
	 * already ticked box5, so nochecked clears all nine, box5 is ticked again, and day becomes 2
	 * and hour 14. Unticking the ticked box clears everything and resets day and hour to 0.
	 */
	OnClickListener onClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// The id gives the grid cell: cb1 to cb3 are day 1, cb4 to cb6 day 2, cb7 to cb9 day
			// 3, and within each group the hours are 10, 14 and 18 in order.
			switch (arg0.getId()) {
			case R.id.cb1:
					if(box1.isChecked()){
						nochecked();
						box1.setChecked(true);
						day=1;
						hour=10;
					}else{
						nochecked();
						day=0;
						hour=0;
					}
				break;
			case R.id.cb2:
				if(box2.isChecked()){
					nochecked();
					box2.setChecked(true);
					day=1;
					hour=14;
				}else{
					nochecked();
					day=0;
					hour=0;
				}
			break;
			case R.id.cb3:
				if(box3.isChecked()){
					nochecked();
					box3.setChecked(true);
					day=1;
					hour=18;
				}else{
					nochecked();
					day=0;
					hour=0;
				}
				break;
			case R.id.cb4:
				if(box4.isChecked()){
					nochecked();
					box4.setChecked(true);
					day=2;
					hour=10;
				}else{
					nochecked();
					day=0;
					hour=0;
				}
				break;
			case R.id.cb5:
				if(box5.isChecked()){
					nochecked();
					box5.setChecked(true);
					day=2;
					hour=14;
				}else{
					nochecked();
					day=0;
					hour=0;
				}
			break;
			case R.id.cb6:
				if(box6.isChecked()){
					nochecked();
					box6.setChecked(true);
					day=2;
					hour=18;
				}else{
					nochecked();
					day=0;
					hour=0;
				}
					break;
			case R.id.cb7:
				if(box7.isChecked()){
					nochecked();
					box7.setChecked(true);
					day=3;
					hour=10;
				}else{
					nochecked();
					day=0;
					hour=0;
				}
					break;
			case R.id.cb8:
				if(box8.isChecked()){
					nochecked();
					box8.setChecked(true);
					day=3;
					hour=14;
				}else{
					nochecked();
					day=0;
					hour=0;
				}
					break;
			case R.id.cb9:
				if(box9.isChecked()){
					nochecked();
					box9.setChecked(true);
					day=3;
					hour=18;
				}else{
					nochecked();
					day=0;
					hour=0;
				}
					break;
			default:
				break;
			}
		}
	};
	/**
	 * Does nothing, but attaching a listener makes the root view clickable, so taps on the panel
	 * background are consumed and do not reach views underneath.
	 */
	private View.OnClickListener bgViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	
	/* 关闭对话框 */
	private View.OnClickListener closeAction = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			removeFromSuperView();
		}
	};
	/**
	 * Called only from removeFromSuperView, just before the panel leaves its parent.
	 */
	public interface OnTechnicianListener {
		public void onTechnicianDialogClosed();
	}

	public void setOnTechnicianListener(
			OnTechnicianListener onTechnicianListener) {
		this.onTechnicianListener = onTechnicianListener;
	}

	/**
	 * carInfo must not be null and must hold a repairId. initView runs first so that the box
	 * fields exist before any busy reply can touch them.
	 */
	public TechnicianStateDialog(Context context,CarInfo  carInfo) {
		super(context);
		this.context = context;
		this.carInfo=carInfo;
		initView();
		getTodayData();
		Date tomo=getTomoData();
		Date theDay=getTheDayData();
		Date fourDay=getFourDayData();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// the three selectable days start with tomorrow
		this.firstDay=formatter.format(tomo);
		this.secondDay=formatter.format(theDay);
		this.thirdDay=formatter.format(fourDay);
		// All three requests report to this object with the same tag, so replies can arrive in any
		// order and are matched to a row only by the dayTime they echo.
		queryBusyTb(carInfo.getRepairId(),this.firstDay);
		queryBusyTb(carInfo.getRepairId(),this.secondDay);
		queryBusyTb(carInfo.getRepairId(),this.thirdDay);
	}

	public static Date getTodayData(){
		return new Date(System.currentTimeMillis());
	}
	/**
	 * Adds one DAY_IN_MILLIS to the current time. The three day getters differ only in how many
	 * days they add (1, 2 and 3).
	 */
	public static Date getTomoData(){
		return new Date(System.currentTimeMillis()+DateUtils.DAY_IN_MILLIS);
	}
	public static Date getTheDayData(){
		return new Date(System.currentTimeMillis()+2*DateUtils.DAY_IN_MILLIS);
	}
	public static Date getFourDayData(){
		return new Date(System.currentTimeMillis()+3*DateUtils.DAY_IN_MILLIS);
	}
	/**
	 * Inflates the panel layout, finds the nine boxes and wires them to the shared listener. It
	 * also wires the close and confirm controls and adds the layout so that it fills this view.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_technician_state, null);
		view.setOnClickListener(bgViewClickListener);

		ImageView closeButton = (ImageView) view.findViewById(R.id.ib_close_js);
		closeButton.setOnClickListener(closeAction);
		box1=(CheckBox) view.findViewById(R.id.cb1);
		box2=(CheckBox) view.findViewById(R.id.cb2);
		box3=(CheckBox) view.findViewById(R.id.cb3);
		box4=(CheckBox) view.findViewById(R.id.cb4);
		box5=(CheckBox) view.findViewById(R.id.cb5);
		box6=(CheckBox) view.findViewById(R.id.cb6);
		box7=(CheckBox) view.findViewById(R.id.cb7);
		box8=(CheckBox) view.findViewById(R.id.cb8);
		box9=(CheckBox) view.findViewById(R.id.cb9);
		box1.setOnClickListener(onClickListener);
		box2.setOnClickListener(onClickListener);
		box3.setOnClickListener(onClickListener);
		box4.setOnClickListener(onClickListener);
		box5.setOnClickListener(onClickListener);
		box6.setOnClickListener(onClickListener);
		box7.setOnClickListener(onClickListener);
		box8.setOnClickListener(onClickListener);
		box9.setOnClickListener(onClickListener);
		Button sureorder=(Button) view.findViewById(R.id.btn_sureOrder);
		sureorder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A day of 0 means nothing is ticked, so the user gets a prompt and no request is
				// sent.
				if(day==0){
					Toast.makeText(context, "请先选择为您服务的时间", Toast.LENGTH_SHORT).show();
				}else{
					System.out.println("=="+day+"==="+hour);
					// Stored as strings, because saveAppAppointServ reads them back as servTime
					// and specificTime.
					carInfo.setDay(""+day);
					carInfo.setHour(""+hour);
					saveAppAppointServ();
				}
				
			}
		});

		LayoutParams layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		addView(view, layoutParams);
	}
	/**
	 * setChecked does not fire the OnClickListener, so clearing the boxes here cannot call back
	 * into the selection logic.
	 */
	private void nochecked(){
		box1.setChecked(false);
		box2.setChecked(false);
		box3.setChecked(false);
		box4.setChecked(false);
		box5.setChecked(false);
		box6.setChecked(false);
		box7.setChecked(false);
		box8.setChecked(false);
		box9.setChecked(false);
	}
	/**
	 * The listener is told first, then the panel detaches itself. This assumes the panel is
	 * attached, because getParent is cast and used without a check.
	 */
	private void removeFromSuperView() {
		if (onTechnicianListener != null)
			onTechnicianListener.onTechnicianDialogClosed();
		ViewGroup parent = (ViewGroup) getParent();
		parent.removeView(this);
	}
	/**
	 * Each query uses its own NetUtil. Tag_1 sends the reply into the busy-slot branch of
	 * receiveSuccess.
	 */
	private void queryBusyTb(String repairId,String dayTime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("repairId", repairId);
		params.put("dayTime", dayTime);
		NetUtil nu = new NetUtil(context);
		nu.setDelegate(this);
		nu.setTag(NetUtil.Net_Tag.Tag_1);
		nu.queryBusyTb(params);
	}
	/**
	 * Builds the booking form from carInfo. The getters followed by toString must return non-null
	 * values. The chosen goods list is sent as one JSON string under selectGoods.
	 */
	private void saveAppAppointServ() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("isOnePrice", carInfo.getIsOnePrice().toString());
		params.put("carBeauty", ""+carInfo.getCarBeauty());
		params.put("appointment.carBeautyFee", carInfo.getCarBeautyFee());
		params.put("repairId", carInfo.getRepairId());
		params.put("car.carId", carInfo.getCarid().toString());
		params.put("car.carBrand", carInfo.getCarBrand().toString());
		params.put("car.certType", carInfo.getCertType().toString());
		params.put("car.carStyle", carInfo.getCarStyle().toString());
		params.put("car.lisenseNo", carInfo.getCarNum().toString());
		params.put("car.carFrame", carInfo.getCarJia().toString());
		params.put("customer.customerId", carInfo.getCustomerId().toString());
		params.put("appointment.memberPoints",carInfo.getTotalFee().toString());
		params.put("appointment.servFee", carInfo.getServFee().toString());
		params.put("appointment.appointDate", carInfo.getAppointDate().toString());
		params.put("appointment.servAddress", carInfo.getServdetailAddress());
		params.put("appointment.goodsPrice", carInfo.getGoodsPrice().toString());
		params.put("appointment.servSpecCountyId", carInfo.getCountyId().toString());
		params.put("appointment.servTime", carInfo.getDay());
		params.put("appointment.specificTime", carInfo.getHour());
		// The discount exchange code is sent only when it is non-empty. getCode must not return
		// null.
		if(!carInfo.getCode().equals("")){
			params.put("disTick.TDiscountTick.exchangeCode", carInfo.getCode().toString());
		}
        String json = JsonUtil.toJson(carInfo.getGoodInfos());
        System.out.println("===="+json);
        params.put("selectGoods", json);
        params.put("servProductId", carInfo.getServProductId());
        params.put("carBeauty", ""+carInfo.getCarBeauty());
		params.put("appointment.carBeautyFee", carInfo.getCarBeautyFee());
		NetUtil nu = new NetUtil(context);
		nu.setDelegate(this);
		nu.setTag(NetUtil.Net_Tag.Tag_2);
		nu.saveAppAppointServ(params);	
	}
	/**
	 * Every request reports here, and the NetUtil tag tells them apart. Tag_2 is the booking
	 * result; any other tag is treated as a busy-slot reply.
	 */
	@Override
	public void receiveSuccess(NetReceiveDelegate netData, String result) {
		NetUtil nu=(NetUtil)netData;
		try {
			JSONObject jsonObject=new JSONObject(result);
			if(nu.tag==NetUtil.Net_Tag.Tag_2){
				String ctFlag=jsonObject.getString("ctFlag");
				String message=jsonObject.getString("message");
				// A ctFlag of "1" means the booking was accepted. The returned appointment's id
				// goes to SuccessOrderActivity, and exit runs only after that activity has been
				// started. Any other flag shows the server's message.
				if(ctFlag.equals("1")){
					Intent intent=new Intent(context,SuccessOrderActivity.class);
					TAppointment item=(TAppointment) JsonUtil.json2Any(jsonObject.getString("appointment"), new TypeToken<TAppointment>() {}.getType());
					intent.putExtra("appointId",item.getAppointId());
					context.startActivity(intent);
					SysApplication.getInstance().exit();
				}else{
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			}else{
				// The echoed date selects the row to update. If it matches none of the three
				// dates, no box is disabled, but the stale-selection check below still runs.
				String dayTime=jsonObject.getString("dayTime");
				Type listType = new TypeToken<List<ByTbList>>() {
				}.getType();
				if(dayTime.equals(firstDay)){
					List<ByTbList> slots = (List<ByTbList>) JsonUtil.json2Any(jsonObject.getString("byTbList"), listType);
					for (ByTbList byTbList : slots) {
						System.out.println(byTbList.getTime()+"==今天=="+byTbList.getIsBusy());
							// A box is disabled only for an exact time of "10:00", "14:00" or
							// "18:00" with isBusy "1"; any other time or flag is ignored. Disabled
							// boxes are never enabled again while the panel exists.
							if(byTbList.getTime().equals("10:00")){
								if(byTbList.getIsBusy().equals("1")){
									box1.setEnabled(false);
								}
							}else if(byTbList.getTime().equals("14:00")){
								if(byTbList.getIsBusy().equals("1")){
									box2.setEnabled(false);
								}
							}else if(byTbList.getTime().equals("18:00")){
								if(byTbList.getIsBusy().equals("1")){
									box3.setEnabled(false);
								}
							}
						}
				}else if(dayTime.equals(secondDay)){
					List<ByTbList> slots = (List<ByTbList>) JsonUtil.json2Any(jsonObject.getString("byTbList"), listType);
					for (ByTbList byTbList : slots) {
						System.out.println(byTbList.getTime()+"==明天=="+byTbList.getIsBusy());
							if(byTbList.getTime().equals("10:00")){
								if(byTbList.getIsBusy().equals("1")){
									box4.setEnabled(false);
								}
							}else if(byTbList.getTime().equals("14:00")){
								if(byTbList.getIsBusy().equals("1")){
									box5.setEnabled(false);
								}
							}else if(byTbList.getTime().equals("18:00")){
								if(byTbList.getIsBusy().equals("1")){
									box6.setEnabled(false);
								}
							}
						}
				}else if(dayTime.equals(thirdDay)){
					List<ByTbList> slots = (List<ByTbList>) JsonUtil.json2Any(jsonObject.getString("byTbList"), listType);
					for (ByTbList byTbList : slots) {
						System.out.println(byTbList.getTime()+"==后天=="+byTbList.getIsBusy());
							if(byTbList.getTime().equals("10:00")){
								if(byTbList.getIsBusy().equals("1")){
									box7.setEnabled(false);
								}
							}else if(byTbList.getTime().equals("14:00")){
								if(byTbList.getIsBusy().equals("1")){
									box8.setEnabled(false);
								}
							}else if(byTbList.getTime().equals("18:00")){
								if(byTbList.getIsBusy().equals("1")){
									box9.setEnabled(false);
								}
							}
						}
				}
				// A slot ticked before this reply and now disabled as busy is dropped.
				for(CheckBox box : new CheckBox[]{box1,box2,box3,box4,box5,box6,box7,box8,box9}){
					if(box.isChecked() && !box.isEnabled()){
						nochecked();
						day=0;
						hour=0;
					}
				}
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void receiveFail(NetReceiveDelegate netData, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
}
