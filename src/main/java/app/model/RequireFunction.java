/*
 * Implements a one-argument "require" function that resolves a module name and builds the module
 * from a factory stored in moduleFactories.aux. It memoises the result in resolvedModules.
 */
package app.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class RequireFunction extends AppDatabase {

  public final Map resolvedModules = new HashMap();
  public final androidx.lifecycle.cOC_2 moduleFactories;

  public RequireFunction(androidx.lifecycle.cOC_2 moduleFactories) {
    super("require");
    this.moduleFactories = moduleFactories;
  }

  @Override
  public Result evaluate(Logger logger, List args) {
    Arguments.checkArity("require", 1, args);
    String name = logger.resolve((Result) args.get(0)).asString();
    // A cache hit returns before the factory map is checked, so each cached module is built at
    // most once per instance.
    if (resolvedModules.containsKey(name)) {
      return (Result) resolvedModules.get(name);
    }
    androidx.lifecycle.cOC_2 moduleFactories = this.moduleFactories;
    Result result;
    if (!moduleFactories.aux.containsKey(name)) {
      // An unknown name gives UNDEFINED without calling any factory.
      result = Result.UNDEFINED;
    } else {
      Callable callable = (Callable) moduleFactories.aux.get(name);
      try {
        result = (Result) callable.call();
      } catch (Exception e) {
        // Any factory exception becomes an IllegalStateException that names the module and does
        // not carry the original cause.
        throw new IllegalStateException(String.valueOf(name).length() != 0 ? "Failed to create API implementation: ".concat(String.valueOf(name)) : new String("Failed to create API implementation: "));
      }
    }
    // Only callable modules are cached for later lookups.
    if (result instanceof AppDatabase) {
      resolvedModules.put(name, (AppDatabase) result);
    }
    return result;
  }
}
