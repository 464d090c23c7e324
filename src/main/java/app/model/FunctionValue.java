/*
 * Callable script value holding parameter names, a statement list and the scope it was defined in;
 * call binds the arguments in a child of that scope and runs the statements until one yields a
 * ReturnSignal.
 */
package app.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FunctionValue extends PropertyObject {
  public final List body;
  public VariableScope closure;
  public final List paramNames;

  /**
   * The copy gets its own parameter and body lists holding the same elements, and shares the
   * closure scope.
   */
  public FunctionValue(FunctionValue original) {
    super(original.name);
    this.paramNames = new ArrayList(original.paramNames.size());
    this.paramNames.addAll(original.paramNames);
    this.body = new ArrayList(original.body.size());
    this.body.addAll(original.body);
    this.closure = original.closure;
  }

  @Override  // app.model.PropertyObject
  public final FormulaValue deepCopy() {
    return new FunctionValue(this);
  }

  @Override  // app.model.PropertyObject
  public final FormulaValue call(VariableScope callerScope, List args) {
    VariableScope localScope = this.closure.createChild();
    // Arguments pair with parameters by position and pass through the caller scope's apply;
    // missing ones become UNDEFINED and extras are ignored, so params (a, b) with one argument x
    // bind a to x's result and b to UNDEFINED.
    for(int i = 0; i < this.paramNames.size(); ++i) {
      if(i < args.size()) {
        localScope.defineLocal((String)this.paramNames.get(i), callerScope.apply((FormulaValue)args.get(i)));
      }
      else {
        localScope.defineLocal((String)this.paramNames.get(i), FormulaValue.UNDEFINED);
      }
    }

    Iterator statements = this.body.iterator();
    while(statements.hasNext()) {
      Object statement = statements.next();
      FormulaValue outcome = localScope.apply(((FormulaValue)statement));
      if((outcome instanceof ControlSignal)) {
        outcome = (ControlSignal) outcome;
      }

      if((outcome instanceof ReturnSignal)) {
        return ((ReturnSignal)outcome).value;
      }
    }

    return FormulaValue.UNDEFINED;
  }

  public FunctionValue(String name, List params, List statements, VariableScope closure) {
    super(name);
    this.paramNames = new ArrayList();
    this.closure = closure;
    if(!params.isEmpty()) {
      Iterator paramIter = params.iterator();
      while(paramIter.hasNext()) {
        this.paramNames.add(((FormulaValue)paramIter.next()).stringValue());
      }
    }

    this.body = new ArrayList(statements);
  }
}
