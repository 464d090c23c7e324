/*
 * Generated message type whose single default instance is built and registered at class load, then
 * handed out by getDefaultInstance and by dynamicMethod.
 */
package app.model;

public final class ClientConfig extends GeneratedMessage
    implements LongListOrBuilder {
  private int bitField;
private ProtoListView items = ProtoEmptyLists.EMPTY;
private int mode = 1;
  private static final ClientConfig DEFAULT_INSTANCE;
  static {
    ClientConfig defaultInstance = new ClientConfig();
    DEFAULT_INSTANCE = defaultInstance;
    registerDefaultInstance(
        ClientConfig.class, defaultInstance);
  }


  // Cases of (method - 1): 0 initialized marker, 2 message info, 3 new instance,
  // 4 new builder, 5 default instance; anything else yields null.
  @Override
  public final Object dynamicMethod(
      int method,
      Object arg0, Object arg1) {
    switch (method - 1) {
      case 0:
        return (byte) 1;
      case 2:
        {
          // These are the schema entries paired with the info string. LegacyEnumVerifier here
          // accepts only the enum numbers 1 and 2.
          Object[] objects = new Object[] {
            "",
            "",
            LegacyEnumVerifier.INSTANCE,
            "",
            EnumTypeHolder.class,
          };
          String info = "";
          return new RawMessageInfo(
              DEFAULT_INSTANCE, info, objects);
        }
      case 3:
        return new ClientConfig();
      case 4:
        // A null argument can only match the BuilderTag constructor, which starts the builder from
        // ClientConfig's default instance.
        return new Factory(null);
      case 5:
        return DEFAULT_INSTANCE;
    }
    return null;
  }


  public static ClientConfig getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

}
