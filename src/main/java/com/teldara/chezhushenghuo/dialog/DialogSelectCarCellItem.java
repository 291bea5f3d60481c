/*
 * Renders one row of the car picker: a button labelled with the car's licence number and type, and
 * a text line with its member and normal prices. Tapping the button reports the row's tag, parsed
 * as an integer, to the OnDialogSelectCarListener. The row built as the current selection has its
 * button disabled, so it cannot be tapped again.
 */
package com.teldara.chezhushenghuo.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.bean.TCar;

public class DialogSelectCarCellItem extends RelativeLayout {

	private Object tag;
	private TCar tCar;
	private boolean isSelected = false;
	private Button selectButton;
	private LinearLayout cell;
	public interface OnDialogSelectCarListener {
		void onClick (int tag);
	}
	
	private DialogSelectCarCellItem.OnDialogSelectCarListener onDialogSelectCarListener;
	
	public void setOnDialogSelectCarListener (DialogSelectCarCellItem.OnDialogSelectCarListener onDialogSelectCarListener) {
		this.onDialogSelectCarListener = onDialogSelectCarListener;
	}

	public DialogSelectCarCellItem(Context context, Object tag, TCar tCar, boolean isSelected) {
		super(context);
		this.isSelected = isSelected;
		this.tag = tag;
		this.tCar = tCar;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cell = (LinearLayout) inflater.inflate(R.layout.dialog_order_fail_select_car_item, null);
		
		selectButton = (Button) cell.findViewById(R.id.btn_car_select);
		
		TextView priceTextView = (TextView) cell.findViewById(R.id.tv_price);
		
		// Each part is added only when non-null: licence "A123" and type "Sedan" give "A123
		// (Sedan)", and a car with neither gives an empty label.
		String carInfo = "";
		if (tCar.getLisenseNo() != null) {
			carInfo += tCar.getLisenseNo();
		}
		
		if (tCar.getCarTypeName() != null) {
			carInfo += " ("+tCar.getCarTypeName() +")";
		}
		
		String priceString = "";
		if (tCar.getMemberPrice() != null) {
			// The trailing spaces keep the member price apart from the normal price that follows
			// on the same line.
			priceString += "现价："+ tCar.getMemberPrice() + "元      ";
		}
		if (tCar.getNormalPrice() != null) {
			priceString += "门市价："+ tCar.getNormalPrice() + "元" ;
		}
		
		priceTextView.setText(priceString);
		
		selectButton.setText(carInfo);
		if (isSelected) {
			selectButton.setEnabled(false);
		}else {
			selectButton.setEnabled(true);
		}
		selectButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (onDialogSelectCarListener != null) {
					// The tag must be a decimal integer string such as "2", otherwise
					// Integer.valueOf throws NumberFormatException.
					onDialogSelectCarListener.onClick(Integer.valueOf(tag.toString()));
				}
			}
		});
		addView(cell, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
	}
}
