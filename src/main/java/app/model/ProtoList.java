/*
 * Marker subtype of ProtoListView that declares no methods of its own.
 */
package app.model;

public interface ProtoList extends ProtoListView {
}
