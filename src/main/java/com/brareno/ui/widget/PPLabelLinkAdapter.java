/*
 * Fills each pp_row_label row with the label string resource of a PPLabelLinkItem; the item's URL
 * resource is not read here.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brareno.ui.R;

public class PPLabelLinkAdapter<T extends PPLabelLinkItem> extends PPCommonBaseAdapter<T> {

	public PPLabelLinkAdapter(Context context) {
		super(context, R.layout.pp_row_label);
	}

	@Override
	protected void setItemContent(int position, View view, T item) {
		((TextView) view.findViewById(R.id.pp_row_label)).setText(item.getLabelRes());
	}

}
