package app.net.io;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Stack;

/**
 * Contains miscellaneous static string utilities.
 */
public final class StringUtils {

    /**
     * Returns true if this string is null, empty, or is filled with only whitespace characters.
     *
     * @param s the string to test
     * @return true if this string is null, empty, or is filled with only whitespace characters
     */
    public static boolean isWhitespace(String s) {
        if (s == null || s.length() == 0) {
            return true;
        }

        // A character outside the BMP is read as one code point and is never whitespace, so the
        // loop returns false there.
        for (int pos = 0, len = s.length(); pos < len; pos++) {
            if (!isWhitespaceChar(s.codePointAt(pos))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns a string joining the given elements with the separator character. That is, extracts the
     * string representation of each element and concatenates them inserting the separator between each.
     *
     * @param values    the values to join
     * @param separator the separator to use
     * @return the joined string
     */
    public static String join(Collection values, String separator) {
        // values must not be null. Zero elements give "", and one element gives its toString with
        // no separator; neither case touches the pool.
        final Iterator<?> it = values.iterator();
        if (!it.hasNext()) {
            return "";
        }
        final String first = it.next().toString();
        if (!it.hasNext()) {
            return first;
        }

        StringBuilder sb = StringUtils.obtainBuilder();
        sb.append(first);
        while (it.hasNext()) {
            sb.append(separator);
            // Later elements go through append(Object), so a null one prints as "null", while a
            // null first element throws at toString.
            sb.append(it.next());
        }
        return toStringAndRecycle(sb);
    }

    /**
     * indents[n] is n spaces, for n from 0 to 20.
     */
    public static final String[] indents = {
            "",
            " ",
            "  ",
            "   ",
            "    ",
            "     ",
            "      ",
            "       ",
            "        ",
            "         ",
            "          ",
            "           ",
            "            ",
            "             ",
            "              ",
            "               ",
            "                ",
            "                 ",
            "                  ",
            "                   ",
            "                    "
    };

    /**
     * A Stack (LIFO) of reusable StringBuilders. Used in threads to avoid churn in requiring new objects for every
     * string
     * building operation.
     */
    public static final Stack<StringBuilder> builderPool = new Stack<>();
    /**
     * Pooled builders have a capacity of 8 * 1024 = 8192 chars; a builder whose content grew
     * longer is replaced rather than pooled.
     */
    private static final int MaxCachedBuilderSize = 8 * 1024;
    /**
     * At most this many idle builders stay pooled; extras are left to the garbage collector.
     */
    private static final int MaxIdleBuilders = 8;

    /**
     * Only space, tab, newline, form feed and carriage return count; other Unicode spaces such as
     * the non-breaking space do not.
     */
    public static boolean isWhitespaceChar(int ch) {
        return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\f' || ch == '\r';
    }

    /**
     * Maintains cached StringBuilders in a flyweight pattern, to minimize new StringBuilder GCs. The StringBuilder is
     * prevented from growing too large.
     * <p>
     * Care must be taken to release the builder once its content has been used.
     *
     * @return an empty StringBuilder
     * @see StringUtils#toStringAndRecycle(StringBuilder)
     */
    public static StringBuilder obtainBuilder() {
        // The pool is shared between threads, so the empty check and the pop happen under one
        // lock.
        synchronized (builderPool) {
            if (builderPool.empty()) {
                return new StringBuilder(MaxCachedBuilderSize);
            } else {
                return builderPool.pop();
            }
        }
    }

    /**
     * Gets the String value of the supplied Builder, and release it back to the cache pool.
     *
     * @param sb StringBuilder to stringify
     * @return stringified input
     */
    public static String toStringAndRecycle(StringBuilder sb) {
        org.jsoup.helper.Validate.notNull(sb);
        // The string is taken before the builder is cleared or replaced below.
        String string = sb.toString();

        // For example, a 20000-char result leaves a new 8192-capacity builder in the pool instead
        // of the grown one.
        if (sb.length() > MaxCachedBuilderSize) {
            sb = new StringBuilder(MaxCachedBuilderSize);
        } else {
            // Clearing keeps the builder's capacity for reuse.
            sb.delete(0, sb.length());
        }

        synchronized (builderPool) {
            builderPool.push(sb);

            // Only keep a reasonable number of idle builders
            while (builderPool.size() > MaxIdleBuilders) {
                // Trimming pops from the top, so the builder just pushed may be the one discarded.
                builderPool.pop();
            }
        }
        return string;
    }

    /**
     * Determine if the input string (case sensitive) matches one of the candidates.
     *
     * @param con  string to search for
     * @param opts an array of strings to search against. MUST be sorted, so we can do a binary search
     * @return true if the input is a member of opts
     */
    public static boolean containsSorted(final String con, final String[] opts) {
        // opts must be sorted in natural String order; otherwise the result is unspecified.
        return Arrays.binarySearch(opts, con) >= 0;
    }

    /**
     * relUrl must not be null.
     */
    public static URL resolveUrl(URL base, String relUrl) throws MalformedURLException {
        // A query-only reference is prefixed with the base path, so base /a/b with ?x=1 gives
        // /a/b?x=1.
        if (relUrl.startsWith("?")) {
            relUrl = base.getPath() + relUrl;
        }
        // a relative path starting with '.' needs a base file that starts with '/'
        if (relUrl.indexOf('.') == 0 && base.getFile().indexOf('/') != 0) {
            // Protocol, host and port are kept; for example, a base file "x/y" becomes "/x/y".
            base = new URL(base.getProtocol(), base.getHost(), base.getPort(), "/" + base.getFile());
        }
        return new URL(base, relUrl);
    }
}
