/*
 * Abstract list adapter that inflates a row from the given layout only when no recycled view is
 * supplied, then hands non-null items to setItemContent. requestInvalidate throttles redraw
 * requests through the PPCore handler.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brareno.core.internal.PPCore;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PPCommonBaseAdapter<T> extends PPListAdapter<T> {

    protected final int resource;
    final AtomicBoolean isInvalidating = new AtomicBoolean(false);

    public PPCommonBaseAdapter(Context context, int resource) {
        super(context, resource);
        this.resource = resource;
    }

    protected abstract void setItemContent(int position, View view, T item);

    protected void setCustomBackground(int position, View view) {
    }

    @Override
    View getItemView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = this.layoutInflater.inflate(this.resource, parent, false);
            // Called only for freshly inflated views, so a recycled row keeps the background set
            // for the position it was first created at.
            setCustomBackground(position, view);
        }

        final T item = getItem(position);
        if (item != null) {
            setItemContent(position, view, item);
        }
        return view;
    }

    protected void requestInvalidate() {
        // While a post is pending, further calls do nothing. The flag is cleared just before
        // notifying, so many calls within 1000 ms produce one notifyDataSetInvalidated.
        if (!isInvalidating.get()) {
            isInvalidating.set(true);
            PPCore.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isInvalidating.set(false);
                    notifyDataSetInvalidated();
                }
            }, 1000);
        }
    }
}
