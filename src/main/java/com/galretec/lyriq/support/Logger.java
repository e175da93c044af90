/*
 * Thin wrappers over android.util.Log: log and debug both write at debug level, info at info
 * level, and logVerbose at verbose level, each with the given tag.
 */
package com.galretec.lyriq.support;

import android.util.Log;

public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        Log.v(tag, msg);
    }
}
