// Stand-in for Facebook Audience Network's settings (the SDK is not served): keeps the test devices.
package com.facebook.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> testDevices = new LinkedHashSet<>();

    public static void addTestDevice(String deviceIdHash) {
        // Only kept here; the SDK uses these to serve test ads.
        testDevices.add(deviceIdHash);
    }
}
