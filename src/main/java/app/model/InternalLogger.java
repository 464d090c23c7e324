/*
 * Builds a script logger object whose properties hold log functions that pass different flags to
 * the wrapped Logging.Logger. log is monitored but not silent, silent.log is silent and monitored,
 * and unmonitored.log is neither. Calling the object itself does nothing and returns UNDEFINED.
 */
package app.model;

import java.util.List;

public final class InternalLogger extends PropertyObject {

    public final Logging.Logger logger;

    public InternalLogger(Logging.Logger logger) {
        super("internal.logger");
        this.logger = logger;

        properties.put("log", new LogFunction(this, false, true));
        properties.put("silent", new SilentFunction());

        // The nested objects are read back from the map and cast so that their own property maps
        // can take a log entry.
        PropertyObject propertyObject = (PropertyObject) properties.get("silent");
        LogFunction logFunction = new LogFunction(this, true, true);

        propertyObject.properties.put("log", logFunction);
        properties.put("unmonitored", new CountingFunction(0));

        PropertyObject propertyObject2 = (PropertyObject) properties.get("unmonitored");
        LogFunction logFunction2 = new LogFunction(this, false, false);

        propertyObject2.properties.put("log", logFunction2);
    }

    @Override
    public final FormulaValue call(VariableScope variableScope, List list) {

        return FormulaValue.UNDEFINED;
    }
}
