package com.brareno.ui.widget.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.model.ImageCallbackAdapter;

/**
 * An image loaded from a URL through ImageGetter (cached): the loading drawable until it arrives, the error one if it fails.
 */
public class PPUrlImage implements PPImage {
    private final BitmapDrawable errorDrawable;
    private final String url;
    private BitmapDrawable current;
    private boolean requested = false;
    private PPImageCallback latestCallback;

    public PPUrlImage(BitmapDrawable loadingDrawable, BitmapDrawable errorDrawable, String url) {
        this.current = loadingDrawable;
        this.errorDrawable = errorDrawable;
        this.url = url;
    }

    @Override
    public BitmapDrawable getIcon(final PPImageCallback callback) {
        latestCallback = callback;
        if (!requested && url != null) {
            requested = true;
            ImageGetter.getImage(new ImageCallbackAdapter() {
                @Override
                public void onLoad(Bitmap bitmap) {
                    current = new BitmapDrawable(bitmap);
                    latestCallback.onImageLoaded(current);
                }

                @Override
                public void onError(Throwable e) {
                    current = errorDrawable;
                    latestCallback.onImageLoaded(current);
                }
            }, url, true);
        }
        return current;
    }
}
