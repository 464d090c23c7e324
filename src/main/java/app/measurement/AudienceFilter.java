/*
 * Evaluates audience-filter conditions on numbers and strings and returns a Boolean, where null
 * means the filter or input could not be evaluated. Numeric inputs are converted to BigDecimal and
 * passed to matchDecimal, which reads an operator mode and one or two bounds from a Header.
 * matchString runs the text tests a Block describes. If the filter is not case sensitive, it first
 * upper-cases text in the English locale. negateBoolean can invert any non-null result.
 */
package app.measurement;

import app.model.Block;
import app.model.Header;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public abstract class AudienceFilter {
    public final String name;
    public final int kind;
    public Boolean flagDefault;
    public Boolean flagValue;
    public Long longDefault;
    public Long longValue;

    public AudienceFilter(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    public abstract int getKind();

    public abstract boolean isEnabled();

    public abstract boolean isValid();

    /**
     * Non-numeric strings give null before any parsing, and a BigDecimal parse failure also gives
     * null. Epsilon 0 makes equality exact.
     */
    public static Boolean matchNumericString(String value, Header filter) {
        if (!NumberUtils.isNumeric(value)) {
            return null;
        }
        try {
            return matchDecimal(new BigDecimal(value), filter, 0.0d);
        } catch (NumberFormatException unused) {
            return null;
        }
    }

    /**
     * A long converts to BigDecimal exactly, so the comparison has no rounding.
     */
    public static Boolean matchLong(long value, Header filter) {
        try {
            return matchDecimal(new BigDecimal(value), filter, 0.0d);
        } catch (NumberFormatException unused) {
            return null;
        }
    }

    /**
     * Returns null for a missing id, for mode 1, for missing bound fields or for a non-numeric
     * bound. Mode 5 takes its lower bound from getValue and its upper bound from getLabel, and
     * every other mode takes one bound from getName. The switch on mode - 1 maps 2 to less-than, 3
     * to greater-than, 4 to equality and 5 to an inclusive range: value 7 with bounds 5 and 10
     * gives true.
     */
    public static Boolean matchDecimal(BigDecimal value, Header filter, double epsilon) {
        BigDecimal bigDecimal;
        Objects.requireNonNull(filter, "null reference");
        if (!filter.hasId() || filter.getMode() == 1) {
            return null;
        }
        if (filter.getMode() == 5) {
            if (!filter.hasDescription() || !filter.hasVersion()) {
                return null;
            }
        } else if (!filter.hasFlagsField()) {
            return null;
        }
        int mode = filter.getMode();
        BigDecimal bigDecimal2 = null;
        if (filter.getMode() == 5) {
            if (!NumberUtils.isNumeric(filter.getValue()) || !NumberUtils.isNumeric(filter.getLabel())) {
                return null;
            }
            try {
                BigDecimal bigDecimal3 = new BigDecimal(filter.getValue());
                bigDecimal2 = new BigDecimal(filter.getLabel());
                bigDecimal = bigDecimal3;
            } catch (NumberFormatException unused) {
                return null;
            }
        } else if (NumberUtils.isNumeric(filter.getName())) {
            try {
                bigDecimal = new BigDecimal(filter.getName());
            } catch (NumberFormatException unused2) {
                return null;
            }
        } else {
            return null;
        }
        if (mode == 5 ? bigDecimal2 == null : bigDecimal == null) {
            return null;
        }
        switch (mode - 1) {
            case 1:
                if (bigDecimal != null) {
                    return Boolean.valueOf(value.compareTo(bigDecimal) < 0);
                }
                return null;
            case 2:
                if (bigDecimal != null) {
                    return Boolean.valueOf(value.compareTo(bigDecimal) > 0);
                }
                return null;
            case 3:
                if (bigDecimal != null) {
                    boolean z = false;
                    // A non-zero epsilon makes equality an open band of twice epsilon on each
                    // side. With bound 10 and epsilon 0.5, only values strictly between 9 and 11
                    // match.
                    if (epsilon != 0.0d) {
                        if (value.compareTo(bigDecimal.subtract(new BigDecimal(epsilon).multiply(new BigDecimal(2)))) > 0 && value.compareTo(bigDecimal.add(new BigDecimal(epsilon).multiply(new BigDecimal(2)))) < 0) {
                            z = true;
                        }
                        return Boolean.valueOf(z);
                    }
                    // compareTo ignores scale, so 2.0 equals 2.00.
                    if (value.compareTo(bigDecimal) == 0) {
                        z = true;
                    }
                    return Boolean.valueOf(z);
                }
                return null;
            case 4:
                if (bigDecimal != null) {
                    return Boolean.valueOf(value.compareTo(bigDecimal) >= 0 && value.compareTo(bigDecimal2) <= 0);
                }
                return null;
            default:
                return null;
        }
    }

    /**
     * Null comes back for a null value, a missing mode or mode 1, an empty list in mode 7, or a
     * missing value in the other modes. Through mode - 1, mode 2 is a full regex match, 3 a
     * prefix, 4 a suffix, 5 a substring, 6 equality and 7 list membership.
     */
    public static Boolean matchString(String value, Block filter, Logger logger) {
        List<String> list;
        Objects.requireNonNull(filter, "null reference");
        if (value == null || !filter.hasMode() || filter.getMode() == 1) {
            return null;
        }
        if (filter.getMode() == 7) {
            if (filter.getValuesCount() == 0) {
                return null;
            }
        } else if (!filter.hasValue()) {
            return null;
        }
        int mode = filter.getMode();
        boolean caseSensitive = filter.isCaseSensitive();
        String str;
        // Regex mode keeps the pattern as written and handles case through compile flags. List
        // mode compares against the list upper-cased below instead.
        if (caseSensitive || mode == 2 || mode == 7) {
            str = filter.getValue();
        } else {
            str = filter.getValue().toUpperCase(Locale.ENGLISH);
        }
        List<String> values = filter.getValuesCount() == 0 ? null : filter.getValues();
        // With an insensitive filter, list ["abc"] and input "Abc" become ["ABC"] and "ABC", so
        // contains returns true.
        if (caseSensitive || values == null) {
            list = values;
        } else {
            ArrayList arrayList = new ArrayList(values.size());
            for (String s : values) {
                arrayList.add(s.toUpperCase(Locale.ENGLISH));
            }
            list = Collections.unmodifiableList(arrayList);
        }
        String str2 = mode == 2 ? str : null;
        if (mode == 7) {
            if (list == null || list.size() == 0) {
                return null;
            }
        } else if (str == null) {
            return null;
        }
        // Regex mode leaves the input as written so the matcher sees the original text.
        if (!caseSensitive && mode != 2) {
            value = value.toUpperCase(Locale.ENGLISH);
        }
        int i = mode - 1;
        if (i == 2) {
            return Boolean.valueOf(value.startsWith(str));
        }
        if (i == 3) {
            return Boolean.valueOf(value.endsWith(str));
        }
        if (i == 4) {
            return Boolean.valueOf(value.contains(str));
        }
        if (i == 5) {
            return Boolean.valueOf(value.equals(str));
        }
        if (i == 6) {
            return Boolean.valueOf(list.contains(value));
        }
        if (i != 1 || str2 == null) {
            return null;
        }
        try {
            // 66 = CASE_INSENSITIVE | UNICODE_CASE
            return Boolean.valueOf(Pattern.compile(str2, true != caseSensitive ? 66 : 0).matcher(value).matches());
        } catch (PatternSyntaxException unused) {
            // A bad pattern is logged when a logger is given and counts as unevaluable, not as a
            // non-match.
            if (logger != null) {
                logger.warnLogger.log("Invalid regular expression in REGEXP audience filter. expression", str2);
            }
            return null;
        }
    }

    /**
     * The result is bool XOR z, so true with z true gives false. Null stays null, so a filter that
     * cannot be evaluated is never turned into a match.
     */
    public static Boolean negateBoolean(Boolean bool, boolean z) {
        if (bool == null) {
            return null;
        }
        return Boolean.valueOf(bool.booleanValue() != z);
    }
}
