/*
 * Evaluates stored audience filter definitions against a batch of logged events and user
 * properties for one app id, and writes each surviving audience's filter results back to the
 * SQLite store. evaluateAudiences is the entry point: it resets the per-call fields, then handles
 * a session start by zeroing session-scoped counts and clearing session-scoped result bits. Next
 * it rebuilds an AudienceState for each audience from the stored results, then runs event filters
 * and after them property filters. An audience whose filter fails goes into failedAudienceIds, is
 * skipped by later checks and is left out of the returned and stored results. getAudienceState and
 * getFilterResult read the audienceStates map that a call to evaluateAudiences sets up, so they
 * depend on that call having run.
 */
package app.measurement;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.collection.CompactMap;
import app.collection.CompactMapBase;
import app.common.Trace;
import app.model.AudienceFilterValues;
import app.model.AudienceFilterValuesBuilder;
import app.model.AudienceResult;
import app.model.EventFilter;
import app.model.EventFilterBuilder;
import app.model.EventRecord;
import app.model.EventResult;
import app.model.FilterResultSet;
import app.model.Guard;
import app.model.NumericResult;
import app.model.PropertyFilter;
import app.model.PropertyFilterBuilder;
import app.model.PropertyRecord;

public final class AudienceEvaluator extends AbstractAnalyzer {
    /**
     * Per-call state: evaluateAudiences overwrites all five fields at its start, so they describe
     * only the batch currently being evaluated.
     */
    public String appId;
    /**
     * Audiences that failed any event or property filter in this pass; membership is checked
     * before each later evaluation and subtracted from the final result set.
     */
    public Set<Integer> failedAudienceIds;
    /**
     * One AudienceState per audience id, seeded from stored results and extended with each
     * evaluator that passes.
     */
    public Map<Integer, AudienceState> audienceStates;
    /**
     * Session and event times in milliseconds; either may be null, which turns off the
     * cached-filter time rewrite below.
     */
    public Long sessionTimeMillis;
    public Long eventTimeMillis;

    public AudienceEvaluator(AnalyticsUploadController controller) {
        super(controller);
    }

    /**
     * Returns the state for an audience, creating and registering an empty one on first use, so
     * callers can add evaluators without checking for null. It requires audienceStates to be set,
     * which only evaluateAudiences does.
     */
    public final AudienceState getAudienceState(Integer audienceId) {
        if (this.audienceStates.containsKey(audienceId)) {
            return this.audienceStates.get(audienceId);
        }
        AudienceState state = new AudienceState(this, this.appId);
        this.audienceStates.put(audienceId, state);
        return state;
    }

    /**
     * Returns false unconditionally; nothing in this class changes the answer.
     */
    @Override
    public final boolean isEnabled() {
        return false;
    }

    /**
     * Runs the whole evaluation and returns one AudienceResult per audience that has a state and
     * did not fail. Database errors and unparseable filter blobs are logged and treated as "no
     * data" rather than thrown, so a bad row only drops that filter or audience.
     */
    public final List<AudienceResult> evaluateAudiences(String appId, List<EventRecord> events, List<PropertyRecord> properties, Long sessionTimeMillis, Long eventTimeMillis) {
        Trace.checkNotEmpty(appId);
        Trace.checkNotNull(events);
        Trace.checkNotNull(properties);
        // The fields are replaced here rather than cleared, so state from an earlier call never
        // leaks into this one.
        this.appId = appId;
        this.failedAudienceIds = new HashSet<>();
        this.audienceStates = new CompactMap<>();
        this.sessionTimeMillis = sessionTimeMillis;
        this.eventTimeMillis = eventTimeMillis;
        // One event named "_s" anywhere in the batch is enough to treat the batch as starting a
        // session; the loop stops at the first match.
        boolean has_session = false;
        for (EventRecord event : events) {
            if ("_s".equals(event.getName())) {
                has_session = true;
                break;
            }
        }
        Guard.check();
        // Both flags must be on for the cached event filters to be loaded and for stored filter
        // times to be rewritten further down.
        boolean useCachedFlags = controller.getConfigFlags().get(this.appId, ConfigFlags.FLAG_CACHED_FILTERS);
        Guard.check();
        boolean useScopedTime = controller.getConfigFlags().get(this.appId, ConfigFlags.FLAG_SCOPED_TIMES);
        if (has_session) {
            // A new session starts the session-scoped event counts over.
            BundleDatabase db = uploadController.getDatabase();
            String id = this.appId;
            // The database is checked before use, and a failed update is only logged, so
            // evaluation still proceeds with the old counts.
            db.assertNotLocked();
            db.assertInitialized();
            Trace.checkNotEmpty(id);
            ContentValues values = new ContentValues();
            // Every row of the events table for this app gets current_session_count set to 0; rows
            // of other apps are untouched by the where clause.
            values.put("current_session_count", Integer.valueOf(0));
            try {
                db.getWritableDatabase().update("events", values, "app_id = ?", new String[]{id});
            } catch (SQLiteException error) {
                db.controller.getLogger().error().log("Error resetting session-scoped event counts. appId", Logger.sanitize(id), error);
            }
        }
        // Stays an empty map unless both flags are on and the query returns rows, so later lookups
        // in it simply find nothing.
        Map<Integer, List<EventFilter>> eventFiltersInCache = Collections.emptyMap();
        if (useCachedFlags && useScopedTime) {
            BundleDatabase db2 = uploadController.getDatabase();
            String id2 = this.appId;
            Trace.checkNotEmpty(id2);
            Map<Integer, List<EventFilter>> cachedFiltersById = new CompactMap<>();
            SQLiteDatabase database = db2.getWritableDatabase();
            Cursor cursor = null;
            try {
                // Loads every event filter for the app at once, grouped by audience id, for the
                // time rewrite that follows.
                cursor = database.query("event_filters", new String[]{"audience_id", "data"}, "app_id=?", new String[]{id2}, null, null, null);
                if (cursor.moveToFirst()) {
                    do {
                        EventFilter filter;
                        byte[] data = cursor.getBlob(1);
                        try {
                            // A blob that fails to parse is logged and skipped; continue in a
                            // do-while jumps to the moveToNext condition, so the next row is still
                            // read.
                            filter = (EventFilter) ((EventFilterBuilder) AnalyticsHelper.parseFrom(EventFilter.newBuilder(), data)).build();
                        } catch (IOException error2) {
                            db2.controller.getLogger().error().log("Failed to merge filter. appId", Logger.sanitize(id2), error2);
                            continue;
                        }
                        // Filters without an id are dropped, because the time rewrite looks them
                        // up by id.
                        if (filter.hasId()) {
                            Integer audienceId = Integer.valueOf(cursor.getInt(0));
                            List<EventFilter> filters = cachedFiltersById.get(audienceId);
                            if (filters == null) {
                                filters = new ArrayList<>();
                                cachedFiltersById.put(audienceId, filters);
                            }
                            filters.add(filter);
                        }
                    } while (cursor.moveToNext());
                    // Assigned only after all rows are read; with no rows the empty map from above
                    // is kept.
                    eventFiltersInCache = cachedFiltersById;
                }
            } catch (SQLiteException error) {
                db2.controller.getLogger().error().log("Database error querying filters. appId", Logger.sanitize(id2), error);
                // On a query error any partly built map is discarded in favour of an empty one.
                eventFiltersInCache = Collections.emptyMap();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        Map<Integer, AudienceFilterValues> currentFilterValues;
        BundleDatabase db3 = uploadController.getDatabase();
        String id3 = this.appId;
        db3.assertNotLocked();
        db3.assertInitialized();
        Trace.checkNotEmpty(id3);
        SQLiteDatabase database3 = db3.getWritableDatabase();
        Cursor cursor2 = null;
        try {
            // Reads the stored result blob for each audience of the app; these become the starting
            // point of each audience's state.
            cursor2 = database3.query("audience_filter_values", new String[]{"audience_id", "current_results"}, "app_id=?", new String[]{id3}, null, null, null);
            if (cursor2.moveToFirst()) {
                Map<Integer, AudienceFilterValues> values2 = new CompactMap<>();
                do {
                    int audienceId2 = cursor2.getInt(0);
                    byte[] data2 = cursor2.getBlob(1);
                    try {
                        AudienceFilterValues filterResults = (AudienceFilterValues) ((AudienceFilterValuesBuilder) AnalyticsHelper.parseFrom(AudienceFilterValues.newBuilder(), data2)).build();
                        values2.put(Integer.valueOf(audienceId2), filterResults);
                    } catch (IOException error3) {
                        // An audience whose stored results fail to parse is left out of the map
                        // and so starts this pass with no stored results.
                        db3.controller.getLogger().error().log("Failed to merge filter results. appId, audienceId, error", Logger.sanitize(id3), Integer.valueOf(audienceId2), error3);
                    }
                } while (cursor2.moveToNext());
                currentFilterValues = values2;
            } else {
                currentFilterValues = Collections.emptyMap();
            }
        } catch (SQLiteException error) {
            db3.controller.getLogger().error().log("Database error querying filter results. appId", Logger.sanitize(id3), error);
            currentFilterValues = Collections.emptyMap();
        } finally {
            if (cursor2 != null) {
                cursor2.close();
            }
        }
        // With no stored results there is nothing to adjust or seed, and audiences get states only
        // from filters evaluated below.
        if (!currentFilterValues.isEmpty()) {
            // The id set is copied before the session adjustment, so an audience removed by that
            // adjustment still gets a state in the loop below.
            Set<Integer> audiencesWithFilterValues = new HashSet<>(currentFilterValues.keySet());
            Map<Integer, AudienceFilterValues> adjustedFilterValues;
            if (has_session) {
                // Session-scoped filters are cleared from the stored results when a session starts.
                String id4 = this.appId;
                Trace.checkNotEmpty(id4);
                Trace.checkNotNull(currentFilterValues);
                Map<Integer, AudienceFilterValues> current_results = new CompactMap<>();
                if (!currentFilterValues.isEmpty()) {
                    BundleDatabase db5 = uploadController.getDatabase();
                    db5.assertNotLocked();
                    db5.assertInitialized();
                    Trace.checkNotEmpty(id4);
                    Map<Integer, List<Integer>> scopedFilterIds = new CompactMap<>();
                    SQLiteDatabase database5 = db5.getWritableDatabase();
                    Cursor cursor3 = null;
                    try {
                        // UNION merges the scoped filter ids from both filter tables and removes
                        // duplicate audience/filter pairs, so each id appears at most once per
                        // audience.
                        cursor3 = database5.rawQuery("select audience_id, filter_id from event_filters where app_id = ? and session_scoped = 1 UNION select audience_id, filter_id from property_filters where app_id = ? and session_scoped = 1;", new String[]{id4, id4});
                        if (cursor3.moveToFirst()) {
                            do {
                                Integer audienceId3 = Integer.valueOf(cursor3.getInt(0));
                                List<Integer> filterIds = scopedFilterIds.get(audienceId3);
                                if (filterIds == null) {
                                    filterIds = new ArrayList<>();
                                    scopedFilterIds.put(audienceId3, filterIds);
                                }
                                filterIds.add(Integer.valueOf(cursor3.getInt(1)));
                            } while (cursor3.moveToNext());
                        } else {
                            // No scoped filters at all means every stored result is kept unchanged
                            // in the loop below.
                            scopedFilterIds = Collections.emptyMap();
                        }
                    } catch (SQLiteException error) {
                        db5.controller.getLogger().error().log("Database error querying scoped filters. appId", Logger.sanitize(id4), error);
                        scopedFilterIds = Collections.emptyMap();
                    } finally {
                        if (cursor3 != null) {
                            cursor3.close();
                        }
                    }
                    for (Integer audienceId4 : currentFilterValues.keySet()) {
                        AudienceFilterValues currentAudienceFilterValue = currentFilterValues.get(audienceId4);
                        List<Integer> scopedFilterIdsInAudience = scopedFilterIds.get(audienceId4);
                        // Audiences without session-scoped filters keep their stored values as
                        // they are.
                        if (scopedFilterIdsInAudience == null || scopedFilterIdsInAudience.isEmpty()) {
                            current_results.put(audienceId4, currentAudienceFilterValue);
                        } else {
                            // The scoped filter ids of this audience are passed to clearBits
                            // together with the current result words.
                            List<Long> updatedCurrentResults = uploadController.getSettings().clearBits(currentAudienceFilterValue.getCurrentResults(), scopedFilterIdsInAudience);
                            // If the returned word list is empty the audience is not put into
                            // current_results at all, so the lookup below finds null for it and it
                            // starts with no bits set.
                            if (!updatedCurrentResults.isEmpty()) {
                                AudienceFilterValuesBuilder updatedValues = (AudienceFilterValuesBuilder) currentAudienceFilterValue.toBuilder();
                                updatedValues.clearCurrentResults();
                                updatedValues.setCurrentResults(updatedCurrentResults);
                                // The evaluated words go through the same clearBits call as the
                                // current results, so both word lists are adjusted for the same
                                // filter ids.
                                List<Long> updatedEvaluations = uploadController.getSettings().clearBits(currentAudienceFilterValue.getEvaluatedBits(), scopedFilterIdsInAudience);
                                updatedValues.clearEvaluated();
                                updatedValues.setEvaluated(updatedEvaluations);
                                // Every event result whose filter id is session scoped has its
                                // index passed to setEventFilterBit; for example, results with
                                // filter ids 3 and 7 where only 7 is scoped pass index 1 only.
                                for (int i = 0; i < currentAudienceFilterValue.getEventResultCount(); i++) {
                                    if (scopedFilterIdsInAudience.contains(currentAudienceFilterValue.getEventResult(i).getFilterId())) {
                                        updatedValues.setEventFilterBit(i);
                                    }
                                }
                                // The same index marking is done for numeric results through
                                // setPropertyFilterBit.
                                for (int i2 = 0; i2 < currentAudienceFilterValue.getNumericResultCount(); i2++) {
                                    if (scopedFilterIdsInAudience.contains(currentAudienceFilterValue.getNumericResult(i2).getFilterId())) {
                                        updatedValues.setPropertyFilterBit(i2);
                                    }
                                }
                                current_results.put(audienceId4, (AudienceFilterValues) updatedValues.build());
                            }
                        }
                    }
                }
                adjustedFilterValues = current_results;
            } else {
                adjustedFilterValues = currentFilterValues;
            }
            // Rebuilds each audience's state from its adjusted stored values: which filters
            // already hold, which were already evaluated, and the last time recorded per filter.
            for (Integer audienceIdKey : audiencesWithFilterValues) {
                int num_bits = 0;
                int audienceId5 = audienceIdKey.intValue();
                AudienceFilterValues values3 = adjustedFilterValues.get(Integer.valueOf(audienceId5));
                BitSet filtersAccountedFor = new BitSet();
                BitSet filtersSeenWithValues = new BitSet();
                Map<Integer, Long> updatedTimeById = new CompactMap<>();
                // Maps event filter id to its stored value, or to null when the result carries no
                // value; results without a filter id are ignored.
                if (!(values3 == null || values3.getEventResultCount() == 0)) {
                    for (EventResult eventResult : (List<EventResult>) values3.getEventResults()) {
                        if (eventResult.hasFilterId()) {
                            updatedTimeById.put(eventResult.getFilterId(), eventResult.hasValue() ? Long.valueOf(eventResult.getValue()) : null);
                        }
                    }
                }
                Map<Integer, Long> updatedTimeByProperty = new CompactMap<>();
                if (!(values3 == null || values3.getNumericResultCount() == 0)) {
                    for (NumericResult filterResult : (List<NumericResult>) values3.getNumericResults()) {
                        // For numeric results only the last value in the list is kept; a result
                        // with an empty list is skipped.
                        if (filterResult.hasFilterId() && filterResult.getValueCount() > 0) {
                            updatedTimeByProperty.put(filterResult.getFilterId(), filterResult.getValue(filterResult.getValueCount() - 1));
                        }
                    }
                }
                if (values3 != null) {
                    // Each stored word holds 64 filter bits, so two words mean filter ids 0
                    // through 127 are checked.
                    num_bits = values3.getWordCount() * 64;
                }
                // Only filters already evaluated as true keep their stored event time.
                for (int i3 = 0; i3 < num_bits; i3++) {
                    // Bit index and filter id are the same number here. Evaluated and true: marked
                    // seen and accounted, and its time kept. Evaluated but false: marked seen, its
                    // time removed. Never evaluated: its time removed. For example, with evaluated
                    // bit 5 set and current bit 5 clear, id 5 is seen but loses its time.
                    if (AnalyticsHelper.isBitSet(values3.getEvaluatedBits(), i3)) {
                        controller.getLogger().debug().log("Filter already evaluated. audience ID, filter ID", Integer.valueOf(audienceId5), Integer.valueOf(i3));
                        filtersSeenWithValues.set(i3);
                        if (AnalyticsHelper.isBitSet(values3.getCurrentResults(), i3)) {
                            filtersAccountedFor.set(i3);
                            continue;
                        }
                    }
                    updatedTimeById.remove(Integer.valueOf(i3));
                }
                // The state is given the stored values as read from the database, together with
                // the bitsets and time maps derived from the adjusted values above.
                AudienceFilterValues updatedValues2 = currentFilterValues.get(Integer.valueOf(audienceId5));
                if (useCachedFlags && useScopedTime) {
                    List<EventFilter> eventFiltersInAudience = eventFiltersInCache.get(Integer.valueOf(audienceId5));
                    // The rewrite needs the audience's cached event filters and both times; if any
                    // is missing, the stored times stay as they are.
                    if (!(eventFiltersInAudience == null || this.eventTimeMillis == null || this.sessionTimeMillis == null)) {
                        for (EventFilter eventFilter : eventFiltersInAudience) {
                            long updatedTimeMillis = this.eventTimeMillis.longValue();
                            // Session-scoped filters take the session time, all others the event
                            // time.
                            if (eventFilter.isSessionScoped()) {
                                updatedTimeMillis = this.sessionTimeMillis.longValue();
                            }
                            Integer filterId = Integer.valueOf(eventFilter.getId());
                            // Only filters that already have an entry get a new time; no entry is
                            // added. The division turns milliseconds into whole seconds, so 5,250
                            // ms becomes 5.
                            if (updatedTimeById.containsKey(filterId)) {
                                updatedTimeById.put(filterId, Long.valueOf(updatedTimeMillis / 1000));
                            }
                            if (updatedTimeByProperty.containsKey(filterId)) {
                                // The same filter id is also updated in the property time map if
                                // present there.
                                updatedTimeByProperty.put(filterId, Long.valueOf(updatedTimeMillis / 1000));
                            }
                        }
                    }
                }
                // Replaces any state created earlier for this audience, since audienceStates is
                // new for this call.
                this.audienceStates.put(Integer.valueOf(audienceId5), new AudienceState(this, this.appId, updatedValues2, filtersAccountedFor, filtersSeenWithValues, updatedTimeById, updatedTimeByProperty));
            }
        }
        if (!events.isEmpty()) {
            // Events are processed in list order; an event the resolver returns null for is
            // skipped, including its aggregate update.
            EventFilterResolver resolver = new EventFilterResolver(this);
            CompactMapBase<String, Map<Integer, List<EventFilter>>> cachedEventFilters = new CompactMap<>();
            for (EventRecord eventRecord : events) {
                EventRecord resolvedEvent = resolver.resolve(this.appId, eventRecord);
                if (resolvedEvent != null) {
                    BundleDatabase db6 = uploadController.getDatabase();
                    String appId2 = this.appId;
                    String eventName2 = resolvedEvent.getName();
                    // The aggregate is read by the raw record's name, while the warning below logs
                    // the resolved name.
                    EventAggregate oldAggregate = db6.readEventAggregate(appId2, eventRecord.getName());
                    EventAggregate aggregate;
                    if (oldAggregate == null) {
                        db6.controller.getLogger().warn().log("Event aggregate wasn't created during raw event logging. appId, event", Logger.sanitize(appId2), db6.controller.getNameResolver().nameOf(eventName2));
                        // A missing aggregate is logged and replaced by one whose three counters
                        // start at 1, stamped with this event's timestamp.
                        aggregate = new EventAggregate(appId2, eventRecord.getName(), 1L, 1L, 1L, eventRecord.getTimestamp(), 0L, null, null, null, null);
                    } else {
                        // An existing aggregate has all three counters incremented by one and
                        // every other field carried over.
                        aggregate = new EventAggregate(oldAggregate.appId, oldAggregate.eventName, oldAggregate.count1 + 1L, oldAggregate.count2 + 1L, oldAggregate.count3 + 1L, oldAggregate.timestamp, oldAggregate.extra1, oldAggregate.extra2, oldAggregate.extra3, oldAggregate.extra4, oldAggregate.extra5);
                    }
                    // The updated aggregate is written before filter evaluation, and its first
                    // counter is what the filters receive as the event count.
                    uploadController.getDatabase().storeEventAggregate(aggregate);
                    long eventAggregateCount = aggregate.count1;
                    String eventName3 = resolvedEvent.getName();
                    // Filters are fetched once per distinct event name in this call; an empty
                    // result is cached too, so a name with no filters is not queried again.
                    Map<Integer, List<EventFilter>> filtersMap = cachedEventFilters.get(eventName3);
                    if (filtersMap == null) {
                        BundleDatabase db7 = uploadController.getDatabase();
                        String id5 = this.appId;
                        db7.assertNotLocked();
                        db7.assertInitialized();
                        Trace.checkNotEmpty(id5);
                        Trace.checkNotEmpty(eventName3);
                        Map<Integer, List<EventFilter>> filtersMap2 = new CompactMap<>();
                        filtersMap = filtersMap2;
                        SQLiteDatabase database7 = db7.getWritableDatabase();
                        Cursor cursor4 = null;
                        try {
                            // Only filters bound to this event name are read, grouped by audience
                            // id.
                            cursor4 = database7.query("event_filters", new String[]{"audience_id", "data"}, "app_id=? AND event_name=?", new String[]{id5, eventName3}, null, null, null);
                            if (!cursor4.moveToFirst()) {
                                // No rows: the empty map is used and the map being built stays
                                // unused.
                                filtersMap = Collections.emptyMap();
                            } else {
                                do {
                                    EventFilter filter2;
                                    byte[] data3 = cursor4.getBlob(1);
                                    try {
                                        filter2 = (EventFilter) ((EventFilterBuilder) AnalyticsHelper.parseFrom(EventFilter.newBuilder(), data3)).build();
                                    } catch (IOException error4) {
                                        // A bad blob skips only its row; the loop carries on with
                                        // the next one.
                                        db7.controller.getLogger().error().log("Failed to merge filter. appId", Logger.sanitize(id5), error4);
                                        continue;
                                    }
                                    Integer audienceId6 = Integer.valueOf(cursor4.getInt(0));
                                    List<EventFilter> filters2 = filtersMap2.get(audienceId6);
                                    if (filters2 == null) {
                                        filters2 = new ArrayList<>();
                                        filtersMap2.put(audienceId6, filters2);
                                    }
                                    filters2.add(filter2);
                                } while (cursor4.moveToNext());
                            }
                        } catch (SQLiteException error) {
                            db7.controller.getLogger().error().log("Database error querying filters. appId", Logger.sanitize(id5), error);
                            filtersMap = Collections.emptyMap();
                        } finally {
                            if (cursor4 != null) {
                                cursor4.close();
                            }
                        }
                        cachedEventFilters.put(eventName3, filtersMap);
                    }
                    // Every audience with at least one filter on this event is checked, unless it
                    // already failed earlier in this pass.
                    for (Integer audienceId7 : filtersMap.keySet()) {
                        if (this.failedAudienceIds.contains(audienceId7)) {
                            controller.getLogger().debug().log("Skipping failed audience ID", audienceId7);
                        } else {
                            boolean matches_filters = true;
                            // Filters are tried in stored order and evaluation stops at the first
                            // one that fails; only passing evaluators are added to the audience
                            // state.
                            for (EventFilter eventFilter2 : filtersMap.get(audienceId7)) {
                                EventFilterEvaluator evaluator = new EventFilterEvaluator(this, this.appId, audienceId7.intValue(), eventFilter2);
                                // The evaluator receives the audience's current result for this
                                // filter from getFilterResult, which is false when the audience
                                // has no state yet.
                                matches_filters = evaluator.evaluate(this.sessionTimeMillis, this.eventTimeMillis, resolvedEvent, eventAggregateCount, aggregate, getFilterResult(audienceId7.intValue(), eventFilter2.getId()));
                                if (!matches_filters) {
                                    this.failedAudienceIds.add(audienceId7.intValue());
                                    break;
                                }
                                getAudienceState(audienceId7).add(evaluator);
                            }
                            if (!matches_filters) {
                                this.failedAudienceIds.add(audienceId7.intValue());
                            }
                        }
                    }
                }
            }
        }
        // Property filters run after all events, so they see the failures recorded by event
        // filters in this pass.
        if (!properties.isEmpty()) {
            CompactMapBase<String, Map<Integer, List<PropertyFilter>>> cachedPropertyFilters = new CompactMap<>();
            for (PropertyRecord record : properties) {
                String valueName = record.getName();
                // As with events, the filters for each property name are queried once per call and
                // the result, empty or not, is cached.
                Map<Integer, List<PropertyFilter>> filters = cachedPropertyFilters.get(valueName);
                if (filters == null) {
                    BundleDatabase db8 = uploadController.getDatabase();
                    String id6 = this.appId;
                    db8.assertNotLocked();
                    db8.assertInitialized();
                    Trace.checkNotEmpty(id6);
                    Trace.checkNotEmpty(valueName);
                    Map<Integer, List<PropertyFilter>> filters2 = new CompactMap<>();
                    SQLiteDatabase database8 = db8.getWritableDatabase();
                    Cursor cursor5 = null;
                    try {
                        // Loads the filters for this property name, grouped by audience id.
                        cursor5 = database8.query("property_filters", new String[]{"audience_id", "data"}, "app_id=? AND property_name=?", new String[]{id6, valueName}, null, null, null);
                        if (!cursor5.moveToFirst()) {
                            filters = Collections.emptyMap();
                        } else {
                            do {
                                PropertyFilter filter3;
                                byte[] data4 = cursor5.getBlob(1);
                                try {
                                    filter3 = (PropertyFilter) ((PropertyFilterBuilder) AnalyticsHelper.parseFrom(PropertyFilter.newBuilder(), data4)).build();
                                } catch (IOException error5) {
                                    db8.controller.getLogger().error().log("Failed to merge filter", Logger.sanitize(id6), error5);
                                    continue;
                                }
                                Integer audienceId8 = Integer.valueOf(cursor5.getInt(0));
                                List<PropertyFilter> list6 = filters2.get(audienceId8);
                                if (list6 == null) {
                                    list6 = new ArrayList<>();
                                    filters2.put(audienceId8, list6);
                                }
                                list6.add(filter3);
                            } while (cursor5.moveToNext());
                            // The built map is used only when at least one row was read.
                            filters = filters2;
                        }
                    } catch (SQLiteException error) {
                        db8.controller.getLogger().error().log("Database error querying filters. appId", Logger.sanitize(id6), error);
                        filters = Collections.emptyMap();
                    } finally {
                        if (cursor5 != null) {
                            cursor5.close();
                        }
                    }
                    cachedPropertyFilters.put(valueName, filters);
                }
                for (Integer audienceId9 : filters.keySet()) {
                    if (this.failedAudienceIds.contains(audienceId9)) {
                        controller.getLogger().debug().log("Skipping failed audience ID", audienceId9);
                        // Skips only this audience; the others for this property are still evaluated.
                        continue;
                    }
                    Iterator<PropertyFilter> filterIterator = filters.get(audienceId9).iterator();
                    boolean matches_filters = true;
                    while (filterIterator.hasNext()) {
                        PropertyFilter propertyFilter = filterIterator.next();
                        // Logging level 2 is Android's verbose level; the filter details are built
                        // only when that level is on for the logger's tag.
                        if (Log.isLoggable(controller.getLogger().getTag(), 2)) {
                            controller.getLogger().debug().log("Evaluating filter. audience, filter, property", audienceId9, propertyFilter.hasId() ? Integer.valueOf(propertyFilter.getId()) : null, controller.getNameResolver().propertyNameOf(propertyFilter.getPropertyName()));
                            controller.getLogger().debug().log("Filter definition", uploadController.getSettings().propertyFilterToString(propertyFilter));
                        }
                        // A filter with no id, or with an id above 256, fails the whole audience
                        // without being evaluated; 256 itself is still accepted.
                        if (!propertyFilter.hasId() || propertyFilter.getId() > 256) {
                            controller.getLogger().warn().log("Invalid property filter ID. appId, id", Logger.sanitize(this.appId), String.valueOf(propertyFilter.hasId() ? Integer.valueOf(propertyFilter.getId()) : null));
                            matches_filters = false;
                            break;
                        }
                        PropertyFilterEvaluator evaluator = new PropertyFilterEvaluator(this, this.appId, audienceId9.intValue(), propertyFilter);
                        // The property record and the audience's current result for this filter
                        // are passed in, in the same way as for event filters.
                        matches_filters = evaluator.evaluate(this.sessionTimeMillis, this.eventTimeMillis, record, getFilterResult(audienceId9.intValue(), propertyFilter.getId()));
                        if (!matches_filters) {
                            this.failedAudienceIds.add(audienceId9.intValue());
                            break;
                        }
                        // Only a passing evaluator is added, so a failed audience keeps whatever
                        // state it had before this filter.
                        getAudienceState(audienceId9).add(evaluator);
                    }
                    if (!matches_filters) {
                        this.failedAudienceIds.add(audienceId9.intValue());
                    }
                }
            }
        }
        // Failed audiences are removed from the state map through its key set view, so only
        // passing audiences are built, returned and stored.
        List<AudienceResult> results = new ArrayList<>();
        Set<Integer> audienceIds = this.audienceStates.keySet();
        audienceIds.removeAll(this.failedAudienceIds);
        for (Integer audienceIdKey : audienceIds) {
            int audienceId10 = audienceIdKey.intValue();
            AudienceState state = this.audienceStates.get(Integer.valueOf(audienceId10));
            Trace.checkNotNull(state);
            // Each surviving state is turned into a result, which is returned to the caller and
            // also persisted.
            AudienceResult result = state.build(audienceId10);
            results.add(result);
            BundleDatabase db9 = uploadController.getDatabase();
            String appId3 = this.appId;
            FilterResultSet currentResults = result.getResults();
            db9.assertNotLocked();
            db9.assertInitialized();
            Trace.checkNotEmpty(appId3);
            Trace.checkNotNull(currentResults);
            // The stored row holds the serialized result set, so the next call reads it back as
            // the audience's current_results.
            byte[] currentResultsData = currentResults.toByteArray();
            ContentValues values4 = new ContentValues();
            values4.put("app_id", appId3);
            values4.put("audience_id", Integer.valueOf(audienceId10));
            values4.put("current_results", currentResultsData);
            try {
                // Conflict mode 5 is SQLiteDatabase.CONFLICT_REPLACE, so a conflicting row is
                // replaced. A -1 return or an SQL error is only logged, and the result is still
                // returned.
                if (db9.getWritableDatabase().insertWithOnConflict("audience_filter_values", null, values4, 5) == -1) {
                    db9.controller.getLogger().error().log("Failed to insert filter results (got -1). appId", Logger.sanitize(appId3));
                }
            } catch (SQLiteException error6) {
                db9.controller.getLogger().error().log("Error storing filter results. appId", Logger.sanitize(appId3), error6);
            }
        }
        return results;
    }

    /**
     * Returns the stored filterResults entry for a filter id, or false when the audience has no
     * state in this pass.
     */
    public final boolean getFilterResult(int audienceId, int filterId) {
        AudienceState state = this.audienceStates.get(Integer.valueOf(audienceId));
        return state == null ? false : state.filterResults.get(filterId);
    }
}
