/*
 * Reports wallpaper statistics through the shared StatisticsHelper. The entry-click methods each
 * pass a fixed entry value to one event, and setting a desktop wallpaper also sends a success
 * event. The daily callback reports whether the launcher's wallpaper is live, then describes the
 * desktop and keyguard wallpapers. statsWallpaperInfo settles each wallpaper in priority order: a
 * live wallpaper label, then lock screen settings, then a static fallback. Two flags track which
 * of the two wallpapers still needs a report.
 */
package com.android.statistics;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.ErrorAndDebugLog;

import com.android.common.LauncherApplication;
import com.android.internal.widget.LockPatternUtils;
import com.android.launcher.Launcher;
import com.android.launcher.download.KeyValueMapFactory;
import com.android.launcher3.R;
import com.android.launcher3.pm.UserCache;
import com.android.quickstep.KeyguardWallpaperHelper;
import com.oplus.launchercommon.statistics.StatisticsHelper;
import com.oplus.launchercommon.statistics.StatsDailyListener;

import java.lang.reflect.Method;
import java.util.HashMap;

public class WallpaperStatisticsManager implements StatsDailyListener {
	private static final String KEY_WALLPAPER_ENTRY_NAME = "key_entry_name";
	/**
	 * Fallback remark used for any wallpaper that no earlier step managed to describe.
	 */
	private final static String STATIC_WALLPAPER = "static_wallpaper";
	private static final String KEY_WALLPAPER_TYPE = "wallpaper_type";
	private static final String KEY_WALLPAPER_NAME = "wallpaper_name";

	private static final String KEY_WALLPAPER_ENTRY_VALUE_STATIC = "static";
	private static final String KEY_WALLPAPER_ENTRY_VALUE_LIVE = "live";
	private static final String KEY_WALLPAPER_ENTRY_VALUE_CREATION = "creation";
	private static final String KEY_WALLPAPER_ENTRY_VALUE_ART = "art";
	private static final String KEY_WALLPAPER_ENTRY_VALUE_OTHER = "other";
	private static final String VALUE_DYNAMIC_WALLPAPER = "dynamic_wallpaper";
	private static final String VALUE_NORMAL_WALLPAPER = "normal_wallpaper";
	/**
	 * Settings.System key whose value is expected to be two booleans separated by
	 * WALLPAPER_SEPARATOR.
	 */
	private static final String KEYGUARD_WALLPAPER_STATISTICS_SETTINGS =
		"keyguard_wallpaper_statistics_settings";

	private static final String WALLPAPER_SEPARATOR = ";";

	private static final String TAG = "WallpaperStatisticsMana";

	private final StatisticsHelper mStatistics;
	private final Context mContext;

	private static volatile WallpaperStatisticsManager sInstance;

	private WallpaperStatisticsManager() {
		mContext = LauncherApplication.getAppContext();
		mStatistics = StatisticsHelper.getInstance(mContext);
	}

	public static WallpaperStatisticsManager getInstance() {
		if (sInstance == null) {
			synchronized (WallpaperStatisticsManager.class) {
				if (sInstance == null) {
					sInstance = new WallpaperStatisticsManager();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Returns false when there is no context, no UserCache, an exception during the reflective
	 * call, or a result that is not a Boolean, so any failure counts as the lock screen being
	 * enabled.
	 */
	private boolean isLockScreenDisabled() {
		if (mContext == null) {
			return false;
		}
		LockPatternUtils lockPatternUtils = new LockPatternUtils(mContext);
		Object isLockScreenDisabled = null;
		try {
			UserCache userCache = UserCache.INSTANCE.get(mContext);
			if (userCache == null) {
				return false;
			}
			// Hidden API, reached through reflection
			Method method = LockPatternUtils.class.getDeclaredMethod("isLockScreenDisabled", int.class);
			isLockScreenDisabled = method.invoke(lockPatternUtils,
					(int) userCache.getSerialNumberForUser(Process.myUserHandle()));
		} catch (Exception e) {
			ErrorAndDebugLog.logError("isLockScreenDisabled e = ", TAG, e);
		}
		// instanceof is false for null, which covers the case where the invoke never ran.
		if (isLockScreenDisabled instanceof Boolean) {
			return (Boolean) isLockScreenDisabled;
		}

		return false;
	}

	private void statsClickWallpaperEntry(String entry) {
		HashMap<String, String> map =
			KeyValueMapFactory.createMap(KEY_WALLPAPER_ENTRY_NAME, entry);
		mStatistics.onEvent("event_wallpaper_entry", map, true);
	}

	private void statsSetWallPaperSuccess() {
		HashMap<String, String> map = new HashMap<>();
		mStatistics.onEvent("set_wallpaper_success", map, true);
	}

	@Override
	public void onDailyStatsUpdated() {
		statsWallPaperType();
		statsWallpaperInfo();
	}

	public void statsClickWallpaperEntryArt() {
		statsClickWallpaperEntry(KEY_WALLPAPER_ENTRY_VALUE_ART);
	}

	public void statsClickWallpaperEntryCreation() {
		statsClickWallpaperEntry(KEY_WALLPAPER_ENTRY_VALUE_CREATION);
	}

	public void statsClickWallpaperEntryLive() {
		statsClickWallpaperEntry(KEY_WALLPAPER_ENTRY_VALUE_LIVE);
	}

	public void statsClickWallpaperEntryOther() {
		statsClickWallpaperEntry(KEY_WALLPAPER_ENTRY_VALUE_OTHER);
	}

	public void statsClickWallpaperEntryStatic() {
		statsClickWallpaperEntry(KEY_WALLPAPER_ENTRY_VALUE_STATIC);
	}

	public void statsClickWallpaperSetEntrance() {
		HashMap<String, String> map = new HashMap<>();
		mStatistics.onEvent("click_wallpaper_set_entrance", map, true);
	}

	public void statsSetWallpaperInDesktop(String wallPaperName) {
		HashMap<String, String> map =
			KeyValueMapFactory.createMap(KEY_WALLPAPER_NAME, wallPaperName);
		mStatistics.onEvent("set_wallpaper_in_desktop", map, true);
		statsSetWallPaperSuccess();
	}

	public void statsWallPaperType() {
		Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
		HashMap<String, String> map = new HashMap<>();
		// Counts as normal when no launcher activity has been created or it has no wallpaper
		// manager.
		boolean isLiveWallpaper = launcher != null && launcher.getWallpaperManager() != null
				&& launcher.getWallpaperManager().isLiveWallpaper();
		map.put(KEY_WALLPAPER_TYPE, isLiveWallpaper ? VALUE_DYNAMIC_WALLPAPER : VALUE_NORMAL_WALLPAPER);
		mStatistics.onEvent("wallpaper_type", map, false);
	}

	public void statsWallpaperInfo() {
		if (mContext == null) {
			return;
		}

		// Each flag stays true until its wallpaper has been reported. Once both are false the
		// method returns early.
		boolean needStatisticsDesktopWallpaper = true;
		boolean needStatisticsKeyguardWallpaper = true;

		ContentResolver contentResovler = mContext.getContentResolver();
		Resources resources = mContext.getResources();

		WallpaperInfo desktopWallpaperInfo =
			DelayedDetachTask.getWallpaperInfo(WallpaperManager.getInstance(mContext.getApplicationContext()));
		// A live desktop wallpaper is reported by its label, or by the localized live-wallpaper
		// string when the label is null.
		if (desktopWallpaperInfo != null) {
			needStatisticsDesktopWallpaper = false;
			CharSequence title = desktopWallpaperInfo.loadLabel(mContext.getPackageManager());
			if (title != null) {
				mStatistics.onEventRemark("desktop_wallpaper_info", title.toString(),
				                          false, false);
			}
			else {
				mStatistics.onEventRemark("desktop_wallpaper_info",
				                          resources.getString(R.string.wallpaper_type_livewallpaper), false, false);
			}
		}

		WallpaperInfo keyguardWallpaperInfo =
			KeyguardWallpaperHelper.getKeyguardWallpaperInfo(WallpaperManager
			                                                 .getInstance(mContext.getApplicationContext()));
		// A live keyguard wallpaper is reported the same way under the keyguard event.
		if (keyguardWallpaperInfo != null) {
			needStatisticsKeyguardWallpaper = false;
			CharSequence title = keyguardWallpaperInfo.loadLabel(mContext.getPackageManager());
			if (title != null) {
				mStatistics.onEventRemark("keyguard_wallpaper_info", title.toString(),
				                          false, false);
			}
			else {
				mStatistics.onEventRemark("keyguard_wallpaper_info",
				                          resources.getString(R.string.wallpaper_type_livewallpaper), false, false);
			}
		}
		else if (WallpaperManager.getInstance(mContext.getApplicationContext())
		         .getWallpaperId(WallpaperManager.FLAG_LOCK) < 0) {
			// There is no live keyguard wallpaper and no separate lock wallpaper id, so the live
			// desktop wallpaper's label also stands for the keyguard.
			if (desktopWallpaperInfo != null) {
				needStatisticsKeyguardWallpaper = false;
				CharSequence title = desktopWallpaperInfo.loadLabel(mContext.getPackageManager());
				if (title != null) {
					mStatistics.onEventRemark("keyguard_wallpaper_info", title.toString(),
					                          false, false);
				}
				else {
					mStatistics.onEventRemark("keyguard_wallpaper_info",
					                          resources.getString(R.string.wallpaper_type_livewallpaper), false, false);
				}
			}
		}

		// When both wallpapers are already described, the lock screen checks are skipped.
		if (!needStatisticsDesktopWallpaper && !needStatisticsKeyguardWallpaper) {
			return;
		}

		if (!isLockScreenDisabled()) {
			String keyguardWallpaperSettings =
				Settings.System.getString(contentResovler, KEYGUARD_WALLPAPER_STATISTICS_SETTINGS);
			boolean isPictorialPatternOpened = false;
			boolean isKeyguardWallpaperAlterable = true;
			// For example, "true;false" gives pictorial on and alterable off. Pictorial wins
			// because it is checked first. A value that does not split into exactly two parts
			// keeps the defaults, so nothing is reported here.
			if (!TextUtils.isEmpty(keyguardWallpaperSettings)) {
				String[] keyguardWallpaperSetting =
					keyguardWallpaperSettings.split(WALLPAPER_SEPARATOR);
				if (keyguardWallpaperSetting.length == 2) {
					isPictorialPatternOpened =
						Boolean.toString(true).equalsIgnoreCase(keyguardWallpaperSetting[0]);
					isKeyguardWallpaperAlterable =
						Boolean.toString(true).equalsIgnoreCase(keyguardWallpaperSetting[1]);
				}
			}
			// Lock screen settings can only fill in the keyguard report, and only if no live
			// wallpaper already did.
			if (isPictorialPatternOpened && needStatisticsKeyguardWallpaper) {
				needStatisticsKeyguardWallpaper = false;
				mStatistics.onEventRemark("keyguard_wallpaper_info",
				                          resources.getString(R.string.wallpaper_type_pictorial), false, false);
			}
			else if (!isKeyguardWallpaperAlterable && needStatisticsKeyguardWallpaper) {
				needStatisticsKeyguardWallpaper = false;
				mStatistics.onEventRemark("keyguard_wallpaper_info",
				                          resources.getString(R.string.wallpaper_type_unable_change_keyguard_wallpaper_theme),
				                          false, false);
			}
		}
		else {
			// No lock screen, so there is no keyguard wallpaper to report
			needStatisticsKeyguardWallpaper = false;
		}

		// Both wallpapers are settled, so no fallback is needed.
		if (!needStatisticsDesktopWallpaper && !needStatisticsKeyguardWallpaper) {
			return;
		}

		// Whatever is still unreported at this point gets the static-wallpaper remark.
		if (needStatisticsDesktopWallpaper) {
			mStatistics.onEventRemark("desktop_wallpaper_info", STATIC_WALLPAPER, false,
			                          false);
		}

		if (needStatisticsKeyguardWallpaper) {
			mStatistics.onEventRemark("keyguard_wallpaper_info", STATIC_WALLPAPER, false,
			                          false);
		}
	}
}
