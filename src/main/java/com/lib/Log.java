/*
 * Static logger that prints to standard output (d) or standard error (e) when the shared threshold
 * allows, prefixing each message with the calling class, method and line. While the threshold is
 * below LEVEL_RELEASE, each printed message is also passed with a timestamp to
 * LogCat.recordActionInfoLog. setLogLevel changes that one threshold for every caller.
 */
package com.lib;

import java.util.Date;

public class Log {
    private static final String TAG = "LogCat";
    /**
     * A call prints only when sLevel is at or below its own level: the default 0 lets d and e
     * through, 2 lets only e through, and LEVEL_RELEASE (6) silences both.
     */
    private static int sLevel = 0; // default Log Level
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;
    public static final int LEVEL_FATAL = 5;
    public static final int LEVEL_RELEASE = 6;

    private Log() {
    }

    /**
     * @return true if log level is lower than release.
     */
    public static boolean isDebug() {
        return sLevel < LEVEL_RELEASE;
    }

    public static void setLogLevel(int level) {
        sLevel = level;
    }

    public static void d(String msg) {
        if (sLevel <= LEVEL_DEBUG) {
            System.out.println(buildMessage(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (sLevel <= LEVEL_DEBUG) {
            System.out.println(buildMessage(msg));
        }
    }

    public static void d(String tag, String msg, Object... args) {
        if (sLevel <= LEVEL_DEBUG) {
            if (args.length > 0) {
                // Formatting is applied only when args are given, so a message containing "%" with
                // no args is printed as it stands.
                msg = String.format(msg, args);
            }
            System.out.println(buildMessage(msg));
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (sLevel <= LEVEL_DEBUG) {
            System.out.println(buildMessage(msg));
        }
    }

    public static void e(String msg) {
        if (sLevel <= LEVEL_ERROR) {
            System.err.println(buildMessage(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (sLevel <= LEVEL_ERROR) {
            System.err.println(buildMessage(msg));
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (sLevel <= LEVEL_ERROR) {
            System.err.println(buildMessage(msg));
        }
    }

    protected static String buildMessage(String msg) {
        if (msg == null) {
            msg = "println msg is null";
        }

        // Frame 0 is buildMessage, frame 1 is the d or e overload, and frame 2 is that overload's
        // caller; calling buildMessage from any other depth reports the wrong frame.
        StackTraceElement caller = new Throwable().fillInStackTrace()
                .getStackTrace()[2];

        msg = String.format("%s.%s(%s): %s", caller.getClassName(),
                caller.getMethodName(), caller.getLineNumber(), msg);

       String date = FormatUtils.formatDate( "yyyy-MM-dd HH:mm:ss", new Date(System.currentTimeMillis()));
        // With level LEVEL_ERROR, an e call prints and is still recorded, because isDebug stays
        // true below LEVEL_RELEASE.
        if(Log.isDebug()){
            LogCat.recordActionInfoLog(date + " " + msg);
        }

        return msg;
    }
}
