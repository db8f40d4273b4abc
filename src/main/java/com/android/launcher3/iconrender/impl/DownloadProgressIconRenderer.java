/*
 * Draws a download-progress cover over an app icon while the app is installing, upgrading,
 * recovering or waiting, and drives that cover from progress events. The constructor registers the
 * renderer on the RenderManager as its IOplusDownloadProgressHandler.
 * handleDownloadProgressChanged creates or reuses a DownloadProgressDrawable for the current item
 * and feeds it the progress level; handleDownloadProgressFinish starts its finishing animation.
 * acceptDraw keeps the renderer drawing during the install and through the finish animation.
 * renderBeforeIconDrawn and renderAfterIconDrawn bracket the icon in a canvas layer, and
 * renderAsBitmapCover supplies the drawable. When the finish animation ends, the listener drops
 * the drawable and refreshes any enclosing flexible folder.
 */
package com.android.launcher3.iconrender.impl;

import logging.DebugLogger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.launcher.batchdrag.ISelectableBubbleTextView;
import com.android.launcher.download.DownloadProgressDrawable;
import com.android.launcher.download.DownloadProgressPreviewDrawable;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.folder.download.view.FolderDotAnimManager;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderDownloadDrawableCache;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.iconrender.AbstractIconRenderer;
import com.android.launcher3.iconrender.IconRenderParams;
import com.android.launcher3.iconrender.RenderManager;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.taskbar.TaskbarActivityContext;
import com.android.launcher3.views.ActivityContext;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.icons.OplusFastBitmapDrawable;

/**
 * 颜色进度渲染类
 */
public class DownloadProgressIconRenderer extends AbstractIconRenderer<IconRenderParams> implements IOplusDownloadProgressHandler {
    private static final String TAG = "DownloadProgressIconRenderer";
    private DownloadProgressDrawable mDownloadProgressDrawable;
    /**
     * The item the current drawable was built for. It is compared by reference with the view tag
     * and with incoming info to detect a rebound view or a new item.
     */
    private ItemInfoWithIcon mCurrentItemInfo;

    /**
     * The value returned by saveLayer, kept so renderAfterIconDrawn can restore to it.
     */
    private int mCanvasSavePoint;

    public DownloadProgressIconRenderer(Context c, RenderManager manager){
        super(c, manager);
        if (manager != null){
            manager.registerExport(IOplusDownloadProgressHandler.class, this);
        }
    }

    @Override
    public boolean acceptDraw(RenderManager renderManager, BubbleTextView textView, IconRenderParams params) {
        boolean accept = false;
        ItemInfoWithIcon currentItemInfo = getCurrentItemInfo();
        // An install counts only when the tracked item is the very object tagged on the view and a
        // drawable exists for it.
        final boolean isInstallStatus = currentItemInfo != null && textView != null
                && currentItemInfo == textView.getTag()
                && (currentItemInfo.isNewInstallingOrUpgradingApp() || currentItemInfo.isRecoverOrWaitingApp())
                && mDownloadProgressDrawable != null;
        if (isInstallStatus){
            accept = true;
        } else if (isFinishAnimationRunning()) {
            accept = true;
        } else {
            // The view now holds a different item. Acceptance follows that item's own install
            // state, even though no drawable exists for it yet.
            Object tag = textView != null ? textView.getTag() : null;
            if (currentItemInfo != tag && tag instanceof ItemInfoWithIcon){
                ItemInfoWithIcon textItem = (ItemInfoWithIcon)tag;
                accept = textItem.isNewInstallingOrUpgradingApp() || textItem.isRecoverOrWaitingApp();
            }
        }
        return accept;
    }

    @Override
    public void renderBeforeIconDrawn(Canvas canvas, RenderManager renderManager) {
        if (canvas != null){
            // Opens an offscreen layer over the whole canvas, since the bounds are null. The
            // returned count is kept for the matching restore.
            mCanvasSavePoint = canvas.saveLayer(/*left*/null, null);
        }
    }

    @Override
    public void renderAfterIconDrawn(Canvas canvas, RenderManager renderManager) {
        // Restores only when a positive count was stored. restoreToCount pops the layer and any
        // saves made above it.
        if (mCanvasSavePoint > 0 && canvas != null) {
            canvas.restoreToCount(mCanvasSavePoint);
        }
    }

    @Override
    public Drawable renderAsBitmapCover() {
        return mDownloadProgressDrawable;
    }

    @Override
    public void onViewReset(BubbleTextView v) {
        super.onViewReset(v);
        mDownloadProgressDrawable = null;
        mCurrentItemInfo = null;
    }
    /**
     * Replaces the held drawable, so the returned instance is the same one stored in
     * mDownloadProgressDrawable.
     */
    public DownloadProgressDrawable createDownloadProgressDrawable(Context context, BubbleTextView textView, ItemInfoWithIcon info, boolean needAnimation) {
        mDownloadProgressDrawable = new DownloadProgressDrawable(context, textView, info, needAnimation);
        return mDownloadProgressDrawable;
    }

    public void clearDownloadDrawable() {
        mDownloadProgressDrawable = null;
    }

    public boolean isFinishAnimationRunning() {
        if (mDownloadProgressDrawable != null) {
            return mDownloadProgressDrawable.isFinishAnimationRunning();
        }
        return false;
    }

    public ItemInfoWithIcon getCurrentItemInfo() {
        return mCurrentItemInfo;
    }

    public void setCurrentItemInfo(ItemInfoWithIcon info) {
        mCurrentItemInfo = info;
    }

    private final InstallAnimationListener mInstallAnimationListener = new InstallAnimationListener();

    @Override
    public boolean handleDownloadProgressChanged(ItemInfoWithIcon info, int progressLevel, boolean instantProgress, boolean needAnimation) {
        boolean result = false;
        DownloadProgressDrawable drawable = mDownloadProgressDrawable;
        // Null info and any installing, upgrading, recovering or waiting item take this branch.
        // Every other item clears the drawable and returns false.
        if (info == null || info.isNewInstallingOrUpgradingApp() || info.isRecoverOrWaitingApp()) {
            BubbleTextView textView = mRenderManager.getHostView();
            // A new drawable is built when none exists or when the event is for a different item
            // object than the tracked one, for example after the view is rebound.
            if (drawable == null || getCurrentItemInfo() != info) {
                drawable = createDownloadProgressDrawable(textView.getContext(), textView, info, needAnimation);
                drawable.setInstallAnimationFinishCallback(mInstallAnimationListener);
                Folder folder = FolderRecommendUtils.findFolderIcon(textView);
                // Inside a flexible folder, a preview drawable sized to the folder's child icon is
                // cached for the workspace item alongside the main drawable.
                if (folder != null && folder.getFolderIcon() instanceof FlexibleFolderIcon && textView.getTag() instanceof WorkspaceItemInfo) {
                    FlexibleFolderIcon folderIcon = (FlexibleFolderIcon) folder.getFolderIcon();
                    WorkspaceItemInfo workspaceItemInfo = (WorkspaceItemInfo) textView.getTag();
                    FolderDownloadDrawableCache.addDownloadDrawable(workspaceItemInfo, new DownloadProgressPreviewDrawable(mContext, workspaceItemInfo, ((ActivityContext) ActivityContext.lookupContext(mContext)).getDeviceProfile().folder().getFolderChildIconSizePx(), folderIcon.getPreviewItemManager(), false));
                }

                OplusFastBitmapDrawable fastBitmapDrawable = textView.getIcon() instanceof OplusFastBitmapDrawable ? (OplusFastBitmapDrawable) textView.getIcon() : null;
                // For a non-archived item, the view's icon is reloaded from info in three cases:
                // the view is hosted in the taskbar, the current icon is an
                // OplusFastBitmapDrawable and the item is not a recommend item, or a different
                // item was tracked before.
                if (info != null && !info.getIsArchived()) {
                    if (textView.getContext() instanceof TaskbarActivityContext) {
                        textView.getWrapper().setIcon(info.newIcon(textView.getContext()));
                    } else if (fastBitmapDrawable != null && !FolderRecommendUtils.isRecommendItemInfo(info)) {
                        textView.getWrapper().setIcon(info.newIcon(textView.getContext()));
                    } else if (getCurrentItemInfo() != null && getCurrentItemInfo() != info) {
                        textView.getWrapper().setIcon(info.newIcon(textView.getContext()));
                    }
                }
                if (info != null){
                    // The badge dot animation starts only for app items that have a badged
                    // OplusFastBitmapDrawable and whose bitmap flags have neither the
                    // isBaseIconSet bit nor the isLowResIcon bit set.
                    boolean isBaseIconSet = (info.bitmap.flags & 4) != 0;
                    boolean isLowResIcon = (info.bitmap.flags & 1) != 0;
                    if (fastBitmapDrawable != null && fastBitmapDrawable.getBadge() != null && info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && !isBaseIconSet && !isLowResIcon) {
                        FolderDotAnimManager.startDotAnim(fastBitmapDrawable, fastBitmapDrawable.getBadge());
                    }
                }
            } else if (info != null && ((info.runtimeStatusFlags & 0x80000000) != 0)) {
                LogUtils.d(TAG, "oplus download icon changed!" + info);
                // same promise info, pending icon changed.
                textView.getWrapper().setIcon(info.newIcon(textView.getContext()));
                info.runtimeStatusFlags &= 0x7fffffff;
            }
            // The tracked item and the drawable are stored together before the progress update, so
            // later acceptDraw calls compare against this pair.
            setCurrentItemInfo(info);
            mDownloadProgressDrawable = drawable;
            result = true;
            if (LogUtils.isLoggableDebug() && info != null) {
                DebugLogger.logWithFlag(TAG, new StringBuilder("applyColorProgressLevel: mInstallState: ")
                        .append(info.mInstallState.value()).append(", progressLevel: ").append(progressLevel)
                        .append(", needAnimation: "), instantProgress);
            }
            // The drawable here is either the existing one or a freshly created one, so
            // mDownloadProgressDrawable is non-null at this call.
            mDownloadProgressDrawable.onInstallStateOrProgressChange(progressLevel, instantProgress);
        } else {
            clearDownloadDrawable();
        }
        return result;
    }

    @Override
    public void handleDownloadProgressFinish(boolean instantFinish) {
        if (mDownloadProgressDrawable != null) {
            // With no drawable there is nothing to finish, and the call does nothing.
            mDownloadProgressDrawable.finishProgressAnimation(instantFinish);
        }
    }

    public class InstallAnimationListener implements DownloadProgressDrawable.IInstallAnimationListener {

        @Override
        public void onInstallAnimationFinish() {
            // Dropping the drawable makes isFinishAnimationRunning return false for later
            // acceptDraw calls.
            clearDownloadDrawable();
            View textView = mRenderManager.getHostView();
            if (textView instanceof ISelectableBubbleTextView) {
                Folder folder = ((ISelectableBubbleTextView) textView).getFolder();
                if (folder != null) {
                    FolderIcon folderIcon = folder.getFolderIcon();
                    if (folderIcon instanceof FlexibleFolderIcon) {
                        Object object = textView.getTag();
                        if (object instanceof WorkspaceItemInfo) {
                            // Removes the folder preview drawable cached in
                            // handleDownloadProgressChanged, then tells the folder icon that its
                            // items changed.
                            FolderDownloadDrawableCache.removeDownloadDrawable((WorkspaceItemInfo) object);
                        }
                        folderIcon.onItemsChanged(false);
                    }
                }
            }
        }
    }
}
