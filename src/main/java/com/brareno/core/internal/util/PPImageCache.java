package com.brareno.core.internal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded images, sized to an eighth of the app's heap.
 */
public final class PPImageCache {
    private static LruCache<String, Bitmap> cache;

    private PPImageCache() {
    }

    public static synchronized void init(Context ctx) {
        if (cache == null) {
            cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }
    }
}
