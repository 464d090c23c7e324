/*
 * Formula function whose behavior depends on kind: kind 0 evaluates AND, OR and NOT with
 * short-circuiting, applying arguments only when needed, while any other kind looks the name up in
 * the scope and delegates the call to the resolved AppDatabase.
 */
package app.model;

import java.util.List;

public final class LogicalFunction extends FormulaFunction {
    public final int kind;

    public LogicalFunction(int kind) {
        super();
        this.kind = kind;
        // Operators are registered for every kind except 1, including kind 0, which evaluates
        // them.
        if (kind != 1) {
            this.operators.add(FormulaOperator.AND);
            this.operators.add(FormulaOperator.NOT);
            this.operators.add(FormulaOperator.OR);
        }
    }

    @Override // app.model.FormulaFunction
    public FormulaValue evaluate(String name, final VariableScope scope, List<FormulaValue> arguments) {
        if (this.kind != 0) {
            // A missing, empty or undefined name fails before any lookup.
            if (name == null || name.isEmpty() || !scope.isDefined(name)) {
                throw new IllegalArgumentException(String.format("Command not found: %s", name));
            }
            FormulaValue result = scope.resolve(name);
            if (result instanceof AppDatabase) {
                return ((AppDatabase) result).call(scope, arguments);
            }
            throw new IllegalArgumentException(String.format("Function %s is not defined", name));
        }
        switch (ArgumentUtils.toOperator(name)) {
            case OR:
                ArgumentUtils.checkArity("", 2, arguments);
                FormulaValue result2 = scope.apply(arguments.get(0));
                // If the first value is true it is returned and the second argument is never
                // applied.
                return result2.isTrue() ? result2 : scope.apply(arguments.get(1));
            case AND:
                ArgumentUtils.checkArity("AND", 2, arguments);
                FormulaValue result3 = scope.apply(arguments.get(0));
                // A false first value is returned as is, without applying the second argument.
                return result3.isTrue() ? scope.apply(arguments.get(1)) : result3;
            case NOT:
                ArgumentUtils.checkArity("NOT", 1, arguments);
                return new BooleanValue(!scope.apply(arguments.get(0)).isTrue());
            default:
                unsupported(name);
                return null;
        }
    }
}
