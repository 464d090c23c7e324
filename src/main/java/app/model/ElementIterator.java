/*
 * Iterator over either the elements of an ExpressionPath (kind 0) or the index positions of a
 * StringValue (any other kind), with the cursor starting at 0.
 */
package app.model;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ElementIterator implements Iterator {
    public final int kind;
    public final Object source;
    public int index;

    @Override
    public boolean hasNext() {
        int k;
        boolean x = false;
        switch(kind){
            case 0:
                ExpressionPath g0 = (ExpressionPath)source;
                k = g0.elementCount();
                if (index < k){
                    x = true;
                }

                return x;
        
            default:
        }
        
        // Any kind other than 0 treats source as a StringValue and bounds the cursor by its
        // character count.
        StringValue g0 = (StringValue)source;
        k = g0.value.length();
        if (index < k){
            x = true;
        }

        return x;
    }

    @Override
    public Object next() {
        int no;
        switch (kind) {
            case 0: {
                int cu = ((ExpressionPath) source).elementCount();
                if (index < cu) {
                    // index++ returns the current element and then advances; past the end, the
                    // exception names the failing index.
                    return ((ExpressionPath) source).elementAt(index++);
                }
                no = index;
                StringBuilder sb = new StringBuilder(32);
                sb.append("Out of bounds index: ");
                sb.append(no);
                String str = sb.toString();
                throw new NoSuchElementException(str);
            }
            // String iteration yields each position as text, not the character: for "abc" it
            // returns "0", "1" and "2", then throws.
            default: {
                no = index;
                int len = ((StringValue) source).value.length();
                if (no < len) {
                    index = no + 1;
                    StringBuilder sb0 = new StringBuilder(11);
                    sb0.append(no);
                    String string = sb0.toString();
                    return new StringValue(string);
                }
            }
        }

        throw new NoSuchElementException();
    }

    public ElementIterator(Object object0, int v) {
        this.kind = v;
        this.source = object0;
        this.index = 0;
    }
}
