/*
 * Memory accessor over Unsafe that routes byte and boolean access through the UnsafeUtil helper
 * matching the platform's byte order. Float and double access are built on the base class's int
 * and long methods.
 */
package app.model;

import sun.misc.Unsafe;

public final class UnsafeMemoryAccessor extends accessor.BaseMemoryAccessor {
  public UnsafeMemoryAccessor(Unsafe unsafe) {
    super(unsafe);
  }

  @Override
  public final void putByte(Object target, long offset, byte value) {
    // IS_BIG_ENDIAN selects the helper for the platform's byte order in each byte and boolean
    // method.
    if (UnsafeUtil.IS_BIG_ENDIAN) {
      UnsafeUtil.putByteBigEndian(target, offset, value);
    } else {
      UnsafeUtil.putByteLittleEndian(target, offset, value);
    }
  }

  @Override
  public final boolean getBoolean(Object target, long offset) {
    if (UnsafeUtil.IS_BIG_ENDIAN) {
      return UnsafeUtil.getBooleanBigEndian(target, offset);
    } else {
      return UnsafeUtil.getBooleanLittleEndian(target, offset);
    }
  }

  @Override
  public final void putBoolean(Object target, long offset, boolean value) {
    // Booleans are written as one byte, 1 for true and 0 for false.
    if (UnsafeUtil.IS_BIG_ENDIAN) {
      UnsafeUtil.putByteBigEndian(target, offset, (byte) (value ? 1 : 0));
    } else {
      UnsafeUtil.putByteLittleEndian(target, offset, (byte) (value ? 1 : 0));
    }
  }

  @Override
  public final float getFloat(Object target, long offset) {
    return Float.intBitsToFloat(getInt(target, offset));
  }

  @Override
  public final void putFloat(Object target, long offset, float value) {
    // Float.floatToIntBits writes every NaN as the canonical NaN bits.
    putInt(target, offset, Float.floatToIntBits(value));
  }

  @Override
  public final double getDouble(Object target, long offset) {
    // Reads the long and reinterprets its bits, so 0x3FF0000000000000 reads as 1.0.
    return Double.longBitsToDouble(getLong(target, offset));
  }

  @Override
  public final void putDouble(Object target, long offset, double value) {
    putLong(target, offset, Double.doubleToLongBits(value));
  }
}
