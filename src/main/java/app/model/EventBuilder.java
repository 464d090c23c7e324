/*
 * Builder that edits an Event through Event's static setters and returns itself for chaining. Each
 * mutator first checks the inherited mutable flag; when it is set, copyOnWrite runs once and the
 * flag is cleared, so later edits skip that step. Getters read straight from the wrapped message.
 */
package app.model;

import java.util.Collections;
import java.util.List;

public final class EventBuilder extends AbstractMessage {
    public EventBuilder() {
        super(Event.getDefaultInstance());
    }

    public final int getParamCount() {
        return ((Event) message).getParamCount();
    }

    public final EventBuilder removeParam(int index) {
        if (mutable) {
            copyOnWrite();
            mutable = false;
        }
        Event.removeParam((Event) message, index);
        return this;
    }

    public final EventBuilder setName(String name) {
        if (mutable) {
            copyOnWrite();
            mutable = false;
        }
        Event.setName((Event) message, name);
        return this;
    }

    public final long getId() {
        return ((Event) message).getId();
    }

    public final List getParamsList() {
        // Wraps the list read-only so params change only through the builder's methods.
        return Collections.unmodifiableList(((Event) message).getParamsList());
    }

    public final EventParam getParam(int index) {
        return ((Event) message).getParam(index);
    }

    public final EventBuilder addParam(EventParamBuilder builder) {
        if (mutable) {
            copyOnWrite();
            mutable = false;
        }
        // Calls build on the nested builder before storing, since the list holds EventParam
        // values.
        Event.addParam((Event) message, (EventParam) builder.build());
        return this;
    }

    public final long getTimestamp() {
        return ((Event) message).getTimestamp();
    }

    public final String getName() {
        return ((Event) message).getName();
    }

    public final EventBuilder setParam(int index, EventParam param) {
        if (mutable) {
            copyOnWrite();
            mutable = false;
        }
        Event.setParam((Event) message, index, param);
        return this;
    }

    // Called from Event.dynamicMethod with a null token
    public EventBuilder(BuilderToken token) {
        // The token is ignored; this starts from the same default instance as the no-argument
        // constructor.
        super(Event.getDefaultInstance());
    }
}
