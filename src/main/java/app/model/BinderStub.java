package app.model;

/**
 * Server-side base for InstallReferrerService, under the descriptor its proxy writes.
 */
public abstract class BinderStub extends BinderBase implements InstallReferrerService {
    public static final int NO_FLAGS = 0;

    protected BinderStub() {
        super("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
    }
}
