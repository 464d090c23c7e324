/*
 * Declares one method that reads a flag's current boolean value.
 */
package app.model;

public interface BooleanFlag {

    boolean getValue();
}
