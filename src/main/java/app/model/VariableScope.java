package app.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Nested scope of named values. */
public final class VariableScope {
  public final VariableScope parent;
  public final Map values;
  public final androidx.appcompat.widget.prn_2 valueFactory;
  // Names that cannot be changed in this scope.
  public final Map lockedNames;

  
  public VariableScope(final VariableScope parent, androidx.appcompat.widget.prn_2 valueFactory) {
    this.values = new HashMap<>();
    this.lockedNames = new HashMap<>();
    this.parent = parent;
    this.valueFactory = valueFactory;
  }

  /** Reads the value of a defined variable. */
  public final FormulaValue resolve(String name) {
    if (this.values.containsKey(name)) {
      return (FormulaValue) this.values.get(name);
    } else if (this.parent != null) {
      return this.parent.resolve(name);
    } else {
      throw new IllegalArgumentException(
          String.format("%s is not defined", name));
    }
  }

  /** Assigns a new value to an existing variable, or defines a new variable. */
  public final void assign(String name, final FormulaValue value) {
    if (!this.values.containsKey(name) && this.parent != null && this.parent.isDefined(name)) {
      // If no local variable found but parent has the variable, assign to parent scope.
      this.parent.assign(name, value);
    } else {
      if (lockedNames.containsKey(name)) return;

      // Otherwise define or update the variable in the current scope.
      if (value == null) {
        this.values.remove(name);
      } else {
        this.values.put(name, value);
      }
    }
  }

  /** Applies the variable scope to the given value. */
  public final FormulaValue apply(final FormulaValue value) {
    return this.valueFactory.COR(this, value);
  }

  /** Returns whether the provided name is defined in the current or parent scope. */
  public final boolean isDefined(String name) {
    return this.values.containsKey(name)
        || this.parent != null && this.parent.isDefined(name);
  }

  /** Evaluates each entry in order and stops at the first control signal. */
  public final FormulaValue evaluate(final ExpressionPath expressionPath) {
    FormulaValue result = FormulaValue.UNDEFINED;
    final Iterator it = expressionPath.indexIterator();
    while (it.hasNext()) {
      int index = (Integer) it.next();
      result =
          this.valueFactory.COR(this, expressionPath.get(index));
      if (result instanceof ControlSignal) {
        break;
      }
    }
    return result;
  }

  /** Defines a new variable in this scope. */
  public final void defineLocal(String name, final FormulaValue value) {
    if (lockedNames.containsKey(name)) return;

    if (value == null) {
      this.values.remove(name);
    } else {
      this.values.put(name, value);
    }
  }


  public final VariableScope createChild() {
    return new VariableScope(this, this.valueFactory);
  }
}
