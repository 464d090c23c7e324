/*
 * Random-access list that can be frozen, or copied into a mutable list of a chosen capacity.
 */
package app.model;

import java.util.List;
import java.util.RandomAccess;

public interface ProtoListView extends List, RandomAccess {
  void makeImmutable();
  boolean isMutable();
  ProtoListView mutableCopyWithCapacity(int paramInt);
}
