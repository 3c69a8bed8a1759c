/*
 * Logs debug and error messages under a fixed tag, only while debugEnabled is set. Each {} in the
 * format is replaced, in order, with the next argument wrapped in 【 】; arguments beyond the last
 * {} are dropped.
 */
package com.shizhefei.log;

import android.util.Log;

/**
 * 日志工具，依次用参数替换格式中的 {}<br>
 * 
 */
public class TaskLog {

    private static boolean debugEnabled;

    public static void d(String format, Object... args) {
        if (debugEnabled) {
            Log.d("TaskLogUtil", format(format, args).toString());
        }
    }

    private static StringBuilder format(String format, Object... args) {
        StringBuilder stringBuilder = new StringBuilder(format);
        int k = 0;
        int offset = 0;
        for (Object vo : args) {
            k = format.indexOf("{}", k);
            if (k < 0) {
                break;
            }
            if (k >= 0) {
                String value = "【 " + vo + " 】";
                int start = k + offset;
                int end = start + "{}".length();
                stringBuilder.replace(start, end, value);
                k += "{}".length();

                // k searches the unchanged format, so offset records how far the builder has
                // shifted from it; e.g. the 5-char value "【 5 】" replacing the 2-char "{}" adds 3.
                offset += value.length() - "{}".length();
            }
        }
        return stringBuilder;
    }

    public static void e(String format, Object... args) {
        if (debugEnabled) {
            Log.e("TaskLogUtil", format(format, args).toString());
        }
    }

}
