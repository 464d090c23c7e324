/*
 * Generic builder base binding each message type to its own builder type.
 */
package app.model;

public abstract class AbstractMessageBuilder<MessageType extends Lists<MessageType, BuilderType>, BuilderType extends AbstractMessageBuilder<MessageType, BuilderType>> implements Cloneable, LongListOrBuilder {
}
