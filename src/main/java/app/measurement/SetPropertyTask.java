/*
 * Defers a call to EventService.setPropertyInternal as a Runnable, capturing origin, name, value
 * and timestamp at construction and passing them unchanged when run.
 */
package app.measurement;

public final class SetPropertyTask implements Runnable {
    public final EventService owner;

    public final String origin;

    public final String name;

    /**
     * Held as Object; this class puts no limit on its type.
     */
    public final Object value;

    public final long timestamp;


    @Override
    public final void run() {
        this.owner.setPropertyInternal(this.origin, this.name, this.value, this.timestamp);
    }

    public SetPropertyTask(
            final EventService eventService,
            final String origin,
            final String name,
            final Object value,
            final long timestamp) {
        this.owner = eventService;

        this.origin = origin;

        this.name = name;

        this.value = value;

        this.timestamp = timestamp;
    }
}
