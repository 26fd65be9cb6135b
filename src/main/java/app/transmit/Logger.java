/*
 * Builds every log tag from the app tag plus the source's class name or string, and picks the Log
 * level by the method called. The forms that take a Context also show a toast after logging. All
 * methods are static and share the single appTag, so setTag affects every later call from any
 * thread.
 */
package app.transmit;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

/**
 * The app's log: static calls whose first argument names the source (an object, its class, or a
 * tag string). Messages go to the Android log under the app tag set by {@link #setTag}; the
 * showMessage/showToast forms also show the message to the user.
 */
public class Logger {

    public enum LogLevel {
        ERROR, INFO, WARN
    }

    /**
     * Used until setTag is called; every tag starts with it.
     */
    private static String appTag = "app";

    public static void setTag(String tag) {
        appTag = tag;
    }

    /**
     * With the default tag, the source "Net" gives "app:Net", and an object of class Scanner or
     * Scanner.class itself gives "app:Scanner". null gives just "app". Anonymous classes have an
     * empty simple name, so their full name is used instead.
     */
    private static String tag(Object source) {
        if (source == null) {
            return appTag;
        }
        if (source instanceof String) {
            return appTag + ":" + source;
        }
        Class<?> type = source instanceof Class ? (Class<?>) source : source.getClass();
        String name = type.getSimpleName();
        if (name.isEmpty()) {
            name = type.getName();
        }
        return appTag + ":" + name;
    }

    public static void debug(Object source, String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag(source), String.valueOf(message));
    }

    public static void info(Object source, String message) {
        Log.i(tag(source), String.valueOf(message));
    }

    /**
     * i, log, logMessage, trace, and the e, logError and logException forms are plain aliases that
     * keep the level and tag of the method they call.
     */
    public static void i(Object source, String message) {
        info(source, message);
    }

    public static void log(Object source, String message) {
        debug(source, message);
    }

    public static void logMessage(Object source, String message) {
        debug(source, message);
    }

    public static void trace(Object source, String message) {
        Log.v(tag(source), String.valueOf(message));
    }

    public static void verbose(Object source, String message) {
        Log.v(tag(source), String.valueOf(message));
    }

    public static void warn(Object source, String message) {
        Log.w(tag(source), String.valueOf(message));
    }

    public static void warn(Object source, Throwable throwable, String message) {
        Log.w(tag(source), String.valueOf(message), throwable);
    }

    public static void error(Object source, String message) {
        Log.e(tag(source), String.valueOf(message));
    }

    /**
     * With no message, the throwable's own toString is logged as the message, followed by its
     * stack trace.
     */
    public static void error(Object source, Throwable throwable) {
        Log.e(tag(source), String.valueOf(throwable), throwable);
    }

    public static void error(Object source, Throwable throwable, String message) {
        Log.e(tag(source), String.valueOf(message), throwable);
    }

    /**
     * A null source gives the bare app tag.
     */
    public static void error(Throwable throwable) {
        error(null, throwable);
    }

    public static void e(Throwable throwable) {
        error(null, throwable);
    }

    public static void logError(Throwable throwable) {
        error(null, throwable);
    }

    public static void logError(Object source, Throwable throwable) {
        error(source, throwable);
    }

    public static void logException(Throwable throwable) {
        error(null, throwable);
    }

    public static void logException(Object source, Throwable throwable) {
        error(source, throwable);
    }

    /**
     * Logs the message at the given level and shows it to the user as a toast lasting
     * {@code duration} (Toast.LENGTH_SHORT or Toast.LENGTH_LONG).
     */
    public static void log(Context context, LogLevel level, Object source, String message, int duration) {
        showMessage(context, level, source, message, duration);
    }

    public static void showToast(Context context, LogLevel level, Object source, String message, int duration) {
        showMessage(context, level, source, message, duration);
    }

    public static void showMessage(Context context, LogLevel level, Object source, String message, int duration) {
        showMessage(context, level, source, message, duration, Gravity.NO_GRAVITY);
    }

    /** As above, with the toast placed by {@code gravity} (Gravity.NO_GRAVITY keeps the default place). */
    public static void showMessage(Context context, LogLevel level, Object source, String message, int duration, int gravity) {
        // Any level other than ERROR or WARN, null included, logs at INFO.
        if (level == LogLevel.ERROR) {
            error(source, message);
        } else if (level == LogLevel.WARN) {
            warn(source, message);
        } else {
            info(source, message);
        }
        // The message is logged even when no toast can be shown.
        if (context == null || message == null) {
            return;
        }
        // Toast.makeText must run on a thread with a Looper, normally the main thread.
        Toast toast = Toast.makeText(context, message, duration);
        if (gravity != Gravity.NO_GRAVITY) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }
}
