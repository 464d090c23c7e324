package app.measurement;

import android.text.TextUtils;
import android.util.Log;

import java.util.Objects;

import org.checkerframework.checker.nullness.qual.EnsuresNonNull;

public final class Logger extends LifecycleComponent {
    public String logTag;

    public char lastChar = '\u0000';

    public long lastEventTime = -1L;

    public final ScopedLogger errorLogger;

    public final ScopedLogger errorLoggerRaw;

    public final ScopedLogger errorLoggerLocal;

    public final ScopedLogger warnLogger;

    public final ScopedLogger warnLoggerRaw;

    public final ScopedLogger warnLoggerLocal;

    public final ScopedLogger infoLogger;

    public final ScopedLogger debugLogger;

    public final ScopedLogger verboseLogger;

    @Override
    public final boolean shouldSkipInit() {
        return false;
    }

    public Logger(final AppContext context) {
        super(context);

        errorLogger = new ScopedLogger(this, 6, false, false);
        errorLoggerRaw = new ScopedLogger(this, 6, true, false);
        errorLoggerLocal = new ScopedLogger(this, 6, false, true);

        warnLogger = new ScopedLogger(this, 5, false, false);
        warnLoggerRaw = new ScopedLogger(this, 5, true, false);
        warnLoggerLocal = new ScopedLogger(this, 5, false, true);

        infoLogger = new ScopedLogger(this, 4, false, false);

        debugLogger = new ScopedLogger(this, 3, false, false);

        verboseLogger = new ScopedLogger(this, 2, false, false);
    }

    public static String formatLogArg(final boolean sensitive, Object arg) {
        if (arg == null) {
            return "";
        }
        if (arg instanceof Integer) {
            arg = (long) ((Integer) arg).intValue();
        }
        if (arg instanceof Long) {
            if (!sensitive) {
                return arg.toString();
            }
            final long longVal = ((Long) arg).longValue();
            if (Math.abs(longVal) < 100L) {
                return arg.toString();
            }
            // Sensitive numbers are reported only as the range of their order of magnitude
            String prefix = "";
            if (arg.toString().charAt(0) == '-') {
                prefix = "-";
            }
            final String absStr = String.valueOf(Math.abs(longVal));
            final long low = Math.round(Math.pow(10.0d, absStr.length() - 1));
            final long high = Math.round(Math.pow(10.0d, absStr.length()) - 1.0d);
            final StringBuilder sb =
                    new StringBuilder(prefix.length() + 43 + prefix.length());
            sb.append(prefix).append(low).append("...").append(prefix).append(high);
            return sb.toString();
        }
        if (arg instanceof Boolean) {
            return arg.toString();
        }
        if (arg instanceof Throwable) {
            final Throwable throwable = (Throwable) arg;
            final String typeName = sensitive ? throwable.getClass().getName() : throwable.toString();

            final StringBuilder sb = new StringBuilder(typeName);
            final String ownPackage = classPackageOf(AppContext.class.getCanonicalName());

            final StackTraceElement[] frames = throwable.getStackTrace();
            final int n = frames.length;
            for (int i = 0; i < n; i++) {
                final StackTraceElement frame = frames[i];
                if (frame.isNativeMethod()) {
                    continue;
                }
                final String className = frame.getClassName();
                if (className == null) {
                    continue;
                }
                if (classPackageOf(className).equals(ownPackage)) {
                    sb.append(": ").append(frame);
                    break;
                }
            }
            return sb.toString();
        } else {
            if (arg instanceof NamedValue) {
                return ((NamedValue) arg).name;
            }
            return sensitive ? "-" : arg.toString();
        }
    }

    public static String classPackageOf(final String className) {
        if (TextUtils.isEmpty(className)) {
            return "";
        }
        final int pos = className.lastIndexOf('.');
        if (pos == -1) {
            return className;
        }

        return className.substring(0, pos);
    }

    public final void logMessage(
            final int level,
            final boolean skipLogcat,
            final boolean skipRemote,
            final String msg,
            final Object arg1,
            final Object arg2,
            final Object arg3) {
        if (!skipLogcat && Log.isLoggable(getLogTag(), level)) {
            final String formatted = formatLogMessage(false, msg, arg1, arg2, arg3);
            Log.println(level, getLogTag(), formatted);
        }

        if (!skipRemote && level >= 5) {
            Objects.requireNonNull(msg, "null reference");

            final TaskRunner tr = owner.taskRunner;
            if (tr == null) {
                Log.println(
                        6, getLogTag(), "Scheduler not set. Not logging error/warn");
                return;
            }

            if (!tr.isInitialized()) {
                Log.println(
                        6, getLogTag(), "Scheduler not initialized. Not logging error/warn");
                return;
            }
            final int safeLevel = level >= 9 ? 8 : level;

            tr.postToWorker(new LogRunnable(this, safeLevel, msg, arg1, arg2, arg3));
        }
    }


    public static String formatLogMessage(
            final boolean sensitive,
            String msg,
            final Object arg1,
            final Object arg2,
            final Object arg3) {
        if (msg == null) {
            msg = "";
        }
        final String s1 = formatLogArg(sensitive, arg1);
        final String s2 = formatLogArg(sensitive, arg2);
        final String s3 = formatLogArg(sensitive, arg3);

        final StringBuilder sb = new StringBuilder();
        String sep = "";
        if (!TextUtils.isEmpty(msg)) {
            sb.append(msg);
            sep = ": ";
        }
        if (!TextUtils.isEmpty(s1)) {
            sb.append(sep).append(s1);
            sep = ", ";
        }
        if (!TextUtils.isEmpty(s2)) {
            sb.append(sep).append(s2);
            sep = ", ";
        }
        if (!TextUtils.isEmpty(s3)) {
            sb.append(sep).append(s3);
        }
        return sb.toString();
    }

    @EnsuresNonNull({"logTagDoNotUseDirectly"})
    public final String getLogTag() {
        synchronized (this) {
            if (logTag == null) {
                final AppContext ctx = owner;
                if (ctx.appTag != null) {
                    final String custom = ctx.appTag;
                    logTag = custom;
                } else {
                    Objects.requireNonNull(ctx.flagStore.value);
                    logTag = "FA";
                }
            }
            Objects.requireNonNull(logTag, "null reference");
            return logTag;
        }
    }

    public static Object wrapText(final String s) {
        if (s == null) {
            return null;
        }
        return new NamedValue(s);
    }

    public final ScopedLogger getVerboseLogger() {
        return verboseLogger;
    }

    public final ScopedLogger getWarnLogger() {
        return warnLogger;
    }

    public final ScopedLogger getDebugLogger() {
        return debugLogger;
    }

    public final ScopedLogger getErrorLogger() {
        return errorLogger;
    }

    public final ScopedLogger getWarnLoggerLocal() {
        return warnLoggerLocal;
    }
}
