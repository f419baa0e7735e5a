/*
 * Game-list adapter that wraps each App in a PPGameItem. Every item shares one placeholder bitmap
 * and the pixel size of R.dimen.pp_img_app, and PPCommonAdapter binds the rows.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.model.App;
import com.brareno.ui.R;

public class PPGameAdapter extends PPCommonAdapter<PPGameItem> {

    int imgWidth;
    BitmapDrawable defaultImg;
    Context ctx;

    public PPGameAdapter(Context context) {
        super(context, R.layout.pp_row_common);
        ctx = context;
        // Decoded once per adapter and shared by every item created in add(App).
        defaultImg = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.pp_loading_icon_game));
        this.setNotifyOnChange(false);
        this.imgWidth = getContext().getResources().getDimensionPixelSize(R.dimen.pp_img_app);

    }

    /**
     * Same setup as the one-argument constructor, with a caller-chosen row layout that must
     * provide the ids Tag looks up.
     */
    public PPGameAdapter(Context context, int resource) {
        super(context, resource);
        ctx = context;
        defaultImg = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.pp_loading_icon_game));
        this.setNotifyOnChange(false);
        this.imgWidth = getContext().getResources().getDimensionPixelSize(R.dimen.pp_img_app);
    }

    public void add(App app) {
        // Each call adds one item built from the shared placeholder and width read in the
        // constructor.
        this.add(new PPGameItem(app, defaultImg, imgWidth));
    }
}
