/*
 * Binds a Logger to a fixed level and two flags, so callers pass only a message and up to three
 * arguments. Each method forwards to logMessage with the fixed settings and null in the argument
 * slots not supplied. The bound settings never change after construction, so every call through
 * one instance logs at the same level.
 */
package app.measurement;

public final class ScopedLogger {
    public final Logger logger;
    public final int level;
    public final boolean tagged;
    public final boolean withStack;

    public final void log(String message) {
        this.logger.logMessage(this.level, this.tagged, this.withStack, message, null, null, null);
    }

    public final void logOne(String message, Object arg1) {
        this.logger.logMessage(this.level, this.tagged, this.withStack, message, arg1, null, null);
    }

    public final void logTwo(String message, Object arg1, Object arg2) {
        this.logger.logMessage(this.level, this.tagged, this.withStack, message, arg1, arg2, null);
    }

    public final void logThree(String message, Object arg1, Object arg2, Object arg3) {
        this.logger.logMessage(this.level, this.tagged, this.withStack, message, arg1, arg2, arg3);
    }

    public ScopedLogger(Logger logger, int level, boolean tagged, boolean withStack) {
        this.logger = logger;
        this.level = level;
        this.tagged = tagged;
        this.withStack = withStack;
    }
}
