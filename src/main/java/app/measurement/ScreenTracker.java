/*
 * Tracks which screen each activity shows and logs screen-view events. trackScreen rotates the
 * volatile current and previous screens and posts a ScreenUpdateTask. logScreenView builds the
 * "_vs" event with previous-screen and engagement params, closes engagement on the screen being
 * left via endScreenSession, and enqueues a ScreenViewTask on the measurement controller.
 * Per-activity screens live in a concurrent map, filled lazily by getScreenForActivity or from
 * saved state by restoreScreenState.
 */
package app.measurement;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import app.util.AppMeasurementClient;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class ScreenTracker extends MeasurementComponent {
    /**
     * Maps each Activity instance to its ScreenInfo and is written by both getScreenForActivity
     * and restoreScreenState.
     */
    public final Map screenByActivity = new ConcurrentHashMap();
    /**
     * trackScreen updates previousScreen and currentScreen together, and volatile makes each write
     * visible to other threads.
     */
    public volatile ScreenInfo previousScreen;
    public volatile ScreenInfo currentScreen;
    /**
     * When set, returned by getScreenForActivity in place of the activity's own screen.
     */
    public volatile ScreenInfo pendingScreen;
    public volatile boolean initialized;

    public Activity currentActivity;
    /**
     * Set in logScreenView only for manually set screens, and used by getCurrentScreen when
     * lastScreen is null.
     */
    public ScreenInfo lastAutoScreen;
    public boolean screenViewSent;
    /**
     * The first name stored wins, because setScreenName ignores any different name after that.
     */
    public String screenName;
    public final Object lock = new Object();
    /**
     * Last screen passed to logScreenView, and it must be non-null for a session to be ended
     * there.
     */
    public ScreenInfo lastScreen;

    public ScreenTracker(AppContext context) {
        super(context);
    }

    /**
     * A screen counts as new when there is no previous one or its id, class or name differs, and
     * only new screens produce a "_vs" event. lastScreen and the controller update change on every
     * call. Example: previous (name "A", id 7) and current (name "A", id 8) differ by id, so an
     * event is logged.
     */
    public final void logScreenView(ScreenInfo currentScreen, ScreenInfo previousScreen, long sessionStartTime, boolean sendSession, Bundle additionalParams) {
        boolean isNewScreen;
        boolean shouldStartNewSession;
        Bundle params;

        checkThread();
        // 判断是否为新的屏幕视图
        isNewScreen = previousScreen == null || previousScreen.screenId != currentScreen.screenId ||
                !MeasurementUtils.safeEquals(previousScreen.screenClass, currentScreen.screenClass) || !MeasurementUtils.safeEquals(previousScreen.screenName, currentScreen.screenName);

        // 判断是否应该开始新会话
        shouldStartNewSession = sendSession && lastScreen != null;

        // 如果是新屏幕视图
        if (isNewScreen) {
            // 复制附加参数
            params = additionalParams != null ? new Bundle(additionalParams) : new Bundle();

            // 将屏幕信息添加到参数中
            MeasurementUtils.addScreenParams(currentScreen, params, true);

            // 如果有上一个屏幕信息，添加前一个屏幕的相关信息
            if (previousScreen != null) {
                if (previousScreen.screenName != null) {
                    params.putString("_pn", previousScreen.screenName);
                }
                if (previousScreen.screenClass != null) {
                    params.putString("_pc", previousScreen.screenClass);
                }
                params.putLong("_pi", previousScreen.screenId);
            }

            // 如果应该开始新会话，更新记录时间并计算前台时长
            if (shouldStartNewSession) {
                SessionState sessionState = context.getEngagementTracker().sessionState;
                // Example: lastUpdateTime 1000 and sessionStartTime 4000 give 3000. lastUpdateTime
                // moves to 4000 either way, so a zero or negative gap is simply dropped.
                long timeInForeground = sessionStartTime - sessionState.lastUpdateTime;
                sessionState.lastUpdateTime = sessionStartTime;
                // 如果前台时间大于0，直接添加到参数中
                if (timeInForeground > 0) {
                    context.getParamUtils().putEngagementTime(params, timeInForeground);
                }
            }
            // 功能未启用时添加标记
            if (!context.config.isScreenFeatureEnabled()) {
                params.putLong("_mst", 1L);
            }
            // 确定事件来源
            String origin = true != currentScreen.isManual ? "auto" : "app";

            // 获取当前时间
            Objects.requireNonNull((AppMeasurementClient) context.clock);
            // The clock is only checked to be a non-null AppMeasurementClient, and the time itself
            // comes from System.currentTimeMillis.
            long currentTimeMs = System.currentTimeMillis();

            // 如果是应用手动设置的屏幕并且有时间戳，则使用该屏幕的时间戳
            if (currentScreen.isManual && currentScreen.timestamp != 0) {
                // A timestamp of 0 is treated as unset, so the current time is kept.
                currentTimeMs = currentScreen.timestamp;
            }

            // 输出屏幕视图事件
            context.getEventLogger().logEvent(origin, "_vs", currentTimeMs, params);
        }

        // 如果应该开始新会话，则结束当前会话
        if (shouldStartNewSession) {
            // Runs after the event is logged and before lastScreen is replaced below, so
            // engagement is closed on the screen being left.
            endScreenSession(this.lastScreen, true, sessionStartTime);
        }
        // 更新最后一个屏幕信息
        this.lastScreen = currentScreen;
        // 如果是应用手动设置的屏幕，则记录该屏幕
        if (currentScreen.isManual) {
            lastAutoScreen = currentScreen;
        }
        // 把当前屏幕交给服务控制器
        MeasurementController analyticsService = context.getServiceController();
        analyticsService.checkThread();
        analyticsService.checkInitialized();
        // Enqueued whether or not a "_vs" event was logged.
        analyticsService.enqueue(new ScreenViewTask(analyticsService, currentScreen, 5));
    }

    /**
     * Restores an activity's screen from a saved state bundle.
     */
    public final void restoreScreenState(Activity activity, Bundle outState) {
        // Returns early when the feature is off, the state is null or the screen bundle is absent,
        // leaving the map unchanged.
        if (!context.config.isScreenFeatureEnabled()) {
            return;
        }
        if (outState == null) {
            return;
        }
        Bundle extra = outState.getBundle("com.google.app_measurement.screen_service");
        if (extra == null) {
            return;
        }
        // Any existing entry for the activity is replaced, and a missing "id" reads as 0 from the
        // bundle.
        ScreenInfo screenInfo = new ScreenInfo(extra.getString("name"), extra.getString("referrer_name"), extra.getLong("id"));
        screenByActivity.put(activity, screenInfo);
    }

    public final void setScreenName(String name, ScreenInfo screenInfo) {
            checkThread();

            synchronized (this) {
                // Once set, the name can't change to a different value: setting "Home" then "Cart"
                // keeps "Home".
                if (this.screenName != null && !this.screenName.equals(name)) {
                    return;
                }
                this.screenName = name;
            }
    }

    /**
     * With canNull false this returns lastScreen even when it is null. With true it falls back to
     * lastAutoScreen when lastScreen is null.
     */
    public final ScreenInfo getCurrentScreen(boolean canNull) {
        checkInitialized();
        checkThread();
        if (!canNull) {
            return this.lastScreen;
        }
        if (this.lastScreen != null) {
           return this.lastScreen;
        }
        ScreenInfo screenInfo = lastAutoScreen;

        return screenInfo;
    }

    /**
     * Returns the last dot-separated segment of the canonical name, cut to 100 characters, so
     * "app.ui.MainActivity" gives "MainActivity". Classes with no canonical name, such as
     * anonymous or local classes, give "Activity".
     */
    public final String getScreenClassName(Class activity, String fallbackName) {
        String canonicalName = activity.getCanonicalName();
        if (canonicalName == null) {
            return "Activity";
        }
        String[] split = canonicalName.split("\\.");
        int length = split.length;
        String lastPart = length > 0 ? split[length - 1] : "";
        Objects.requireNonNull(context);
        String name = lastPart;
        if (lastPart.length() > 100) {
            Objects.requireNonNull(context);
            name = lastPart.substring(0, 100);
        }
        return name;
    }

    /**
     * When the screen has no class, a copy is made with the activity's class name, or null without
     * an activity. The task is posted with the resolved screen, the screen tracked before it and
     * an elapsed-realtime timestamp.
     */
    public final void trackScreen(Activity activity, ScreenInfo screenInfo, boolean immediate) {
        ScreenInfo resolvedScreen = screenInfo;
        // Read before the swap below so the task receives the screen being replaced, falling back
        // to previousScreen when no current screen exists yet.
        ScreenInfo lastTracked = this.currentScreen == null ? this.previousScreen : this.currentScreen;
        if (screenInfo.screenClass == null) {
            String className = activity != null ? getScreenClassName(activity.getClass(), "Activity") : null;
            resolvedScreen = new ScreenInfo(screenInfo.screenName, className, screenInfo.screenId, screenInfo.isManual, screenInfo.timestamp);
        }
        this.previousScreen = this.currentScreen;
        this.currentScreen = resolvedScreen;
        Objects.requireNonNull((AppMeasurementClient) context.clock);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        context.getScheduler().post(new ScreenUpdateTask(this, resolvedScreen, lastTracked, elapsedRealtime, immediate));
    }

    /**
     * Records the elapsed-realtime timestamp with the session manager, then asks the session state
     * to record engagement. The previous screen's pendingEngagement flag is cleared only when that
     * returns true, so a refused attempt leaves it set.
     */
    public final void endScreenSession(ScreenInfo previousScreen, boolean sendSession, long duration) {
        SessionManager sessionManager = context.getSessionManager();
        Objects.requireNonNull((AppMeasurementClient) context.clock);
        sessionManager.recordTimestamp(SystemClock.elapsedRealtime());
        boolean isAutoScreen = previousScreen != null && previousScreen.pendingEngagement;

        if (context.getEngagementTracker().sessionState.recordEngagement(isAutoScreen, sendSession, duration)) {
            if (previousScreen != null) {
                previousScreen.pendingEngagement = false;
            }
        }
    }

    /**
     * Get the currently tracked screen for activity
     *
     * @param activity activity in action
     * @return the pending screen if one is set, otherwise the ScreenInfo object associated with activity,
     * created and stored on first use
     */
    public final ScreenInfo getScreenForActivity(final Activity activity) {
        Objects.requireNonNull(activity, "null reference");
        ScreenInfo screenInfo = (ScreenInfo) screenByActivity.get(activity);
        if (screenInfo == null) {
            String className = getScreenClassName(activity.getClass(), "Activity");
            screenInfo = new ScreenInfo(null, className, context.getParamUtils().generateId());
            screenByActivity.put(activity, screenInfo);
        }
        // The activity's entry is still created and stored even when a pending screen overrides
        // the return value.
        if (this.pendingScreen != null) {
            return this.pendingScreen;
        }
        return screenInfo;
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }
}
