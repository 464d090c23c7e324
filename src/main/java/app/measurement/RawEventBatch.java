/*
 * Gathers event records and their timestamps into one batch for an AnalyticsUploadController. The
 * batch is bounded by a same-hour rule, a total-duration cap and a count cap, both caps read from
 * Flags. tryAdd creates both lists lazily and keeps them index-aligned. It returns true only when
 * the event was added and another may fit.
 */
package app.measurement;

import app.model.Bundle2;
import app.model.EventRecord;

import java.util.ArrayList;
import java.util.List;

public final class RawEventBatch {
    public List events;
    public final AnalyticsUploadController owner;
    public Bundle2 session;
    public List timestamps;
    public long totalDuration;

    public final boolean tryAdd(long timestamp, EventRecord event) {
        if (this.events == null) {
            this.events = new ArrayList();
        }
        if (this.timestamps == null) {
            this.timestamps = new ArrayList();
        }
        // All events in one batch must fall into the same hour (value / 1000 / 60 / 60).
        if (!this.events.isEmpty() && ((EventRecord) this.events.get(0)).getId() / 1000 / 60 / 60 != event.getId() / 1000 / 60 / 60) {
            return false;
        }
        long newTotal = this.totalDuration + event.getDuration();
        this.owner.getUploadHelper();
        // Example: with a cap of 100 and totalDuration 60, an event lasting 40 sums to 100 and is
        // rejected, since the sum must stay below the cap; a negative cap is clamped to 0.
        if (newTotal >= Math.max(0, ((Integer) Flags.MAX_BATCH_TOTAL.get(null)).intValue())) {
            return false;
        }
        this.totalDuration = newTotal;
        this.events.add(event);
        this.timestamps.add(Long.valueOf(timestamp));
        int size = this.events.size();
        this.owner.getUploadHelper();
        // False here means added but full: with a count cap of 3, the third add succeeds yet
        // returns false; a cap below 1 becomes 1.
        return size < Math.max(1, ((Integer) Flags.MAX_BATCH_COUNT.get(null)).intValue());
    }

    public RawEventBatch(AnalyticsUploadController analyticsUploadController) {
        this.owner = analyticsUploadController;
    }
}
