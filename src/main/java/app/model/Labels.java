/*
 * Holds a tag, a title and a description for the generated-message runtime. A single default
 * instance is built and registered when the class loads, and the runtime then asks dynamicMethod
 * for new instances, factories or that default.
 */
package app.model;

public final class Labels extends GeneratedMessage implements MessageOrBuilder {
    private static final Labels DEFAULT_INSTANCE;
    private int bitField0_;
    private Tag tag_;
    private String title_ = "";
    private String description_ = "";

    static {
        // Registration runs at class load, so the default exists before any getDefaultInstance
        // call can reach it.
        Labels messageLite = new Labels();
        DEFAULT_INSTANCE = messageLite;
        GeneratedMessage.registerDefaultInstance(Labels.class, messageLite);
    }

    // Answers the message runtime's requests, selected by operation code.
    @Override
    public final Object dynamicMethod(int method, Object arg1, Object arg2) {
        // Codes are shifted down by one, so method 1 yields the byte 1, method 4 a new empty
        // Labels, method 6 the shared default, and method 2 or any unlisted code null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                Object[] objArr = {"", "", "", ""};
                Labels messageLite = DEFAULT_INSTANCE;
                return new Factory(messageLite, "", objArr);
            case 3:
                return new Labels();
            case 4:
                return new ViewFactory(2);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }

    public static Labels getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
