/*
 * Freezes or merges a list field that is read and written at a raw memory offset.
 */
package app.model;

public final class ListFieldCopier extends BaseFieldCopier {
  @Override
  public void makeImmutable(Object message, long offset) {
    ProtoList items = (ProtoList) UnsafeUtil.getList(message, offset);
    items.makeImmutable();
  }

  @Override
  public void mergeList(Object message, Object other, long offset) {
    ProtoList target = (ProtoList) UnsafeUtil.getList(message, offset);
    ProtoList source = (ProtoList) UnsafeUtil.getList(other, offset);
    int targetSize = target.size();
    int sourceSize = source.size();
    // Lists are joined only when both are non-empty, and a frozen target is copied first; for
    // example, sizes 2 and 3 give a copy with capacity 5.
    if (targetSize > 0 && sourceSize > 0) {
      if (!target.isMutable()) {
        target = target.mutableCopyWithCapacity(sourceSize + targetSize);
      }
      target.addAll(source);
    }
    // An empty target is replaced by the source list object itself, which both messages then
    // share.
    if (targetSize > 0) {
      source = target;
    }
    UnsafeUtil.accessor.putObject(message, offset, source);
  }
}
