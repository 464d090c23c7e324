/*
 * Holds a required non-null ConsentStatus and a mutable lastTimestamp that starts at zero.
 */
package app.measurement;

import java.util.Objects;

import app.util.ConsentStatus;

public final class ValueHolder {
    public final ConsentStatus client;
    public long lastTimestamp;

    public ValueHolder(ConsentStatus storage) {
        Objects.requireNonNull(storage, "null reference");

        client = storage;
    }
}
