/*
 * A script object value backed by a HashMap from property names to values. put with a null value
 * removes the name, and get of a missing name returns UNDEFINED. Method calls other than toString
 * go through ArgumentUtils.invokeMethod with the name as a StringValue. Equality and hashing
 * follow the property map, and as a primitive the object reads as "[object Object]", true and NaN.
 */
package app.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScriptObject implements FormulaValue, PropertyMap {
    /**
     * Maps names to FormulaValue; equals, hashCode, toString and deepCopy are all derived from it.
     */
    public final Map properties = new HashMap();

    @Override
    public FormulaValue invoke(String str, VariableScope variableScope, List list) {

        if ("toString".equals(str)) {

            return new StringValue(toString());
        }

        return ArgumentUtils.invokeMethod(this, new StringValue(str), variableScope, list);
    }

    @Override
    public final boolean equals(Object obj) {

        if (this == obj) {

            return true;
        }
        if (!(obj instanceof ScriptObject)) {

            return false;
        }

        ScriptObject scriptObject = (ScriptObject) obj;

        return properties.equals(scriptObject.properties);
    }

    @Override
    public final FormulaValue get(String str) {

        // The containsKey check makes a missing name return UNDEFINED rather than null.
        if (properties.containsKey(str)) {

            return (FormulaValue) properties.get(str);
        }

        return FormulaValue.UNDEFINED;
    }

    @Override
    public final boolean has(String str) {

        return properties.containsKey(str);
    }

    @Override
    public final int hashCode() {

        return properties.hashCode();
    }

    @Override
    public final Iterator keyIterator() {

        final Iterator it = properties.keySet().iterator();

        return new KeyIterator(it);
    }

    @Override
    public final void put(String str, FormulaValue formulaValue) {

        if (formulaValue == null) {

            properties.remove(str);

        } else {

            properties.put(str, formulaValue);
        }
    }

    @Override
    public final String toString() {

        StringBuilder sb = new StringBuilder("{");

        // An empty map skips the loop and prints as {}.
        if (!properties.isEmpty()) {

            Iterator it = properties.keySet().iterator();

            while (it.hasNext()) {

                String str = (String) it.next();

                sb.append(String.format("", str, properties.get(str)));
            }

            sb.deleteCharAt(sb.lastIndexOf(","));
        }

        sb.append("}");

        return sb.toString();
    }

    @Override
    public final String stringValue() {

        return "[object Object]";
    }

    @Override
    public final Boolean booleanValue() {

        return Boolean.TRUE;
    }

    @Override
    public final Double numberValue() {

        return Double.NaN;
    }

    @Override
    public final FormulaValue deepCopy() {

        // The copy gets its own map, so adding or removing its properties never changes the source
        // object.
        ScriptObject scriptObject = new ScriptObject();

        for (Map.Entry entry : (Set<Map.Entry>) properties.entrySet()) {

            // Nested property maps are shared, other values are copied
            if (entry.getValue() instanceof PropertyMap) {

                scriptObject.properties.put((String) entry.getKey(), (FormulaValue) entry.getValue());

            } else {

                // Other values are copied through their own deepCopy; e.g. a NumberValue becomes a
                // new NumberValue that holds the same Double.
                scriptObject.properties.put((String) entry.getKey(), ((FormulaValue) entry.getValue()).deepCopy());
            }
        }

        return scriptObject;
    }
}
