/*
 * A script number that wraps a Double, with a null input becoming NaN. Truthiness, equality and
 * string conversion follow script rules: NaN prints empty, infinities print by sign, and other
 * values are formatted from a trailing-zero-stripped BigDecimal. Only toString can be invoked on
 * it.
 */
package app.model;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

public final class NumberValue implements FormulaValue {

    public final Double value;

    public NumberValue(Double d) {

        // Storing NaN for a null input means value is never null, so the other methods can unbox
        // it freely.
        if (d == null) {

            value = Double.NaN;
            return;
        }

        value = d;
    }

    @Override
    public final Boolean booleanValue() {

        // NaN and zero of either sign are false; every other number, including the infinities, is
        // true.
        return Boolean.valueOf(!Double.isNaN(value.doubleValue()) && value.doubleValue() != 0.0d);
    }

    @Override
    public final boolean equals(Object obj) {

        if (obj == this) {

            return true;
        }
        if (!(obj instanceof NumberValue)) {

            return false;
        }

        NumberValue numberValue = (NumberValue) obj;

        // Double.equals treats NaN as equal to itself and 0.0 as different from -0.0, which keeps
        // equals consistent with hashCode.
        return value.equals(numberValue.value);
    }

    @Override
    public final int hashCode() {

        return value.hashCode();
    }

    @Override
    public final FormulaValue invoke(String str, VariableScope variableScope, List list) {

        if ("toString".equals(str)) {

            return new StringValue(stringValue());
        }

        // Only toString is callable; any other name throws with a message that names the number
        // and the method.
        throw new IllegalArgumentException(String.format("%s.%s is not a function.", stringValue(), str));
    }

    @Override
    public final Double numberValue() {

        return value;
    }

    @Override
    public final String stringValue() {

        if (Double.isNaN(value.doubleValue())) {

            return "";

        } else if (Double.isInfinite(value.doubleValue())) {

            return value > 0.0d ? "Infinity" : "-Infinity";
        }

        BigDecimal stripTrailingZeros = BigDecimal.valueOf(value.doubleValue()).stripTrailingZeros();

        DecimalFormat decimalFormat = new DecimalFormat("");

        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

        // A value with a fraction uses its precision, otherwise its scale, which is then at most
        // zero; e.g. 1.25 has scale 2 and precision 3, giving 3 and so a minimum of 2 fraction
        // digits.
        int scale = stripTrailingZeros.scale() > 0 ? stripTrailingZeros.precision() : stripTrailingZeros.scale();

        decimalFormat.setMinimumFractionDigits(scale - 1);

        String strFormat = decimalFormat.format(stripTrailingZeros);

        int iIndexOf = strFormat.indexOf("");
        if (iIndexOf > 0) {

            int iParseInt = Integer.parseInt(strFormat.substring(iIndexOf + 1));

            // Exponents in (-7, 21) are written in plain notation
            if ((iParseInt >= 0 || iParseInt <= -7) && (iParseInt < 0 || iParseInt >= 21)) {

                strFormat = strFormat.replace("", "").replace("", "");

            } else {

                strFormat = stripTrailingZeros.toPlainString();
            }
        }

        return strFormat;
    }

    @Override
    public final String toString() {

        return stringValue();
    }

    @Override
    public final FormulaValue deepCopy() {

        // The copy holds the same Double, which is immutable.
        return new NumberValue(value);
    }

    @Override
    public final Iterator keyIterator() {

        // Numbers have no keys, so no iterator is returned.
        return null;
    }
}
