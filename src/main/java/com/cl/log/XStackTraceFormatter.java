/*
 * Turns a stack trace array into log text. Null or empty input gives null, and one frame gives a
 * single indented line. Several frames give a header line and then one tree-branch line per frame.
 */
package com.cl.log;

/**
 * 堆栈式样格式化器
 */
public class XStackTraceFormatter implements XLogFormatter<StackTraceElement[]> {


    @Override
    public String format(StackTraceElement[] data) {
        if (data == null || data.length == 0)
            return null;
        else if (data.length == 1)
            return "\t-" + data[0].toString();
        else {
            StringBuilder sb = new StringBuilder();
            int len = data.length;
            for (int n = 0; n < len; n++) {
                if (n == 0)
                    sb.append("stackTrace:  \n");
                // The last frame gets the closing branch and no trailing newline, so the text ends
                // on that frame.
                if (n == len - 1) {
                    sb.append("\t└ ");
                    sb.append(data[n].toString());
                } else {
                    sb.append("\t├ ");
                    sb.append(data[n].toString());
                    sb.append("\n");
                }
            }
            return sb.toString();
        }
    }


}
