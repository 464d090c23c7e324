/*
 * Generated message that tracks field presence in a bit field: bit 2 marks a set name and bit 32
 * marks extra. Reads of an unset extra fall back to the Settings default. The default instance is
 * built and registered at class load, and newBuilder and dynamicMethod hand out Builder2 instances
 * based on it.
 */
package app.model;

public final class FlagsConfig extends GeneratedMessage
    implements LongListOrBuilder {
  private int flagBits;
  private boolean debug_;
  private boolean verbose_;
  private Settings extra_;
  private boolean enabled_;
  private int version_;
  /**
   * Starts empty with bit 2 clear, so getName() returns "" while hasName() is false.
   */
  private String name_ = "";
  private static final FlagsConfig DEFAULT_INSTANCE;
  static {
    FlagsConfig defaultInstance = new FlagsConfig();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessage.registerDefaultInstance(
        FlagsConfig.class, defaultInstance);
  }


	public static Builder2 newBuilder() {
		// Casts the default instance's builder to Builder2, matching what dynamicMethod returns
		// for the new-builder case.
		return (Builder2) DEFAULT_INSTANCE.createBuilder();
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
          Object[] objects = new Object[] {
            "",
            "",
            "",
            "",
            "",
            "",
            "",
          };
          String info = "";
          return new RawMessageInfo(
              DEFAULT_INSTANCE, info, objects);
        }
      case 3:
        return new FlagsConfig();
      case 4:
        return new Builder2(null);
      case 5:
        return DEFAULT_INSTANCE;
    }
    return null;
  }


  public final boolean isDebug() {
    return debug_;
  }

  public final boolean isVerbose() {
    return verbose_;
  }


  public final boolean hasExtra() {
    return ((flagBits & 32) != 0);
  }


  public final Settings getNested() {
    // Never returns null, because an unset extra_ yields Settings.defaultInstance().
    return extra_ == null ? Settings.defaultInstance() : extra_;
  }

  public final boolean isEnabled() {
    return enabled_;
  }

  public final int getVersion() {
    return version_;
  }

  public final String getName() {
    return name_;
  }

  public final boolean hasName() {
    return ((flagBits & 2) != 0);
  }

  public static FlagsConfig getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

	public static void setName(final FlagsConfig FlagsConfig, String str) {
		// Sets presence bit 2 before storing the value, so hasName() becomes true even when str is
		// empty.
		FlagsConfig.flagBits |= 0x00000002;
		FlagsConfig.name_ = str;
	}
}
