/*
 * Defines a message type whose single default instance is created and registered when the class
 * loads. Its dynamicMethod dispatches on a numeric code.
 */
package app.model;

import java.util.List;

public final class LiteMessage extends GeneratedMessageLite implements MessageLite {
  private static final LiteMessage DEFAULT_INSTANCE;
  private int bitField;
  private String value = "";
  private ProtoList items = Lists.EMPTY;

  @Override
  public Object dynamicMethod(int method, Object arg0, Object arg1) {
    // Codes are shifted down by one: 1 yields byte 1, 3 an AppRequest built on the default
    // instance, 4 a new message, 5 a builder and 6 the default instance; other codes give null.
    switch (method - 1) {
      case 0:
        return (byte) 1;
      case 2:
        return new AppRequest(DEFAULT_INSTANCE, "", new Object[]{"", "", "", Item.class});
      case 3:
        return new LiteMessage();
      case 4:
        return new Builder(1);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        return null;
    }
  }

  public static LiteMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public String getValue() {
    return value;
  }

  public List getItemsList() {
    return items;
  }

  static {
    LiteMessage instance = new LiteMessage();
    DEFAULT_INSTANCE = instance;
    GeneratedMessageLite.registerDefaultInstance(LiteMessage.class, instance);
  }
}
