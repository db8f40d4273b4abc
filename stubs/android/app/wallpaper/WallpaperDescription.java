// Stand-in for android.app.wallpaper.WallpaperDescription of Android 16: Robolectric's wallpaper
// shadow names it in its methods, and the SDK 35 framework that the tests run on lacks it.
package android.app.wallpaper;

/**
 * Empty here, unlike Android 16's Parcelable class, which describes a wallpaper's component and
 * content.
 */
public final class WallpaperDescription {
}
