/*
 * API-level checks for the wallpaper flow, plus a call that opens the platform's
 * ACTION_SET_WALLPAPER screen.
 */
package com.tordavex.hackerwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/** What the device's API level offers for setting a wallpaper. */
public final class WallpaperCompat {

    private WallpaperCompat() {
    }

    /** The public Pictures folder that the gallery copy goes to came with Froyo. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /** The platform's own wallpaper picker is counted on from KitKat. */
    public static boolean hasSystemPicker() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static void openSystemPicker(Activity activity) {
        // Nothing checks that an activity handles the intent; if none does, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
