package com.brareno.base.manager;

import android.os.Environment;
import android.util.Log;

import com.brareno.base.util.PPLogger;

import java.io.File;

import org.json.JSONObject;

public final class PPLoggerManager implements PPLogger {
	private static int mLogLevel = Log.INFO;

	/**
	 * Set log level
	 * @param level android.util.Log.X
	 */
	public static void setLogLevel(int level) {
		mLogLevel = level;
	}

	public static int getLogLevel() {
		return mLogLevel;
	}

	private static String getTag(Class<?> c) {
		return "[BrareNo]" +  c.getSimpleName();
	}

    public static PPLoggerManager getLogger(Class<?> clazz) {
		return new PPLoggerManager(getTag(clazz));
	}

	// member
    private String mTag;

    public PPLoggerManager(String tag) {
        mTag = tag;
    }

    public boolean isLoggable(int logLevel) {
        return mLogLevel <= logLevel;
    }

    @Override
    public void d(String format, Object... args) {
        if (isForceDebug() || this.isLoggable(Log.DEBUG)) {
            Log.d(mTag, formatForLogging(format, args));
        }
    }

    @Override
    public void i(String format, Object... args) {
        if (isForceDebug() || this.isLoggable(Log.INFO)) {
            Log.i(mTag, formatForLogging(format, args));
        }
    }

    @Override
    public void w(Throwable t) {
        if (isForceDebug() || this.isLoggable(Log.WARN)) {
            Log.w(mTag, t.toString(), t);
        }
    }

    @Override
    public void w(String msg) {
        if (isForceDebug() || this.isLoggable(Log.WARN)) {
            Log.w(mTag, msg);
        }
    }

    @Override
    public void w(String format, Object... args) {
        if (isForceDebug() || this.isLoggable(Log.WARN)) {
            Log.w(mTag, formatForLogging(format, args));
        }
    }

    @Override
    public void w(String msg, Throwable tr) {
        if (isForceDebug() || this.isLoggable(Log.WARN)) {
            Log.w(mTag, msg, tr);
        }
    }


    @Override
    public void w(String format, Throwable tr, Object... args) {
        if (isForceDebug() || this.isLoggable(Log.WARN)) {
            Log.w(mTag, formatForLogging(format, args), tr);
        }
    }

    @Override
    public void e(Throwable t) {
		if (isForceDebug() || this.isLoggable(Log.ERROR)) {
			Log.e(mTag, t.toString(), t);
		}
	}

	@Override
	public void e(String msg) {
		if (isForceDebug() || this.isLoggable(Log.ERROR)) {
			Log.e(mTag, msg);
		}
	}

    @Override
    public void e(String format, Object... args) {
        if (isForceDebug() || this.isLoggable(Log.ERROR)) {
            Log.e(mTag, formatForLogging(format, args));
        }
    }

    @Override
    public void e(String msg, Throwable tr) {
        if (isForceDebug() || this.isLoggable(Log.ERROR)) {
            Log.e(mTag, msg, tr);
        }
    }

    @Override
    public void e(String format, Throwable t, Object... args) {
        if (isForceDebug() || this.isLoggable(Log.ERROR)) {
            Log.e(mTag, formatForLogging(format, args), t);
        }
    }

    private String formatForLogging(String format, Object... args) {
        if (args != null) {
            try {
                for (int i = 0; i < args.length; i += 1) {
                    if (args[i] instanceof JSONObject) {
                        args[i] = ((JSONObject) args[i]).toString(2);
                    }
                }
                format = String.format(format, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return format;
    }

    private Boolean mForceDebug;

    private boolean isForceDebug() {
        if (mForceDebug != null) {
            return mForceDebug;
        }

        try {
            File forceDebug = new File(Environment.getExternalStorageDirectory().getPath() + "/pp-debug");
            if (forceDebug.exists()) {
                mForceDebug = true;
            } else {
                mForceDebug = false;
            }
        } catch (Exception e){
            mForceDebug = false;
        }

        return mForceDebug;
    }

}
