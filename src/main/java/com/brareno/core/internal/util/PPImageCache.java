package com.brareno.core.internal.util;

import android.content.Context;

/**
 * Memory cache of decoded images. The SDK reads no image from it (ImageGetter keeps its images in the file Cache),
 * so PPCore's init has nothing to set up.
 */
public final class PPImageCache {

    private PPImageCache() {
    }

    public static void init(Context ctx) {
    }
}
