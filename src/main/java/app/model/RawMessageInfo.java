/*
 * Holds a message's default instance, info string and object table, and decodes a flags integer
 * from the string's leading chars. The flags give the kind code and whether message-set wire
 * format is used.
 */
package app.model;

public final class RawMessageInfo implements MessageInfo {

    public final MessageOwner defaultInstance;
    public final String info;
    public final Object[] objects;
    public final int flags;

    public RawMessageInfo(MessageOwner messageLite, String str, Object[] objArr) {

        defaultInstance = messageLite;
        info = str;
        objects = objArr;

        // Flags are packed 13 bits per char while chars stay at or above the surrogate range
        char charAt = str.charAt(0);
        if (charAt < 55296) {

            flags = charAt;
            return;
        }

        // E.g. chars 0xE005 then 0x0002: the first adds 5 in the low 13 bits, and the second is
        // below 0xD800, so it ends the run and gives 5 | 2 << 13 = 16389.
        int i = charAt & 8191;
        int i2 = 13;
        int i3 = 1;

        while (true) {

            int i4 = i3 + 1;
            char charAt2 = str.charAt(i3);
            if (charAt2 >= 55296) {

                i |= (charAt2 & 8191) << i2;
                i2 += 13;
                i3 = i4;

            } else {

                flags = i | (charAt2 << i2);
                return;
            }
        }
    }

    @Override
    public final boolean isMessageSetWireFormat() {

        return (flags & 2) == 2;
    }

    @Override
    public final int getKindCode() {

        // Bit 0 selects kind 1, otherwise kind 2; e.g. flags 3 give kind 1 and message-set format.
        return (flags & 1) == 1 ? 1 : 2;
    }

    @Override
    public final MessageOwner getDefaultInstance() {

        return defaultInstance;
    }
}
