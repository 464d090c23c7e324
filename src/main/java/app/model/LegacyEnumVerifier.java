/*
 * Accepts only the enum numbers 1 and 2, and ClientConfig's message info uses it.
 */
package app.model;

public final class LegacyEnumVerifier implements EnumChecker {
  public static final EnumChecker INSTANCE = new LegacyEnumVerifier();

  @Override
  public final boolean isValid(int number) {
    return (number == 1) || (number == 2);
  }
}
