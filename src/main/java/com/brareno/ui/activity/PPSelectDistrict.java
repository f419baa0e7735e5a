package com.brareno.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brareno.core.model.District;
import com.brareno.ui.R;
import com.brareno.ui.widget.PPCommonBaseAdapter;

/**
 * The area lists of the area screens (PPSelectCounty).
 */
class PPSelectDistrict {

	/** one area name per row; the one selected before is shown selected */
	static class DistrictAdapter extends PPCommonBaseAdapter<District> {
		private final int selectedSrl;

		DistrictAdapter(Context context, int selectedSrl, boolean county) {
			super(context, R.layout.pp_row_label);
			this.selectedSrl = selectedSrl;
		}

		@Override
		protected void setItemContent(int position, View view, District item) {
			TextView label = (TextView) view.findViewById(R.id.pp_row_label);
			label.setText(item.getDistrictName());
			label.setSelected(item.getDistrictSrl() == selectedSrl);
		}
	}
}
