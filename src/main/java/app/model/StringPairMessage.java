/*
 * A message holding a name and a value string, both empty in a fresh instance and in the shared
 * default registered at class load.
 */
package app.model;

public final class StringPairMessage extends GeneratedMessage implements LongListOrBuilder {

    private static final StringPairMessage DEFAULT_INSTANCE;
    private int bitField;
    private String name;
    private String value;

    static {
        StringPairMessage DEFAULT_INSTANCE2 = new StringPairMessage();
        DEFAULT_INSTANCE = DEFAULT_INSTANCE2;
        GeneratedMessage.registerDefaultInstance(StringPairMessage.class, DEFAULT_INSTANCE2);
    }

    public StringPairMessage() {
        name = "";
        value = "";
    }

    public static StringPairMessage getDefaultInstance() {

        return DEFAULT_INSTANCE;
    }

    public final String getName() {

        return name;
    }

    public final String getValue() {

        return value;
    }

    @Override
    public final Object dispatchMethod(int methodToInvoke, Object arg0, Object arg1) {

        // Request codes are 1-based: 1 gives byte 1, 2 null, 3 layout info, 4 a fresh message, 5 a
        // Factory made with 1, 6 the shared default, and any other code null.
        switch (methodToInvoke - 1) {
            case 0:

                return (byte) 1;
            case 1:

                return null;
            case 2:
                Object[] objArr = {"", "", ""};
                return new RawMessageInfo(DEFAULT_INSTANCE, "", objArr);
            case 3:

                return new StringPairMessage();
            case 4:

                return new Factory(1);
            case 5:

                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
