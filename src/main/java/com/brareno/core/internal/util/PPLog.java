package com.brareno.core.internal.util;

import android.os.Environment;
import android.util.Log;

import com.brareno.core.LogLevel;
import com.brareno.core.internal.PPCore;

import java.io.File;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK log: android.util.Log under the "pplus" tag (or the one given), shown from the configured LogLevel up.
 */
public final class PPLog {
    private static final String TAG = "pplus";

    private PPLog() {
    }

    private static boolean show(LogLevel level) {
        return PPCore.isLoggable(level) || checkForcedDebugMode();
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (show(LogLevel.DEBUG)) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (show(LogLevel.INFO)) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (show(LogLevel.WARN)) Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, Throwable t) {
        if (show(LogLevel.WARN)) Log.w(tag, t);
    }

    public static void w(String tag, String msg, Throwable t) {
        if (show(LogLevel.WARN)) Log.w(tag, msg, t);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (show(LogLevel.ERROR)) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable t) {
        if (show(LogLevel.ERROR)) Log.e(tag, String.valueOf(t), t);
    }

    public static void e(String tag, String msg, Throwable t) {
        if (show(LogLevel.ERROR)) Log.e(tag, msg, t);
    }

    /** true where the device holds the debug switch file /sdcard/pp-debug, as PPLoggerManager reads it */
    public static boolean checkForcedDebugMode() {
        try {
            return new File(Environment.getExternalStorageDirectory(), "pp-debug").exists();
        } catch (Exception e) {
            return false;
        }
    }

    /** logs a JSON response with the values of secure attributes (Util.isSecureAttribute) masked */
    public static void printRemovedSecureLog(String body) {
        d("pplus_network", removeSecure(body));
    }

    /** the JSON text with the values of secure attributes masked; a text that is no JSON as it is */
    public static String removeSecure(String body) {
        try {
            return mask(new JSONObject(body)).toString();
        } catch (JSONException e) {
            return body;
        }
    }

    private static Object mask(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                json.put(key, Util.isSecureAttribute(key) ? "****" : mask(json.get(key)));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                array.put(i, mask(array.get(i)));
            }
        }
        return value;
    }
}
