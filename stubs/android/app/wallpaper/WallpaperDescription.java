// Stand-in for an Android SDK 36 class. Robolectric 4.18.1's WallpaperManager shadow names it, and
// the SDK 35 jar that the tests run on lacks it; this empty class lets WallpaperManager load.
package android.app.wallpaper;

public final class WallpaperDescription {
}
