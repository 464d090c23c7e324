/*
 * Script-callable object exposing an event's data to formulas: getEventName, getParamValue,
 * getParams and getTimestamp read, and setEventName and setParamValue write, the
 * ConditionalProperty held in state.backup. invoke maps the called name to a case index, checks
 * the argument count, evaluates arguments through the scope, and converts between script values
 * and plain Java values with ArgumentUtils wrap and unwrap. Any other name falls through to the
 * base ScriptObject.
 */
package app.model;

import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MeasurementFunctionHandler extends ScriptObject {
    public final StateSnapshot state;

    public MeasurementFunctionHandler(StateSnapshot state) {
        this.state = state;
    }

    @Override
    public final FormulaValue invoke(String name, VariableScope scope, List arguments) {
        int caseIndex;
        // -1 marks an unknown name, which passes every test below and reaches the base class call.
        switch (name) {
            case "getEventName":
                caseIndex = 0;
                break;
            case "getTimestamp":
                caseIndex = 3;
                break;
            case "getParamValue":
                caseIndex = 1;
                break;
            case "getParams":
                caseIndex = 2;
                break;
            case "setParamValue":
                caseIndex = 5;
                break;
            case "setEventName":
                caseIndex = 4;
                break;
            default:
                caseIndex = -1;
                break;
        }

        if (caseIndex != 0) {
            if (caseIndex != 1) {
                if (caseIndex != 2) {
                    if (caseIndex != 3) {
                        if (caseIndex != 4) {
                            if (caseIndex != 5) {
                                return super.invoke(name, scope, arguments);
                            }

                            // Arity is checked before any argument is read, so a wrong count fails
                            // before scope.apply evaluates anything.
                            ArgumentUtils.checkArity("setParamValue", 2, arguments);
                            String paramName = scope.apply((FormulaValue) arguments.get(0)).stringValue();
                            FormulaValue value = scope.apply((FormulaValue) arguments.get(1));
                            ConditionalProperty property = this.state.backup;
                            Object unwrapped = ArgumentUtils.unwrap(value);
                            // A value that unwraps to null deletes the parameter instead of
                            // storing null, so a later getParams no longer lists it.
                            if (unwrapped == null) {
                                property.values.remove(paramName);
                            } else {
                                property.values.put(paramName, unwrapped);
                            }

                            return value;
                        }

                        ArgumentUtils.checkArity("setEventName", 1, arguments);
                        FormulaValue value = scope.apply((FormulaValue) arguments.get(0));
                        // Script undefined and null are both rejected, so eventName is never set
                        // from them.
                        if (FormulaValue.UNDEFINED.equals(value) || FormulaValue.NULL.equals(value)) {
                            throw new IllegalArgumentException("Illegal event name");
                        }

                        this.state.backup.eventName = value.stringValue();
                        // Returns a fresh string value rather than the evaluated argument.
                        return new StringValue(value.stringValue());
                    }

                    ArgumentUtils.checkArity("getTimestamp", 0, arguments);
                    ConditionalProperty property = this.state.backup;
                    // The long timestamp is widened to double for the script number type; values
                    // beyond 2^53 lose precision.
                    return new NumberValue((double) property.timestamp);
                }

                ArgumentUtils.checkArity("getParams", 0, arguments);
                ConditionalProperty property = this.state.backup;
                Map values = property.values;
                // Copies each parameter into a new script object, wrapping the values one by one;
                // the returned object is not the map itself.
                ScriptObject result = new ScriptObject();
                for (String key : (Set<String>) values.keySet()) {
                    result.put(key, ArgumentUtils.wrap(values.get(key)));
                }

                return result;
            }

            ArgumentUtils.checkArity("getParamValue", 1, arguments);
            String paramName = scope.apply((FormulaValue) arguments.get(0)).stringValue();
            ConditionalProperty property = this.state.backup;
            // An absent key wraps null, as does a key stored with null.
            return ArgumentUtils.wrap(property.values.containsKey(paramName) ? property.values.get(paramName) : null);
        }

        ArgumentUtils.checkArity("getEventName", 0, arguments);
        ConditionalProperty property = this.state.backup;
        return new StringValue(property.eventName);
    }
}
