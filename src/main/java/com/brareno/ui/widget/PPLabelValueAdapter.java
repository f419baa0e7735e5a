/*
 * Fills each pp_row_label_and_value row with an item's label and value text, and hides the row's
 * arrow when the item asks for none.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.ui.R;

public class PPLabelValueAdapter<T extends PPLabelValueItem> extends PPCommonBaseAdapter<T> {

	public PPLabelValueAdapter(Context context) {
		super(context, R.layout.pp_row_label_and_value);
	}

	@Override
	protected void setItemContent(int position, View view, T item) {
		TextView labelView = ((TextView) view.findViewById(R.id.pp_row_label));
		TextView valueView = ((TextView) view.findViewById(R.id.pp_row_value));
		ImageView arrowView = ((ImageView) view.findViewById(R.id.pp_row_arrow));

		labelView.setText(item.getLabel());
		valueView.setText(item.getValue());
		
		// Visibility is only changed when the item hides the arrow; otherwise the view is left as
		// it is.
		if(!item.showArrow()){
			arrowView.setVisibility(View.GONE);
		}
	}
}
