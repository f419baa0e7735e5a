/*
 * Parses one push payload JSON object into the settings a notification needs and serves them
 * through getters. The constructor sets flag defaults, then setPushMessage reads every field once;
 * later calls only read that state, except isCustomView, which checks dark mode again. Missing
 * keys fall back to defaults: localized title and content, dark-mode-aware text colors, sound plus
 * vibration, a 500/500 vibration pattern and white lights. Color strings stay as raw text and
 * become ARGB ints through argb only when a color getter is called.
 */
package com.brareno.push.model;

import android.app.Notification;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.internal.model.LocalCd;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.ui.PPAppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushContainer {

	private static final PPLogger logger = PPLoggerManager
			.getLogger(PushContainer.class);

	private static final String PP_GCM_CONTENT_WORD = "content";
	private static final String PP_GCM_TITLE_WORD = "title";
	/**
	 * Defaults are eight hex digits in AARRGGBB order, the form argb expects; isCustomView
	 * compares against these exact strings, so a lower-case "ffffffff" background counts as
	 * custom.
	 */
	private static final String PP_GCM_COLOR_BG_DEFAULT = "FFFFFFFF";
	private static final String PP_GCM_COLOR_TITLE_DEFAULT = "FF000000";
	private static final String PP_GCM_COLOR_TITLE_DARK_MODE_DEFAULT = "FFFFFFFF";
	private static final String PP_GCM_COLOR_CONTENT_DEFAULT = "FF000000";
	private static final String PP_GCM_COLOR_CONTENT_DARK_MODE_DEFAULT = "FFFFFFFF";

	private final Context mContext;
   
   //push context
   private String mTitle;
   private String mContent;
   private String mType;
   private long mId;
   private int alarmId;

   //custom view
   private String mNotifyBgColorStr;
   private String mTitleColorStr;
   private String mContentColorStr;
   private String mNotifyBgImageUrl;
   private String mNotifyTopBgImageUrl;

   //notification large icon
   private String mGcmNotificationLargeIcon;

   //extra info on json
   private String mExtraInfo;

   //url field.
   private String mUrl;

   private boolean mOnGoing;
   private boolean mAutoCancel;
   private boolean mOnlyAlertOnce;
   private int mPriority;

   //default : use vibration, sound
   private int mDefaults = (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

   //default
   private long[] mVibrates = {500, 500};

   //default : white
   private int[] mLights = {0xffffffff, 0, 0};

	private int mBadge;
	private boolean mIncr;

   public PushContainer(final Context context, JSONObject jsonPush) {

      mOnGoing = false;
      mAutoCancel = true;
      mOnlyAlertOnce = true;
      mPriority = Notification.PRIORITY_DEFAULT;

      mContext = context;

      // Must run after mContext is set, because color parsing asks PPAppUtil whether that context
      // is in dark mode.
      setPushMessage(jsonPush);
   }


   private void setPushMessage(final JSONObject jsonPush) {
	   mId = jsonPush.optLong("send_id", 0);
	   alarmId = jsonPush.optInt("id", 0);
      mType = jsonPush.optString("type");
      // Localized keys are read only when there is no plain "title" key; if "title" exists,
      // content comes only from plain "content", and a missing one gives an empty string.
      if (!jsonPush.has(PP_GCM_TITLE_WORD)) {
    	  // Keys are "title." or "content." followed by the LocalCd value; any locale other than
    	  // the three checked reads the ENG keys.
    	  LocalCd locale = PPDeviceUtil.getLocaleCode();
    	  
    	  if( LocalCd.KOR == locale ) {
    		  mTitle = jsonPush.optString(PP_GCM_TITLE_WORD+"."+LocalCd.KOR);
    		  mContent = jsonPush.optString(PP_GCM_CONTENT_WORD+"."+LocalCd.KOR);
    	  } else if( LocalCd.JPN == locale ) {
    		  mTitle = jsonPush.optString(PP_GCM_TITLE_WORD+"."+LocalCd.JPN);
    		  mContent = jsonPush.optString(PP_GCM_CONTENT_WORD+"."+LocalCd.JPN);
    	  } else if( LocalCd.ZHO == locale ) {
    		  mTitle = jsonPush.optString(PP_GCM_TITLE_WORD+"."+LocalCd.ZHO);
    		  mContent = jsonPush.optString(PP_GCM_CONTENT_WORD+"."+LocalCd.ZHO);
    	  } else {
    		  // default to english if no translation
    		  mTitle = jsonPush.optString(PP_GCM_TITLE_WORD+"."+LocalCd.ENG);
    		  mContent = jsonPush.optString(PP_GCM_CONTENT_WORD+"."+LocalCd.ENG);
          }
      }
      else {
          mTitle = jsonPush.optString(PP_GCM_TITLE_WORD);
          mContent = jsonPush.optString(PP_GCM_CONTENT_WORD);
      }

      mUrl = jsonPush.optString("url");

      // 알림의 배경 색상 필드
      mNotifyBgColorStr = jsonPush.optString("noti_bg_color", PP_GCM_COLOR_BG_DEFAULT);

      // 알림의 타이틀 글씨 색상 필드
      if (PPAppUtil.isDarkMode(mContext)){
         // The dark-mode default applies only when "title_color" is missing; a supplied color is
         // used unchanged in either mode.
         mTitleColorStr = jsonPush.optString("title_color", PP_GCM_COLOR_TITLE_DARK_MODE_DEFAULT);
      } else {
         mTitleColorStr = jsonPush.optString("title_color", PP_GCM_COLOR_TITLE_DEFAULT);
      }
      
      // 알림의 글씨 색상 필드
      if (PPAppUtil.isDarkMode(mContext)) {
         mContentColorStr = jsonPush.optString("content_color", PP_GCM_COLOR_CONTENT_DARK_MODE_DEFAULT);
      } else {
         mContentColorStr = jsonPush.optString("content_color", PP_GCM_COLOR_CONTENT_DEFAULT);
      }

      mGcmNotificationLargeIcon = jsonPush.optString("gcm_notification_large_icon");
      mNotifyBgImageUrl = jsonPush.optString("noti_bg_image_url");
      mNotifyTopBgImageUrl = jsonPush.optString("noti_top_bg_image_url");

      mExtraInfo = jsonPush.optString("extra_info");

      // Notification 기본옵션 설정 필드
      String defaults = jsonPush.optString("defaults");
      // Tokens are split on "|" and trimmed, and unknown ones are skipped: "vibrate | sound" gives
      // DEFAULT_VIBRATE|DEFAULT_SOUND, while "foo" leaves 0, so neither sound nor vibration is
      // set.
      if (!TextUtils.isEmpty(defaults)) {
         String[] split = defaults.split("\\|");
         mDefaults = 0;
         logger.d("defaults : %s, %d", defaults, split.length);
         for (String s : split) {
            if (s.trim().equals("all")) {
               // "all" overrides the other tokens and ends the loop, so "sound|all" gives
               // DEFAULT_ALL; since that value has every bit set, the vibration and light checks
               // below both pass.
               mDefaults = Notification.DEFAULT_ALL;
               break;
            } else if (s.trim().equals("vibrate")) {
               mDefaults |= Notification.DEFAULT_VIBRATE;
            } else if (s.trim().equals("sound")) {
               mDefaults |= Notification.DEFAULT_SOUND;
            } else if (s.trim().equals("light")) {
               mDefaults |= Notification.DEFAULT_LIGHTS;
            }
         }
         logger.d("notification options receive : %s", mDefaults);
      }

      // A "vibrates" JSON array takes precedence over the "push_vibrate" app metadata, which Gson
      // must read as a JSON array of longs such as "[0,300,200,300]".
      if ((mDefaults & Notification.DEFAULT_VIBRATE) != 0) {
         JSONArray vibrates = jsonPush.optJSONArray("vibrates");
         if (vibrates != null) {
            long[] list = new long[vibrates.length()];
            for (int i = 0; i < vibrates.length(); i++) {
               list[i] = vibrates.optLong(i);
               logger.d("vibrate %d : %d", i, list[i]);
            }
            mVibrates = list;
         } else {
            // fall back to the pattern in the app metadata
            String vibratePattern = PPAppUtil.getAppMetadata(mContext, "push_vibrate");

            if (!TextUtils.isEmpty(vibratePattern)) {
               mVibrates = PPGsonManager.getInstance().fromJson(
                       vibratePattern, long[].class);
            }
         }
      }

      if ((mDefaults & Notification.DEFAULT_LIGHTS) != 0) {
         String lights = jsonPush.optString("lights");
         // format : color,on,off
         if (!TextUtils.isEmpty(lights)) {
            // Expects "color,on,off": "FFFF0000,1000,500" gives opaque red, on 1000 ms and off 500
            // ms. Any other number of parts keeps the default, while a non-numeric part or a color
            // shorter than eight digits throws out of the constructor.
            String[] strings = lights.split(",");
            if (strings.length == 3) {
               mLights = new int[]{argb(strings[0]),
                       Integer.parseInt(strings[1]),
                       Integer.parseInt(strings[2])};
            }
         }
      }

      // Only the exact lowercase "true" sets a flag; optString also turns a JSON boolean true into
      // "true", while "TRUE" or "1" count as false.
      mOnGoing = jsonPush.optString("ongoing", "false").equals("true");
      mAutoCancel = jsonPush.optString("auto_cancel", "true").equals("true");
      mOnlyAlertOnce = jsonPush.optString("only_alert_once", "true").equals("true");

      // Any unrecognized value, and a missing key, maps to PRIORITY_DEFAULT.
      String priority = jsonPush.optString("priority", "default");
      switch (priority) {
         case "max":
            mPriority = Notification.PRIORITY_MAX;
            break;
         case "high":
            mPriority = Notification.PRIORITY_HIGH;
            break;
         case "low":
            mPriority = Notification.PRIORITY_LOW;
            break;
         case "min":
            mPriority = Notification.PRIORITY_MIN;
            break;
         default:
            mPriority = Notification.PRIORITY_DEFAULT;
            break;
      }

	   // optInt gives 0 when "badge" is missing or not numeric.
	   mBadge = jsonPush.optInt("badge");
	   mIncr = jsonPush.optString("incr", "false").equals("true");
   }

   /**
    * Packs eight hex digits AARRGGBB into an int: "80FF0000" gives 0x80FF0000. An empty string
    * yields 0, and a non-empty string shorter than eight characters throws.
    */
   private int argb(String fullColor) {
      if (fullColor.isEmpty()) return 0;
      return ((Integer.parseInt(fullColor.substring(0, 2), 16) & 0xff) << 24) |
              ((Integer.parseInt(fullColor.substring(2, 4), 16) & 0xff) << 16) |
              ((Integer.parseInt(fullColor.substring(4, 6), 16) & 0xff) << 8) |
              (Integer.parseInt(fullColor.substring(6, 8), 16) & 0xff);
   }

   /**
    * optString never returns null, so a missing type, title or content appears here as an empty
    * string and makes the payload unusable.
    */
   public boolean isAvailable() {
      if (TextUtils.isEmpty(mType)) {
         return false;
      } else if (TextUtils.isEmpty(mTitle)) {
         return false;
      } else if (TextUtils.isEmpty(mContent)) {
         return false;
      }
      return true;
   }

   public long getId() {
      return mId;
   }

   public int getAlarmId() {
      return alarmId;
   }

   public String getType() {
      return mType;
   }
   
   /**
    * Parsed as HTML only when both "<" and "</" occur, so "<b>Hi</b>" renders bold while "a < b"
    * stays plain text.
    */
   public CharSequence getTitleForHtml() {
       if (mTitle.contains("<") && mTitle.contains("</")) {
           return Html.fromHtml(mTitle);
       }
       return mTitle;
   }

   public CharSequence getContentForHtml() {
       if (mContent.contains("<") && mContent.contains("</")) {
           return Html.fromHtml(mContent);
       }
      return mContent;
   }

   /**
    * True when the background color differs from its default, a text color differs from the
    * default for the current dark-mode state, or either background image URL is set. Dark mode is
    * read again here, so a mode switch after parsing makes defaulted text colors count as custom.
    */
   public boolean isCustomView()
   {
      if(!PP_GCM_COLOR_BG_DEFAULT.equals(mNotifyBgColorStr))
         return true;
      boolean darkMode = PPAppUtil.isDarkMode(mContext);
      if(!(darkMode ? PP_GCM_COLOR_TITLE_DARK_MODE_DEFAULT : PP_GCM_COLOR_TITLE_DEFAULT).equals(mTitleColorStr))
         return true;
      if(!(darkMode ? PP_GCM_COLOR_CONTENT_DARK_MODE_DEFAULT : PP_GCM_COLOR_CONTENT_DEFAULT).equals(mContentColorStr))
         return true;
      if(!TextUtils.isEmpty(mNotifyBgImageUrl))
         return true;
      if(!TextUtils.isEmpty(mNotifyTopBgImageUrl))
         return true;
      return false;
   }

   public String getUrl() {
      return mUrl;
   }

   public boolean isOnGoing() {
      return mOnGoing;
   }

   public boolean isAutoCancel() {
      return mAutoCancel;
   }

   public boolean isOnlyAlertOnce() {
      return mOnlyAlertOnce;
   }

   public int getPriority() {
      return mPriority;
   }
   
   public int getDefaults() {
      return mDefaults;
   }

   public long[] getVibrates() {
      return mVibrates;
   }

   public int[] getLights() {
      return mLights;
   }

   /**
    * Each color getter parses on every call; the string must be in the format argb accepts.
    */
   public int getNotifyBgColor() {
      return argb(mNotifyBgColorStr);
   }

   public int getTitleColor() {
      return argb(mTitleColorStr);
   }

   public int getContentColor() {
      return argb(mContentColorStr);
   }

   public String getGcmNotificationLargeIcon() {
      return mGcmNotificationLargeIcon;
   }

   public String getNotifyBgImageUrl() {
      return mNotifyBgImageUrl;
   }

   public String getNotifyTopBgImageUrl() {
      return mNotifyTopBgImageUrl;
   }

   public String getExtraInfo() {
      return mExtraInfo;
   }

	public int getBadge() {
  	return mBadge;
	}

	public boolean isIncr() {
		return mIncr;
	}
}
