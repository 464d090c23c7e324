/*
 * Read access to a message's kind, header, payload bytes and trailer.
 */
package app.model;

public interface MessageOwner extends LongListOrBuilder {

   int getKind();

   AbstractMessageBuilder getHeader();

   ByteString getPayload();

   AbstractMessageBuilder getTrailer();
}
