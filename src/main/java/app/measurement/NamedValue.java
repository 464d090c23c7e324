/*
 * Holds one name string, fixed at construction; null is accepted.
 */
package app.measurement;

public final class NamedValue {
    public final String name;

    public NamedValue(String name) {
        this.name = name;
    }
}
