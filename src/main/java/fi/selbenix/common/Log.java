package fi.selbenix.common;


public class Log {
    /**
     * A message is written only when its level number is at or below this threshold, so the
     * default 3 passes only ERROR and WARN.
     */
    public static int level = 3;
    public static boolean useDefaultJavaLogging;

    /**
     * Lower numbers are more severe; only 2 to 6 have names and output calls.
     */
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

    /**
     * The level is checked before String.format, so dropped messages cost no formatting.
     */
    public static void info(String str, Object... objArr) {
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

    private static void log(int i, LogMessage logMessage) {
        // message() runs only after the level check, so costly text is built only when it will be
        // logged. A null LogMessage is dropped silently, unlike a null string.
        if (logMessage == null || i > level) {
            return;
        }
        performLog(i, logMessage.message(), (Throwable) null, 0);
    }

    private static String getLevelDescription(int i) {
        return i != 2 ? i != 3 ? i != 4 ? i != 5 ? i != 6 ? "UNKNOWN" : "VERBOSE" : "DEBUG" : "INFO" : "WARN" : "ERROR";
    }

    public static boolean isDebug() {
        return level >= 5;
    }

    public static boolean isVerbose() {
        return level >= 6;
    }

    public static void log(int i, String str, Throwable th) {
        // A call with neither message nor throwable still logs, as "(null)".
        if (str == null && th == null) {
            str = "(null)";
        }
        if (i <= level) {
            performLog(i, str, th, 0);
        }
    }

    /**
     * i2 adds stack frames to skip; for example, 1 reports the caller one frame above a wrapper
     * around this method.
     */
    public static void log(int i, String str, Throwable th, int i2) {
        if (str == null && th == null) {
            str = "(null)";
        }
        if (i <= level) {
            performLog(i, str, th, i2);
        }
    }

    private static void performLog(int i, String str, Throwable th, int i2) {
        String stackTraceString;
        StringBuilder m;
        // Skip the frames of the logging calls themselves to reach the caller
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[i2 + 5];
        String className = stackTraceElement.getClassName();
        String methodName = stackTraceElement.getMethodName();
        int lineNumber = stackTraceElement.getLineNumber();
        String name = Thread.currentThread().getName();
        // Example prefix: "[a.b.Foo.bar:42 (main)]".
        String str2 = "[" + className + "." + methodName + ":" + lineNumber + " (" + name + ")]";
        if (!(th == null)) {
            try {
                stackTraceString = android.util.Log.getStackTraceString(th);
            } catch (RuntimeException unused) {
                // Fall back to the plain description if the stack trace can't be rendered
                stackTraceString = th.toString();
            }
            if (str == null) {
                str = stackTraceString;
            } else {
                // The rendered trace follows the message after ", ".
                str = str + ", " + stackTraceString;
            }
        }
        String line = str2 + " " + str;
        // Standard output gets the level name first, e.g. "WARN [..] text"; otherwise the Android
        // log is used with tag "RICHIE".
        if (useDefaultJavaLogging) {
            m = new StringBuilder();
            m.append(getLevelDescription(i));
            m.append(' ');
            m.append(line);
            System.out.println(m.toString());
        } else if (i != 2) {
            if (i != 3) {
                if (i != 4) {
                    if (i != 5) {
                        // On the Android path, levels outside 2 to 6 produce no output; on
                        // standard output they are labelled UNKNOWN.
                        if (i == 6) {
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
