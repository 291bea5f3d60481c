/*
 * Shows a two-row list whose rows are two prebuilt cell views, personal details first and car
 * details second. The car cell is given this activity as well, and a result returned to the
 * activity that carries a car brand is passed to that cell through configCarInfo.
 */
package com.teldara.chezhushenghuo.activity_menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.teldara.chezhushenghuo.CheZhuShengHuoActivity;
import com.teldara.chezhushenghuo.R;
import com.teldara.chezhushenghuo.bean.CarBrand;
import com.teldara.chezhushenghuo.cell.PersonalCarInfoCell;
import com.teldara.chezhushenghuo.cell.PersonalInfoCell;

public class PersonalActivity extends CheZhuShengHuoActivity {
	
	private ListView listView;
	private PersonalAdapter adapter;
	private PersonalInfoCell personalInfoCell;
	private PersonalCarInfoCell personalCarInfoCell;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		initView();
	}
	
	private void initView() {
		listView = (ListView)findViewById(R.id.lv_personal);
		adapter = new PersonalAdapter(this);
		listView.setAdapter(adapter);
		
		// The adapter reads these fields only inside getView, which is called for drawing once the
		// list is laid out, so building them after setAdapter still fills both rows.
		personalInfoCell = new PersonalInfoCell(this);
		personalCarInfoCell = new PersonalCarInfoCell(this, this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result but RESULT_CANCELED counts as a reply.
		if (resultCode != RESULT_CANCELED) {
			CarBrand carBrand = (CarBrand)data.getSerializableExtra("carBrand");
			CarBrand carType = (CarBrand)data.getSerializableExtra("carType");
			CarBrand carThreeType = (CarBrand)data.getSerializableExtra("carThreeType");
			
			// Only a result that includes a brand updates the cell; carType and carThreeType are
			// passed on even when null.
			if (carBrand != null) {
				if (personalCarInfoCell != null) {
					personalCarInfoCell.configCarInfo(carBrand, carType, carThreeType);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private class PersonalAdapter extends BaseAdapter {

		private Context context;
		public PersonalAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View contentView = null;
			if (position == 0) {
				contentView = personalInfoCell;
			} else {
				contentView = personalCarInfoCell;
			}
			return contentView;
		}
	}
}
