package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.District;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;

/**
 * Lets the user pick a county within the district passed in the intent. It loads counties for that
 * district's srl from PPCore.listCounty into a rounded list and returns the chosen District to the
 * caller with RESULT_OK, its name replaced by the parent district's name.
 */
public class PPSelectCounty extends PPWhiteLabelSupportingActivity {

	/**
	 * Read from the county_srl extra and passed to the DistrictAdapter together with true.
	 */
	int previousSelectedCountySrl;
	District district;

	PPSelectDistrict.DistrictAdapter adapter;
	RoundedRectListView lv;

	/**
	 * Filled from the incoming district in init and read at click time, when it is copied onto the
	 * chosen county.
	 */
	String districtName = null;

	@Override
	int getContentId() {
		return R.layout.pp_select_county;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Utility.checkValidInstance(true)) {
			finish();
		}
	}

	@Override
	void init() {
		// The incoming district arrives under the county key, and its srl selects which counties
		// to load.
		district = getIntent().getExtras().getParcelable("county");
		previousSelectedCountySrl = getIntent().getExtras().getInt("county_srl");
		lv = (RoundedRectListView)findViewById(R.id.countylist);
		adapter = new PPSelectDistrict.DistrictAdapter(getApplicationContext(), previousSelectedCountySrl, true);
		lv.setAdapter(adapter);
		adapter.setListViewHeightAutoChange(lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent it = new Intent();
				District district = adapter.getItem(position);
				// The returned county carries the parent district's name; for example, picking any
				// county under district D returns that county with name D.
				district.setDistrictName(districtName);
				it.putExtra("county", district);
				setResult(Activity.RESULT_OK, it);

				finish();
			}
		});

		// Set after the click listener is attached but before any data loads, so a click always
		// sees the name.
		districtName = district.getDistrictName();
		setTitle(districtName);

		reloadData();
	}

	@Override
	protected void reloadData() {

		showLoadingSplash();
		PPCore.getInstance().listCounty(new ApiCallbackAdapter<List<District>>() {

			@Override
			public void onError(Throwable e) {

				gotoError(e);
			}

			@Override
			public void onSuccess(List<District> countyList) {

				// Clearing first keeps a reload from adding duplicate rows to the list.
				adapter.clear();

				for (District county : countyList) {
					adapter.add(county);
				}
				adapter.notifyDataSetChanged();

				// The loading splash is stopped only on success; errors go to gotoError.
				stopLoadingSplash();
			}
		}, district.getDistrictSrl());
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		return false;
	}
}
