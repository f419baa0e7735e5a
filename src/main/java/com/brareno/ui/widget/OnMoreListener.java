/*
 * Single-method callback through which an implementer receives a PagingParam in onMore.
 */
package com.brareno.ui.widget;

import com.brareno.core.model.PagingParam;

public interface OnMoreListener {
    public void onMore(PagingParam param);
}
