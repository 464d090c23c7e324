/*
 * Runs one deferred screen-tracking step whose meaning depends on type: type 0 records a screen
 * name, either as a user attribute or on the screen tracker, and every other type logs a
 * screen_view event through a ScreenTracker. The untyped fields are cast inside run according to
 * type, so a caller must fill them to match the chosen branch.
 */
package app.measurement;

import android.os.Bundle;

import app.model.Proto;

public final class EventTask implements Runnable {
    public final int type;
    public final Object payload;
    public final Object key;
    public final Object extra;
    public final long timestamp;
    /**
     * Cast to ServiceOwner for type 0 and to ScreenTracker for any other type.
     */
    public final Object owner;

    public EventTask(Object owner, Object payload, Object key, Object extra, long timestamp, int type) {
        this.type = type;
        this.owner = owner;
        this.payload = payload;
        this.key = key;
        this.extra = extra;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                Proto.ensureLoaded();
                ServiceOwner serviceOwner = (ServiceOwner) owner;
                // When the dynamic flag is on, the screen is stored as a user attribute under key;
                // a null payload clears it, otherwise a ScreenInfo is built from extra, payload
                // and timestamp.
                if (serviceOwner.app.getConfig().getBoolean(null, Flags.dynamicFlag)) {
                    String str = (String) payload;
                    if (str == null) {
                        ((ServiceOwner) owner).app.setUserAttribute((String) key, null);
                        return;
                    } else {
                        ScreenInfo screenInfo = new ScreenInfo((String) extra, str, timestamp);
                        ((ServiceOwner) owner).app.setUserAttribute((String) key, screenInfo);
                        return;
                    }
                } else if ((String) payload == null) {
                    ((ServiceOwner) owner).app.services.getScreenTracker().setScreenName((String) key, null);
                    return;
                } else {
                    ScreenTracker screenTracker = ((ServiceOwner) owner).app.services.getScreenTracker();
                    String str2 = (String) key;
                    screenTracker.clearDelegate();
                    // Without the flag, only key becomes the tracker's screen name, written while
                    // holding the tracker's lock.
                    synchronized (screenTracker) {
                        String str3 = screenTracker.screenName;
                        if (str3 != null) {
                            str3.equals(str2);
                        }
                        screenTracker.screenName = str2;
                    }
                    return;
                }
            default:
                ScreenTracker screenTracker2 = (ScreenTracker) this.owner;
                Bundle bundle = (Bundle) this.payload;
                ScreenInfo screenInfo2 = (ScreenInfo) this.key;
                ScreenInfo screenInfo3 = (ScreenInfo) this.extra;
                long j = this.timestamp;
                // screen_name and screen_class are dropped so the screen_view event carries only
                // the remaining bundle parameters; the two ScreenInfo values and the timestamp
                // reach logScreenView as separate arguments.
                bundle.remove("screen_name");
                bundle.remove("screen_class");
                screenTracker2.logScreenView(screenInfo2, screenInfo3, j, true, screenTracker2.owner.getAnalytics().buildEvent(null, "screen_view", bundle, null, false));
        }
    }
}
