/*
 * Declares the analytics operations one backend exposes: counting, logging and ending events or
 * sessions, reading user and conditional properties, setting the user id and default event
 * parameters, and reading the current time and app identifiers.
 */
package app.measurement;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface AnalyticsBridge {

    int getEventCount(String appId);

    Map getUserProperties(String origin, String prefix, boolean includeInternal);

    void setUserId(String userId);

    void setDefaultEventParameters(Bundle parameters);

    void logEvent(String origin, String name, Bundle params);

    long getCurrentTime();

    String getAppId();

    String getGmpAppId();

    String getAppInstanceId();

    String getAppInstanceIdValue();

    List getConditionalProperties(String name, String prefix);
    
    void logInternalEvent(String appId, String eventName, Bundle eventParams);

    void endSession(String appId);
}
