/*
 * Schema factory that supports only GeneratedMessage subclasses and gets each one's message info
 * from its registered default instance.
 */
package app.model;

public final class MessageInfoFactory implements SchemaFactory {
    public static final MessageInfoFactory INSTANCE = new MessageInfoFactory();

    @Override
    public final boolean isSupported(Class messageType) {
        return GeneratedMessage.class.isAssignableFrom(messageType);
    }

    @Override
    public final MessageInfo messageInfoFor(Class messageType) {
        if (!GeneratedMessage.class.isAssignableFrom(messageType)) {
            String name;
            String string = (name = messageType.getName()).length() != 0 ? "Unsupported message type: ".concat(name) : new String("Unsupported message type: ");
            throw new IllegalArgumentException(string);
        }

        try {
            // Request 3 of dynamicMethod is the schema-info case, as in Event, which returns a
            // RawMessageInfo.
            return (MessageInfo) GeneratedMessage.getDefaultInstance(messageType.asSubclass(GeneratedMessage.class)).dynamicMethod(3, null, null);
        } catch (Exception exception) {
            String name;
            String string2 = (name = messageType.getName()).length() != 0 ? "Unable to get message info for ".concat(name) : new String("Unable to get message info for ");
            throw new RuntimeException(string2, exception);
        }
    }
}
