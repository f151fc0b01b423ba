// Stand-in for the ad network's banner, which is not rebuilt here. It shows no ad.
package com.tordavex.hackerwallpaper;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBannerHelper {

    private AdBannerHelper() {
    }

    public static void showBanner(Activity activity, LinearLayout adLayout) {
    }
}
