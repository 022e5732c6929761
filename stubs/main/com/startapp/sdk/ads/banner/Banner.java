// Stand-in for StartApp's banner view (the SDK is not served): a view that stays hidden.
package com.startapp.sdk.ads.banner;

import android.app.Activity;
import android.view.View;

public class Banner extends View {
    public Banner(Activity activity) {
        super(activity);
        // Stays hidden here, unlike StartApp's Banner, which loads and shows a banner ad.
        setVisibility(GONE);
    }
}
