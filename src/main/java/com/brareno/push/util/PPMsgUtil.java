/*
 * Static helpers for turning an incoming Firebase message into a notification: pulling its data
 * into a Bundle and JSON, HTML text, colors, icon and sound resources, image download with a time
 * limit, a background feedback POST, and PendingIntent request codes and flags. The class cannot
 * be instantiated, and its only shared state is the request-code counter. Callers own the image
 * executor, while each feedback call creates its own executor and shuts it down.
 */
package com.brareno.push.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.util.concurrent.NamedThreadFactory;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.RemoteMessage;
import com.brareno.push.download.HttpClient;
import com.brareno.push.download.ImageDownload;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class PPMsgUtil {
	private PPMsgUtil() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Seeded from elapsedRealtime cast to int, so the first code depends on device uptime rather
	 * than starting at a fixed value.
	 */
	private static final AtomicInteger requestCodeProvider =
			new AtomicInteger((int) SystemClock.elapsedRealtime());
	private static final int IMAGE_DOWNLOAD_TIMEOUT_SECONDS = 5;

	public static Bundle getMessageBundle(RemoteMessage remoteMessage) {
		// Intent extras are used when present; only when they are null or empty is the data map
		// copied in, each value as a String.
		Bundle bundle = remoteMessage.toIntent().getExtras();

		if (bundle != null && !bundle.isEmpty()) {
			return bundle;
		}

		bundle = new Bundle();
		Map<String, String> data = remoteMessage.getData();
		Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			bundle.putString(entry.getKey(), entry.getValue());
		}
		return bundle;
	}

	public static JSONObject getMessageJson(Bundle bundle) throws JSONException {
		String msg = bundle.getString("message");

		if (!TextUtils.isEmpty(msg)) {
			return new JSONObject(msg);
		}

		// A payload split across "message-1" to "message-9" is joined in order, stopping at the
		// first missing part: "{\"a\":" plus "1}" gives {"a":1}. Null is returned when neither
		// form exists.
		if (bundle.containsKey("message-1")) {
			StringBuilder sb = new StringBuilder();
			String key;

			for (int i=1; i < 10; i++) {
				key = "message-" + i;

				if (!bundle.containsKey(key)) break;

				sb.append(bundle.getString(key));
			}

			return new JSONObject(sb.toString());
		}

		return null;
	}

	public static CharSequence toHtml(String msg) {
		if (TextUtils.isEmpty(msg)) return null;

		// The same "<" and "</" test as PushContainer applies; API levels from N on use legacy
		// mode explicitly, and empty input returns null rather than an empty string.
		if (msg.contains("<") && msg.contains("</")) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return Html.fromHtml(msg);
			}
			return Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY);
		}
		return msg;
	}

	public static boolean setDefaultFcmParam(Bundle bundle) {
		// Runs only when "send_id" is present and reports whether it wrote the fixed keys. A
		// stored sent time in milliseconds is divided to whole seconds, so 12345678 becomes
		// "12345"; without a long value the current time is used.
		if (bundle != null && bundle.containsKey("send_id")) {
			bundle.putString("google.c.a.e", "1");

			bundle.putString("google.c.a.tc", "1");

			long time = bundle.getLong("google.sent_time", System.currentTimeMillis());
			String timeStr = Long.toString(time / 1000L);
			bundle.putString("google.c.a.ts", timeStr);

			String sendId = bundle.getString("send_id");
			bundle.putString("google.c.a.c_id", sendId);

			return true;
		}

		return false;
	}

 public static boolean isAppForeground(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

		// A locked keyguard counts as background; otherwise the result depends on this process's
		// pid being found with foreground importance, and it is false if the process list is null
		// or lacks the pid.
		if (keyguardManager.inKeyguardRestrictedInputMode()) return false;
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes != null) {
    Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
				while (iterator.hasNext()) {
        ActivityManager.RunningAppProcessInfo processInfo = iterator.next();
        if (processInfo.pid == pid) return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
		}
		return false;
	}

	public static Bitmap toBitmap(int color) {
		if (color == 0) return null;
		// Makes a 1x1 RGB_565 bitmap, so alpha is dropped; a color of 0 returns null.
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
		bitmap.setPixel(0, 0, Color.rgb(Color.red(color), Color.green(color),
				Color.blue(color)));
		return bitmap;
	}

	public static Integer toArgb(String fullColor) {
		// Unlike PushContainer.argb, any length other than eight, and null, returns null instead
		// of throwing.
		if (TextUtils.isEmpty(fullColor) || fullColor.length() != 8) {
			return null;
		}
		return ((Integer.parseInt(fullColor.substring(0, 2), 16) & 0xff) << 24) |
				((Integer.parseInt(fullColor.substring(2, 4), 16) & 0xff) << 16) |
				((Integer.parseInt(fullColor.substring(4, 6), 16) & 0xff) << 8) |
				(Integer.parseInt(fullColor.substring(6, 8), 16) & 0xff);
	}

	/**
	 * Lookup order is the named drawable, then the named mipmap, then the application icon, then
	 * the system default app icon.
	 */
	public static int getIconResource(Context context, Resources resources, String appPackageName, String iconName) {
		if (!TextUtils.isEmpty(iconName)) {
			Integer iconResource = getResourceImage(resources, appPackageName, iconName);
			if (iconResource != null) return iconResource;
		}

		int iconResId = context.getApplicationInfo().icon;
		if (iconResId != 0 && isValidIcon(resources, iconResId)) {
			return iconResId;
		}

		return android.R.drawable.sym_def_app_icon;
	}

	public static Integer getResourceImage(Resources resources, String appPackageName, String imageName) {
		if (TextUtils.isEmpty(imageName)) {
			return null;
		}

		int iconResId = resources.getIdentifier(imageName, "drawable", appPackageName);
		if (iconResId != 0 && isValidIcon(resources, iconResId)) {
			return iconResId;
		}

		iconResId = resources.getIdentifier(imageName, "mipmap", appPackageName);
		if (iconResId != 0 && isValidIcon(resources, iconResId)) {
			return iconResId;
		}

		return null;
	}

	public static boolean isValidIcon(Resources resources, int resId) {
		// Only on API 26 exactly is the drawable loaded; an adaptive icon, or a missing resource,
		// is rejected there, and every other version accepts the id unchecked.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			return true;
		}

		Drawable drawable;
		try {
			drawable = resources.getDrawable(resId, null);
		} catch (Resources.NotFoundException e) {
			return false;
		}
		return !(drawable instanceof AdaptiveIconDrawable);
	}

	public static Uri getSound(Resources resources, String appPackageName, String soundName) {
		if (TextUtils.isEmpty(soundName)) {
			return null;
		}

		// "default" and names with no raw resource both fall back to the default notification
		// ringtone; other names become an android.resource URI under /raw/.
		if ("default".equals(soundName) || resources.getIdentifier(soundName, "raw", appPackageName) == 0) {
			return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}

		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
				"://" + appPackageName + "/raw/" + soundName);
	}

	public static ExecutorService newNetworkImgExecutor() {
		return Executors.newSingleThreadExecutor(
				new NamedThreadFactory("Neo-Messaging-Network-Img"));
	}

	private static ScheduledExecutorService newNetworkHttpScheduledExecutor() {
		return Executors.newSingleThreadScheduledExecutor(
				new NamedThreadFactory("Neo-Messaging-Network-Http"));
	}

 public static Bitmap getDownloadBitmap(ExecutorService executor, String imgUrl) {
		ImageDownload image = ImageDownload.create(imgUrl);
		// Returns null when the URL cannot be turned into a download, when the 5-second wait
		// expires, when the download fails or when the thread is interrupted. Timeout and
		// interrupt close the download, and an interrupt also restores the thread's interrupt
		// flag.
		if (image == null) return null;
		image.start(executor);
		Bitmap bitmap = null;
		try {
			if (image.getTask() != null) {
				bitmap = Tasks.await(image.getTask(),
						IMAGE_DOWNLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
			}
		} catch (ExecutionException e) {
			Log.w("FirebaseMessaging", "Failed to download image: " + e.getCause());
		} catch (InterruptedException e) {
			Log.w("FirebaseMessaging",
					"Interrupted while downloading image, showing notification without it");
			image.close();
			Thread.currentThread().interrupt();
		} catch (TimeoutException e) {
			Log.w("FirebaseMessaging",
					"Failed to download image in time, showing notification without it");
			image.close();
		}

		return bitmap;
	}

 public static void sendFeedbackAction(final String url, final String action, final int maxDelaySeconds) {
		ScheduledExecutorService service = newNetworkHttpScheduledExecutor();
		// Posts a map holding only "action" and logs the outcome. The finally block shuts down
		// this call's private executor, so no thread stays alive after the single run.
		Runnable runnable = () -> {
   try {
  			HttpClient client = new HttpClient(new URL(url));
     String response = client.post(new HashMap<String, Object>(){{
 							put("action", action);
      }});
    Log.d("FirebaseMessaging", "Success to feedback action: " + action + ", response: " + response);
   } catch (Exception e) {
  			Log.w("FirebaseMessaging", "Failed to feedback action: " + action + ", " + e.getMessage());
   } finally {
  			service.shutdown();
   }
		};
		if (maxDelaySeconds <= 0) {
			service.submit(runnable);
		} else {
			Random r = new Random();
			// nextInt plus one spreads the start over 1 to maxDelaySeconds inclusive: 10 gives a
			// delay from 1 to 10 seconds. The caller returns at once either way.
			int randomSecond = r.nextInt(maxDelaySeconds) + 1;
			service.schedule(runnable, randomSecond, TimeUnit.SECONDS);
		}
	}

	public static int generatePendingIntentRequestCode() {
		// Each call returns a new value within this process, so successive PendingIntents get
		// distinct request codes; past Integer.MAX_VALUE it wraps to negative numbers.
		return requestCodeProvider.incrementAndGet();
	}

	public static int getPendingIntentFlags(int flags) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Android M & up: add FLAG_IMMUTABLE
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}

		return flags;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		try {
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			Paint paint = new Paint();

			Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xFF424242);
			// The rounded rectangle becomes a mask: with SRC_IN the bitmap is kept only where that
			// shape was drawn, so only the paint's opacity matters, not its gray color. Any
			// exception returns the input bitmap unchanged.
			canvas.drawRoundRect(rectF, radius, radius, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);

			return output;
		} catch (Exception e) {
			Log.e("FirebaseMessaging", "Failed to getRoundedCornerBitmap: " + e.getMessage());
			return bitmap;
		}
	}
}
