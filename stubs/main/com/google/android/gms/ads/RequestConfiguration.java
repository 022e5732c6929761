// Stand-in for Google Mobile Ads' request configuration (the SDK is not served).
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
    public static class Builder {
        private final List<String> testDeviceIds = new ArrayList<>();

        public Builder setTestDeviceIds(List<String> ids) {
            testDeviceIds.clear();
            testDeviceIds.addAll(ids);
            return this;
        }
    }
}
