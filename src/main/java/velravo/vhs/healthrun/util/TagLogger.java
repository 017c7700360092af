/*
 * Writes Android log lines under a tag, prefixed with the calling thread id and the caller's
 * source file and line. Each level method checks the static logLevel threshold, and each IfEnabled
 * variant also needs the static debugEnabled flag. The static fields are shared by all instances,
 * while the tag belongs to each instance and defaults to the app name.
 */
package velravo.vhs.healthrun.util;

import android.util.Log;

import velravo.vhs.healthrun.app.AppConfig;

public class TagLogger {
    /**
     * 日志级别V<D<I<W<E<A，分别为2,3,4,5,6,7
     */
    public static int logLevel = AppConfig.logLevel;
    public static boolean debugEnabled = AppConfig.testMode;
    private String tag = AppConfig.appName;

    public TagLogger(){

    }

    public TagLogger(String tag) {
        this.tag = tag;
    }

    /**
     * 获取调用信息
     * @return 线程ID、调用处源码文件名和行号
     */
    private String getCallerLocation() {
        String location = null;
        // Walks the stack from the top and takes the first frame that is neither native, nor in
        // Thread, nor in this class, which is the log call's caller. It returns null if every
        // frame is filtered out.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();

        if (elements != null) {
            for (StackTraceElement element : elements) {
                if (element.isNativeMethod() // Native
                        || element.getClassName().equals(Thread.class.getName()) // Thread
                        || element.getClassName().equals(getClass().getName())) { // TagLogger
                    // ignore
                } else {
                    location = "[" + Thread.currentThread().getId() + ": " + element.getFileName() + ":" + element.getLineNumber() + "]";
                    break;
                }
            }
        }

        return location;
    }

    /**
     * 通用Info日志
     *
     * @param message
     *            输出信息
     */
    public void info(Object message) {
        // Info prints when logLevel is 4 or lower, so 3 prints it and 5 suppresses it. A null
        // message throws only when no location was found, otherwise it prints as "null".
        if (logLevel <= 4) {
            String printLog = getCallerLocation();

            if (printLog == null) {
                printLog = message.toString();
            } else {
                printLog = printLog + " - " + message;
            }

            Log.i(tag, printLog);
        }
    }

    public void setTag(String tag){
        this.tag = tag;
    }

    /**
     * 通用Info日志
     *
     * @param message
     *            输出信息
     */
    public void infoIfEnabled(Object message) {
        // Both debugEnabled and the info threshold must allow the message.
        if(debugEnabled) {
            this.info(message);
        }
    }

    /**
     * 通用Error日志
     *
     * @param message
     *            输出信息
     */
    public void error(Object message) {
        // Error passes for any logLevel up to 6, so only 7 silences it.
        if (logLevel <= 6) {
            String printLog = getCallerLocation();

            if (printLog == null) {
                printLog = message.toString();
            } else {
                printLog = printLog + " - " + message;
            }

            Log.e(tag, printLog);
        }
    }

    /**
     * 通用Error日志
     *
     * @param message
     *            输出信息
     */
    public void errorIfEnabled(Object message) {
        if(debugEnabled) {
            this.error(message);
        }
    }

    /**
     * 通用DEBUG日志
     *
     * @param message
     *            输出信息
     */
    public void debug(Object message) {
        // Debug needs a logLevel of 3 or lower.
        if (logLevel <= 3) {
            String printLog = getCallerLocation();

            if (printLog == null) {
                printLog = message.toString();
            } else {
                printLog = printLog + " - " + message;
            }

            Log.d(tag, printLog);
        }
    }

    /**
     * 通用DEBUG日志
     *
     * @param message
     *            输出信息
     */
    public void debugIfEnabled(Object message) {
        if(debugEnabled) {
            this.debug(message);
        }
    }
}
