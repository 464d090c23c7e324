/*
 * Chooses the default message a builder starts from. Kinds 1 to 4 pick StringPairMessage, Labels,
 * RecordMessage and EntryMessage, and any other number picks Block.
 */
package app.model;

/** Builder shared by several message types; the kind selects the default instance. */
public final class Factory extends AbstractMessage {

  public Factory(int extension_type) {
    super(
        extension_type == 1
            ? StringPairMessage.getDefaultInstance()
            : (extension_type == 2
                ? Labels.getDefaultInstance()
                : (extension_type == 3
                    ? RecordMessage.getDefaultInstance()
                    : (extension_type == 4
                        ? EntryMessage.getDefaultInstance()
                        : Block.getDefaultInstance()))));
  }

  /**
   * The tag is never read, and ClientConfig passes null here.
   */
  public Factory(BuilderTag tag) {
    super(ClientConfig.getDefaultInstance());
  }
}
