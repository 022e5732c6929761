// Stand-in for the maker's ad manager (the ad SDK is not served): holds the one ad list, which
// stays empty, so list adapters show no ad rows.
package com.mi.core;

import java.util.ArrayList;
import java.util.List;

public class CoreManager {
    private static CoreManager instance;
    private final List<Object> ads = new ArrayList<>();

    public static synchronized CoreManager getInstance() {
        if (instance == null) {
            instance = new CoreManager();
        }
        return instance;
    }

    public List<Object> getAdList() {
        return ads;
    }

    public List<Object> getAds() {
        return ads;
    }
}
