/*
 * Builds log text from a message and a throwable: the throwable's message, then each stack frame
 * as a space, class.method, a colon and the line number.
 */
package com.amazon.whisperlink.util;

public class LogUtil {
    /**
     * Integer.MAX_VALUE sets no frame limit, so every frame is printed.
     */
    private static final int NUMBER_OF_LINES_FOR_EXCEPTION_STACK = Integer.MAX_VALUE;

    public static String getFormattedMsgAndThrowable(String str, Throwable e) {
        String failureMsg = getFormattedThrowableWithStackTrace(e);
        return StringUtil.isEmpty(failureMsg) ? str : str + ":" + failureMsg;
    }

    private static String getFormattedThrowableWithStackTrace(Throwable failure) {
        return getFormattedThrowableWithStackTrace(failure, NUMBER_OF_LINES_FOR_EXCEPTION_STACK);
    }

    static String getFormattedThrowableWithStackTrace(Throwable failure, int numberOfLinesWanted) {
        if (failure == null) {
            return null;
        }
        if (numberOfLinesWanted < 0) {
            throw new IllegalArgumentException("Invalid lines to print value:" + numberOfLinesWanted);
        }
        StringBuffer failureMsg = new StringBuffer();
        failureMsg.append(failure.getMessage());
        StackTraceElement[] stacks = failure.getStackTrace();
        if (stacks != null) {
            int linesAdded = 0;
            for (StackTraceElement stack : stacks) {
                // With 0 lines wanted only the message is kept.
                if (linesAdded >= numberOfLinesWanted) {
                    break;
                }
                linesAdded++;
                failureMsg.append(' ').append(stack.getClassName()).append('.').append(stack.getMethodName());
                failureMsg.append(':').append(stack.getLineNumber());
            }
        }
        return failureMsg.toString();
    }
}
