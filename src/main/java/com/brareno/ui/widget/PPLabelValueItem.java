/*
 * Row item that supplies label and value text and whether an arrow shows.
 */
package com.brareno.ui.widget;

public interface PPLabelValueItem {
    String getLabel();

    String getValue();
    
    boolean showArrow();
}
