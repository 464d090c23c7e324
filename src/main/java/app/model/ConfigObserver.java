/*
 * Content observer with no Handler that bumps the shared Flag.version counter on every change
 * notification.
 */
package app.model;

import android.database.ContentObserver;

public final class ConfigObserver extends ContentObserver {

   public ConfigObserver() { super(null); }

   @Override
   public final void onChange(boolean selfChange) {
      Flag.version.incrementAndGet();
   }
}
