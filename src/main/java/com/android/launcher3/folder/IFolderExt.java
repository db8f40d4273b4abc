/*
 * Declares a set of callbacks and queries through which a Folder is extended. They cover layout,
 * drag and drop, dot state, blur and the open and close animations. Only the declarations are
 * given, so each method's behavior rests with whatever class implements it. getHostView returns
 * the Folder an implementation is bound to.
 */
package com.android.launcher3.folder;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

import com.android.launcher3.DropTarget;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.model.data.WorkspaceItemInfo;

import java.util.List;

public interface IFolderExt {

    void reLayoutChildren();

    void doAnimBoosterEnd();

    void addInScreen(View view, String reason);

    void updateDoteState();

    void setFolderRealOpened(boolean opened);

    void addDragScrollerTarget();

    void onFinishInflateEntryPoint();

    void startDragLayerAnimation(boolean show, boolean showFolder);

    void onDragExitExitPoint();

    void fadeGaussianBlurState(boolean fadeIn, boolean changeFolderRealOpen);

    void onDragStartExitPoint();

    void clearChildTempState();

    void onFolderOpenAnimationEnd(boolean opening);

    void animateDot();

    void enableFeatureTraceLauncherLayout(DropTarget.DragObject d);

    void setInSpringAnim(boolean value);

    void doUIFirst(Animator animation);

    ImageView getContentBackground();

    boolean isFolderRealOpened();

    void onDropExitPoint();

    void showItems(List<WorkspaceItemInfo> items);

    void resetFolderAnimator();

    Animator getFolderAnimator(boolean show);

    void folderAnimStartEntryPoint();

    void doFolderOpenAnimStart();

    boolean isOpenedOrAnimating();

    boolean isAnimating();

    void onFolderOpenAnimCancelPoint();

    void closeCompleteEntryPoint();

    void closeCompleteExitPoint();

    Folder getHostView();

    /**
     * Takes an item operator with an animating flag, applied to items on the folder's current
     * page.
     */
    void mapOverItemsSpecialForCurrentPageItem(OplusWorkspace.ItemOperatorWithAnimatingParam op, boolean isAnimating);
}
