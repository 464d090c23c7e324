/*
 * Holds a block, a header, one boolean flag and a name for the generated-message runtime, with a
 * default instance registered at class load. Presence is tracked in bitField0_: bit 1 for flagA, 2
 * and 4 for flags B and C, 8 for name. The message getters fall back to their type's default when
 * unset, and the static setName writes into a given instance.
 */
package app.model;

public final class Settings extends GeneratedMessage implements MessageOrBuilder {
    private static final Settings DEFAULT_INSTANCE;
    /**
     * Presence bits read by the has methods; setName is the only writer here and sets bit 8.
     */
    private int bitField0_;
    private Block block_;
    private Header header_;
    private boolean flagA_;
    private String name_ = "";

    static {
        Settings messageLite = new Settings();
        DEFAULT_INSTANCE = messageLite;
        GeneratedMessage.registerDefaultInstance(Settings.class, messageLite);
    }

    // Answers the message runtime's requests, selected by operation code.
    @Override
    public final Object dynamicMethod(int method, Object arg1, Object arg2) {
        // Same shifted dispatch as Labels: method 1 gives byte 1, method 3 a Factory over the
        // default, 4 a new Settings, 5 a Builder, 6 the default, anything else null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                Object[] objArr = {"", "", "", "", ""};
                Settings messageLite = DEFAULT_INSTANCE;
                return new Factory(messageLite, "", objArr);
            case 3:
                return new Settings();
            case 4:
                return new Builder(null);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }

    public final Block getBlock() {
        // A null field means never set, so a fresh Settings hands back Block.getDefaultInstance()
        // here.
        Block block = this.block_;
        if (block == null) {
            return Block.getDefaultInstance();
        }
        return block;
    }

    public final Header getHeader() {
        Header header = this.header_;
        if (header == null) {
            return Header.getDefaultInstance();
        }
        return header;
    }

    public static Settings getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setName(Settings settings, String string) {
        // Marks the name present before storing it: starting from bitField0_ 0 this gives 8, so
        // hasName turns true while the flag bits stay clear.
        settings.bitField0_ |= 8;
        settings.name_ = string;
    }

    /**
     * Returns the same object as getDefaultInstance.
     */
    public static Settings defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Reports bit 4 only; no field in this class holds this flag's value.
     */
    public final boolean hasFlagC() {
        return (this.bitField0_ & 4) != 0;
    }

    public final boolean hasFlagB() {
        return (this.bitField0_ & 2) != 0;
    }

    public final boolean hasFlagA() {
        return (this.bitField0_ & 1) != 0;
    }

    /**
     * Returns the stored value whether or not hasFlagA is set, false until assigned.
     */
    public final boolean getFlagA() {
        return this.flagA_;
    }

    public final String getName() {
        return this.name_;
    }

    public final boolean hasName() {
        // True once setName has run on this instance, even if the name stored was empty.
        return (this.bitField0_ & 8) != 0;
    }
}
