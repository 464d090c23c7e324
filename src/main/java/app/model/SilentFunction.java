/*
 * A script property object named silent whose call returns itself, so calling it yields the same
 * object and its properties.
 */
package app.model;

import java.util.List;

public final class SilentFunction extends PropertyObject {

    public SilentFunction() {

        super("silent");
    }

    @Override
    public final FormulaValue call(VariableScope variableScope, List list) {

        return this;
    }
}
