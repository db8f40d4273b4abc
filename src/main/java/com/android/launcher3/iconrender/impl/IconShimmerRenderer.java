/*
 * Adds a shimmer effect to an icon view's drawing and lets a shared shimmer manager drive it. Bind
 * and detach callbacks send the manager messages that hold weak references, and the manager calls
 * back through the IShimmerView methods. Start and clear requests are posted to the host view's
 * thread, where the shimmer drawable is created lazily, started and destroyed. While a drawable
 * exists, each frame is wrapped in an offscreen layer: renderBeforeIconDrawn opens it, and
 * renderAfterIconDrawn closes it after painting the shimmer over the icon. Visibility checks may
 * arrive on any thread and are answered on the main thread.
 */
package com.android.launcher3.iconrender.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import com.android.launcher.shimmer.IShimmerView;
import com.android.launcher.shimmer.IconShimmerManager;
import com.android.launcher.shimmer.ShimmerDrawable;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.iconrender.AbstractIconRenderer;
import com.android.launcher3.iconrender.IconRenderParams;
import com.android.launcher3.iconrender.RenderManager;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

public class IconShimmerRenderer extends AbstractIconRenderer<IconRenderParams> implements IShimmerView {

    private static final String TAG = "IconShimmerRenderer";

    /**
     * Set by setIdentity and -1 until then; volatile because it can be read and written from
     * threads other than the drawing thread.
     */
    private volatile int mIdentity = -1;
    /**
     * Holds the count returned by saveLayer in renderBeforeIconDrawn until renderAfterIconDrawn
     * consumes it; 0 means no layer is open.
     */
    private int mSaveCount;
    /**
     * Built by the creator passed to startShimmer and destroyed by clearShimmerData, both through
     * runnables posted to the host view. A non-null value is what turns on the offscreen layer and
     * the shimmer drawing.
     */
    private ShimmerDrawable mShimmerDrawable;

    /**
     * shimmer view that does nothing
     */
    public static class DummyShimmerView implements IShimmerView {

        @Override
        public void setIdentity(int idu) {
            // ignored
        }

        @Override
        public int getIdentity() {
            // Returns a fixed 0 whatever setIdentity was given.
            return 0;
        }

        @Override
        public void startShimmer(Function<IShimmerView, ShimmerDrawable> creator) {
        }

        @Override
        public void clearShimmerData() {

        }

        @Override
        public Rect getShimmerRect() {
            // Empty rect, so callers always get a non-null value.
            return new Rect();
        }

        @Override
        public boolean isShimmerViewShowingNow() {
            return false;
        }

        @Override
        public void postInvalidate() {
        }
    }


    public IconShimmerRenderer(Context context, RenderManager renderManager) {
        super(context, renderManager);
        // Exports a provider that returns this renderer under the IShimmerViewProvider key, so
        // code holding the RenderManager can reach it as an IShimmerView. Nothing is exported when
        // no manager is given.
        if (renderManager != null) {
            renderManager.registerExport(IShimmerViewProvider.class, (IShimmerViewProvider) () -> {
                return IconShimmerRenderer.this;
            });
        }
    }

    /**
     * Destroys and drops the drawable so the next startShimmer builds a fresh one, and does
     * nothing when none exists. The renderer is passed in because this runs from a posted lambda.
     */
    private static void runClearShimmerData(IconShimmerRenderer renderer) {
        if (renderer.mShimmerDrawable != null) {
            renderer.mShimmerDrawable.destroy();
            renderer.mShimmerDrawable = null;
        }
    }

    private static void runStartShimmer(IconShimmerRenderer renderer,
            Function<IShimmerView, ShimmerDrawable> creator) {
        // An existing drawable is reused, so the creator runs only when none exists and repeated
        // starts restart the same drawable.
        if (renderer.mShimmerDrawable == null) {
            renderer.mShimmerDrawable = creator.apply(renderer);
        }
        ShimmerDrawable sd = renderer.mShimmerDrawable;
        sd.startShimmer();
    }

    @Override
    public void renderBeforeIconDrawn(Canvas canvas, RenderManager renderManager) {
        if (mShimmerDrawable != null) {
            if (canvas != null) {
                // Opens an unbounded offscreen layer with default paint, so the icon and the
                // shimmer drawn after it are composited together before they reach the canvas.
                mSaveCount = canvas.saveLayer(null, null);
            } else {
                // Without a canvas no layer is opened, and the 0 makes renderAfterIconDrawn skip
                // the restore.
                mSaveCount = 0;
            }
        }
    }

    @Override
    public void renderAfterIconDrawn(Canvas canvas, RenderManager renderManager) {
        if (mShimmerDrawable != null) {
            mShimmerDrawable.drawShimmer(canvas);
        }
        // Restores only when a layer was opened. If the drawable is cleared between the two calls,
        // the layer is still closed; if it is created in between, mSaveCount is 0 and nothing is
        // restored. The reset stops a later frame from restoring twice.
        if (mSaveCount > 0) {
            if (canvas != null) {
                canvas.restoreToCount(mSaveCount);
            }
            mSaveCount = 0;
        }
    }

    @Override
    public Drawable renderAsBitmapCover() {
        return null;
    }

    @Override
    public void onAttachFromWindowExitPoint() {
    }

    @Override
    public void onDetachedFromWindowEntryPoint() {
        // Reports the detach to the manager; the weak reference keeps the queued message from
        // holding the renderer alive.
        IconShimmerManager.getInstance().sendMessage(13,
                new WeakReference<IconShimmerRenderer>(this));
    }

    @Override
    public void onBindApplicationInfo(AppInfo appInfo) {
        if (appInfo != null && appInfo.getTargetComponent() != null) {
            IconShimmerManager shimmerManager = IconShimmerManager.getInstance();
            String packageName = appInfo.getTargetComponent().getPackageName();
            // Posts a message only for apps whose package the manager accepts as a shimmer target,
            // and passes the host view rather than this renderer.
            if (shimmerManager.checkShimmerPackageName(packageName)) {
                shimmerManager.sendMessage(5,
                        new WeakReference<BubbleTextView>(
                                mRenderManager.getHostView()));
            }
        }
    }

    @Override
    public void onBindWorkspaceItem(WorkspaceItemInfo workspaceItemInfo, boolean reusingView) {
        // Workspace items message the manager on every bind, without the package check used for
        // apps.
        IconShimmerManager.getInstance().sendMessage(4,
                new WeakReference<BubbleTextView>(mRenderManager.getHostView()));
    }

    @Override
    public boolean acceptDraw(RenderManager renderManager, BubbleTextView bubbleTextView,
            IconRenderParams params) {
        return false;
    }

    @Override
    public void setIdentity(int idu) {
        mIdentity = idu;
    }

    @Override
    public int getIdentity() {
        return mIdentity;
    }

    @Override
    public void startShimmer(Function<IShimmerView, ShimmerDrawable> creator) {
        View hostView = mRenderManager.getHostView();
        // Posting moves creation and start onto the thread that handles the host view's messages,
        // so mShimmerDrawable changes only there.
        hostView.post(() -> runStartShimmer(this, creator));
    }

    @Override
    public void clearShimmerData() {
        View hostView = mRenderManager.getHostView();
        // Posted the same way as startShimmer, so a clear queued after a start runs after it.
        hostView.post(() -> runClearShimmerData(this));
    }

    @Override
    public Rect getShimmerRect() {
        Rect rect = new Rect();
        // Fills a fresh rect through the host's getIconBounds, so each caller gets its own copy.
        mRenderManager.getHostView().getIconBounds(rect);
        return rect;
    }

    @Override
    public boolean isShimmerViewShowingNow() {
        // Returns true only when the host is shown and its global visible rect covers more than
        // half its measured area. For a 100x100 view, a visible rect of 100x60 gives 6000 > 5000,
        // which counts as showing; 100x50 gives 5000, which does not.
        View hostView = mRenderManager.getHostView();
        if (hostView.isShown()) {
            Looper currentThreadLooper = Looper.myLooper();
            Looper uiThreadLooper = Looper.getMainLooper();
            // Already on the main thread, so the visible rect is read directly.
            if (currentThreadLooper == uiThreadLooper) {
                Rect rect = new Rect();
                boolean getGlobalVisibleSuccess = hostView.getGlobalVisibleRect(rect);
                if (getGlobalVisibleSuccess) {
                    int visibleAreaSize = rect.width() * rect.height();
                    int totalAreaSize = hostView.getMeasuredWidth() * hostView.getMeasuredHeight();
                    boolean visibleEnough = visibleAreaSize > (totalAreaSize / 2);
                    return visibleEnough;
                } else {
                    return false;
                }
            } else {
                // On any other thread the same check runs as a task on the main executor while
                // this thread blocks on the result. Any exception, including interruption, yields
                // false.
                GetGlobalVisibleRectTask task = new GetGlobalVisibleRectTask();
                FutureTask future = new FutureTask(task);
                Executors.MAIN_EXECUTOR.execute(future);
                try {
                    Boolean stat = (Boolean) future.get();
                    return stat;
                } catch (Exception e) {
                    LogUtils.e(TAG, "isShimmerViewShowing error");
                    return false;
                }
            }
        } else {
            return false;
        }

    }

    @Override
    public void postInvalidate() {
        // Android's postInvalidate, so callers off the UI thread can still request a redraw.
        mRenderManager.getHostView().postInvalidate();
    }

    public ShimmerDrawable getShimmerDrawable() {
        // Null before any shimmer starts and again once a posted clear has run.
        return mShimmerDrawable;
    }

    /**
     * The key type under which the constructor exports this renderer.
     */
    public interface IShimmerViewProvider {

        IShimmerView getShimmerView();
    }

    /**
     * Callable form of the main-thread branch above, using the same more-than-half rule; each task
     * instance has its own rect.
     */
    public class GetGlobalVisibleRectTask implements Callable<Boolean> {

        Rect mRect = new Rect();

        @Override
        public Boolean call() throws Exception {
            View hostView = mRenderManager.getHostView();
            boolean getGlobalVisibleSuccess = hostView.getGlobalVisibleRect(mRect);
            if (getGlobalVisibleSuccess) {
                int visibleAreaSize = mRect.width() * mRect.height();
                int totalAreaSize = hostView.getMeasuredWidth() * hostView.getMeasuredHeight();
                boolean visibleEnough = visibleAreaSize > (totalAreaSize / 2);
                return visibleEnough;
            } else {
                return Boolean.FALSE;
            }
        }
    }
}
