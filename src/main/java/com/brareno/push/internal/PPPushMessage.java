/*
 * Turns a JSON push payload into a posted Android notification. The constructor parses the payload
 * into a PushContainer, which every other method reads; callers can query availability, type and
 * send id, update the launcher badge with showBadge, and post the notification with
 * generateNotification. generateNotification cancels any earlier notification with the same tag
 * and id, makes sure the shared channel exists, and fills the builder with defaults, click intent
 * and behaviour flags. It then hands the builder to a PPTask whose doWork builds the view,
 * fetching bitmaps, and whose onSuccess posts it. Badge updates are separate from posting and must
 * be called on their own.
 */
package com.brareno.push.internal;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.brareno.badge.PPBadge;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.internal.task.PPTask;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.task.PPTaskCallback;
import com.brareno.push.model.PushContainer;
import com.brareno.push.util.PPMsgUtil;
import com.brareno.ui.R;
import com.brareno.ui.activity.pushactivity.PPPushClickActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * message내용을 받아서 notification으로 만드는 class<br>
 */
class PPPushMessage {
    private final static PPLogger logger = PPLoggerManager.getLogger(PPPushMessage.class);

    private final Context mContext;
    private final String mFrom;
    private final PushContainer pushContainer;
    /**
     * Every notification from this class uses this one channel id, so on Android 8 and later they
     * all share one set of user-facing channel settings.
     */
    private static final String CHANNEL_ID = "nwz_notify";

    /**
     * 생성자, message를 PushContainer에 넣어서 파싱만 하는 생성자
     *
     * @param context context
     * @param from    push 출처, local 푸시일 경우 "local"
     * @param message push message(payload)
     * @throws JSONException The JSON parsing exception.
     */
    PPPushMessage(Context context, String from, String message) throws JSONException {
        mContext = context;
        mFrom = from;
        // The payload must be valid JSON; otherwise the JSONException escapes the constructor and
        // no instance is created.
        pushContainer = new PushContainer(mContext, new JSONObject(message));
    }

    /**
     * 현재 push의 availablity flag를 반환한다.
     *
     * @return push의 availablity flag
     */
    boolean isAvailable() {
        return pushContainer.isAvailable();
    }

    /**
     * 현재 push의 type을 반환한다.
     *
     * @return push의 type
     */
    String getPushType() {
        return pushContainer.getType();
    }

    /**
     * 현재 message의 send id를 반환한다.
     *
     * @return push의 send id
     */
    String getSendId() {
        // The numeric id is turned into text, so an id of 42 is returned as "42".
        return String.valueOf(pushContainer.getId());
    }

    /**
     * showBadge 메소드는 badge 정보가 있을 경우 업데이트를 한다.<br>
     * 별도로 호출해야 한다.
     */
    void showBadge() {
        // With the increment flag the badge grows by one from the current count, so a badge of 4
        // becomes 5; without it the payload's badge value replaces the count outright.
        if (pushContainer.isIncr()) {
            int cnt = PPBadge.Factory.getInstance().getBadgeCount() + 1;
            PPBadge.Factory.getInstance().setBadgeCount(mContext, cnt, 0);
        } else {
            PPBadge.Factory.getInstance().setBadgeCount(mContext, pushContainer.getBadge(), 0);
        }
    }

    /**
     * notification을 click했을 때 실행되는 activity에서 사용될 push info를 반환한다.
     *
     * @return push info
     */
    JSONObject getPushInfo() {
        // A JSONException stops the filling partway, so the caller may receive an object missing
        // the later keys rather than an error.
        JSONObject pushInfo = new JSONObject();
        try {
            pushInfo.put("from", mFrom);
            pushInfo.put("send_id", pushContainer.getId());
            pushInfo.put("type", pushContainer.getType());
            pushInfo.put("title", pushContainer.getTitleForHtml());
            pushInfo.put("content", pushContainer.getContentForHtml());
            pushInfo.put("url", pushContainer.getUrl());
            pushInfo.put("extra_info", pushContainer.getExtraInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pushInfo;
    }


    /**
     * generate a notification and fire it
     */
    void generateNotification() {
        try {
            final NotificationManager notificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The tag combines package name and push type, so for package p and type promo the tag
            // is p:promo; together with the alarm id it identifies which earlier notification to
            // cancel.
            final String notifyTag = mContext.getPackageName() + ":" + pushContainer.getType();
            // Removes a previously shown notification with the same tag and alarm id before the
            // new one is built, so repeated deliveries do not stack.
            notificationManager.cancel(notifyTag, pushContainer.getAlarmId());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels exist only from Android 8, and the builder below refers to CHANNEL_ID,
                // so the channel is ensured before building.
                setChannel(notificationManager, CHANNEL_ID);
            }

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
            setNotifyDefaults(builder);
            setContentIntent(builder);
            setNotifyConfigure(builder);

            // doWork receives the builder passed to execute and finishes it through setNotifyView;
            // onSuccess posts the result, and onFail only logs.
            PPTask<NotificationCompat.Builder, Notification> task =
                    new PPTask<NotificationCompat.Builder, Notification>(new PPTaskCallback()) {
                        @Override
                        protected Notification doWork(NotificationCompat.Builder taskBuilder) throws PPException {
                            return setNotifyView(taskBuilder);
                        }

                        @Override
                        protected void onSuccess(Notification result) {
                            int localId;
                            // Local pushes post under their alarm id so each scheduled alarm keeps
                            // its own notification; remote pushes all use id 0, so a new remote
                            // push of the same type replaces the earlier one under the same tag.
                            // mFrom must be non-null here.
                            if (mFrom.equals("local")) {
                                localId = pushContainer.getAlarmId();
                            } else {
                                localId = 0;
                            }
                            notificationManager.notify(notifyTag, localId, result);
                        }

                        @Override
                        protected void onFail(PPException e) {
                            PPLog.e(e.getMessage());
                        }
                    };
            task.execute(builder);
        } catch (Exception e) {
            logger.e("MessageReceived : ", e);
        }
    }

    private void setNotifyDefaults(NotificationCompat.Builder builder) {
        // Defaults is a bit set; the checks below test single bits by OR-ing a flag in and seeing
        // whether the value is unchanged, e.g. defaults 5 contains DEFAULT_SOUND (1) because 5|1
        // == 5 but not DEFAULT_VIBRATE (2) because 5|2 == 7.
        builder.setDefaults(pushContainer.getDefaults());

        if ((NotificationCompat.DEFAULT_SOUND | pushContainer.getDefaults()) == pushContainer.getDefaults()) {
            // A custom sound is used only when the app ships a raw resource named
            // gcm_notification_sound; getIdentifier returns 0 otherwise and the default sound
            // stays.
            int soundRawId = mContext.getResources().getIdentifier("gcm_notification_sound", "raw", mContext.getPackageName());
            if (soundRawId != 0) {
                builder.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + soundRawId));
            }
        }
        if ((NotificationCompat.DEFAULT_VIBRATE | pushContainer.getDefaults()) == pushContainer.getDefaults()) {
            if (hasPermission(mContext, Manifest.permission.VIBRATE)) {
                if (pushContainer.getVibrates() != null) {
                    builder.setVibrate(pushContainer.getVibrates());
                }
            } else {
                // Without the VIBRATE permission the vibrate bit is cleared and defaults are
                // reset, e.g. DEFAULT_ALL 7 becomes 7 & ~2 = 5, overriding the value set at the
                // top of this method.
                int defaultFilter = ~NotificationCompat.DEFAULT_VIBRATE;
                builder.setDefaults(pushContainer.getDefaults() & defaultFilter);
            }
        }

        if ((NotificationCompat.DEFAULT_LIGHTS | pushContainer.getDefaults()) == pushContainer.getDefaults()) {
            int[] lightsArray = pushContainer.getLights();
            if (lightsArray != null) {
                // The lights array must hold at least three entries, read as color, on
                // milliseconds and off milliseconds in the order setLights takes them.
                builder.setLights(lightsArray[0], lightsArray[1], lightsArray[2]);
            }
        }
    }

    private void setContentIntent(NotificationCompat.Builder builder) {
        Intent intent = new Intent(mContext, PPPushClickActivity.class);
        intent.putExtra("push_click_info", getPushInfo().toString());
        // ONE_SHOT lets the click intent fire once; UPDATE_CURRENT replaces the extras of an
        // existing matching intent with this push's info; IMMUTABLE is added from Android 6.
        int flag = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code is the type's hashCode, so pushes of the same type share one
        // PendingIntent and the newest push's click info replaces the older one's.
        int requestCode = pushContainer.getType().hashCode();
        PendingIntent pendingIntent =
                PendingIntent.getActivity(mContext, requestCode, intent, flag);
        builder.setContentIntent(pendingIntent);
    }

    private void setNotifyConfigure(NotificationCompat.Builder builder) {
        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(pushContainer.isOnGoing());
        builder.setAutoCancel(pushContainer.isAutoCancel());
        builder.setOnlyAlertOnce(pushContainer.isOnlyAlertOnce());
        builder.setPriority(pushContainer.getPriority());
    }

    private Notification setNotifyView(final NotificationCompat.Builder builder) {
        builder.setTicker(pushContainer.getTitleForHtml());
        builder.setContentTitle(pushContainer.getTitleForHtml());
        builder.setContentText(pushContainer.getContentForHtml());

        // The small icon comes from a drawable named gcm_notification_icon in the host app; if it
        // is missing the id is 0.
        int smallIcon = mContext.getResources().getIdentifier("gcm_notification_icon", "drawable", mContext.getPackageName());
        builder.setSmallIcon(smallIcon);

        // The large icon is downloaded from the payload URL when possible, otherwise taken from
        // the gcm_notification_large_icon drawable.
        Bitmap bitmap =
                getBitmapByUri(pushContainer.getGcmNotificationLargeIcon(), "gcm_notification_large_icon");

        Bitmap downloadBitmap =
                PPMsgUtil.getDownloadBitmap(PPMsgUtil.newNetworkImgExecutor(), pushContainer.getNotifyBgImageUrl());

        // The custom layout is used only when the payload asks for it and the background image was
        // actually fetched; otherwise the plain big-text style below applies.
        if (pushContainer.isCustomView() && downloadBitmap != null) {
            if (!TextUtils.isEmpty(pushContainer.getNotifyBgImageUrl())) {
                RemoteViews bigRemoteView = null;
                RemoteViews smallRemoteView = new RemoteViews(mContext.getPackageName(), R.layout.pp_notification);
                smallRemoteView.setTextViewText(R.id.pp_tv_title, pushContainer.getTitleForHtml());
                smallRemoteView.setTextViewText(R.id.pp_tv_content, pushContainer.getContentForHtml());
                smallRemoteView.setLong(R.id.pp_tv_date, "setTime", System.currentTimeMillis());
                smallRemoteView.setTextColor(R.id.pp_tv_title, pushContainer.getTitleColor());
                smallRemoteView.setTextColor(R.id.pp_tv_content, pushContainer.getContentColor());
                smallRemoteView.setTextColor(R.id.pp_tv_date, pushContainer.getContentColor());
                smallRemoteView.setImageViewBitmap(R.id.pp_iv_picture, downloadBitmap);
                smallRemoteView.setViewVisibility(R.id.pp_iv_picture, View.VISIBLE);
                // Fills the area behind the picture with the payload background color.
                smallRemoteView.setInt(R.id.pp_iv_picture, "setBackgroundColor", pushContainer.getNotifyBgColor());


                // From Android 12 the icon view is hidden and the picture is shown as a large icon
                // at half size, e.g. 800x400 becomes 400x200 by integer division;
                // bigLargeIcon(null) keeps the large icon from showing in the expanded state.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    smallRemoteView.setViewVisibility(R.id.pp_iv_icon, View.GONE);
                    Bitmap scaleBitmap = Bitmap.createScaledBitmap(downloadBitmap, downloadBitmap.getWidth() / 2, downloadBitmap.getHeight() / 2, false);
                    builder.setLargeIcon(scaleBitmap);
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigLargeIcon((Bitmap) null));
                } else {
                    // Below Android 12 a second layout is built with a 1x1 bitmap of the
                    // background color behind it, an optional top image, and the large icon.
                    bigRemoteView = new RemoteViews(mContext.getPackageName(), R.layout.pp_gcm_notification_normal);
                    bigRemoteView.setTextViewText(R.id.pp_gcm_normal_title, pushContainer.getTitleForHtml());
                    bigRemoteView.setTextViewText(R.id.pp_gcm_normal_content, pushContainer.getContentForHtml());
                    bigRemoteView.setLong(R.id.pp_gcm_normal_date, "setTime", System.currentTimeMillis());
                    bigRemoteView.setTextColor(R.id.pp_gcm_normal_title, pushContainer.getTitleColor());
                    bigRemoteView.setTextColor(R.id.pp_gcm_normal_content, pushContainer.getContentColor());
                    bigRemoteView.setTextColor(R.id.pp_gcm_normal_date, pushContainer.getContentColor());

                    Bitmap bgBitmap = convertColorToBitmap(pushContainer.getNotifyBgColor());

                    bigRemoteView.setImageViewBitmap(R.id.pp_iv_background, bgBitmap);

                    if (!TextUtils.isEmpty(pushContainer.getNotifyTopBgImageUrl())) {
                        Bitmap topBgImageBitmap = getBitmapByUri(pushContainer.getNotifyTopBgImageUrl(), null);
                        if (topBgImageBitmap != null) {
                            bigRemoteView.setImageViewBitmap(R.id.pp_gcm_expand_big_picture, topBgImageBitmap);
                        }
                        if (TextUtils.isEmpty(pushContainer.getNotifyBgImageUrl())) {
                            return builder.build();
                        }
                    }

                    bigRemoteView.setImageViewBitmap(R.id.pp_gcm_normal_large_icon, bitmap);
                    smallRemoteView.setImageViewBitmap(R.id.pp_iv_icon, bitmap);



                    // Below Android 12 the second layout becomes the collapsed content, while the
                    // first layout is set as the expanded view on every version.
                    builder.setContent(bigRemoteView);
                }
                builder.setCustomBigContentView(smallRemoteView);

            } else {
                return builder.build();
            }


        } else {
            // BigTextStyle lets the full content show when the notification is expanded.
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(pushContainer.getContentForHtml()));
            builder.setLargeIcon(bitmap);
        }
        return builder.build();
    }

    private void setChannel(@NonNull NotificationManager manager, @NonNull String channelId) {
        // An existing channel is left as is, so the settings below apply only at first creation
        // for a given id.
        if (manager.getNotificationChannel(channelId) != null) {
            return;
        }
        // Initial importance is IMPORTANCE_DEFAULT (3) plus the payload priority, e.g. priority 1
        // gives 4, but setImportance below sets IMPORTANCE_HIGH before the channel is created.
        NotificationChannel channel = new NotificationChannel(
                channelId,
                "Game",
                NotificationManager.IMPORTANCE_DEFAULT + pushContainer.getPriority());

        channel.enableVibration(true);
        channel.enableLights(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.setShowBadge(true);
        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);

        manager.createNotificationChannel(channel);
    }

    private Bitmap getBitmapByUri(String uri, String resourceStr) {
        // Tries the URL first; when no bitmap comes back and a resource name is given, decodes
        // that drawable; returns null when neither applies.
        Bitmap bitmap = PPMsgUtil.getDownloadBitmap(PPMsgUtil.newNetworkImgExecutor(), uri);
        if (bitmap != null) {
            return bitmap;
        }
        if (!TextUtils.isEmpty(resourceStr)) {
            int resId = mContext.getResources().getIdentifier(resourceStr, "drawable", mContext.getPackageName());
            return BitmapFactory.decodeResource(mContext.getResources(), resId);
        }
        return null;
    }

    private Bitmap convertColorToBitmap(int color) {
        // Color 0 yields null; any other color becomes a 1x1 RGB_565 bitmap with alpha dropped,
        // e.g. 0x80FF0000 becomes opaque red.
        if (color != 0) {
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            bitmap.setPixel(0, 0, Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
            return bitmap;
        }
        return null;
    }

    private static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
