/*
 * Treats an enum number as valid when ByteOutput.forNumber maps it to a nonzero value.
 */
package app.model;

public final class EnumVerifier implements EnumChecker {
  public static final EnumChecker INSTANCE = new EnumVerifier();

  @Override
  public final boolean isValid(int number) {
    return ByteOutput.forNumber(number) != 0;
  }
}
