/*
 * Manages the icon and title renderers attached to one BubbleTextView and relays that view's
 * events, draw passes and title requests to them. A Builder collects renderer classes, a host view
 * and a factory; the constructor asks the factory to create each renderer and sorts both lists by
 * priority. The host then forwards lifecycle, bind, touch and draw events, which are fanned out to
 * the renderers. On the before-icon draw pass, drawables returned by icon renderers are layered
 * into a LayerCoverDrawable on the icon drawable recorded by onInterceptSetIcon, so that call must
 * come first. renderTitle returns the first non-null result from an accepting title renderer.
 */
package com.android.launcher3.iconrender;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.iconrender.impl.DefaultRendererFactory;
import com.android.launcher3.icons.touch.ITouchProcessor;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.icons.AbstractCoverDrawable;
import com.oplus.icons.OplusFastBitmapDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Implements ITouchProcessor so the host can hand touch events here; handleOnTouchEvent gives them
 * to the renderers in turn.
 */
public final class RenderManager implements ITouchProcessor {
    public static final boolean DRAW_DEBUG = false;
    private static final String TAG = "RenderManager";
    /**
     * Stays null unless at least one icon renderer class was given and a factory exists, which is
     * why every use checks for null; a CopyOnWriteArrayList iterates over a snapshot, so changing
     * the list during a dispatch does not disturb that dispatch.
     */
    private List<IIconRenderer> mIconRendererList;
    private List<ITitleRenderer> mTitleRendererList;
    /**
     * Filled through registerExport; renderers get this manager from the factory and can publish
     * helpers here, one per class key, with a later registration replacing an earlier one.
     */
    private Map<Class<?>, Object> mExportImplMap = new ArrayMap<>();
    /**
     * Reused buffer, cleared at the start of every before-icon pass in renderIcon and then handed
     * to updateCoverDrawables.
     */
    private List<Drawable> mPendingRenderDrawables = new ArrayList<>();
    /**
     * The layer cover this manager last created or adopted; updateCoverDrawables compares it by
     * identity with the icon's current cover to decide whether it is still installed.
     */
    private LayerCoverDrawable mLayerCoverDrawable = null;
    /** current OplusFastBitmapDrawable if exist*/
    private OplusFastBitmapDrawable mCurrentIconDrawable;
    /** host view of this render manager*/
    private BubbleTextView mHostView;
    /** visibility of icon, judge if we should draw before they are hidden*/
    private boolean mIsIconVisible;
    /** whether we should enable render title or not */
    private boolean mEnableTitleRender;
    /** current text appearance of host view */
    private int mCurrentTextAppearance;
    /** factory to create renderers*/
    private AbstractRendererFactory mRendererFactory;

    private RenderManager(Builder builder) {
        mHostView = builder.mHostView;
        mRendererFactory = builder.mRendererFactory;
        mEnableTitleRender = builder.mEnableTitleRender;
        // Seeds visibility from the host's wrapper so the first draw already honours a hidden
        // icon; this dereferences the host view, so withHostView must be called before build.
        mIsIconVisible = mHostView.getWrapper().getIsIconVisible();
        initRenderers(builder.mTitleRendererClassList, builder.mIconRendererClassList);
    }

    /**
     * do something on all managed renderers
     */
    private void forEachRenderer(Consumer<IRenderer> action) {
        // Title renderers are visited before icon renderers for every event sent through this
        // helper.
        if (mTitleRendererList != null) {
            mTitleRendererList.forEach(action);
        }
        if (mIconRendererList != null) {
            mIconRendererList.forEach(action);
        }
    }

    /**
     * send app info model object to an icon renderer
     */
    private static void dispatchApplicationInfoToIconRenderer(AppInfo appInfo, IIconRenderer iRenderer) {
        iRenderer.onBindApplicationInfo(appInfo);
    }

    /**
     * send app info model object to a title renderer
     */
    private static void dispatchApplicationInfoToTitleRenderer(AppInfo appInfo, ITitleRenderer iRenderer) {
        iRenderer.onBindApplicationInfo(appInfo);
    }

    private static void dispatchViewReset(BubbleTextView bubbleTextView, IRenderer iRenderer) {
        iRenderer.onViewReset(bubbleTextView);
    }

    private void initRenderers(List<Class<? extends ITitleRenderer>> titleRendererClassList,
            List<Class<? extends IIconRenderer>> iconRendererClassList) {
        // With no factory, both lists stay null and every dispatch, draw and title render becomes
        // a no-op. The Builder defaults to DefaultRendererFactory, so this only happens after
        // setRendererFactory(null).
        if (mRendererFactory == null) {
            log(TAG, "renderer factory is null!");
            return;
        }
        Context context = mHostView == null ? null : mHostView.getContext();
        if (iconRendererClassList != null && !iconRendererClassList.isEmpty()) {
            mIconRendererList = new CopyOnWriteArrayList<>();
            for (Class<? extends IIconRenderer> clazz : iconRendererClassList) {
                // Passing this manager lets a renderer call back into it, for example
                // requestInvalidate or registerExport; a null from the factory is skipped, so the
                // list may end up empty but non-null.
                IIconRenderer iRenderer = mRendererFactory.createIconRenderer(clazz, context, this);
                if (iRenderer != null) {
                    mIconRendererList.add(iRenderer);
                }
            }
        }
        if (titleRendererClassList != null && !titleRendererClassList.isEmpty()) {
            mTitleRendererList = new CopyOnWriteArrayList<>();
            for (Class<? extends ITitleRenderer> clazz : titleRendererClassList) {
                ITitleRenderer iRenderer = mRendererFactory.createTitleRenderer(clazz, context, this);
                if (iRenderer != null) {
                    mTitleRendererList.add(iRenderer);
                }
            }
        }

        // sort the renderer list by priority
        if (mIconRendererList != null) {
            // Icon renderers run in ascending key order, while title renderers are reversed so the
            // highest key is tried first. With keys 1, 5, 3, icons run 1, 3, 5 and titles 5, 3, 1;
            // List.sort is stable, so equal keys keep the order they were added.
            mIconRendererList.sort(Comparator.comparingInt(new IconRendererPriorityKey()));
        }
        if (mTitleRendererList != null) {
            mTitleRendererList.sort(Collections.reverseOrder(Comparator.comparingInt(new TitleRendererPriorityKey())));
        }
    }

    /**
     * The message is formatted only when debug logging is enabled. The class TAG is always passed
     * first, and the caller's tag goes along with the message.
     */
    public static void log(String tag, String msgFormat, Object... args) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, tag, String.format(msgFormat, args));
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * update cover drawable with the pending renderer drawables, reusing the existing
     * layer cover drawable when possible
     */
    private void updateCoverDrawables(List<Drawable> drawables) {
        // Without a recorded OplusFastBitmapDrawable there is nothing to attach covers to.
        if (mCurrentIconDrawable == null) {
            return;
        }
        AbstractCoverDrawable coverDrawable = mCurrentIconDrawable.getCoverDrawable();
        // A new layer cover is installed only when there are drawables and the icon does not
        // already hold ours, for example after a new icon drawable was set. Otherwise an existing
        // LayerCoverDrawable on the icon is adopted. In the last branch, mLayerCoverDrawable keeps
        // its previous value.
        if (drawables != null && drawables.size() > 0
                && (coverDrawable == null || coverDrawable != mLayerCoverDrawable)) {
            // first add renderer drawable to cover drawable
            mLayerCoverDrawable = new LayerCoverDrawable();
            mCurrentIconDrawable.setCoverDrawable(mLayerCoverDrawable);
        } else if (coverDrawable instanceof LayerCoverDrawable) {
            mLayerCoverDrawable = (LayerCoverDrawable) coverDrawable;
        } else {
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "coverDrawable = " + coverDrawable + "Callers = " + Debug.getCallers(10));
            }
        }
        // Reached when no drawables have arrived yet and the icon has no layer cover to adopt.
        if (mLayerCoverDrawable == null) {
            return;
        }
        // Example: a pass yielding two drawables on a bare icon creates a layer and sets two
        // layers; a later pass yielding none adopts that same cover and clears it, so stale
        // overlays disappear.
        if (drawables == null || drawables.size() <= 0) {
            mLayerCoverDrawable.clearLayers();
        } else {
            mLayerCoverDrawable.setLayers(drawables);
        }
    }

    /**
     * Rejects params without an item, since title renderers' accept takes that item.
     */
    private boolean validateTitleParams(TitleRenderParams params) {
        if (params.mItemInfo == null) {
            log(TAG, "err:RenderParams.mItemInfo is null!");
            return false;
        }
        return true;
    }

    public void beforeTextViewOnMeasure(BubbleTextView bubbleTextView, int widthMeasureSpec, int heightMeasureSpec) {
        forEachRenderer(
                renderer -> renderer.beforeTextViewOnMeasure(bubbleTextView, widthMeasureSpec, heightMeasureSpec));
    }

    /**
     * find export implementation object registered by specific renderers
     */
    public Object findExportImpl(Class<?> clazz) {
        return mExportImplMap.get(clazz);
    }

    /**
     * the text appearance recorded at the last onTextAppearanceChanged call
     */
    public int getCurrentTextAppearance() {
        return mCurrentTextAppearance;
    }

    public BubbleTextView getHostView() {
        return mHostView;
    }

    /**
     * Matches on the exact runtime class, so subclasses of targetClass are not found. The cast is
     * valid because the class equals a subclass of AbstractTitlePrefixRenderer. Returns the bounds
     * of the first match with a drawable, or an empty Rect.
     */
    public Rect getTitlePrefixDrawableBounds(Class<? extends AbstractTitlePrefixRenderer> targetClass) {
        Rect bounds = new Rect();
        if (targetClass == null) {
            return bounds;
        }
        if (mTitleRendererList == null) {
            log(TAG, "failed to get prefix drawable bounds, renderer list is empty!");
            return bounds;
        }
        for (ITitleRenderer renderer : mTitleRendererList) {
            if (!targetClass.equals(renderer.getClass())) {
                continue;
            }
            Drawable drawable = ((AbstractTitlePrefixRenderer) renderer).getDrawable();
            if (drawable == null) {
                continue;
            }
            drawable.copyBounds(bounds);
            break;
        }
        return bounds;
    }

    /**
     * The first renderer returning true consumes the event, and later renderers never see it;
     * title renderers are asked before icon renderers.
     */
    @Override
    public boolean handleOnTouchEvent(BubbleTextView bubbleTextView, MotionEvent event) {
        if (mTitleRendererList != null) {
            for (ITitleRenderer iRenderer : mTitleRendererList) {
                if (iRenderer.handleOnTouchEvent(bubbleTextView, event)) {
                    return true;
                }
            }
        }
        if (mIconRendererList != null) {
            for (IIconRenderer iRenderer : mIconRendererList) {
                if (iRenderer.handleOnTouchEvent(bubbleTextView, event)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only icon renderers hear about attach and detach; title renderers are not notified.
     */
    public void onAttachFromWindowExitPoint() {
        if (mIconRendererList != null) {
            // send to icon renderer only
            mIconRendererList.forEach(new IconRendererAttachConsumer());
        }
    }

    // below are related method to notify renderer's listeners in turn
    public void onBindApplicationInfo(AppInfo appInfo) {
        // Unlike forEachRenderer, bind events reach icon renderers before title renderers.
        if (mIconRendererList != null) {
            mIconRendererList.forEach(iconRenderer -> dispatchApplicationInfoToIconRenderer(appInfo, iconRenderer));
        }
        if (mTitleRendererList != null) {
            mTitleRendererList.forEach(titleRenderer -> dispatchApplicationInfoToTitleRenderer(appInfo, titleRenderer));
        }
    }

    public void onBindWorkspaceItem(WorkspaceItemInfo itemInfo, boolean isReBind) {
        if (mIconRendererList != null) {
            mIconRendererList.forEach(renderer -> renderer.onBindWorkspaceItem(itemInfo, isReBind));
        }
        if (mTitleRendererList != null) {
            mTitleRendererList.forEach(renderer -> renderer.onBindWorkspaceItem(itemInfo, isReBind));
        }
    }

    public void onDetachedFromWindowEntryPoint() {
        if (mIconRendererList != null) {
            // send to icon renderer only
            mIconRendererList.forEach(new IconRendererDetachConsumer());
        }
    }

    /**
     * Only gates renderIcon; title rendering ignores this flag.
     */
    public void onIconVisibleChanged(boolean isVisible) {
        mIsIconVisible = isVisible;
    }

    /**
     * Must run before the next before-icon draw pass, because updateCoverDrawables attaches layers
     * to the drawable recorded here; any other drawable type disables cover layering.
     */
    public void onInterceptSetIcon(Drawable iconDrawable) {
        // we can rest our cover drawable here
        if (iconDrawable instanceof OplusFastBitmapDrawable) {
            mCurrentIconDrawable = (OplusFastBitmapDrawable) iconDrawable;
        } else {
            // not container current icon here, when render implement draw, we could just do nothing.
            mCurrentIconDrawable = null;
        }
    }

    public void onTextAlphaChange(float textAlpha) {
        if (mTitleRendererList != null) {
            for (ITitleRenderer iRenderer : mTitleRendererList) {
                iRenderer.onTextAlphaChange(textAlpha);
            }
        }
    }

    /**
     * Recorded before dispatch so a renderer calling getCurrentTextAppearance during its callback
     * already sees the new value.
     */
    public void onTextAppearanceChanged(int textAppearance) {
        // record current text appearance, for we may change it in onTextAppearanceChanged event;
        mCurrentTextAppearance = textAppearance;
        forEachRenderer(renderer -> renderer.onTextAppearanceChanged(textAppearance));
    }

    public void onViewReset(BubbleTextView bubbleTextView) {
        forEachRenderer(renderer -> dispatchViewReset(bubbleTextView, renderer));
    }

    public void onViewSelectStateChanged(boolean isSelect) {
        if (mIconRendererList != null) {
            mIconRendererList.forEach(renderer -> renderer.onViewSelectStateChanged(isSelect));
        }
        if (mTitleRendererList != null) {
            mTitleRendererList.forEach(renderer -> renderer.onViewSelectStateChanged(isSelect));
        }
    }

    public void registerExport(Class<?> clazz, Object ins) {
        mExportImplMap.put(clazz, ins);
    }

    /**
     * With isBeforeDrawIconStep true, each accepting renderer may add a cover drawable and draw
     * underneath; with false it only draws on top. acceptDraw is asked again on every pass, so a
     * renderer can opt in or out per frame.
     */
    public void renderIcon(Canvas canvas, boolean isBeforeDrawIconStep) {
        if (!mIsIconVisible) {
            // we should not draw when icon is invisible
            return;
        }
        if (mIconRendererList == null) {
            return;
        }
        mPendingRenderDrawables.clear();
        mIconRendererList.forEach(renderer -> {
            if (!renderer.acceptDraw(this, mHostView, renderer.getParams())) {
                return;
            }
            if (isBeforeDrawIconStep) {
                // Cover drawables are collected in list order, ascending priority key, and that
                // order is passed on to setLayers.
                Drawable drawable = renderer.renderAsBitmapCover();
                if (drawable != null) {
                    mPendingRenderDrawables.add(drawable);
                }
                renderer.renderBeforeIconDrawn(canvas, this);
            } else {
                renderer.renderAfterIconDrawn(canvas, this);
            }
        });
        // Runs even when nothing was collected, so covers from an earlier frame are cleared.
        if (isBeforeDrawIconStep) {
            // update bitmap cover drawable , that will draw on icon in draw method
            // update this cover at beforeDrawDrawableStep, make sure we have convert correct bitmap covers
            updateCoverDrawables(mPendingRenderDrawables);
        }
    }

    /**
     * Returns null when there is no result to apply: title rendering disabled, missing title or
     * item, no title renderers, or none producing output. When the text should be hidden, it
     * returns a result with empty text instead.
     */
    public TitleRenderResult renderTitle(CharSequence originTitle, TitleRenderParams params) {
        if (!mEnableTitleRender) {
            log(TAG, "Title render is disabled.");
            return null;
        }
        if (originTitle == null) {
            log(TAG, "Title is null!");
            return null;
        }
        // drop render if the params carry no item info
        if (!validateTitleParams(params)) {
            return null;
        }
        if (!params.mShouldTextBeVisible) {
            log(TAG, "shouldTextBeVisible is false!");
            return new TitleRenderResult("");
        }

        TitleRenderResult fakeDecoratedTitle = null;
        // A null list means no title renderer was created, so no rendering takes place.
        // Renderers are tried in priority order until one returns a non-null result.
        if (mTitleRendererList == null) {
            return null;
        }
        for (ITitleRenderer iRenderer : mTitleRendererList) {
            // The item check cannot fail after validation. A null host makes a renderer count as
            // accepting but skips render, so the result stays null and the loop moves on.
            if (params.mItemInfo == null
                    || mHostView == null
                    || iRenderer.accept(this, mHostView.getContext(), params.mItemInfo, params)) {
                if (mHostView != null) {
                    fakeDecoratedTitle = iRenderer.render(mHostView, originTitle, params);
                }
                // A renderer that accepts but yields null does not end the search. Example: if the
                // highest-priority renderer returns null and the next returns a result, that
                // second result is used.
                if (fakeDecoratedTitle == null) {
                    if (LogUtils.isLoggableDebug()) {
                        log(TAG, "title render finish without result! renderer:%s",
                                iRenderer.getClass().getSimpleName());
                    }
                    continue;
                }
                if (LogUtils.isLoggableDebug()) {
                    log(TAG, "title render finish,result:%s, renderer:%s",
                            fakeDecoratedTitle, iRenderer.getClass().getSimpleName());
                }
                // Lets the caller keep a renderer from blocking the normal label being applied,
                // whatever the renderer decided.
                if (params.mForceNotInterceptApplyLabel) {
                    fakeDecoratedTitle.interceptApplyLabel = false;
                }
                break;
            }
        }
        return fakeDecoratedTitle;
    }

    public void requestInvalidate() {
        if (mHostView != null) {
            mHostView.invalidate();
        }
    }

    /**
     * force request title render by applying the label of the host view's item again
     */
    public void requestRenderTitle() {
        // Only a host tagged with an ItemInfoWithIcon has a label to apply again; otherwise this
        // does nothing.
        if (mHostView == null || !(mHostView.getTag() instanceof ItemInfoWithIcon)) {
            return;
        }
        mHostView.mOPlusBtvExtV2.applyLabel((ItemInfoWithIcon) mHostView.getTag());
    }

    /**
     * Defaults: title rendering enabled and a DefaultRendererFactory. Adding the same class twice
     * makes the factory create two renderers of that class.
     */
    public static final class Builder {
        private List<Class<? extends IIconRenderer>> mIconRendererClassList;
        private List<Class<? extends ITitleRenderer>> mTitleRendererClassList;
        private BubbleTextView mHostView;
        private boolean mEnableTitleRender = true;
        private AbstractRendererFactory mRendererFactory = new DefaultRendererFactory();

        public Builder addIconRenderer(Class<? extends IIconRenderer> clazz) {
            if (mIconRendererClassList == null) {
                mIconRendererClassList = new ArrayList<>();
            }
            mIconRendererClassList.add(clazz);
            return this;
        }

        public Builder addTitleRenderer(Class<? extends ITitleRenderer> clazz) {
            if (mTitleRendererClassList == null) {
                mTitleRendererClassList = new ArrayList<>();
            }
            mTitleRendererClassList.add(clazz);
            return this;
        }

        /**
         * The host view must already be set here, because the constructor reads its wrapper
         * immediately.
         */
        public RenderManager build() {
            return new RenderManager(this);
        }

        public Builder setRendererFactory(AbstractRendererFactory rendererFactory) {
            mRendererFactory = rendererFactory;
            return this;
        }

        public Builder setTitleRenderDisable() {
            mEnableTitleRender = false;
            return this;
        }

        public Builder setTitleRenderEnable() {
            mEnableTitleRender = true;
            return this;
        }

        public Builder withHostView(BubbleTextView bubbleTextView) {
            mHostView = bubbleTextView;
            return this;
        }
    }
}
