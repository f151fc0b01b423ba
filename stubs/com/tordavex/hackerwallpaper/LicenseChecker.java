// Stand-in for the app store's licence service, which cannot be had here. It always refuses.
package com.tordavex.hackerwallpaper;

public final class LicenseChecker {

    private LicenseChecker() {
    }

    public static boolean isLicensed() {
        return false;
    }
}
