/*
 * Declares how to create a VariableScope from a FormulaValue.
 */
package app.model;

public interface ValueFactory {

    VariableScope create(FormulaValue value);
}
