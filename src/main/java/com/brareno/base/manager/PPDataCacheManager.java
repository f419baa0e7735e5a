package com.brareno.base.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.brareno.base.exception.PPInitException;
import com.brareno.base.util.PPLogger;

/**
 * PPSdk 데이터 저장 관련 클래스
 */
public final class PPDataCacheManager {

    protected static final String KEY_SHARED_PREF = "pp_shared";

    public static final String KEY_FIREBASE_IDTOKEN_REFRESH_DATE = "firebase_idtoken_refresh_date";

    private volatile static PPDataCacheManager cache;

    protected static PPLogger logger = PPLoggerManager.getLogger(PPDataCacheManager.class);

    private final Bundle mMemory = new Bundle();

    private final SharedPreferences mFile;

    // private constructor.
    private PPDataCacheManager(Context context) {
        final Context applicationContext = context.getApplicationContext();
        context = applicationContext != null ? applicationContext : context;

        mFile = context.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
    }

    public static synchronized void initialize(Context context) {
        if (cache != null)
            return;

        final Context applicationContext = context.getApplicationContext();
        context = applicationContext != null ? applicationContext : context;

        cache = new PPDataCacheManager(context);
    }

    public static synchronized SharedPreferences getSharedPreferences() {
        if (cache == null) {
            throw new PPInitException();
        }

        return cache.mFile;
    }

    public static synchronized SharedPreferences.Editor getEditor() {
        return getSharedPreferences().edit();
    }

    public static synchronized void putBoolean(String key, boolean value) {
        cache.mMemory.putBoolean(key, value);
        getEditor().putBoolean(key, value).apply();
    }

    public static synchronized void putInt(String key, int value) {
        cache.mMemory.putInt(key, value);
        getEditor().putInt(key, value).apply();
    }

    public static synchronized void putLong(String key, long value) {
        cache.mMemory.putLong(key, value);
        getEditor().putLong(key, value).apply();
    }

    public static synchronized void putString(String key, String value) {
        cache.mMemory.putString(key, value);
        getEditor().putString(key, value).apply();
    }

    public static synchronized String getString(String key, String strDefault) {
        String ret = cache.mMemory.getString(key);
        if (ret == null) {
            SharedPreferences sp = getSharedPreferences();
            ret = sp.getString(key, strDefault);
            cache.mMemory.putString(key, ret);
        }
        return ret;
    }

    public static synchronized int getInt(String key, int intDefault) {
        if (cache.mMemory.containsKey(key)) {
            return cache.mMemory.getInt(key);
        } else {
            SharedPreferences sp = getSharedPreferences();
            int result = sp.getInt(key, intDefault);
            cache.mMemory.putInt(key, result);

            return result;
        }
    }

    public static synchronized long getLong(String key, long longDefault) {
        if (cache.mMemory.containsKey(key)) {
            return cache.mMemory.getLong(key);
        } else {
            SharedPreferences sp = getSharedPreferences();
            long result = sp.getLong(key, longDefault);
            cache.mMemory.putLong(key, result);

            return result;
        }
    }

    public static synchronized boolean getBoolean(String key, boolean boolDefault) {
        if (cache.mMemory.containsKey(key)) {
            return cache.mMemory.getBoolean(key);
        } else {
            SharedPreferences sp = getSharedPreferences();
            boolean result = sp.getBoolean(key, boolDefault);
            cache.mMemory.putBoolean(key, result);

            return result;
        }
    }

    public static synchronized void remove(String key) {
        getEditor().remove(key)
                .apply();
        cache.mMemory.remove(key);
    }

    public static synchronized void clear() {
        getEditor().clear()
                .apply();
        cache.mMemory.clear();
    }

}
