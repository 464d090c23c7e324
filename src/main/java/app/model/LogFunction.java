/*
 * Runs a script log call by passing the message, level and parameters to the owning
 * InternalLogger's logger, along with this function's silent and monitored flags.
 */
package app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LogFunction extends PropertyObject {

    public final InternalLogger service;
    public final boolean silent;
    public final boolean monitored;

    public LogFunction(InternalLogger internalLogger, boolean silent, boolean monitored) {

        super("log");

        service = internalLogger;
        this.silent = silent;
        this.monitored = monitored;
    }

    @Override
    public final FormulaValue call(VariableScope variableScope, List list) {

        int i;

        ArgumentUtils.checkArity("log", 1, list);

        // With one argument, that argument is the message, logged at level 3 with no parameters.
        if (list.size() == 1) {

            service.logger.log(3, variableScope.apply((FormulaValue) list.get(0)).stringValue(), Collections.emptyList(), silent, monitored);

            return FormulaValue.UNDEFINED;
        }

        // With two or more arguments, the first is a level number converted by toInt32: 2 becomes
        // 4, 3 becomes 1, 5 stays 5, 6 becomes 2, and any other value, such as 4, becomes 3.
        int int32 = ArgumentUtils.toInt32(variableScope.apply((FormulaValue) list.get(0)).numberValue());

        // Map the script's level argument to the logger's level
        int i2;
        if (int32 == 2) {

            i2 = 4;
        } else if (int32 == 3) {

            i2 = 1;
        } else if (int32 == 5) {

            i2 = 5;
        } else if (int32 == 6) {

            i2 = 2;
        } else {

            i2 = 3;
        }

        String stringValue2 = variableScope.apply((FormulaValue) list.get(1)).stringValue();

        if (list.size() == 2) {

            service.logger.log(i2, stringValue2, Collections.emptyList(), silent, monitored);
            return FormulaValue.UNDEFINED;
        }

        ArrayList arrayList = new ArrayList();

        // Arguments at index 2 to 4 become string parameters and later ones are ignored; e.g.
        // seven arguments give three parameters.
        for (i = 2; i < Math.min(list.size(), 5); i++) {

            arrayList.add(variableScope.apply((FormulaValue) list.get(i)).stringValue());
        }

        service.logger.log(i2, stringValue2, arrayList, silent, monitored);

        return FormulaValue.UNDEFINED;
    }
}
