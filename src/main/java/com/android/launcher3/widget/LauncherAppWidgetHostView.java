/*
 * Workspace widget host view that keeps the widget's item in its tag, an optional title view below
 * it paired with a name helper, and flags for drag, animation and the resize frame. Long presses
 * go through a CheckLongPressHelper, except when this widget is the visible view of a stack, whose
 * helper then takes over; a touch that ends before the long press fires cancels it. Provider
 * lookup, title rules and container lookup read the tag and the parent, so setItemInfo and
 * attaching to a parent must come first for them to give useful answers.
 */
package com.android.launcher3.widget;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.CheckLongPressHelper;
import com.android.launcher3.Launcher;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.widget.utils.WidgetNameHelper;

/**
 * The widget host view of the launcher's workspace: long press, the widget's title below it,
 * drag and resize states and the delete hint.
 */
public class LauncherAppWidgetHostView extends NavigableAppWidgetHostView
        implements View.OnLongClickListener, com.android.launcher3.stack.view.IMultipleSizeView,
        com.android.launcher3.views.BaseDragLayer.TouchCompleteListener {

    protected final Launcher mLauncher;
    protected final ActivityContext mActivity;
    protected final CheckLongPressHelper mLongPressHelper;
    protected final android.graphics.Rect mSpanRect = new android.graphics.Rect();
    protected WidgetNameHelper mWidgetNameHelper;
    protected OplusBubbleTextView mSelfTitle;
    protected boolean mIsDraggingOrAnim;
    protected boolean mResizeFrameShow;
    protected boolean mTitleVisible = true;
    protected float mScaleToFit = 1f;
    protected final android.graphics.Rect mDeleteIconRect = new android.graphics.Rect();

    public LauncherAppWidgetHostView(Context context) {
        super(context);
        // Both are set once here from the context and never changed afterwards.
        mLauncher = Launcher.getLauncherOrNull(context);
        mActivity = ActivityContext.lookupContextNoThrow(context);
        mLongPressHelper = new CheckLongPressHelper(this, this);
        setAccessibilityDelegate(null);
    }

    public Launcher getLauncher() {
        return mLauncher;
    }

    public LauncherAppWidgetInfo getItemInfo() {
        // A tag of any other type, or none, gives null, so callers must allow for a view not yet
        // given its item.
        return getTag() instanceof LauncherAppWidgetInfo ? (LauncherAppWidgetInfo) getTag() : null;
    }

    /** Gives the view the item it shows. */
    public void setItemInfo(LauncherAppWidgetInfo info) {
        setTag(info);
    }

    /** Binds the view to another widget id of the given provider. */
    public void changeAppWidgetId(int appWidgetId, android.content.ComponentName provider) {
        android.appwidget.AppWidgetProviderInfo info =
                android.appwidget.AppWidgetManager.getInstance(getContext()).getAppWidgetInfo(appWidgetId);
        // Rebinds only when the platform knows the id and, if a provider is given, it matches;
        // otherwise the view silently keeps its current widget.
        if (info != null && (provider == null || provider.equals(info.provider))) {
            setAppWidget(appWidgetId, info);
        }
    }

    public CheckLongPressHelper getLongPressHelper() {
        // The widget a stack shows hands its long press to the stack, as a card there does
        View group = com.android.launcher3.stack.utils.CommonUtils.getGroupView(this, false);
        if (group instanceof com.android.launcher3.stack.view.IGroupView
                && ((com.android.launcher3.stack.view.IGroupView) group).getCurrentVisibleView(false) == this) {
            return ((com.android.launcher3.stack.view.IGroupView) group).getLongPressHelper();
        }
        return mLongPressHelper;
    }

    /** The touch the drag layer followed for this widget ended: a long press not yet done is dropped. */
    @Override
    public void onTouchComplete() {
        // A long press that already fired is left alone; one still pending is cancelled so it
        // cannot fire after the touch ends.
        if (!mLongPressHelper.hasPerformedLongPress()) {
            mLongPressHelper.cancelLongPress();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Turns the helper's long-click callback into the view's own long click.
        return performLongClick();
    }

    /** Whether the widget sits in a stack. */
    public boolean isStackItem() {
        LauncherAppWidgetInfo info = getItemInfo();
        // Needs a positive container and a parent other than ShortcutAndWidgetContainer, so a
        // widget placed directly in the grid is never a stack item.
        return info != null && info.container > 0 && !(getParent() instanceof com.android.launcher3.ShortcutAndWidgetContainer);
    }

    /** The title view of the widget (shown below it), or null. */
    public OplusBubbleTextView getSelfTitle() {
        return mSelfTitle;
    }

    /** The title shown for the widget: its own title view. */
    public OplusBubbleTextView getTitle() {
        return mSelfTitle;
    }

    /** Hides the widget's title (keeping its space) or shows it again. */
    public void hideOrShowItemTitle(boolean hide) {
        if (mSelfTitle != null) {
            // INVISIBLE keeps the title's layout space, unlike the GONE that setSelfTitleVisible
            // uses.
            mSelfTitle.setVisibility(hide ? INVISIBLE : VISIBLE);
        }
    }

    /** The radius (px) of the widget's rounded corners; the enforced radius by default. */
    public int getWidgetCornerRadius() {
        // Rounded to whole pixels: 12.5 gives 13.
        return Math.round(mEnforcedCornerRadius);
    }

    @Override
    public OplusBubbleTextView getWidgetName() {
        return mSelfTitle;
    }

    /** The component of the widget's provider, from the bound info or else the item. */
    public android.content.ComponentName getProvider() {
        android.appwidget.AppWidgetProviderInfo info = getAppWidgetInfo();
        // Prefers the bound provider info; before binding, or when it has no provider, falls back
        // to the item's providerName, and gives null when neither exists.
        if (info != null && info.provider != null) {
            return info.provider;
        }
        LauncherAppWidgetInfo item = getItemInfo();
        return item == null ? null : item.providerName;
    }

    public void setSelfTitle(OplusBubbleTextView title) {
        mSelfTitle = title;
        // The name helper is rebuilt for each new title and dropped with a null one, so the two
        // always belong together.
        mWidgetNameHelper = title == null ? null : new WidgetNameHelper(this, title);
    }

    public void setSelfTitleVisible(Boolean visible) {
        if (mSelfTitle != null) {
            // A null Boolean counts as false and hides the title with GONE, freeing its space.
            mSelfTitle.setVisibility(Boolean.TRUE.equals(visible) ? VISIBLE : GONE);
        }
    }

    public void setTitleVisible(boolean visible) {
        mTitleVisible = visible;
        // Keeps the requested value in mTitleVisible even when noNeedTitle forces the title
        // hidden.
        setSelfTitleVisible(visible && !noNeedTitle());
    }

    /** Whether the widget shows no title (cards, 1x1 widgets). */
    public boolean noNeedTitle() {
        LauncherAppWidgetInfo info = getItemInfo();
        // && binds tighter than ||: no item, or a span of at most 1 by 1, means no title, while 1
        // by 2 has one.
        return info == null || info.spanX <= 1 && info.spanY <= 1;
    }

    /** Whether the widget draws without the default padding. */
    public boolean noNeedPadding() {
        return false;
    }

    /** Whether the view has a usable size (not zero, not larger than its cells). */
    public boolean isValidWidgetViewSize() {
        // Only checks that both sides are positive; before the first layout both are zero, which
        // fails.
        return getWidth() > 0 && getHeight() > 0;
    }

    /** Redraws the widget and its title. */
    public void invalidateView() {
        invalidate();
        if (mSelfTitle != null) {
            mSelfTitle.invalidate();
        }
    }

    public android.graphics.Rect getDeleteIconRect() {
        return mDeleteIconRect;
    }

    /** Whether the widget has a shape other than a rectangle of its cells. */
    public boolean isIrregularWidget() {
        return false;
    }

    public float getScaleToFit() {
        return mScaleToFit;
    }

    /** A widget host is of the widget area type. */
    @Override
    public boolean isOfAreaWidgetType(int typeMask) {
        return (typeMask & TYPE_WIDGET) != 0;
    }

    /** The profile's default widget padding, or none when the profile does not inset widgets. */
    @Override
    public void getWidgetInset(com.android.launcher3.DeviceProfile profile, android.graphics.Rect inset) {
        // Empties the rect instead of leaving the caller's values, so a reused rect never keeps
        // stale insets.
        if (!profile.shouldInsetWidgets()) {
            inset.setEmpty();
        } else {
            inset.set(profile.config().getInv().defaultWidgetPadding);
        }
    }

    public void setIsDraggingOrAnim(boolean dragging) {
        mIsDraggingOrAnim = dragging;
    }

    public boolean isDraggingOrAnim() {
        return mIsDraggingOrAnim;
    }

    public void setResizeFrameShow(boolean show) {
        mResizeFrameShow = show;
        // Redraws so a change of the frame shows at once.
        invalidate();
    }

    /** Inflates the widget again from its provider. */
    public void reInflate() {
        // Without bound provider info nothing happens; otherwise the same id and info are applied
        // again.
        if (getAppWidgetInfo() != null) {
            setAppWidget(getAppWidgetId(), getAppWidgetInfo());
        }
    }

    /** The view holding this widget (a stack or a wrap container), or itself when asked. */
    public View getContainerView(boolean includeSelf) {
        // Any parent other than the grid's ShortcutAndWidgetContainer counts as the container; in
        // the grid the answer is this view or null, per includeSelf.
        if (getParent() instanceof View && !(getParent() instanceof com.android.launcher3.ShortcutAndWidgetContainer)) {
            return (View) getParent();
        }
        return includeSelf ? this : null;
    }

    public PointF getTranslationForCentering() {
        // A new zero point on every call, so callers may change it freely.
        return new PointF(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
}
