/*
 * Routes messages through one static level filter to either standard output or the Android log.
 * Each public overload reaches a log method, which drops a priority number above level, then
 * performLog, which prefixes the caller's class, method, line and thread from the current stack,
 * appends any throwable's trace and writes the line. The format-string overloads test the level
 * before formatting, and LogMessage text is built only once the level allows it.
 */
package fi.selbenix.common;


public class Log {
    /**
     * Highest priority number that gets written, lower numbers being more severe; the default 3
     * lets ERROR (2) and WARN (3) through and drops INFO, DEBUG and VERBOSE.
     */
    public static int level = 3;
    /**
     * When true, lines go to System.out with a level name instead of to the Android log.
     */
    public static boolean useDefaultJavaLogging;

    public static class Level {
        public static final int DEBUG = 5;
        public static final int ERROR = 2;
        public static final int INFO = 4;
        public static final int VERBOSE = 6;
        public static final int WARN = 3;
    }

    public interface LogMessage {
        String message();
    }

    public static void error(String str) {
        log(2, str, (Throwable) null);
    }

    public static void info(String str) {
        log(4, str, (Throwable) null);
    }

    public static void verbose(String str) {
        log(6, str, (Throwable) null);
    }

    public static void warn(String str) {
        log(3, str, (Throwable) null);
    }

    public static void debug(String str) {
        log(5, str, (Throwable) null);
    }

    public static void error(Throwable th) {
        log(2, (String) null, th);
    }

    public static void info(String str, Object... objArr) {
        // Testing the level here skips String.format for a message that would be dropped; the
        // overloads without format arguments leave that test to log.
        if (level >= 4) {
            log(4, String.format(str, objArr), (Throwable) null);
        }
    }

    public static void verbose(String str, Object... objArr) {
        if (level >= 6) {
            log(6, String.format(str, objArr), (Throwable) null);
        }
    }

    public static void warn(String str, Object... objArr) {
        if (level >= 3) {
            log(3, String.format(str, objArr), (Throwable) null);
        }
    }

    public static void error(String str, Throwable th) {
        log(2, str, th);
    }

    public static void debug(String str, Object... objArr) {
        if (isDebug()) {
            log(5, String.format(str, objArr), (Throwable) null);
        }
    }

    public static void error(LogMessage logMessage) {
        log(2, logMessage);
    }

    public static void info(LogMessage logMessage) {
        log(4, logMessage);
    }

    public static void verbose(LogMessage logMessage) {
        log(6, logMessage);
    }

    public static void debug(Throwable th) {
        log(5, (String) null, th);
    }

    public static void warn(Throwable th) {
        log(3, (String) null, th);
    }

    public static void debug(LogMessage logMessage) {
        log(5, logMessage);
    }

    public static void warn(String str, Throwable th) {
        log(3, str, th);
    }

    public static void warn(LogMessage logMessage) {
        log(3, logMessage);
    }

    /**
     * A null LogMessage is dropped without output, unlike a null String, and message() runs only
     * when the priority passes.
     */
    private static void log(int priority, LogMessage logMessage) {
        if (logMessage == null || priority > level) {
            return;
        }
        performLog(priority, logMessage.message(), (Throwable) null, 0);
    }

    private static String getLevelDescription(int priority) {
        return priority != 2 ? priority != 3 ? priority != 4 ? priority != 5 ? priority != 6 ? "UNKNOWN" : "VERBOSE" : "DEBUG" : "INFO" : "WARN" : "ERROR";
    }

    public static boolean isDebug() {
        return level >= 5;
    }

    public static boolean isVerbose() {
        return level >= 6;
    }

    public static void log(int priority, String message, Throwable throwable) {
        // Substituted before the level test so a call with neither text nor throwable still writes
        // a visible line.
        if (message == null && throwable == null) {
            message = "(null)";
        }
        if (priority <= level) {
            performLog(priority, message, throwable, 0);
        }
    }

    /**
     * extraFramesToSkip adds stack frames to skip; for example, 1 reports the caller one frame
     * above a wrapper around this method.
     */
    public static void log(int priority, String message, Throwable throwable, int extraFramesToSkip) {
        if (message == null && throwable == null) {
            message = "(null)";
        }
        if (priority <= level) {
            performLog(priority, message, throwable, extraFramesToSkip);
        }
    }

    private static void performLog(int priority, String message, Throwable throwable, int extraFramesToSkip) {
        String stackTraceString;
        StringBuilder builder;
        // Skip the frames of the logging calls themselves to reach the caller
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[extraFramesToSkip + 5];
        String className = stackTraceElement.getClassName();
        String methodName = stackTraceElement.getMethodName();
        int lineNumber = stackTraceElement.getLineNumber();
        String name = Thread.currentThread().getName();
        String prefix = "[" + className + "." + methodName + ":" + lineNumber + " (" + name + ")]";
        // A throwable's rendered trace is appended after a comma, or stands alone when message is
        // null; "failed" with an exception gives "failed, " followed by the trace.
        if (!(throwable == null)) {
            try {
                stackTraceString = android.util.Log.getStackTraceString(throwable);
            } catch (RuntimeException unused) {
                // Fall back to the plain description if the stack trace can't be rendered
                stackTraceString = throwable.toString();
            }
            if (message == null) {
                message = stackTraceString;
            } else {
                message = message + ", " + stackTraceString;
            }
        }
        String line = prefix + " " + message;
        if (useDefaultJavaLogging) {
            builder = new StringBuilder();
            builder.append(getLevelDescription(priority));
            builder.append(' ');
            builder.append(line);
            System.out.println(builder.toString());
        } else if (priority != 2) {
            if (priority != 3) {
                if (priority != 4) {
                    if (priority != 5) {
                        if (priority == 6) {
                            android.util.Log.v("RICHIE", line);
                        }
                    } else {
                        android.util.Log.d("RICHIE", line);
                    }
                } else {
                    android.util.Log.i("RICHIE", line);
                }
            } else {
                android.util.Log.w("RICHIE", line);
            }
        } else {
            android.util.Log.e("RICHIE", line);
        }
    }
}
