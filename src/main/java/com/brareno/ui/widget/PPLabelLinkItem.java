/*
 * Row item that supplies two resource ids, a label and a URL.
 */
package com.brareno.ui.widget;

public interface PPLabelLinkItem {
	int getLabelRes();

	int getUrlRes();
}
