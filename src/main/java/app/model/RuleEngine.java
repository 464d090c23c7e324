/*
 * Runs rule functions against a state snapshot and also serves as a ValueFactory; which role works
 * depends on the constructor, since the two Object fields hold either rule maps or a scope and a
 * variable name.
 */
package app.model;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

public final class RuleEngine implements ValueFactory {
  public final Object primaryRules;
  public final Object secondaryRules;

  @Override
  public VariableScope create(FormulaValue value) {
      // Needs the (scope, name) constructor: it builds a child scope with the value bound under
      // that name.
      VariableScope scope = ((VariableScope)this.primaryRules).createChild();
      scope.defineLocal(((String)this.secondaryRules), value);
      return scope;
  }

  public void applyRules(VariableScope scope, StateSnapshot snapshot) {
    MeasurementFunctionHandler handler = new MeasurementFunctionHandler(snapshot);
    // TreeMap keys come out in sorted order, so rules run in key order, and each gets the handler
    // as its only argument.
    Iterator keyIter = ((TreeMap)this.primaryRules).keySet().iterator();

    while(keyIter.hasNext()) {
      Object key = keyIter.next();
      ConditionalProperty saved = snapshot.backup.clone();
      int outcome = RuleEngine.toIntResult(scope, ((FunctionValue)((TreeMap)this.primaryRules).get(key)), handler);
      // A result of 2 or -1 restores the state saved before the rule ran.
      if((outcome == 2) || (outcome == -1)) {
          snapshot.backup = saved;
      }
    }
    Iterator secondaryKeyIter = ((TreeMap)this.secondaryRules).keySet().iterator();

    while (secondaryKeyIter.hasNext()) {
      Object key = secondaryKeyIter.next();
      // Results of secondary rules are ignored.
      RuleEngine.toIntResult(scope, (FunctionValue) ((TreeMap) this.secondaryRules).get(key), handler);
    }
  }

  public RuleEngine(VariableScope scope, String v) {
    super();
    this.primaryRules = scope;
    this.secondaryRules = v;
  }

  public RuleEngine() {
    super();
    this.primaryRules = new TreeMap();
    this.secondaryRules = new TreeMap();
  }

  /**
   * A non-number result counts as -1, so in applyRules it also triggers the restore.
   */
  public static final int toIntResult(VariableScope scope, FunctionValue function, FormulaValue value) {
    value = function.call(scope, Collections.singletonList(value));
    if((value instanceof NumberValue)) {
      return ArgumentUtils.toInt(value.numberValue());
    }

    return -1;
  }
}
