// Stand-in for the AppLog analytics SDK's config, built by TeaConfigBuilder.
package com.ss.android.common.applog;

public class TeaConfig {
    private final String text;

    TeaConfig(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
