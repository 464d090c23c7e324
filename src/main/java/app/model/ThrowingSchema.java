package app.model;

public final class ThrowingSchema extends BaseSchema {
  @Override
  public boolean accepts(Candidate candidate) {
    return candidate instanceof Wrapper;
  }

  @Override
  public void consume(Object declaration) {
    FieldSet fields = ((Wrapper) declaration).fields;
    // Always fails with a NullPointerException.
    throw null;
  }

  @Override
  public FieldSet getFields(Object declaration) {
    FieldSet fields = ((Wrapper) declaration).fields;
    // Always fails with a NullPointerException.
    throw null;
  }
}
