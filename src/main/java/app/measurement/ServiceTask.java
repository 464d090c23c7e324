/*
 * Runnable that dispatches on taskType, casting payload and target to the types fixed for each
 * case. Type 5, set by the Callable constructor, and any unlisted type run a Callable and complete
 * a TaskCompletion. Type 0 queues a consent update, 1 sends consent settings to the bound service,
 * 2 finishes a service connection, 3 applies a continuation to a finished Task, and 4 passes a
 * Task's exception to a failure listener.
 */
package app.measurement;

import android.os.RemoteException;

import app.model.ConsentCallback;
import com.google.android.gms.tasks.OnFailureListener;
import app.tasks.TaskCompletion;
import com.google.android.gms.tasks.RuntimeExecutionException;
import app.tasks.TaskExecutor;
import app.tasks.TaskListener;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class ServiceTask implements Runnable {
    public final int taskType;
    public final Object target;
    public final Object payload;

    /**
     * taskType must match payload and target of the types its case casts to, or run fails with
     * ClassCastException.
     */
    public ServiceTask(final Object payload, final Object target, final int taskType) {
        this.taskType = taskType;
        this.payload = payload;
        this.target = target;
    }

    public ServiceTask(final TaskCompletion completion, final Callable payload) {
        this.taskType = 5;
        this.target = completion;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            // Exceptions become the task's failure directly, while other Throwables such as Errors
            // are wrapped in RuntimeException so setException always receives an Exception.
            default: {
                try {
                    ((TaskCompletion)this.target).setResult(((Callable)this.payload).call());
                }
                catch (final Exception ex) {
                    ((TaskCompletion)this.target).setException(ex);
                }
                catch (final Throwable t) {
                    ((TaskCompletion)this.target).setException(new RuntimeException(t));
                }
                return;
            }
            case 0: {
                final MeasurementController analyticsService = ((AppMeasurementDynamiteService)this.payload).aux.getServiceController();
                final ConsentCallback appEventListener = (ConsentCallback)this.target;
                analyticsService.checkThread();
                analyticsService.checkInitialized();
                // The request and the listener are handed to a ConsentUpdateTask queued on the
                // controller, not used here.
                final AppRequest request = analyticsService.createAppRequest(false);
                analyticsService.enqueue(new ConsentUpdateTask(analyticsService, request, appEventListener, 1));
                return;
            }
            case 2: {
                final ServiceConnectionState state = (ServiceConnectionState)this.payload;
                // Under the state's lock, connecting is cleared before the closed check, so it
                // resets even after the controller has closed. Only an open controller adopts the
                // new service, is marked active and flushes pending work.
                synchronized (state) {
                    ((ServiceConnectionState)this.payload).connecting = false;
                    if (!((ServiceConnectionState)this.payload).controller.isClosed()) {
                        ((ServiceConnectionState)this.payload).controller.context.getLogger().debug.log("Connected to service");
                        final MeasurementController controller = ((ServiceConnectionState)this.payload).controller;
                        final ConsentService eventInterceptor = (ConsentService)this.target;
                        controller.checkThread();
                        Objects.requireNonNull(eventInterceptor, "null reference");
                        controller.service = eventInterceptor;
                        controller.markServiceActive();
                        controller.flushPending();
                    }
                    return;
                }
            }
            case 4: {
                // The listener is read under the shared lock, and a null one skips the callback.
                // The Task must have failed, because a null exception throws NullPointerException.
                synchronized (((TaskListener)this.payload).lock) {
                    final OnFailureListener listener = ((TaskListener)this.payload).listener;
                    if (listener != null) {
                        final Exception exception = ((Task)this.target).getException();
                        Objects.requireNonNull(exception, "null reference");
                        listener.onFailure(exception);
                    }
                    return;
                }
            }
            case 3: {
                // A cancelled source task cancels the result task without calling the
                // continuation.
                if (((Task)this.target).isCanceled()) {
                    ((TaskExecutor)this.payload).resultTask.setCanceled();
                    return;
                }
                Object result;
                try {
                    result = ((TaskExecutor)this.payload).continuation.apply((Task)this.target);
                }
                catch (final RuntimeExecutionException ex) {
                    // A RuntimeExecutionException's Exception cause is unwrapped so callers see the
                    // underlying failure.
                    if (ex.getCause() instanceof Exception) {
                        ((TaskExecutor)this.payload).resultTask.setException((Exception)ex.getCause());
                        return;
                    }
                    ((TaskExecutor)this.payload).resultTask.setException(ex);
                    return;
                }
                catch (final Exception ex2) {
                    ((TaskExecutor)this.payload).resultTask.setException(ex2);
                    return;
                }
                ((TaskExecutor)this.payload).resultTask.setResult(result);
                return;
            }
            case 1: {
                final MeasurementController controller = (MeasurementController)this.payload;
                final ConsentService service = controller.service;
                // With no bound service the settings are dropped with only an error log.
                if (service == null) {
                    controller.context.getLogger().error.log("Failed to send consent settings to service");
                    return;
                }
                // The service is marked active only after a successful send, and a RemoteException
                // is logged, not rethrown.
                try {
                    Objects.requireNonNull((AppRequest)this.target, "null reference");
                    service.sendConsentSettings((AppRequest)this.target);
                    ((MeasurementController)this.payload).markServiceActive();
                }
                catch (final RemoteException ex3) {
                    ((MeasurementController)this.payload).context.getLogger().error.logValue("Failed to send consent settings to the service", ex3);
                }
                return;
            }
        }
    }
}
