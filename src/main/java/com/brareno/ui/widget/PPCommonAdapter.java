/*
 * Binds PPCommonBaseItem rows into pp_row_common, or into a given layout with the same ids. The
 * base adapter inflates or recycles a row and calls setItemContent, which gets a cached Tag of
 * child views and fills the icon, top text and bottom text, hiding each text view whose value is
 * null. Icons load through a PPImage callback that either paints the ImageView directly or asks
 * the base class for a delayed list invalidate. Subclasses override showArrow and showBottom to
 * drop the arrow or the bottom line.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;

public class PPCommonAdapter<T extends PPCommonBaseItem> extends PPCommonBaseAdapter<T> {

    public PPCommonAdapter(Context context) {
        this(context, R.layout.pp_row_common);
    }

    public PPCommonAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    protected void setItemContent(int position, View view, T item) {
        final Tag tag = getTagFromView(view);
        final PPImage icon = item.getIcon();
        // With no icon, the ImageView is hidden only if it also lacks a foreground drawable;
        // otherwise it keeps its current visibility and background and just mirrors the row's
        // pressed state.
        if (icon == null) {
            if (tag.imageView.getDrawable() == null) {
                tag.imageView.setVisibility(View.GONE);
            }
            tag.imageView.setPressed(view.isPressed());

        } else {
            final ImageView iv = tag.imageView;
            iv.setVisibility(View.VISIBLE);
            // The ImageView's own tag holds the icon it should now show, so a late callback can
            // tell that the view was recycled for another row.
            iv.setTag(icon);
            BitmapDrawable icon1 = icon.getIcon(new PPImageCallback() {
                PPImage cbIcon = icon;

                @Override
                public void onImageLoaded(BitmapDrawable bitmapDrawable) {
                    // The bitmap is applied directly only when the view still shows this icon and
                    // the row is not position 0; every other case falls back to requestInvalidate,
                    // which redraws the list once after a delay.
                    if (cbIcon == iv.getTag() && position != 0) {
                        iv.setBackgroundDrawable(bitmapDrawable);
                    } else {
                        requestInvalidate();
                    }
                }
            });
            icon1.setDither(false);
            tag.imageView.setBackgroundDrawable(icon1);
        }

        if (item.getTopString() == null) {
            tag.textViewTop.setVisibility(View.GONE);
        } else {
            tag.textViewTop.setVisibility(View.VISIBLE);
            tag.textViewTop.setText(item.getTopString());
        }

        // getBottomString is evaluated here and again when set, so showBottom returning false
        // skips it entirely.
        if (showBottom() == false || item.getBottomString(getContext()) == null) {
            tag.textViewBottom.setVisibility(View.GONE);
        } else {
            tag.textViewBottom.setVisibility(View.VISIBLE);
            tag.textViewBottom.setText(item.getBottomString(getContext()));
        }
    }

    protected Tag getTagFromView(View view) {
        Tag tag = (Tag) view.getTag();
        if (tag == null) {
            tag = new Tag(view);
            view.setTag(tag);

            // Runs only when the Tag is first built, so arrow hiding and row disabling happen once
            // per inflated view, not on each rebind.
            if (showArrow() == false) {
                View arrowView = view.findViewById(R.id.pp_row_arrow);
                view.setEnabled(false);
                if (arrowView != null) {
                    arrowView.setVisibility(View.GONE);
                }
            }
        }

        // set font
        Utility.setGlobalFont(view);
        return tag;
    }

    protected boolean showArrow() {
        return true;
    }

    protected boolean showBottom() {
        return true;
    }

    public static class Tag {
        /** ICON */
        public final ImageView imageView;
        /** NICKNAME */
        public final TextView textViewTop;
        /** LAST PLAYED */
        public final TextView textViewBottom;

        public Tag(View view) {
            this.imageView = (ImageView) view.findViewById(R.id.pp_image);
            this.textViewTop = (TextView) view.findViewById(R.id.pp_name);
            this.textViewBottom = (TextView) view.findViewById(R.id.pp_lastplayed);
        }
    }
}
