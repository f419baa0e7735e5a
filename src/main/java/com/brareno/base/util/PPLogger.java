/*
 * Logging contract with debug, info, warn and error levels; each takes a message with varargs, and
 * warn and error add overloads that carry a Throwable.
 */
package com.brareno.base.util;

public interface PPLogger {
    void d(String message, Object... args);

    void i(String message, Object... args);

    void w(String message, Object... args);

    void w(String message, Throwable e, Object... args);

    void w(String message, Throwable e);

    void w(Throwable th);

    void w(String message);

    void e(String message, Object... args);

    void e(String message, Throwable e, Object... args);

    void e(String message, Throwable e);

    void e(Throwable th);

    void e(String message);
}
