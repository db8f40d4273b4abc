package com.android.launcher3.debug

import android.view.ViewGroup
import com.android.launcher.badge.BadgeDataProviderCompat
import com.android.launcher3.BubbleTextView
import com.android.launcher3.Launcher
import com.android.launcher3.card.LauncherCardBadgeManager
import com.android.launcher3.dot.OplusDotInfo
import com.android.launcher3.dot.OplusFolderDotInfo
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.shortcuts.DeepShortcutManager
import com.android.launcher3.util.PackageUserKey
import com.android.launcher3.viewcontainer.ShortcutContainer
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic

/**
 * Debug-only helper for manually verifying number badges.
 *
 * It optionally injects a fake number badge into every eligible workspace / hotseat icon.
 *
 * Rules:
 *  - every eligible item's [OplusDotInfo] is forced to badge type 1 with count [FAKE_BADGE_NUMBER_COUNT]
 *  - skip items that [DeepShortcutManager.supportsDotInfo] rejects
 *  - skip while workspace is still loading
 *  - do NOT persist anything back to LauncherModel
 */
object BadgeRippleVerifyDebug {
    /** Global switch. Set to `false` to fully disable the fake-injection debug path. */
    @JvmField
    var ENABLED: Boolean = false

    /**
     * Count written into every injected or re-applied fake badge, both for new entries and for
     * existing ones that are overwritten.
     */
    const val FAKE_BADGE_NUMBER_COUNT: Int = 9

    /**
     * Fake numeric badges on every eligible workspace / hotseat icon and notify the changed
     * PackageUserKeys together through the batch-notify path.
     */
    @JvmStatic
    fun applyFakeBadgesIfEnabled(launcher: Launcher) {
        if (!ENABLED) return
        // Views and item tags are not settled while loading, so nothing is injected until the
        // workspace has finished.
        if (launcher.isWorkspaceLoading) {
            return
        }
        // Keyed by PackageUserKey, so several icons of one package under one user yield a single
        // entry in the batch notify.
        val badgeChanges = ConcurrentHashMap<PackageUserKey, OplusDotInfo>()
        val workspace = launcher.workspace ?: return
        for (cellLayout in workspace.workspaceAndHotseatCellLayouts) {
            val shortcutsAndWidgets: ViewGroup = cellLayout?.shortcutsAndWidgets ?: continue
            val childCount = shortcutsAndWidgets.childCount
            for (index in 0 until childCount) {
                val child = shortcutsAndWidgets.getChildAt(index)
                if (child is BubbleTextView) {
                    val itemInfo = child.getTag() as? ItemInfo ?: continue
                    if (!DeepShortcutManager.supportsDotInfo(itemInfo)) continue
                    injectFakeNumberBadgeForItem(itemInfo)
                    recordFakeBadgeChange(badgeChanges, itemInfo)
                    // The badge map was already updated above, so the view can read the new dot
                    // state without animating.
                    child.applyDotState(itemInfo, false)
                } else if (child is FlexibleFolderIcon) {
                    val folderInfo = child.tag as? FolderInfo ?: continue
                    for (contentInfo in folderInfo.contents) {
                        if (!DeepShortcutManager.supportsDotInfo(contentInfo)) continue
                        injectFakeNumberBadgeForItem(contentInfo)
                        recordFakeBadgeChange(badgeChanges, contentInfo)
                    }
                    // Folder dot aggregates children; let it refresh from contents.
                    val folderDotInfo = child.getDotInfo()
                    if (folderDotInfo is OplusFolderDotInfo) {
                        // The folder dot is recomputed from its contents after they have been
                        // mutated; a stale aggregate would hide the fake counts.
                        folderDotInfo.extractDotInfoFromItems(launcher, folderInfo.contents)
                    }
                    child.applyDotState()
                } else if (child is ShortcutContainer) {
                    // Containers of item type 225 wrap an application icon.
                    val containerInfo = child.getTag() as? ItemInfo
                    // Only this container item type is handled; other shortcut containers are
                    // skipped.
                    if (containerInfo == null || containerInfo.itemType != 225) {
                        continue
                    }
                    val applicationChild = child.getApplicationChild() ?: continue
                    val shortcutItem = applicationChild.getTag() as? ItemInfo ?: continue
                    if (!DeepShortcutManager.supportsDotInfo(shortcutItem)) continue
                    injectFakeNumberBadgeForItem(shortcutItem)
                    recordFakeBadgeChange(badgeChanges, shortcutItem)
                    applicationChild.applyDotState(shortcutItem, /* animate */ false)
                    child.invalidate()
                }
            }
        }

        // Also collect fake-badge entries injected in earlier runs.
        restoreAndCollectExistingFakeBadges(badgeChanges)

        // Nothing is sent when no eligible item was found and no fake entry exists.
        if (!badgeChanges.isEmpty()) {
            LauncherCardBadgeManager.notifyBadgeChangeBatch(badgeChanges)
        }
    }

    @JvmStatic
    fun injectFakeNumberBadgeForItem(info: ItemInfo) {
        // Items with no package/user key cannot be badged and are left alone.
        val key = PackageUserKey.fromItemInfo(info) ?: return
        // Mutate the shared badge map directly under its intrinsic lock.
        synchronized(BadgeDataProviderCompat.mPackageUserToBadgeInfos) {
            val existing = BadgeDataProviderCompat.mPackageUserToBadgeInfos[key]
            if (existing == null) {
                // New entries are marked fake so that later runs can find and restore them.
                BadgeDataProviderCompat.mPackageUserToBadgeInfos[key] =
                    OplusDotInfo(
                        1,
                        FAKE_BADGE_NUMBER_COUNT,
                        /* isFake */ true
                    )
            } else {
                // Existing real entries are overwritten in place and keep their own fake flag, so
                // later runs do not pick them up as fake.
                existing.setBadgeType(1)
                existing.setNumberCount(FAKE_BADGE_NUMBER_COUNT)
            }
        }
    }

    private fun recordFakeBadgeChange(
        badgeChanges: ConcurrentHashMap<PackageUserKey, OplusDotInfo>,
        itemInfo: ItemInfo
    ) {
        val key = PackageUserKey.fromItemInfo(itemInfo) ?: return
        // Only keys that now exist in the shared map are reported; a missing entry records
        // nothing.
        val dotInfo = BadgeDataProviderCompat.mPackageUserToBadgeInfos[key] ?: return
        badgeChanges[key] = dotInfo
    }

    /**
     * Re-apply the numeric fake badge to entries marked as fake number badges and collect them.
     */
    private fun restoreAndCollectExistingFakeBadges(
        badgeChanges: ConcurrentHashMap<PackageUserKey, OplusDotInfo>
    ) {
        synchronized(BadgeDataProviderCompat.mPackageUserToBadgeInfos) {
            for ((key, dotInfo) in BadgeDataProviderCompat.mPackageUserToBadgeInfos) {
                // Entries not flagged as fake are left untouched, so real badges that were
                // overwritten earlier are not re-collected here.
                if (dotInfo.isFakeNumberBadge == false) continue
                dotInfo.setBadgeType(1)
                dotInfo.setNumberCount(FAKE_BADGE_NUMBER_COUNT)
                badgeChanges[key] = dotInfo
            }
        }
    }
}
