/*
 * Stores a user property for an app after validating it, and computes a shifted day number.
 * setUserProperty must run on the worker thread. It reports invalid names or values as error codes
 * through eventSink and drops values that normalize to null. For a session id it first stores an
 * incremented session number by calling itself. The property write then runs inside one database
 * transaction, together with the app record update and an optional "_lair" reset on "_id" writes.
 * getSessionDayNumber lazily creates a random offset kept in backoffs and reuses it on later
 * calls.
 */
package app.measurement;

import java.util.List;
import java.util.Objects;

import experiments.ExperimentFlags;

public final class AnalyticsUploadController implements ServiceHost {

    /**
     * Holds the stored day offset that getSessionDayNumber reads and creates.
     */
    public BundleCache backoffs;
    public RemoteConfig remoteConfig;
    public boolean dbReady;
    public List queuedItems;
    /**
     * Each use is preceded by requireComponent; property reads, writes and the transaction all go
     * through it.
     */
    public AppDatabase database;
    public EventQueue pendingEvents;
    public boolean fetchInProgress;

    /**
     * Wraps this controller and is passed as the sink to every reportError call here.
     */
    public final ConnectionCallback eventSink =
            new EventForwarder(this);

    public AppContext appContext;
    public AuditEvent event;
    public AppConfigStore configCache;

    public final void setUserProperty(UserProperty property, AppRequest request) {
        // Must run on the worker thread before any state or database access.
        getScheduler().checkOnWorkerThread();
        ensureInitialized();
        if (!isValidRequest(request)) {
            return;
        }
        // With collection disabled only the app record is refreshed; the property itself is not
        // stored.
        if (!request.collectionEnabled) {
            updateAppRecord(request);
            return;
        }

        // A non-zero result is an error code; the name is reported truncated to 24 characters
        // under "_ev", with its full length, or 0 for a null name.
        int nameError = getServices().validateUserPropertyName(property.name);
        if (nameError != 0) {
            EventNames eventNames = getServices();
            String name = property.name;
            getUploadHelper();
            String truncated = eventNames.truncate(name, 24, true);
            String nameValue = property.name;
            int length = nameValue != null
                    ? nameValue.length() : 0;
            getServices().reportError(eventSink, request.appId, nameError, "_ev", truncated, length);
            return;
        }

        int valueError = getServices().validateUserPropertyValue(property.name, property.getValue());
        if (valueError != 0) {
            EventNames eventNames = getServices();
            String name = property.name;
            getUploadHelper();
            String truncated = eventNames.truncate(name, 24, true);
            Object value = property.getValue();
            // Only text values report a length; numbers and null report 0.
            int length = value != null && (value instanceof String || value instanceof CharSequence)
                    ? value.toString().length()
                    : 0;
            getServices().reportError(eventSink, request.appId, valueError, "_ev", truncated, length);
            return;
        }

        Object normalizedValue = getServices().normalizeUserPropertyValue(property.name, property.getValue());
        // A value that normalizes to null is dropped without reporting an error.
        if (normalizedValue == null) {
            return;
        }
        // A new session id also advances the stored session number.
        if ("_sid".equals(property.name)) {
            long timestamp = property.timestamp;
            String origin = property.origin;
            String appId = request.appId;
            Objects.requireNonNull(appId, "null reference");
            AppDatabase sessionDb = this.database;
            requireComponent(sessionDb);
            UserPropertyRecord lastSessionNumber = sessionDb.getUserProperty(appId, "_sno");
            Object storedValue;
            long longValue;
            // Prefers the stored "_sno"; a missing or non-Long value falls back to the count of
            // "_s" aggregate events, or 0 when there is none.
            if (lastSessionNumber != null && (storedValue = lastSessionNumber.value) instanceof Long) {
                longValue = (Long) storedValue;
            } else {
                if (lastSessionNumber != null) {
                    getLogger().errorLog
                            .logValue("Retrieved last session number from database does not contain a valid (long) value",
                            lastSessionNumber.value);
                }
                AppDatabase aggregateDb = this.database;
                requireComponent(aggregateDb);
                EventAggregate sessionAggregate = aggregateDb.getEventAggregate(appId, "_s");
                if (sessionAggregate != null) {
                    longValue = sessionAggregate.count;
                    getLogger().debugLog.logValue("Backfill the session number. Last used session number", longValue);
                } else {
                    longValue = 0L;
                }
            }
            // Example: a stored "_sno" of 4 gives 5; with no record and an "_s" count of 7 it
            // gives 8.
            Long sessionNumber = longValue + 1L;
            // Uses the same request, timestamp and origin, so "_sno" is stored before "_sid";
            // "_sno" is not "_sid", so the recursion stops after one level.
            setUserProperty(new UserProperty("_sno", timestamp, sessionNumber, origin), request);
        }

        String str = request.appId;
        Objects.requireNonNull(str, "null reference");
        String str2 = property.origin;
        Objects.requireNonNull(str2, "null reference");
        String str3 = property.name;
        long j2 = property.timestamp;
        UserPropertyRecord userPropertyRecord = new UserPropertyRecord(str, str2, str3, j2, normalizedValue);
        getLogger().debugLog.logValues("Setting user property", this.appContext.nameFormatter.formatUserProperty(userPropertyRecord.name), normalizedValue);
        AppDatabase transactionDb = this.database;
        requireComponent(transactionDb);
        transactionDb.beginTransaction();
        try {
            ExperimentFlags.ensureLoaded();
            // With the compare flag on, "_lair" is deleted only when a previous "_id" exists and
            // differs; otherwise every "_id" write deletes it.
            if (this.appContext.config.isEnabled(null, Flags.USER_ID_RESETS_LAIR) && "_id".equals(userPropertyRecord.name)) {
                if (this.appContext.config.isEnabled(null, Flags.USER_ID_COMPARE_BEFORE_RESET)) {
                    AppDatabase lookupDb = this.database;
                    requireComponent(lookupDb);
                    UserPropertyRecord previousId = lookupDb.getUserProperty(request.appId, "_id");
                    if (previousId != null && !userPropertyRecord.value.equals(previousId.value)) {
                        AppDatabase deleteDb = this.database;
                        requireComponent(deleteDb);
                        deleteDb.deleteUserProperty(request.appId, "_lair");
                    }
                } else {
                    AppDatabase deleteDb = this.database;
                    requireComponent(deleteDb);
                    deleteDb.deleteUserProperty(request.appId, "_lair");
                }
            }

            // Runs inside the transaction so the app record and the property are written together.
            updateAppRecord(request);
            AppDatabase insertDb = this.database;
            requireComponent(insertDb);
            boolean stored = insertDb.insertOrUpdateUserProperty(userPropertyRecord);

            AppDatabase commitDb = this.database;
            requireComponent(commitDb);
            // Marked successful before stored is checked, so a rejected insert still keeps the app
            // record update and any "_lair" deletion.
            commitDb.setTransactionSuccessful();
            if (!stored) {
                getLogger().warningLog
                        .logValues("Too many unique user properties are set. Ignoring user property",
                        this.appContext.nameFormatter.formatUserProperty(userPropertyRecord.name), userPropertyRecord.value);
                // Code 9 signals the unique user property limit; no name or value is attached.
                getServices().reportError(eventSink, request.appId, 9, null, null, 0);
            }
        } finally {
            // Runs even when a step above throws, so the transaction is always closed.
            AppDatabase endDb = this.database;
            requireComponent(endDb);
            endDb.endTransaction();
        }
    }

    // Current day number, shifted by a random offset that is generated once and then stored.
    public final long getSessionDayNumber() {
        Objects.requireNonNull((util.DefaultClock) getClock());
        long currentTimeMillis = System.currentTimeMillis();
        BundleCache accountHelper = backoffs;
        accountHelper.checkInitialized();
        accountHelper.checkOnWorkerThread();
        long offset = accountHelper.dayOffset.get();
        // Zero marks an offset not yet generated; nextInt gives 0 to 86,399,999, so the stored
        // offset is 1 to 86,400,000 ms and never zero again.
        if (offset == 0L) {
            offset = accountHelper.appContext.getUtils().getRandom().nextInt(86400000) + 1L;
            accountHelper.dayOffset.set(offset);
        }
        // The chained divisions equal dividing by 86,400,000 ms. Example: now 86,399,000 plus
        // offset 2,000 gives 86,401,000, which is day 1 rather than day 0.
        return (currentTimeMillis + offset) / 1000L / 60L / 60L / 24L;
    }
}
