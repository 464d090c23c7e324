/*
 * Declares AdMarker, an interface with no members.
 */
package app.ads.marker;

public interface AdMarker {
}
