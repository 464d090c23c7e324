/*
 * Component base that makes clearDelegate final, so subclasses keep forwarding it to the owner's
 * service registry.
 */
package app.measurement;

public class DelegatingComponent extends ComponentBase {

    public DelegatingComponent(AppContext appContext) {
        super(appContext);
    }

    @Override
    public final void clearDelegate() {
        owner.getServiceRegistry().clearDelegate();
    }
}
