/*
 * Extension hooks for a Folder host. attach passes in the activity context, the folder and the
 * context. The other members then query folder state (animating, opened or animating, really
 * opened), drive drag-layer, blur and dot animations, show lists of workspace items and add views
 * on screen. A setter and getter pair records whether the folder counts as really opened, separate
 * from the animating state.
 */
package com.android.launcher3.oplusinterface.launcher3.folder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.android.launcher3.DropTarget;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.oplusinterface.common.IOplusCommonInterface;
import com.android.launcher3.views.ActivityContext;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;

public interface IFolderExt extends IOplusCommonInterface {
    /**
     * Returns the Folder this extension works on.
     */
    Folder getHostView();

    ImageView getContentBackground();

    Animator getFolderAnimationManager();

    boolean isAnimating();

    void updateDoteState();

    void startDragLayerAnimation(boolean z, boolean animate);

    void doUIFirst(Animator animator);

    void fadeGaussianBlurState(boolean fadeIn);

    void enableFeature_TRACE_LAUNCHER_LAYOUT(DropTarget.DragObject dragObject);

    void sendHandlerMsg(int msg);

    void showItems(List<WorkspaceItemInfo> items);

    void attach(ActivityContext activityContext, Folder folder, Context context);

    /**
     * Reports a combined opened-or-animating state, separate from isAnimating, which covers
     * animation alone.
     */
    boolean isOpenedOrAnimating();

    void addInScreen(View view);

    /**
     * Walks the items with an operator that takes an animating parameter, limited to the current
     * page as the name states, with the boolean passed through.
     */
    void mapOverItemsSpecialForCurrentPageItem(OplusWorkspace.ItemOperatorWithAnimatingParam itemOperatorWithAnimatingParam, boolean z);

    void systemServicesReady();

    void setDumpParam(int i, long j);

    void dump(FileDescriptor fd, PrintWriter writer, String[] args);

    /**
     * Records the really-opened flag that isFolderRealOpened reads back.
     */
    void setFolderRealOpened(boolean opened);

    boolean isFolderRealOpened();
}
