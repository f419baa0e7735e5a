/*
 * Loads images by URL for a callback: getImage hands each request to a shared 20-thread pool,
 * where ImageGetRunnable tries the file cache when caching is allowed and otherwise downloads
 * through the shared RequestProcessor. Results and errors are posted to the core Handler, so
 * ImageApiCallback runs there. It decodes the downloaded temp file, hands the bitmap on, then
 * caches or deletes that file. URLs whose fetch failed for reasons other than a timeout or I/O
 * error are kept in a static set and rejected at once until resetNotExistUrlSet clears it. Static
 * helpers also write a bitmap to a temp PNG, crop and scale a bitmap to a target size, and decode
 * with power-of-two downsampling.
 */
package com.brareno.core.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;

import com.brareno.core.ApiCallback;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.PPException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.model.ImageCallback;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.UrlFileGetRequest;
import com.brareno.core.internal.request.dto.UrlFile;
import com.brareno.core.internal.util.Cache;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageGetter {
    /**
     * Default side length, in pixels, that resize uses when no target size is given (see
     * DEFAULT_COOR).
     */
    private static final int IMAGE_MAX_SIZE = 108;
    /**
     * URLs that failed for good; ImageApiCallback.onError fills it and getImage checks it before
     * any work is queued, so it is touched from the calling thread and from the Handler thread.
     */
    private static HashSet<String> notExistFileSet = new HashSet<String>();
    /**
     * Set only by resetExecutor, which builds a new pool each time rather than reusing one after
     * shutdown.
     */
    private static ExecutorService exec = null;
    static RequestProcessor procssor;
    static {
        // The pool must exist before the first getImage call, so it is built when the class loads.
        resetExecutor();
        procssor = new RequestProcessor(PPConfig.ApiServer.REAL);
    }

    public static void resetNotExistUrlSet() {
        notExistFileSet.clear();
    }

    /**
     * Stores a file under the cache name derived from url, so a later cacheable getImage for the
     * same url is served from cache without a download; a null url is ignored.
     */
    public static void putProfileImage(File file, String url) {
        if (url == null) {
            return;
        }

        String filename = Cache.getCacheFileName(url);
        Cache.saveFile(filename, file);
    }

    /**
     * A null url returns without calling the callback at all. A url already in notExistFileSet
     * fails synchronously on the calling thread. Every other request runs on the pool and reports
     * back through the core Handler.
     */
    public static void getImage(ImageCallback callback, String url, boolean cacheable) {
        if (url == null) {
            return;
        }

        if (notExistFileSet.contains(url)) {
            callback.onError(new PPException("not exist url:" + url));
            return;
        }

        ImageApiCallback apiCallback = new ImageApiCallback(callback, url, cacheable);
        Runnable runnable = new ImageGetRunnable(url, cacheable, apiCallback, PPCore.getInstance().getHandler());
        exec.execute(runnable);
    }

    /**
     * Receives the network result on the Handler thread and adapts it to the ImageCallback; cache
     * hits skip this class and call the wrapped callback directly.
     */
    static class ImageApiCallback implements ApiCallback<UrlFile> {
        ImageCallback callback;
        final String url;
        final boolean cacheable;

        ImageApiCallback(ImageCallback callback, String url, boolean cacheable) {
            this.callback = callback;
            this.url = url;
            this.cacheable = cacheable;
        }

        @Override
        public void onPrepare() {
            callback.onPrepare();
        }

        @Override
        public void onError(Throwable e) {
            // A RequestFailException is unwrapped so its inner cause decides. For example, one
            // wrapping an IOException, or a TimeoutException, counts as transient and is not
            // recorded; any other failure marks the url so getImage rejects it next time. The
            // original exception, not the cause, is passed on.
            Throwable cause = e instanceof RequestFailException ? ((RequestFailException) e).getThrowable() : e;
            if (!(e instanceof TimeoutException) && !(cause instanceof IOException)) {
                notExistFileSet.add(url);
            }
            callback.onError(e);
        }

        @Override
        public void onSuccess(final UrlFile result) {
            try {
                // Decoded on the Handler thread with downsampling toward a long side near 972
                // pixels; the bitmap is delivered before the temp file is cached or deleted.
                Bitmap bitmap = decodeFile(result.getTempFile());
                callback.onLoad(bitmap);

                if (cacheable) {
                    // storing cacheFile is not mandatory, open new thread
                    new Thread(new Runnable() {
                        public void run() {
                            // Deletion waits until saveFile returns, on the same background
                            // thread, so the save is never handed a deleted file.
                            Cache.saveFile(result.getFileName(), result.getTempFile());
                            PPLog.d(PPConstant.LOG_TAG_UI, "delete temp file after save file");
                            result.getTempFile().delete();
                        }
                    }).start();
                } else {
                    result.getTempFile().delete();
                }
            } catch (Exception e) {
                // A decode failure reports an error but does not mark the url as missing, and the
                // temp file is still removed.
                callback.onError(e);
                result.getTempFile().delete();
            }
        }

        /**
         * Duplicate-request notices are dropped; nothing reaches the ImageCallback.
         */
        @Override
        public void onAlreadyRunning() {
        }
    }

    static class ImageGetRunnable implements Runnable {
        final String url;
        final boolean cacheable;
        final ImageApiCallback apiCallback;
        final Handler handler;

        public ImageGetRunnable(String url, boolean cacheable, ImageApiCallback apiCallback, Handler handler) {
            this.url = url;
            this.cacheable = cacheable;
            this.apiCallback = apiCallback;
            this.handler = handler;
        }

        /**
         * Runs on a pool thread; every outcome is posted to handler, so callbacks never run on the
         * pool.
         */
        public void run() {
            try {
                if (cacheable) {
                    final Bitmap bitmap;
                    // The cache is consulted only when cacheable; a missing entry, or a file
                    // BitmapFactory cannot decode (null bitmap), falls through to the network
                    // fetch.
                    FileInputStream stream = Cache.checkAndGetFileStream(Cache.getCacheFileName(url));
                    if (stream != null) {
                        bitmap = BitmapFactory.decodeStream(stream);
                        Util.closeQuietly(stream);
                        if (bitmap != null) { // if fails, go to next step
                            handler.post(new Runnable() {
                                public void run() {
                                    // A cache hit goes straight to ImageCallback.onLoad, bypassing
                                    // ImageApiCallback because there is no temp file to handle.
                                    apiCallback.callback.onLoad(bitmap);
                                }
                            });
                            return;
                        }
                    }
                }

                // get from network
                final UrlFile file = procssor.execV2(new UrlFileGetRequest(url.toString()), null);
                // The download result is handled by ImageApiCallback.onSuccess on the Handler
                // thread.
                handler.post(new Runnable() {
                    public void run() {
                        apiCallback.onSuccess(file);
                    }
                });


            } catch(final Throwable e) {
                // Throwable is caught so that any failure, errors included, becomes an onError on
                // the Handler instead of ending the pool task silently; the status line is logged
                // only for RequestFailException.
                StringBuilder msg = new StringBuilder("get image error. url:").append(url);
                if (e instanceof RequestFailException) {
                    msg.append(",status line:").append(e.getMessage());
                }
                PPLog.w(PPConstant.LOG_TAG_UI, msg.toString());
                handler.post(new Runnable() {
                    public void run() {
                        apiCallback.onError(e);
                    }
                });
            }
        }

    }

    /**
     * Writes image as PNG into the cache temp directory and returns the file, which the caller
     * then owns and must delete; on any failure the partial file is removed and null is returned.
     */
    public static File createTempPngFile(Bitmap image) {
        File tempFile = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            tempFile = File.createTempFile("upload_img", ".png", Cache.getTmpDir());
            fos = new FileOutputStream(tempFile);
            bos = new BufferedOutputStream(fos);
            image.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
        } catch (Exception e) {
            PPLog.w(PPConstant.LOG_TAG, "create resized temp image file failed", e);
            if (tempFile != null) {
                tempFile.delete();
                tempFile = null;
            }
        } finally {
            // bos is closed before fos so its buffered bytes reach the file stream first.
            Util.closeQuietly(bos);
            Util.closeQuietly(fos);
        }

        return tempFile;
    }

    // target coor is (width, height) order
    private static final int[] DEFAULT_COOR = new int[] { IMAGE_MAX_SIZE, IMAGE_MAX_SIZE };
    /**
     * Scales input with one uniform factor so it covers targetCoor (width, height), centre-crops
     * the overflow on the longer axis, then rotates by orientation degrees. With orientation 0, an
     * exact size match returns input itself, and an aspect ratio within 0.01 of the target is
     * stretched straight to size.
     */
    public static Bitmap resize(Bitmap input, Integer orientation, int[] targetCoor) {
        if (input == null) {
            return null;
        }
        if (orientation == null) {
            orientation = 0;
        }

        final int orig_width = input.getWidth();
        final int orig_height = input.getHeight();
        final float x;
        final float y;

        Bitmap output;
        if (targetCoor == null) {
            targetCoor = DEFAULT_COOR;
        }

        int target_width = targetCoor[0];
        int target_height = targetCoor[1];

        // Cross products compare aspect ratios without division: width_height > height_width means
        // the source is relatively taller than the target.
        int width_height = orig_height * target_width;
        int height_width = orig_width * target_height;
        float offset_x = 0;
        float offset_y = 0;
        if (orientation == 0) {
            if (orig_width == target_width && orig_height == target_height) {
                return input;
            }
            else if (width_height == height_width) {
                return Bitmap.createScaledBitmap(input, target_width, target_height, true);
            }
            else if (Math.abs(width_height - height_width) < (orig_height * target_height) * 0.01) {
                return Bitmap.createScaledBitmap(input, target_width, target_height, true);
            }
        }

        Matrix matrix = new Matrix();
        // A taller source fits the width and crops top and bottom equally. Example: 200x100 into
        // 108x108 takes the else branch, where y = x = 1.08 and offset_x = (200 - 100) * 0.5 = 50,
        // so the centre 100x100 is scaled to 108x108.
        if (width_height > height_width) {
            x = target_width / (float)orig_width;
            y = x;
            offset_y = (orig_height - target_height/y) * 0.5f;
        }
        else {
            y = target_height / (float)orig_height;
            x = y;
            offset_x = (orig_width - target_width/x) * 0.5f;
        }
        matrix.setScale(x, y);
        matrix.postRotate(orientation);

        PPLog.d("pplus_ui", "ImageGetter.resize: orig coor:"+orig_width+","+orig_height + " ==> target coor:" + target_width+","+target_height);
        // Adding 0.4 before truncating rounds an offset with a fraction of 0.6 or more up; the
        // crop size removes both offsets from the source size before the matrix scales and rotates
        // it.
        output = Bitmap.createBitmap(input, (int)(offset_x + 0.4f), (int)(offset_y + 0.4f), (int)(orig_width - offset_x*2), (int)(orig_height - offset_y * 2), matrix, true);
        PPLog.d("pplus_ui", "ImageGetter.resize result: coor:"+output.getWidth()+","+output.getHeight());

        return output;
    }


    /**
     * Reference size for decodeStream's downsampling: an image with either side above it is
     * sampled down.
     */
    private static final int[] DEFAULT_PROCESS_COOR = new int[] { 972, 972 };

    /**
     * Needs two separate streams over the same data, because the bounds-only pass consumes
     * justBound while forRead must still start at the beginning.
     */
    public static Bitmap decodeStream(InputStream justBound, InputStream forRead) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(justBound, null, options);
        PPLog.d("pplus_ui", "decodeFile before:" + options.outWidth + "," + options.outHeight);
        int scale = 1;
        if (options.outHeight > DEFAULT_PROCESS_COOR[1] || options.outWidth > DEFAULT_PROCESS_COOR[0]) {
            // Picks the power of two nearest, on a log scale, to longSide/972. Example: for
            // 4000x3000, log(972/4000)/log(0.5) is about 2.04, which rounds to 2, so scale is 4
            // and the image decodes at about 1000x750.
            scale = (int)Math.pow(2, (int)Math.round(Math.log((double)DEFAULT_PROCESS_COOR[0] / Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
        }
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = scale;
        Bitmap b = BitmapFactory.decodeStream(forRead, null, options2);
        PPLog.d("pplus_ui", "on decodeFile, image:" + b.getWidth() + "," + b.getHeight() + ",scale?" + scale);
        return b;

    }

    public static Bitmap decodeFile(File tempFile) throws Exception {
        // Opens the file twice to give decodeStream its two streams; both are closed in finally
        // whether decoding succeeds or throws.
        InputStream justBound = new FileInputStream(tempFile);
        InputStream forRead = new FileInputStream(tempFile);
        try {
            return decodeStream(justBound, forRead);
        } catch (Exception e) {
            throw e;
        } finally {
            Util.closeQuietly(justBound);
            Util.closeQuietly(forRead);
        }
    }

    /**
     * shutdownNow interrupts running downloads and drops queued requests, whose callbacks then
     * never fire; later getImage calls use the new pool. Synchronized so two resets cannot
     * interleave.
     */
    public static synchronized void resetExecutor() {
        if (exec != null && !exec.isShutdown()) {
            exec.shutdownNow();
        }
        exec = Executors.newFixedThreadPool(20);
    }
}
