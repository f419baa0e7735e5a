/*
 * Adds a button listener, a button tag, an item id and a processing flag to the row contract.
 */
package com.brareno.ui.widget;

import android.view.View;

public interface PPCommonButtonItem extends PPCommonBaseItem {

    View.OnClickListener getButtonClickListener();

    Object getButtonTagInfo();

    int getItemId();

    public boolean isProcessing();

    public void setProcessing(boolean b);
}
