/*
 * Thin wrappers over android.util.Log. debug, info and warning write only when Config.LOGS_ENABLED
 * is set. error always writes, at warning level, with or without a throwable.
 */
package com.dalnetix.drivesmart.security;

import android.util.Log;

import com.dalnetix.drivesmart.Config;

public class Debugger {

    /**
     * Uses the fixed tag "debug".
     */
    public static void debug(String msg){
        if(Config.LOGS_ENABLED){
            Log.d("debug", msg);
        }
    }

    public static void debug(String tag, String message){
        if(Config.LOGS_ENABLED){
            Log.d(tag, message);
        }
    }

    public static  void error(String tag, String message){
        error(tag, message, null);
    }

    /**
     * Not gated by Config.LOGS_ENABLED, so these messages appear in every build; a null throwable
     * selects the two-argument Log.w.
     */
    public static  void error(String tag, String message, Throwable throwable){
        if (throwable != null)
            Log.w(tag, message, throwable);
        else
            Log.w(tag, message);
    }

    public static  void info(String tag, String message){
        if(Config.LOGS_ENABLED) {
            Log.i(tag, message);
        }
    }

    public static  void warning(String tag, String message){
        if(Config.LOGS_ENABLED) {
            Log.w(tag, message);
        }
    }
}
