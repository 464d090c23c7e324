/*
 * Formula value for null: it reads as 0, false and "null", has no keys (keyIterator returns null),
 * and rejects every method call.
 */
package app.model;

import java.util.Iterator;
import java.util.List;

public final class NullValue implements FormulaValue {
  @Override  // app.model.FormulaValue
  public final Iterator keyIterator() {
    return null;
  }

  @Override  // app.model.FormulaValue
  public final Double numberValue() {
    return 0.0;
  }

  @Override  // app.model.FormulaValue
  public final Boolean booleanValue() {
    return Boolean.FALSE;
  }

  @Override  // app.model.FormulaValue
  public final FormulaValue deepCopy() {
    // Copies resolve to the shared NULL_VALUE constant.
    return FormulaValue.NULL_VALUE;
  }

  @Override  // app.model.FormulaValue
  public final FormulaValue invoke(String methodName, VariableScope scope, List args) {
    throw new IllegalStateException(String.format("null has no function %s", methodName));
  }

  @Override
  public final boolean equals(Object o) {
    // All NullValue instances are equal, and hashCode returns 1 for each so that it agrees with
    // equals.
    return o == this ? true : o instanceof NullValue;
  }

  @Override
  public final int hashCode() {
    return 1;
  }

  @Override  // app.model.FormulaValue
  public final String stringValue() {
    return "null";
  }
}
