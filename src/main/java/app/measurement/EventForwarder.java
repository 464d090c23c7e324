/*
 * Routes analytics events and network responses to an AnalyticsUploadController. Events are posted
 * as tasks on its services queue, and config-fetch responses go straight to onConfigFetched.
 */
package app.measurement;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

public final class EventForwarder implements EventLogger, ConnectionCallback
{
    public final AnalyticsUploadController service;

    public EventForwarder(AnalyticsUploadController analyticsUploadService)
    {
        this.service = analyticsUploadService;
    }

    @Override
    public void logEvent(String appId, String eventName, Bundle bundle)
    {
        // An empty or null appId drops the event, and the error is logged only when the controller
        // has an app context.
        if(TextUtils.isEmpty(appId)) {
            AppContext appContext = service.appContext;
            if(appContext != null)
                appContext.getLogger().error.logValue("AppId not known when logging event", "_err");
            return;
        }
        // The event is wrapped in a ForwardedEventTask holding this forwarder and posted, not
        // handled inline.
        service.getServices2().post(new ForwardedEventTask(this, appId, eventName, bundle));
    }

    @Override
    public void onResponse(String appId, int status, Throwable error, byte[] response, Map headers)
    {
        service.onConfigFetched(appId, status, error, response, headers);
    }
}
