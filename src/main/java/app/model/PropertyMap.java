/*
 * Key-to-value property store for formula values.
 */
package app.model;

public interface PropertyMap {
  FormulaValue get(String key);

  void put(String key, FormulaValue value);

  boolean has(String key);
}
