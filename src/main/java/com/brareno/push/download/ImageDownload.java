package com.brareno.push.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.brareno.core.internal.util.PPLog;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Downloads a notification's image by URL on the given executor; the Bitmap comes as a Task.
 */
public class ImageDownload {
    private final URL url;
    private volatile Future<?> future;
    private Task<Bitmap> task;

    private ImageDownload(URL url) {
        this.url = url;
    }

    public static ImageDownload create(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        try {
            return new ImageDownload(new URL(imageUrl));
        } catch (MalformedURLException e) {
            PPLog.w("pplus_gcm", "Not downloading image, bad URL: " + imageUrl);
            return null;
        }
    }

    public void start(ExecutorService executor) {
        final TaskCompletionSource<Bitmap> source = new TaskCompletionSource<>();
        future = executor.submit(() -> {
            try {
                source.setResult(blockingDownload());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        task = source.getTask();
    }

    public Task<Bitmap> getTask() {
        return task;
    }

    private Bitmap blockingDownload() throws IOException {
        byte[] bytes = new HttpClient(url).get();
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IOException("Failed to decode image: " + url);
        }
        return bitmap;
    }

    public void close() {
        if (future != null) {
            future.cancel(true);
        }
    }
}
