/*
 * Uncaught-exception handler that logs the failure and then passes it on to the default handler
 * that existed when the instance was built.
 */
package com.dalnetix.drivesmart.security;

public class ExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler {
    private static final String TAG = "ExceptionHandler";
    /**
     * Captured when the object is constructed, so it holds whichever handler was the default at
     * that moment.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Debugger.error(TAG, "uncaught_exception_handler: uncaught exception in thread " + thread.getName(),
                ex);

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else if (ex instanceof RuntimeException) {
            throw (RuntimeException) ex;
        } else if (ex instanceof Error) {
            throw (Error) ex;
        } else {
            Debugger.error(TAG, "uncaught_exception handler: unable to rethrow checked exception");
        }
    }
}
