/*
 * Deferred task that asks the measurement service held by a LogSink to clear a conditional user
 * property by name and origin, passing the extra params.
 */
package app.model;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.Objects;

public final class ClearUserPropertyTask extends TimedTask {
  public final Bundle params;
  public final LogSink service;
  public final String name;
  public final String origin;

  @Override  // app.model.TimedTask
  public final void execute() throws RemoteException {
    // The service is read when the task runs, not when it is built; if it is still null,
    // requireNonNull throws.
    MeasurementService measurementService = this.service.measurementService;
    Objects.requireNonNull(measurementService, "null reference");
    measurementService.clearConditionalUserProperty(this.name, this.origin, this.params);
  }

  public ClearUserPropertyTask(LogSink logger, String name, String origin, Bundle params) {
    super(logger, true);
    this.service = logger;
    this.name = name;
    this.origin = origin;
    this.params = params;
  }
}
