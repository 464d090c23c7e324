/*
 * Caches two device facts for the measurement component: the local UTC offset in minutes and a
 * lowercase language-country tag. Both are computed in shouldSkipInit and read back through the
 * checked getters. It also answers whether any account of type com.google with the service_HOSTED
 * or service_uca feature exists. That answer comes from AccountManager and is stored with its
 * timestamp, so it is recomputed at most once per day.
 */
package app.measurement;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.client.AppMeasurementClient;
import app.permission.PermissionChecker;
import app.text.StringBuilders;

public final class AccountLocaleHelper extends LifecycleComponent {
    /**
     * Zone offset plus daylight-saving offset, in minutes. For a zone at UTC+5:30 with no DST the
     * sum is 19800000 ms, giving 330.
     */
    public long utcOffsetMinutes;
    /**
     * Null means no answer is cached. Each path that computes an answer sets it to TRUE or FALSE
     * together with accountCheckTime.
     */
    public Boolean accountCheckResult;
    public String locale;
    public long accountCheckTime;
    /**
     * Created on the first uncached account check and reused afterwards.
     */
    public AccountManager accountManager;
    
    public AccountLocaleHelper(AppContext appContext) {
        super(appContext);
    }
    
    public final String getLocale() {
        checkInitialized();
        return this.locale;
    }
    
    public final boolean hasDasherOrUnicornAccount() {
        clearDelegate();
        Objects.requireNonNull((AppMeasurementClient) this.owner.clock);
        long jCurrentTimeMillis = System.currentTimeMillis();
        // The cached result is kept for one day
        if (jCurrentTimeMillis - this.accountCheckTime > 86400000) {
            this.accountCheckResult = null;
        }
        Boolean bool = this.accountCheckResult;
        if (bool == null) {
            // A non-zero result is treated as the permission not being granted. FALSE is cached,
            // so the check is not retried until the day expires.
            if (PermissionChecker.check(this.owner.context, "android.permission.GET_ACCOUNTS") != 0) {
                this.owner.getLog().warning.log("Permission error checking for dasher/unicorn accounts");
                this.accountCheckTime = jCurrentTimeMillis;
                this.accountCheckResult = Boolean.FALSE;
                return false;
            }
            if (this.accountManager == null) {
                this.accountManager = AccountManager.get(this.owner.context);
            }
            try {
                // getResult blocks until the account manager answers. The second feature is
                // queried only when the first finds no account.
                Account[] result = this.accountManager.getAccountsByTypeAndFeatures("com.google", new String[]{"service_HOSTED"}, null, null).getResult();
                if (result != null && result.length > 0) {
                    this.accountCheckResult = Boolean.TRUE;
                    this.accountCheckTime = jCurrentTimeMillis;
                    return true;
                }
                Account[] result2 = this.accountManager.getAccountsByTypeAndFeatures("com.google", new String[]{"service_uca"}, null, null).getResult();
                if (result2 != null && result2.length > 0) {
                    this.accountCheckResult = Boolean.TRUE;
                    this.accountCheckTime = jCurrentTimeMillis;
                    return true;
                }
            } catch (AuthenticatorException | IOException | OperationCanceledException e) {
                // A failure in either query ends both and falls through to caching FALSE with the
                // current time.
                this.owner.getLog().notice.logValue("Exception checking account types", e);
            }
            this.accountCheckTime = jCurrentTimeMillis;
            this.accountCheckResult = Boolean.FALSE;
            return false;
        }
        return bool.booleanValue();
    }
    
    public final long getAccountCheckTime() {
        clearDelegate();
        return this.accountCheckTime;
    }
    
    public final long getUtcOffsetMinutes() {
        checkInitialized();
        return this.utcOffsetMinutes;
    }
    
    @Override
    public final boolean shouldSkipInit() {
        Calendar calendar = Calendar.getInstance();
        // Calendar fields 15 and 16 are ZONE_OFFSET and DST_OFFSET. Their millisecond sum is
        // truncated toward zero when converted to minutes.
        this.utcOffsetMinutes = TimeUnit.MINUTES.convert(calendar.get(15) + calendar.get(16), TimeUnit.MILLISECONDS);
        Locale locale = Locale.getDefault();
        String lowerCase = locale.getLanguage().toLowerCase(Locale.ENGLISH);
        String lowerCase2 = locale.getCountry().toLowerCase(Locale.ENGLISH);
        // Example: language "en" and country "US" give "en-us". An empty country leaves a trailing
        // "-". The method always returns false.
        this.locale = StringBuilders.concat(new StringBuilder(lowerCase.length() + 1 + lowerCase2.length()), lowerCase, "-", lowerCase2);
        return false;
    }
}
