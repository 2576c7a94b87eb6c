/*
 * Static logging facade over Android's Log class. Each level method compares its level with
 * config.minimumLogLevel and returns 0 without formatting when the level is lower. Otherwise it
 * builds the text and hands it to print, whose println returns Log.println's result. config and
 * print start as plain defaults and are replaced through Dagger static injection. BaseConfig
 * derives the threshold and tag scope from the running Application.
 */
package me.dorleria.android.dashio.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import javax.inject.Inject;

public class Ln {

    /**
     * Until injection runs, this default logs every level, since its threshold is VERBOSE, and it
     * uses an empty scope.
     */
    @Inject
    protected static BaseConfig config = new BaseConfig();

    @Inject
    protected static Print print = new Print();

    private Ln() {
    }

    /**
     * Returns 0 when filtered out; otherwise only the stack trace is printed.
     */
    public static int v(Throwable e) {
        return config.minimumLogLevel <= Log.VERBOSE ? print.println(Log.VERBOSE, Log.getStackTraceString(e)) : 0;
    }

    /**
     * The message becomes a String.format pattern only when args is non-empty, so a lone message
     * containing % is printed as is; d("took %d ms", 12) logs "took 12 ms".
     */
    public static int v(Object message, Object... args) {
        if (config.minimumLogLevel > Log.VERBOSE) {
            return 0;
        }
        message = Strings.toString(message);
        if (args.length > 0) {
            message = String.format((String) message, args);
        }
        return print.println(Log.VERBOSE, (String) message);
    }

    public static int v(Throwable e, Object message, Object... args) {
        if (config.minimumLogLevel > Log.VERBOSE) {
            return 0;
        }
        message = Strings.toString(message);
        if (args.length > 0) {
            message = String.format((String) message, args);
        }
        // The stack trace follows the formatted message after a newline.
        return print.println(Log.VERBOSE, (String) message + '\n' + Log.getStackTraceString(e));
    }

    /**
     * The debug, info, warn and error groups below repeat the verbose ones, differing only in the
     * Log constant they compare against and pass on.
     */
    public static int d(Throwable e) {
        return config.minimumLogLevel <= Log.DEBUG ? print.println(Log.DEBUG, Log.getStackTraceString(e)) : 0;
    }

    public static int d(Object message, Object... args) {
        if (config.minimumLogLevel > Log.DEBUG) {
            return 0;
        }
        message = Strings.toString(message);
        if (args.length > 0) {
            message = String.format((String) message, args);
        }
        return print.println(Log.DEBUG, (String) message);
    }

    public static int d(Throwable e, Object message, Object... args) {
        if (config.minimumLogLevel > Log.DEBUG) {
            return 0;
        }
        message = Strings.toString(message);
        if (args.length > 0) {
            message = String.format((String) message, args);
        }
        return print.println(Log.DEBUG, (String) message + '\n' + Log.getStackTraceString(e));
    }

    public static int i(Throwable e) {
        return config.minimumLogLevel <= Log.INFO ? print.println(Log.INFO, Log.getStackTraceString(e)) : 0;
    }

    public static int i(Object message, Object... args) {
        if (config.minimumLogLevel > Log.INFO) {
            return 0;
        }
        message = Strings.toString(message);
        if (args.length > 0) {
            message = String.format((String) message, args);
        }
        return print.println(Log.INFO, (String) message);
    }

    public static int i(Throwable e, Object message, Object... args) {
        if (config.minimumLogLevel > Log.INFO) {
            return 0;
        }
        message = Strings.toString(message);
        if (args.length > 0) {
            message = String.format((String) message, args);
        }
        return print.println(Log.INFO, (String) message + '\n' + Log.getStackTraceString(e));
    }

    public static int w(Throwable e) {
        return config.minimumLogLevel <= Log.WARN ? print.println(Log.WARN, Log.getStackTraceString(e)) : 0;
    }

    public static int w(Object message, Object... args) {
        if (config.minimumLogLevel > Log.WARN) {
            return 0;
        }
        message = Strings.toString(message);
        if (args.length > 0) {
            message = String.format((String) message, args);
        }
        return print.println(Log.WARN, (String) message);
    }

    public static int w(Throwable e, Object message, Object... args) {
        if (config.minimumLogLevel > Log.WARN) {
            return 0;
        }
        message = Strings.toString(message);
        if (args.length > 0) {
            message = String.format((String) message, args);
        }
        return print.println(Log.WARN, (String) message + '\n' + Log.getStackTraceString(e));
    }

    public static int e(Throwable e) {
        return config.minimumLogLevel <= Log.ERROR ? print.println(Log.ERROR, Log.getStackTraceString(e)) : 0;
    }

    public static int e(Object message, Object... args) {
        if (config.minimumLogLevel > Log.ERROR) {
            return 0;
        }
        message = Strings.toString(message);
        if (args.length > 0) {
            message = String.format((String) message, args);
        }
        return print.println(Log.ERROR, (String) message);
    }

    public static int e(Throwable e, Object message, Object... args) {
        if (config.minimumLogLevel > Log.ERROR) {
            return 0;
        }
        message = Strings.toString(message);
        if (args.length > 0) {
            message = String.format((String) message, args);
        }
        return print.println(Log.ERROR, (String) message + '\n' + Log.getStackTraceString(e));
    }

    /**
     * Android levels rise from VERBOSE (2) to ASSERT (7), so this is true for a threshold of
     * VERBOSE or DEBUG.
     */
    public static boolean isDebugEnabled() {
        return config.minimumLogLevel <= Log.DEBUG;
    }

    public static boolean isVerboseEnabled() {
        return config.minimumLogLevel <= Log.VERBOSE;
    }

    /**
     * Returns the live config object, so setLoggingLevel on it changes filtering and the debug
     * decorations for every later call.
     */
    public static Config getConfig() {
        return config;
    }

    /**
     * Any other value, such as 0, yields UNKNOWN.
     */
    public static String logLevelToString(int level) {
        switch (level) {
            case Log.DEBUG:
                return "DEBUG";
            case Log.VERBOSE:
                return "VERBOSE";
            case Log.INFO:
                return "INFO";
            case Log.WARN:
                return "WARN";
            case Log.ASSERT:
                return "ASSERT";
            case Log.ERROR:
                return "ERROR";
        }
        return "UNKNOWN";
    }

 

    public static class BaseConfig implements Config {

        /**
         * Levels numerically below this are dropped; a value of DEBUG or lower also makes Print
         * add thread names and caller locations.
         */
        protected int minimumLogLevel = Log.VERBOSE;
        protected String packageName = "";
        /**
         * Used as the log tag, either alone or as the prefix before the caller's file and line.
         */
        protected String scope = "";

        /**
         * Backs the static default in Ln, leaving VERBOSE and empty strings.
         */
        protected BaseConfig() {
        }

        @Inject
        public BaseConfig(Application context) {
            try {
                packageName = context.getPackageName();
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
                // A debuggable build logs from VERBOSE; any other build starts at INFO and drops
                // VERBOSE and DEBUG.
                minimumLogLevel = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0 ? Log.INFO : Log.VERBOSE;
                scope = packageName.toUpperCase();
                // This goes through the config already installed in Ln, not the one under
                // construction, so that config's threshold and scope apply to it.
                d("Configuring Logging, minimum log level is %s", logLevelToString(minimumLogLevel));
            } catch (Exception e) {
                // The nested catch keeps a RuntimeException from Log.e inside the constructor.
                try {
                    Log.e(packageName, "Error configuring logger", e);
                } catch (RuntimeException runtime) {
                }
            }
        }

        @Override
        public int getLoggingLevel() {
            return minimumLogLevel;
        }

        @Override
        public void setLoggingLevel(int level) {
            minimumLogLevel = level;
        }

    }

    public interface Config {

        int getLoggingLevel();

        void setLoggingLevel(int level);
    }

    /**
     * Writes to the Android log. When debug logging is enabled, the thread name
     * and the caller's file and line are added to each message.
     */
    public static class Print {

        public int println(int level, String message) {
            // Depth 5 is counted for a call that arrives through an Ln level method, so the
            // reported location is that method's caller. Calling println from elsewhere, or
            // wrapping it in one more method, shifts which frame is reported.
            return Log.println(level, getScope(5), processMessage(message));
        }

        protected String processMessage(String message) {
            // Thread name "main" and message "ready" give "main ready".
            return config.minimumLogLevel <= Log.DEBUG ? String.format("%s %s", Thread.currentThread().getName(), message)
                    : message;
        }

        protected static String getScope(int loc) {
            if (config.minimumLogLevel <= Log.DEBUG) {
                StackTraceElement caller = Thread.currentThread().getStackTrace()[loc];
                return config.scope + "/" + caller.getFileName() + ":" + caller.getLineNumber();
            } else {
                return config.scope;
            }
        }
    }
}
