/*
 * Handles the install-referrer broadcast. A non-empty referrer is stored with a timestamp in two
 * private preference files, and then the same intent is handed to every receiver class named in
 * this receiver's own forward meta-data. Forwarding still happens when storing throws; the storing
 * error is rethrown afterwards.
 */
package com.brareno.core.internal;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 
 * ReferrerReceiver is the {@link BroadcastReceiver} that handles InstallReferrer.<br>
 * It forwards the referrer data to multiple receivers if it has been defined 
 * in the app's manifest file.<br>
 * The receivers can be defined as below:
 * <pre>
 * &lt;manifest ...&gt;
 * ...
 *   &lt;application android:icon="@drawable/icon" android:label="@string/app_name"&gt;
 *   ...
 *     &lt;receiver android:name="com.brareno.core.internal.ReferrerReceiver"&gt;
 *       &lt;intent-filter&gt;
 *         &lt;action android:name="com.android.vending.INSTALL_REFERRER"/&gt;
 *       &lt;/intent-filter&gt;
 *       &lt;meta-data android:name="forward" android:value="com.brareno.core.internal.ReferrerReceiver2;com.brareno.core.internal.ReferrerReceiver3"/&gt;
 *     &lt;/receiver&gt;
 *     &lt;receiver android:name="com.brareno.core.internal.ReferrerReceiver2"/&gt;
 *     &lt;receiver android:name="com.brareno.core.internal.ReferrerReceiver3"/&gt;
 *   ...
 *   &lt;/application&gt;
 * &lt;/manifest&gt;
 * </pre>
 * 
 *
 */
public class ReferrerReceiver extends BroadcastReceiver {
	/**
	 * Names of the two preference files; each receives the same referrer and timestamp entries.
	 */
	public static final String PREFKEY = "referrer_shared_preference";
	public static final String PREFKEY_INVITATION = "referrer_shared_preference_for_invitation";
	/**
	 * Used both as the intent extra name and as the preference key for the stored value.
	 */
	public static final String REFERRER = "referrer";
	public static final String TIMESTAMP = "timestamp";

    @Override
    public void onReceive(Context context, Intent intent) { 
    	String referrer = intent.getStringExtra(REFERRER);
    	// A missing or empty referrer returns before forwarding, so chained receivers never see
    	// such intents.
    	if (referrer == null || TextUtils.isEmpty(referrer)) {
    		Log.d(PPConstant.LOG_TAG, "install referrer received! no referer data");
    		return;
    	}
    	
    	Log.d(PPConstant.LOG_TAG, "install referrer received: " + referrer);
    	
    	try {
    		// save referrer data into shared preference for later use. 
    		SharedPreferences.Editor edit = context.getSharedPreferences(PREFKEY, Context.MODE_PRIVATE).edit();
    		edit.putString(REFERRER, referrer);
    		edit.putString(TIMESTAMP, generateTimestamp());
    		// commit writes synchronously, so the first file is stored before the second is
    		// touched.
    		edit.commit();
    		
    		edit = context.getSharedPreferences(PREFKEY_INVITATION, Context.MODE_PRIVATE).edit();
    		edit.putString(REFERRER, referrer);
    		edit.putString(TIMESTAMP, generateTimestamp());
    		edit.commit();
        	
    	} catch (RuntimeException e) {
    		// Forward receivers still run if saving fails; a chain failure is only logged, so the
    		// save error is the one rethrown.
    		try {
    			executeReceiverChains(context, intent);
    		} catch (RuntimeException chainError) {
    			Log.e(PPConstant.LOG_TAG, "referrer receiver chain throwed error", chainError);
    		}
    		throw e;
    	}
    	// do chaining of receivers if listed in the manifest file.
    	executeReceiverChains(context, intent);
    }

    /**
     * Produces a 14-digit local time in GMT+9 at second resolution; parseTimestamp reads the same
     * pattern and zone back into a Date.
     */
    private static String generateTimestamp() {
    	Date now = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
		TimeZone gmt9 = TimeZone.getTimeZone("GMT+9");
		format.setTimeZone(gmt9);
		return format.format(now);
    }
    
    public static Date parseTimestamp(String timestamp) throws ParseException {
    	SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
		TimeZone gmt9 = TimeZone.getTimeZone("GMT+9");
		format.setTimeZone(gmt9);
		return format.parse(timestamp);
    }
    
	/**
	 * Reads meta-data declared on this class's own receiver entry. An unregistered receiver,
	 * absent meta-data or an absent forward key each end with just a log line. One failing target
	 * is logged and the rest still run.
	 */
	private static void executeReceiverChains(Context context, Intent intent) {
		ComponentName me = new ComponentName(context, ReferrerReceiver.class);
		try {
			ActivityInfo ri = context.getPackageManager().getReceiverInfo(me, PackageManager.GET_META_DATA);
			Bundle b = ri.metaData;
			if (b == null) {
				Log.d(PPConstant.LOG_TAG, "[ReferrerReceiver] no meta-data");
				return;
			}
			
			String[] forwards = getForwards(b);
			if (forwards == null) {
				Log.d(PPConstant.LOG_TAG, "[ReferrerReceiver] no forward value");
				return;
			}
			
			for (String forward : forwards) {
				try {
					executeReceiverChain(forward, context, intent);
				} catch (Exception e) {
					Log.e(PPConstant.LOG_TAG, "[ReferrerReceiver] execution of " + forward + " failed", e);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(PPConstant.LOG_TAG, me.getClassName() + " is not registered as INSTALL_REFERRER's receiver:" + e.getMessage());
		}
	}
	
	/**
	 * Accepts a string-array or a semicolon-separated string with spaces around separators
	 * stripped, so "A ; B;" yields A and B because split drops trailing empty parts. Any other
	 * type throws, and executeReceiverChains does not catch that exception.
	 */
	private static String[] getForwards(Bundle b) {
		Object value = b.get("forward");
		if (value == null) {
			return null;
		} else if (value instanceof String[]) {
			return (String[]) value;
		} else if (value instanceof String) {
			String s = (String) value;
			return s.split("\\s*;\\s*");
		} else {
			throw new RuntimeException("forward value should be either string or string-array");
		}
	}
	
	@SuppressWarnings("unchecked")
	private static void executeReceiverChain(String classname, Context context, Intent intent) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		// Empty names, such as the one a leading semicolon produces, are skipped.
		if (classname.length() == 0)
			return;
		
		Class<? extends BroadcastReceiver> cls = (Class<? extends BroadcastReceiver>) Class.forName(classname);
		// Naming this class again would loop forever, so such an entry is refused.
		if (cls.equals(ReferrerReceiver.class)) {
			Log.e(PPConstant.LOG_TAG, "[ReferrerReceiver] self recursive chain found");
			return;
		}
		
		// Instantiated reflectively through a public no-argument constructor and run synchronously
		// with the same context and intent; a class that is not a BroadcastReceiver fails here
		// with a ClassCastException, which the caller logs.
		BroadcastReceiver nextReceiver = cls.newInstance();
		nextReceiver.onReceive(context, intent);
	}
}
