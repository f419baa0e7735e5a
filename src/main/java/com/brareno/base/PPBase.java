package com.brareno.base;

import android.content.Context;

import com.brareno.base.exception.PPInitException;
import com.brareno.base.manager.PPDataCacheManager;

public class PPBase {
    private volatile static Context appContext;

    public synchronized static void initialize(Context context) {
        final Context applicationContext = context.getApplicationContext();
        appContext = applicationContext != null ? applicationContext : context;

        PPDataCacheManager.initialize(context);
    }

    public static Context getAppContext() {
        if (appContext == null) {
            throw new PPInitException();
        }

        return appContext;
    }
}
