/*
 * Value holder pairing an Android Context with an optional config of hermetic file overrides,
 * exposed through the AppContextProvider getters. equals, hashCode and toString are all
 * value-based over both fields, and the config may be null.
 */
package app.model;

import android.content.Context;

import javax.annotation.Nullable;

public final class FlagsContext extends AppContextProvider {
    public final Context context;
    public final OptionalConfig hermeticFileOverrides;

    public FlagsContext(Context context, @Nullable OptionalConfig hermeticFileOverrides) {
        this.context = context;
        this.hermeticFileOverrides = hermeticFileOverrides;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any AppContextProvider, not only this class, comparing through its getters; the
        // configs match when both are null or when they are equal.
        if (o instanceof AppContextProvider) {
            AppContextProvider other = (AppContextProvider) o;
            if (this.context.equals(other.getContext())) {
                OptionalConfig optionalConfig = this.hermeticFileOverrides;
                if (optionalConfig == null ? other.getOptionalConfig() == null : optionalConfig.equals(other.getOptionalConfig())) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes the context hash with fixed constants, then XORs in the config hash, using 0 for a
        // null config so a context without overrides still hashes the same way each time.
        int hash = (this.context.hashCode() ^ 0xf4243) * 1000003;
        OptionalConfig optionalConfig = this.hermeticFileOverrides;
        return hash ^ (optionalConfig == null ? 0 : optionalConfig.hashCode());
    }

    @Override
    public final String toString() {
        String contextString = this.context.toString();
        String overridesString = String.valueOf(this.hermeticFileOverrides);
        int length = overridesString.length();
        // Presized: 46 is the length of the three literal pieces, 21 + 24 + 1 characters.
        StringBuilder stringBuilder2 = new StringBuilder(contextString.length() + 46 + length);
        return stringBuilder2.append("FlagsContext{context=").append(contextString).append(", hermeticFileOverrides=").append(overridesString).append("}").toString();
    }

    @Override
    @Nullable
    public final OptionalConfig getOptionalConfig() {
        return this.hermeticFileOverrides;
    }

    @Override
    public final Context getContext() {
        return this.context;
    }
}
