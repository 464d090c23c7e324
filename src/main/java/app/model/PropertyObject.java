/*
 * Base for named script objects that carry a string-keyed property map; the name serves as the
 * string value, the toString result and the equality key, while subclasses supply call.
 */
package app.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class PropertyObject implements FormulaValue, PropertyMap {
  public final Map properties;
  public final String name;

  @Override  // app.model.FormulaValue
  public final Iterator keyIterator() {
    return new KeyIterator(this.properties.keySet().iterator());
  }

  @Override  // app.model.FormulaValue
  public final Double numberValue() {
    return Double.NaN;
  }

  @Override  // app.model.PropertyMap
  public final FormulaValue get(String key) {
    // Missing keys yield UNDEFINED rather than null, so callers can use the result without a null
    // check.
    if(!this.properties.containsKey(key)) {
      return FormulaValue.UNDEFINED;
    }

    return (FormulaValue)this.properties.get(key);
  }

  @Override  // app.model.PropertyMap
  public final void put(String key, FormulaValue value) {
    // Storing null deletes the key, so has then reports false.
    if(value == null) {
      this.properties.remove(key);
      return;
    }

    this.properties.put(key, value);
  }

  @Override  // app.model.PropertyMap
  public final boolean has(String key) {
    return this.properties.containsKey(key);
  }

  @Override  // app.model.FormulaValue
  public final Boolean booleanValue() {
    return Boolean.TRUE;
  }

  @Override  // app.model.FormulaValue
  public FormulaValue deepCopy() {
    return this;
  }

  @Override  // app.model.FormulaValue
  public final FormulaValue invoke(String methodName, VariableScope scope, List args) {
    // Only toString is answered here; any other method name goes to ArgumentUtils.callMethod with
    // this object as receiver.
    if("toString".equals(methodName)) {
      return new StringValue(this.name);
    }

    return ArgumentUtils.callMethod(this, new StringValue(methodName), scope, args);
  }

  public abstract FormulaValue call(VariableScope scope, List args);

  @Override
  public final boolean equals(Object o) {
    // Objects with the same name are equal whatever their properties, and a nameless object equals
    // only itself.
    if(this == o) {
      return true;
    }

    if(!(o instanceof PropertyObject)) {
      return false;
    }

    String ownName = this.name;
    if(ownName != null) {
      return ownName.equals(((PropertyObject)o).name);
    }

    return false;
  }

  @Override
  public final int hashCode() {
    String ownName = this.name;
    // The hash mirrors equals: it is the name's hash, or 0 when the name is null.
    if(ownName != null) {
      return ownName.hashCode();
    }

    return 0;
  }

  @Override  // app.model.FormulaValue
  public final String stringValue() {
    return this.name;
  }

  public PropertyObject(String object) {
    super();
    this.properties = new HashMap();
    this.name = object;
  }
}
