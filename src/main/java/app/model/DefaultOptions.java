/*
 * Message wrapper that always starts from the default OptionsMessage instance, whichever
 * constructor runs.
 */
package app.model;

public final class DefaultOptions extends AbstractMessage {
    public DefaultOptions() {
        super(OptionsMessage.getDefaultInstance());
    }

    // The argument is ignored.
    public DefaultOptions(ArgumentUtils unused) {
        super(OptionsMessage.getDefaultInstance());
    }
}
