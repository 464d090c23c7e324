/*
 * Message type with name, value and label strings, an enabled boolean, an int mode and a presence
 * bit set, sharing one default instance made at class load. dispatch traces the same way as in
 * BatchBuilder but yields a HeaderBuilder as its builder.
 */
package app.model;

public final class Header extends GeneratedMessage implements LongListOrBuilder {

   private static final Header DEFAULT_INSTANCE;

   /**
    * Despite its name, newDefaultInstance returns the same shared instance as getDefaultInstance,
    * not a new one.
    */
   public static Header newDefaultInstance() { return DEFAULT_INSTANCE; }
   public static Header getDefaultInstance() { return DEFAULT_INSTANCE; }

   // presence bits of the optional fields
   private int bitField0;

   private String name = "";

   private String value = "";

   private String label = "";

   private boolean enabled;

   private int mode;

   static {
      Header message = new Header();
      DEFAULT_INSTANCE = message;

      registerDefaultInstance(Header.class, DEFAULT_INSTANCE);
   }

   /**
    * Each has-method tests a different bit of bitField0: 1, 2, 4, 8 and 16.
    */
   public final boolean hasFlagsField() { return (1 & this.bitField0) != 0; }
   public final boolean hasName() { return (2 & this.bitField0) != 0; }
   public final boolean hasId() { return (4 & this.bitField0) != 0; }
   public final boolean hasDescription() { return (8 & this.bitField0) != 0; }
   public final boolean hasVersion() { return (16 & this.bitField0) != 0; }

   public final String getValue() { return this.value; }
   public final String getName() { return this.name; }
   public final String getLabel() { return this.label; }
   public final boolean isEnabled() { return this.enabled; }

   /**
    * Decodes the stored mode and maps a decoded 0 to 1, so a mode decoding to 0 reads as 1 while
    * one decoding to 3 reads as 3.
    */
   public final int getMode() {

      int isSet = ArgumentUtils.decode(this.mode);

      return isSet == 0 ? 1 : isSet;
   }

   @Override
   public final Object dispatch(int methodToInvoke, Object arg1, Object arg2) {
      return switch (methodToInvoke - 1) {
         case 0 -> (byte) 1;

         case 2 -> {
            // The field table includes NonZeroPredicate.instance, which applies the same
            // ArgumentUtils.decode that getMode uses.
            Object[] fields = new Object[]{ "", "", NonZeroPredicate.instance, "", "", "", "" };

            Header defaultInstance = DEFAULT_INSTANCE;

            yield new RawMessageInfo(defaultInstance, "", fields);
         }

         case 3 -> new Header();

         case 4 -> new HeaderBuilder(0);

         case 5 -> DEFAULT_INSTANCE;

         default -> null;
      };
   }
}
