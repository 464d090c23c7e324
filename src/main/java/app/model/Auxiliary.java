/*
 * Declares one accessor that returns an untyped Object, whose meaning each implementer decides.
 */
package app.model;

public interface Auxiliary {
    Object getAuxiliary();
}
