package com.fentador.qcdzhapp.utils;

import android.text.TextUtils;
import android.util.Log;

import com.fentador.qcdzhapp.config.Config;

/**
 * 类简述:log打印
 */

public class LogUtil {

    /**
     * Stack depth counting from getStackTrace through createLog and e to the caller. Adding or
     * removing a wrapper method shifts the reported caller.
     */
    private static final int INDEX = 4;

    private static String className;
    private static String methodName;
    private static int lineNumber;

    private static void getBaseInfo(StackTraceElement[] sElements) {
        // sElements是所有方法类数组，依靠 INDEX 调用到上一层，即调用debug方法类可见
        className = sElements[INDEX].getFileName();
        methodName = sElements[INDEX].getMethodName();
        lineNumber = sElements[INDEX].getLineNumber();
    }

    /**
     * The results go into shared static fields, and e reads methodName after this call returns;
     * e and i hold the class lock across both, so another thread cannot overwrite them between.
     */
    private static StringBuffer createLog() {
        final StackTraceElement[] sElements = Thread.currentThread()
                .getStackTrace();
        getBaseInfo(sElements);

        StringBuffer buffer = new StringBuffer();
        buffer.append("(");
        buffer.append(className);
        buffer.append(":");
        buffer.append(lineNumber);
        buffer.append(")");
        return buffer;
    }


    public static synchronized void e(String info) {
        // Logs only when Config.AREA equals "001"; otherwise nothing is written.
        if (TextUtils.equals(Config.AREA, "001")) {
            Log.e(createLog().toString(), "=========" + methodName + "=========\t" + info);
        }

    }

    /**
     * An information line, logged under the same "001" rule as e.
     */
    public static synchronized void i(String info) {
        if (TextUtils.equals(Config.AREA, "001")) {
            Log.i(createLog().toString(), "=========" + methodName + "=========\t" + info);
        }
    }

    public static void e(String tag, String info) {
    }


}
