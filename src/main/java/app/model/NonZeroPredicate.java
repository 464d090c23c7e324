/*
 * Accepts a value only when ArgumentUtils.decode turns it into something nonzero; one shared
 * instance serves all callers.
 */
package app.model;

public final class NonZeroPredicate implements EnumChecker {

    public static final EnumChecker instance = new NonZeroPredicate();

    @Override
    public final boolean isNonZero(int value) {
        return ArgumentUtils.decode(value) != 0;
    }
}
