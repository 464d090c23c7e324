package app.model;

/**
 * Server-side base for InstallReferrerService that gives BinderBase a null descriptor.
 */
public abstract class BinderStub extends BinderBase implements InstallReferrerService {
    public static final int NO_FLAGS = 0;

    protected BinderStub() {
        super(null);
    }
}
