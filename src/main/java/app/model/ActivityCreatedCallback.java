/*
 * Builds a hosted task that passes an activity-created event to the host's callbacks. It sends the
 * activity wrapped in an ObjectWrapper, a reduced copy of the saved state and the task's tag.
 */
package app.model;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.Objects;

import com.google.android.gms.dynamic.ObjectWrapper;

public final class ActivityCreatedCallback extends HostedTask {
  public final ActivityHolder holder;
  public final Bundle savedState;
  public final Activity activity;

  public ActivityCreatedCallback(ActivityHolder holder, Bundle bundle, Activity activity) {
    super(holder.host, true);
    this.holder = holder;
    this.savedState = bundle;
    this.activity = activity;
  }

  @Override
  public final void run() throws RemoteException {
    // Only the screen service entry of the saved state is passed on.
    Bundle snapshot;
    // A null saved state stays null; otherwise a new bundle is made, which stays empty when the
    // key is missing or holds a non-Bundle value.
    if (savedState != null) {
      snapshot = new Bundle();
      if (savedState.containsKey("com.google.app_measurement.screen_service")) {
        Object screenService = savedState.get("com.google.app_measurement.screen_service");
        if (screenService instanceof Bundle) {
          snapshot.putBundle("com.google.app_measurement.screen_service", (Bundle) screenService);
        }
      }
    } else {
      snapshot = null;
    }
    ActivityCallbacks callbacks = holder.host.callbacks;
    // Fails with "null reference" if the host has no callbacks at the time the task runs.
    Objects.requireNonNull(callbacks, "null reference");
    Activity activity = this.activity;
    callbacks.onActivityCreated(new ObjectWrapper<>(activity), snapshot, tag);
  }
}
