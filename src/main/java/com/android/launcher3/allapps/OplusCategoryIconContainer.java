/*
 * Shows one all-apps category as a square grid of app icons, or a single row of suggestion icons,
 * over a rounded background with a highlight stroke. The constructor reads the display type and
 * creates a fixed set of child BubbleTextViews, the last of them stacked. onFinishInflate sizes
 * each cell, and onMeasure, onLayout and onDraw then place and paint them in one of three
 * arrangements. bind() fills the children: category binding spills extra apps into the stacked
 * tile, which opens a CategoryFolder. Suggestion binding diffs against the previous item, inserts
 * a child and animates it during the next layout. mOldItem carries the last bound item between
 * binds.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import com.android.common.config.ConfigLogger;
import com.android.common.config.ScreenInfo;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.ScreenUtils;
import com.android.launcher.batchdrag.BatchDragViewManager;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher.views.AGSLGradientStrokeParam;
import com.android.launcher.views.AllAppsBatchTipView;
import com.android.launcher.views.GradientStrokeShader;
import com.android.launcher.views.HighlightStrokeDelegate;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.OplusStackedBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.allapps.categoryfolder.CategoryContextManager;
import com.android.launcher3.allapps.categoryfolder.CategoryFolder;
import com.android.launcher3.allapps.search.LauncherAppsSearchContainerLayout;
import com.android.launcher3.anim.iconsurfacemanager.IconSurfaceManager;
import com.android.launcher3.dot.OplusCategoryDotInfo;
import com.android.launcher3.dragndrop.OplusDragController;
import com.android.launcher3.folder.PreviewItemDrawingParams;
import com.android.launcher3.folder.big.stacked.StackedDrawable;
import com.android.launcher3.iconrender.impl.ISelectable;
import com.android.launcher3.keyboard.FocusIndicatorHelper;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.touch.ItemLongClickListener;
import com.android.launcher3.views.ActivityContext;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.graphics.OplusCanvas;
import com.oplus.os.OplusBuild;
import com.oplus.uxicon.helper.IconConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the inflate callback so that afterInflateFolder receives the folder requested through
 * CategoryFolder.fromXml in onBindCategory.
 */
public class OplusCategoryIconContainer extends ViewGroup implements CategoryFolder.InflateCallback {

    private static final String TAG = "OplusCategoryIconContainer";

    /**
     * Values shared by the add, remove and gone spring animations: alpha and scale move between
     * the MIN/MAX pairs, and the BOUNCE_* and RESPONSE_* values are handed to each spring force.
     */
    private static final float BOUNCE_ALPHA = 0.0F;
    private static final float MAX_ALPHA = 1.0F;
    private static final float MIN_ALPHA = 0.0F;
    private static final float MAX_SCALE = 1.0F;
    private static final float BOUNCE_SCALE = 0.35F;
    private static final float MIN_SCALE_SHOW = 0.5F;
    private static final float MIN_SCALE_HIDE = 0.0F;
    private static final float RESPONSE_SCALE = 0.4F;
    private static final float RESPONSE_ALPHA_SHOW = 0.3F;
    private static final float RESPONSE_ALPHA_HIDE = 0.2F;

    private static final int COLUMN_TWO = 2;
    private static final int COLUMN_FOUR = 4;
    private static final int COLUMN_EIGHT = 8;
    public static final int DISPLAY_SUGGESTION_ICON = 0;
    public static final int DISPLAY_CATEGORY_ICON = 1;
    public static final int MAX_NUM = 4;
    public static final int MAX_NUM_UNFOLD = 8;
    public static final int MAX_NUM_RECENT_INSTALL = 12;
    /**
     * Used by initIconSize: the free width is cut into DIVIDED_NUM_OF_PADDING equal paddings, and
     * each cell gets its icon plus MULTI_NUM_OF_PADDING / COLUMN_TWO of them.
     */
    private static final int MULTI_NUM_OF_PADDING = 3;
    private static final int DIVIDED_NUM_OF_PADDING = 5;
    /**
     * Compared with the configured icon radius to decide whether the suggestion background is
     * drawn as a full pill.
     */
    private static final int ICON_RADIUS_CIRCLE = 75;
    private static final int FOLDER_PARAM_NUM_2 = 2;
    private static final int FOLDER_PARAM_NUM_3 = 3;
    private static final int FOLDER_PARAM_NUM_5 = 5;

    /**
     * Null until afterInflateFolder runs; the stacked tile's click handler and
     * onCategoryItemRemoved do nothing while it is null.
     */
    public CategoryFolder mFolder;
    /**
     * Read from the iconType attribute; it picks suggestion or category binding, the row count in
     * onMeasure and the layout path.
     */
    private int mDisplay = DISPLAY_CATEGORY_ICON;
    /**
     * Width and height of every child cell. It is zero until initIconSize runs, and initIconSize
     * uses zero as its "not yet computed" mark.
     */
    private int mIconWidth;
    /**
     * Applied to all four sides by initPadding, so the start padding read in onLayout equals this
     * value.
     */
    private int mCategoryInnerPadding;
    /**
     * Horizontal inset of the background, updated only by the tablet branch of onDraw.
     * getCategoryPadding returns zero until that branch has drawn once.
     */
    private int mStartPadding;
    private Paint mPaint = null;
    private boolean mIsRtl = false;
    /**
     * Index of a suggestion child inserted by handleItemAdded, or -1 when none. animateAdd
     * consumes it on the next layout, and while it is set reconcileSuggestionChildCount keeps one
     * child beyond the maximum.
     */
    private int mPendingAddIndex = -1;
    /**
     * Taken from the adapter on every category bind and passed to the folder when the stacked tile
     * is clicked.
     */
    private AllAppsBatchTipView mBatchTipButtonDialog;
    /**
     * Rebuilt on every category bind. It is handed to the folder both in bind and in
     * afterInflateFolder, so a folder that finishes inflating late still gets the latest contents.
     */
    private FolderInfo mInfo = null;
    private boolean mNeedCircleBg = false;
    /**
     * Last adapter item bound. Category binding compares list sizes against it, suggestion binding
     * diffs against it, and animateGone's callback reads it when the fade ends.
     */
    private BaseAllAppsAdapter.CategoryAdapterItem mOldItem;

    /**
     * onLayout sets its bounds and corner style; onDraw paints it, shifted to the background's
     * left edge.
     */
    private HighlightStrokeDelegate mHighlightStrokeDelegate = new HighlightStrokeDelegate(this,
            AGSLGradientStrokeParam.defaultStrokeParam("CategoryIconContainer"));

    /**
     * Installed as the focus-change listener on every bound child, and removed again from children
     * that are hidden.
     */
    private final FocusIndicatorHelper mFocusHelper = new FocusIndicatorHelper
            .SimpleFocusIndicatorHelper(this);

    private final DeviceProfile mDeviceProfile;

    /**
     * Read once here; it switches icon sizing, the child count, the column count, the layout path
     * and the background shape.
     */
    private boolean mIsSupportNewTabletLayout;

    public OplusCategoryIconContainer(Context context) {
        this(context, null);
    }

    public OplusCategoryIconContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OplusCategoryIconContainer(Context context, AttributeSet attrs,
            int defStyle) {
        // Order matters: mIsSupportNewTabletLayout must be set before initChildView, because
        // getMaxChildCount reads it. mDisplay must be set before initBgConfig, which reads both
        // values.
        super(context, attrs, defStyle);
        mDeviceProfile = ActivityContext.lookupContext(context).getDeviceProfile();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CategoryIcon,
                defStyle, 0);
        // Falls back to the category grid when the attribute is absent.
        mDisplay = a.getInteger(R.styleable.CategoryIcon_iconType, DISPLAY_CATEGORY_ICON);
        a.recycle();
        mIsRtl = Utilities.isRtl(getResources());
        mIsSupportNewTabletLayout = TabletDrawerNewLayoutConfig.isEnabled();
        setWillNotDraw(false); // enable drawing in onDraw(Canvas)
        initChildView();
        initBgConfig();
        mHighlightStrokeDelegate.initialize();
    }

    /**
     * Creates the fill paint used by onDraw and decides mNeedCircleBg. Only the suggestion
     * container outside the new tablet layout can get the round background; every other case
     * returns right after the paint is set up.
     */
    private void initBgConfig() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getContext().getColor(R.color.category_bg_color));
        mPaint.setStyle(Paint.Style.FILL);

        if (mDisplay != DISPLAY_SUGGESTION_ICON || mIsSupportNewTabletLayout) {
            return;
        }
        IconConfig iconConfig = LauncherIconConfig.getInstance().getIconConfig();
        // At or above this OS version, a circular icon radius alone selects the round background.
        // Below it, the theme and shape values must also match the ones tested here.
        if (OplusBuild.getOplusOSVERSION() >= 37) {
            if (iconConfig.getIconRadius() == ICON_RADIUS_CIRCLE) {
                mNeedCircleBg = true;
            }
        } else {
            if (iconConfig.getTheme() == 3 && iconConfig.getIconShape() == 0
                    && iconConfig.getIconRadius() == ICON_RADIUS_CIRCLE) {
                mNeedCircleBg = true;
            }
        }
    }

    /**
     * Creates getMaxChildCount children with the stacked one last. For example, a maximum of 4
     * gives three plain icons plus one stacked tile at index 3, which onBindCategory uses for
     * overflow apps.
     */
    private void initChildView() {
        int childCount = getMaxChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            addNewChildView(false);
        }
        addNewChildView(true);
    }

    /**
     * Runs initIconSize before initPadding because the padding is the mCategoryInnerPadding value
     * that initIconSize computes.
     */
    @Override
    public void onFinishInflate() {
        initIconSize();
        initPadding();
        super.onFinishInflate();
    }

    /**
     * Computes mInfo-independent sizes once. All arithmetic is integer, and in each width formula
     * the padding is multiplied by 3 before being halved.
     */
    private void initIconSize() {
        if (mIconWidth != 0) {
            return;
        }
        // Example: icon 100 px and extra width 150 give contentWidth 250, padding (250 - 200) / 5
        // = 10 and cell width 10 * 3 / 2 + 100 = 115.
        if (mIsSupportNewTabletLayout) {
            int iconSizePx = mDeviceProfile.icon().getCategoryIconSizePx();
            int contentWidth = iconSizePx + TabletDrawerNewLayoutConfig
                    .getCategoryContainerExtraWidth(getResources());
            mCategoryInnerPadding = (contentWidth - iconSizePx * COLUMN_TWO) / DIVIDED_NUM_OF_PADDING;
            mIconWidth = (mCategoryInnerPadding * MULTI_NUM_OF_PADDING) / COLUMN_TWO + iconSizePx;
        } else {
            int result;
            // Four icons share the dp_280 width with eight paddings. Example: 700 px and 120 px
            // icons give padding (700 - 480) / 8 = 27 and cell width 120 + 81 / 2 = 160.
            if (ScreenUtils.isFoldScreenExpanded() || AppFeatureUtils.isTablet()) {
                int categoryShowNum = COLUMN_FOUR;
                mCategoryInnerPadding = (getResources()
                        .getDimensionPixelSize(R.dimen.dp_280)
                        - mDeviceProfile.icon().getCategoryIconSizePx() * categoryShowNum)
                        / (COLUMN_EIGHT);
                result = mDeviceProfile.icon().getCategoryIconSizePx()
                        + mCategoryInnerPadding * MULTI_NUM_OF_PADDING / COLUMN_TWO;
            } else {
                // Half the screen width, minus the page and folder start paddings and two icons,
                // split into five. Example: 540 - 40 - 20 - 300 = 180, so padding 36 and cell
                // width 150 + 108 / 2 = 204.
                mCategoryInnerPadding = (ScreenInfo.getDisplayScreenSize(getContext())[0] / COLUMN_TWO
                        - CategoryIconDimenManager.getCategoryPagePaddingStart(getContext())
                        - CategoryIconDimenManager.getCategoryFolderPaddingStart(getResources())
                        - mDeviceProfile.icon().getCategoryIconSizePx() * COLUMN_TWO) / (DIVIDED_NUM_OF_PADDING);
                result = mDeviceProfile.icon().getCategoryIconSizePx()
                        + mCategoryInnerPadding * MULTI_NUM_OF_PADDING / COLUMN_TWO;
            }
            mIconWidth = result;
        }
    }

    private void initPadding() {
        int categoryPadding = mCategoryInnerPadding;
        setPadding(categoryPadding, categoryPadding, categoryPadding, categoryPadding);
    }

    /**
     * Appends at the end, so initChildView's order gives the stacked tile the last index.
     */
    private void addNewChildView(boolean stacked) {
        addView(inflateChildView(stacked));
    }

    /**
     * Inflates without attaching so the caller chooses where the view goes; handleItemAdded
     * inserts it at a given index. The long-click handler acts only when the view is enabled and
     * all apps is in select state. A stacked tile whose tag is not a single AppInfo returns false
     * and is left to other handling.
     */
    private BubbleTextView inflateChildView(boolean stacked) {
        BubbleTextView view;
        if (stacked) {
            view = (BubbleTextView) LayoutInflater.from(getContext()).inflate(
                    R.layout.category_stacked_apps_icon, this, false);
        } else {
            view = (BubbleTextView) LayoutInflater.from(getContext()).inflate(
                    R.layout.category_apps_icon, this, false);
        }
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Launcher launcher =
                        Launcher.ACTIVITY_TRACKER.getCreatedActivity();
                if (v.isEnabled() && launcher != null
                        && launcher.isAllAppsViewInSelectState()) {
                    if (v instanceof OplusStackedBubbleTextView
                            && !(((OplusStackedBubbleTextView) v).getTag() instanceof AppInfo)) {
                        return false;
                    }
                    ItemLongClickListener.INSTANCE_ALL_APPS.onLongClick(v);
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    /**
     * Every child is measured as an exact square of mIconWidth. Only the first getMaxChildCount
     * children are measured, so an extra child kept during an add animation is not measured here.
     * The parent's width spec is passed through unchanged; only the height is fixed.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int childCount = getMaxChildCount();
        final int iconWidth = mIconWidth;
        // Measure each child.
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child != null) {
                child.measure(
                        MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY));
            }
        }
        // Two rows for the category grid and the tablet layout, one row for suggestions. Example:
        // cell 204 and padding 36 give 2 * 204 + 72 = 480 px.
        if (mIsSupportNewTabletLayout || mDisplay == DISPLAY_CATEGORY_ICON) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    COLUMN_TWO * iconWidth + getPaddingTop() + getPaddingBottom(),
                    MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    getPaddingTop() + getPaddingBottom() + iconWidth, MeasureSpec.EXACTLY));
        }


    }

    /**
     * Places the children, then runs animateAdd so a pending insert reads the children's new
     * positions. It then sizes the highlight stroke to match the background that onDraw paints.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childFullCount = getMaxChildCount();
        if (childFullCount == 0) {
            return;
        }
        final int iconSize = mIconWidth;
        final int padding = getPaddingStart();
        int folderPaddingStart =
                CategoryIconDimenManager.getCategoryFolderPaddingStart(getResources());
        if (mIsSupportNewTabletLayout) {
            onLayoutTablet(iconSize, padding, childFullCount);
        } else if (mDisplay == DISPLAY_CATEGORY_ICON) {
            onLayoutCategory(iconSize, padding, childFullCount);
        } else {
            // Suggestion row width available for icons, with the folder start padding taken off.
            final int interval = (r - l) - folderPaddingStart;
            onLayoutSuggestion(interval, childFullCount, iconSize, padding);
        }
        animateAdd();
        int radius;
        GradientStrokeShader.CornerType cornerType;
        float bgWidthMultiply;
        // The round background uses half the height as its radius with full corners, which makes a
        // pill.
        if (mNeedCircleBg) {
            radius = getHeight() / FOLDER_PARAM_NUM_2;
            cornerType = GradientStrokeShader.CornerType.FULL;
            bgWidthMultiply = 1.0f;
        } else if (mIsSupportNewTabletLayout) {
            // Twice the centring inset, rounded down to even, so the stroke width becomes
            // getWidth() minus both insets. Example: width 600, two cells of 115 and padding 10
            // give (600 - 230 - 20) / 2 * 2 = 350, a stroke 250 wide. onDraw shifts it by the 175
            // inset.
            int bgWidth = (getWidth() - mIconWidth * getColumn() - getPaddingStart() * FOLDER_PARAM_NUM_2)
                    / FOLDER_PARAM_NUM_2 * FOLDER_PARAM_NUM_2;
            radius = CategoryIconDimenManager.getCategoryBgRadius(getResources());
            cornerType = GradientStrokeShader.CornerType.BEZIER;
            bgWidthMultiply = 1.1f;
            folderPaddingStart = bgWidth;
        } else {
            radius = CategoryIconDimenManager.getCategoryBgRadius(getResources());
            cornerType = GradientStrokeShader.CornerType.BEZIER;
            bgWidthMultiply = 1.1f;
        }
        mHighlightStrokeDelegate.setRadius(radius, cornerType, bgWidthMultiply);
        // Outside the tablet layout, the stroke is folderPaddingStart narrower than the view, and
        // onDraw shifts it by half of that, so both sides are inset equally.
        mHighlightStrokeDelegate.updateLeftTopRightBottom(0, 0, getWidth() - folderPaddingStart,
                getHeight());
    }

    /**
     * Lays out one row at the top padding. The leftover width is spread over the columnNum - 1
     * gaps between icons. Example: interval 1000, four 200 px icons and padding 20 give margin
     * (1000 - 800 - 40) / 3 = 53, so icon i starts at i * 253 plus the start offset.
     */
    private void onLayoutSuggestion(int interval, int childFullCount, int iconSize,
            int padding) {
        final int columnNum = getColumn() - 1;
        final int margin = (interval - childFullCount * iconSize - padding * COLUMN_TWO)
                / columnNum;
        for (int i = 0; i < childFullCount; i++) {
            View view = getChildAt(i);
            int right, left;
            int bottom = padding + iconSize;
            // Right-to-left mirrors the same offsets from the right edge, so index 0 sits
            // rightmost.
            if (mIsRtl) {
                right = getWidth() - CategoryIconDimenManager.getCategoryFolderPaddingStart(getResources()) / COLUMN_TWO - padding
                        - i * iconSize - i * margin;
                left = right - iconSize;
                if (view != null) {
                    view.layout(left, padding, right, bottom);
                }
            } else {
                left = i * iconSize + i * margin
                        + CategoryIconDimenManager.getCategoryFolderPaddingStart(getResources()) / COLUMN_TWO + padding;
                right = left + iconSize;
                if (view != null) {
                    view.layout(left, padding, right, bottom);
                }
            }
        }
    }

    /**
     * Fills a row-major grid with no gaps, because mIconWidth already holds each cell's share of
     * the padding. Example: with 2 columns, child 3 lands in column 1, row 1, with top = padding +
     * iconSize.
     */
    private void onLayoutCategory(int iconSize, int padding, int childFullCount) {
        int columnNum = getColumn();
        for (int i = 0; i < childFullCount; i++) {
            View view = getChildAt(i);
            int columnIndex = i % columnNum;
            int rowIndex = i / columnNum;
            int right, left;
            int top = padding + rowIndex * iconSize;
            int bottom = top + iconSize;
            if (mIsRtl) {
                right = getWidth() - CategoryIconDimenManager.getCategoryFolderPaddingStart(getResources()) / COLUMN_TWO - padding
                        - columnIndex * iconSize;
                left = right - iconSize;
                if (view != null) {
                    view.layout(left, top, right, bottom);
                }
            } else {
                left = columnIndex * iconSize + CategoryIconDimenManager.getCategoryFolderPaddingStart(getResources()) / COLUMN_TWO + padding;
                right = left + iconSize;
                if (view != null) {
                    view.layout(left, top, right, bottom);
                }
            }
        }
    }

    /**
     * Centres the grid by splitting the leftover width equally on both sides. This is the same
     * horizontalPadding that onDraw uses for the background, so icons and background line up.
     */
    private void onLayoutTablet(int iconSize, int padding, int childFullCount) {
        int columnNum = getColumn();
        int horizontalPadding = (getWidth() - iconSize * columnNum - padding * COLUMN_TWO)
                / COLUMN_TWO;
        for (int i = 0; i < childFullCount; i++) {
            View view = getChildAt(i);
            int columnIndex = i % columnNum;
            int rowIndex = i / columnNum;
            int right, left;
            int top = padding + rowIndex * iconSize;
            int bottom = top + iconSize;
            if (mIsRtl) {
                right = getWidth() - horizontalPadding - padding - columnIndex * iconSize;
                left = right - iconSize;
                if (view != null) {
                    view.layout(left, top, right, bottom);
                }
            } else {
                left = columnIndex * iconSize + horizontalPadding + padding;
                right = left + iconSize;
                if (view != null) {
                    view.layout(left, top, right, bottom);
                }
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Paints the background rectangle for the current mode, then the highlight stroke. The canvas
     * is translated so the stroke's origin matches rect.left, and save/restore keeps that
     * translation from affecting anything drawn later. A null paint skips both.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paintTmp = mPaint;
        if (paintTmp == null) {
            return;
        }
        // Draw background.
        RectF rect;
        // The round background is inset by half the folder start padding on each side, with radius
        // half the height.
        if (mNeedCircleBg) {
            rect = new RectF(
                    CategoryIconDimenManager.getCategoryFolderPaddingStart(getResources()) / (float) FOLDER_PARAM_NUM_2,
                    0,
                    getWidth()
                            - CategoryIconDimenManager.getCategoryFolderPaddingStart(getResources()) / (float) FOLDER_PARAM_NUM_2,
                    getHeight());
            float bgRadius = getHeight() / FOLDER_PARAM_NUM_2;
            canvas.drawRoundRect(rect, bgRadius, bgRadius, paintTmp);
        } else if (mIsSupportNewTabletLayout) {
            int horizontalPadding = (getWidth() - mIconWidth * getColumn() - getPaddingStart() * FOLDER_PARAM_NUM_2)
                    / FOLDER_PARAM_NUM_2;
            OplusCanvas oplusCanvas = new OplusCanvas(canvas);
            rect = new RectF(horizontalPadding, 0, getWidth() - horizontalPadding, getHeight());
            float bgRadius = CategoryIconDimenManager.getCategoryBgRadius(getResources());
            oplusCanvas.drawSmoothRoundRect(rect, bgRadius, bgRadius, paintTmp, 1.1f);
            mStartPadding = horizontalPadding;
        } else {
            OplusCanvas oplusCanvas = new OplusCanvas(canvas);
            rect = new RectF(
                    CategoryIconDimenManager.getCategoryFolderPaddingStart(getResources()) / (float) FOLDER_PARAM_NUM_2,
                    0,
                    getWidth()
                            - CategoryIconDimenManager.getCategoryFolderPaddingStart(getResources()) / (float) FOLDER_PARAM_NUM_2,
                    getHeight());
            float bgRadius = CategoryIconDimenManager.getCategoryBgRadius(getResources());
            oplusCanvas.drawSmoothRoundRect(rect, bgRadius, bgRadius, paintTmp, 1.1f);
        }
        canvas.save();
        canvas.translate(rect.left, 0);
        mHighlightStrokeDelegate.onDraw(canvas);
        canvas.restore();
    }

    /**
     * Routes to suggestion or category binding. A pop-in animation is requested only when the list
     * grew by exactly one and still fits the children: old 2 and new 3 with a maximum of 4
     * animates, old 4 and new 5 does not. mOldItem is replaced before onBindCategory, so
     * animateGone's callback compares against the new list.
     */
    public void bind(
            CharSequence categoryName,
            BaseAllAppsAdapter.CategoryAdapterItem adapterItem,
            BaseAllAppsAdapter.ViewHolder holder,
            BaseAllAppsAdapter<?> adapter, int pos) {
        int maxChildCount = getMaxChildCount();
        int itemSize = adapterItem.itemInfoList.size();
        if (mDisplay == DISPLAY_SUGGESTION_ICON) {
            onBindSuggestion(adapterItem, adapter, maxChildCount, itemSize);
        } else {
            boolean needShowAnim = mOldItem != null && mOldItem.itemInfoList.size() == itemSize - 1
                    && itemSize <= maxChildCount && itemSize >= 2;
            mOldItem = adapterItem;

            // The folder gets a fresh FolderInfo whose entries come from makeWorkspaceItem, all
            // with the same container value, titled with the category name.
            mInfo = new FolderInfo();
            mInfo.contents.clear();
            mInfo.contents.addAll(
                    adapterItem.itemInfoList.stream().map(itemInfo -> {
                        WorkspaceItemInfo info = itemInfo.makeWorkspaceItem(
                                getContext());
                        info.container = -201;
                        return info;
                    }).toList()
            );
            mInfo.title = categoryName;
            if (mFolder != null) {
                mFolder.bind(mInfo);
            }
            // The adapter must be an OplusAllAppsGridAdapter; the cast throws otherwise.
            mBatchTipButtonDialog = ((OplusAllAppsGridAdapter) adapter).mBatchTipButtonDialog;
            onBindCategory(adapterItem, holder, adapter, maxChildCount, itemSize, needShowAnim);
        }
    }

    /**
     * Children before the last show one app each. The last child receives every remaining app:
     * with 4 children and 6 apps, children 0 to 2 get apps 0 to 2 and child 3 stacks apps 3 to 5.
     * Children past the list are animated away.
     */
    private void onBindCategory(BaseAllAppsAdapter.CategoryAdapterItem adapterItem,
            BaseAllAppsAdapter.ViewHolder holder, BaseAllAppsAdapter<?> adapter,
            int maxChildCount, int itemSize,
            boolean needShowAnim) {

        // The folder is requested only once there is something to show. afterInflateFolder stores
        // it, so until then mFolder stays null and folder calls are skipped.
        if (itemSize > 0 && mFolder == null && CategoryContextManager.getContext() != null) {
            CategoryFolder.fromXml(CategoryContextManager.getContext(), this);
        }
        //Only check animation state while close folder, if no folder, not animation.
        boolean isClosing = mFolder != null && mFolder.isAnimateClosing();
        BubbleTextView btv;
        boolean needIconChangeAnim = AllAppsLoaderHelper.isNeedIconChangeAnim();
        for (int i = 0; i < maxChildCount; i++) {
            btv = (BubbleTextView) getChildAt(i);
            if (btv != null) {
                if (i < itemSize) {
                    if (i != maxChildCount - 1) {
                        Launcher launcher =
                                Launcher.ACTIVITY_TRACKER.getCreatedActivity();
                        // A view that is being dragged, alone or in a batch, is left hidden
                        // instead of being made visible.
                        if (!shouldKeepHiddenForBatchDrag(launcher, btv)) {
                            btv.setVisibility(VISIBLE);
                        }
                        enableChangeAnimIfNeed(btv, adapterItem.itemInfoList.get(i), isClosing,
                                needIconChangeAnim);
                        btv.applyFromApplicationInfo(adapterItem.itemInfoList.get(i));
                        btv.setLongPressTimeoutFactor(1f);
                        btv.setOnFocusChangeListener(mFocusHelper);
                        btv.setOnClickListener(adapter.mOnIconClickListener);
                        ((OplusAllAppsGridAdapter) adapter).onBindViewHolderByViewTypeIcon(holder,
                                btv, adapterItem.itemInfoList.get(i));
                        // While the folder's close animation runs and all apps fit, bound icons
                        // start fully transparent.
                        if (isClosing && itemSize <= maxChildCount) {
                            btv.setAlpha(BOUNCE_ALPHA);
                        }
                    } else {
                        ArrayList<AppInfo> stackedInfoList = new ArrayList<>();
                        String enumType = adapterItem.enumType;
                        for (int j = maxChildCount - 1; j < adapterItem.itemInfoList.size(); j++) {
                            stackedInfoList.add(adapterItem.itemInfoList.get(j));
                        }
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(TAG, "StackedIconParams onBindCategoryItem"
                                    + " stacked isFolderClosing=" + isClosing + " enumType=" + enumType
                                    + " stackedSize=" + stackedInfoList.size());
                        }
                        enableStackedChangeAnimIfNeed(btv, stackedInfoList, isClosing,
                                needIconChangeAnim);
                        // Exactly as many apps as children leaves one app for the last tile, which
                        // is then shown like a plain icon. It is drawn as a one-item stack only
                        // when an icon-change animation was flagged for it.
                        if (stackedInfoList.size() == 1) {
                            Launcher launcher =
                                    Launcher.ACTIVITY_TRACKER.getCreatedActivity();
                            if (!shouldKeepHiddenForBatchDrag(launcher, btv)) {
                                btv.setVisibility(VISIBLE);
                            }
                            if (btv.getIsNeedIconChangeAnim()) {
                                btv.applyFromStackedApplicationInfo(stackedInfoList, enumType);
                            } else {
                                enableChangeAnimIfNeed(btv, stackedInfoList.get(0),
                                        isClosing, needIconChangeAnim);
                                btv.applyFromApplicationInfo(stackedInfoList.get(0));
                            }
                            if (isClosing) {
                                btv.setAlpha(BOUNCE_ALPHA);
                            }
                            btv.setOnFocusChangeListener(mFocusHelper);
                            btv.setOnClickListener(adapter.mOnIconClickListener);
                            ((OplusAllAppsGridAdapter) adapter).onBindViewHolderByViewTypeIcon(
                                    holder,
                                    btv, adapterItem.itemInfoList.get(i));
                        } else {
                            // A real stack is made visible without the drag check, shown
                            // unselected, and its click opens the folder instead of launching an
                            // app.
                            btv.setVisibility(VISIBLE);
                            btv.applyFromStackedApplicationInfo(stackedInfoList, enumType);
                            if (isClosing) {
                                btv.setAlpha(BOUNCE_ALPHA);
                            }
                            // The dot reflects the select state and the stacked apps only when the
                            // dot info is the category type.
                            if (btv.mDotInfo instanceof OplusCategoryDotInfo) {
                                ((OplusCategoryDotInfo) btv.mDotInfo).setIsInSelectState(
                                        isInAllAppsSelectedState());
                                btv.applyDotState(stackedInfoList, true);
                            }
                            btv.mOPlusBtvExtV2.applySelectedState(false, 0, true);
                            btv.setOnFocusChangeListener(mFocusHelper);
                            btv.setOnClickListener(v -> forwardFolderIconClick(
                                    OplusCategoryIconContainer.this, v));
                        }
                        btv.setLongPressTimeoutFactor(1f);
                    }
                    if (needShowAnim && i == itemSize - 1) {
                        animateAddedToLast(btv);
                    }
                } else {
                    animateGone(btv, i);
                }
            }
        }
    }

    /**
     * Returns false when no launcher is found for this context.
     */
    private Boolean isInAllAppsSelectedState() {
        Launcher launcher = Launcher.getLauncher(getContext());
        if (launcher != null) {
            return launcher.isAllAppsViewInSelectState();
        }
        return false;
    }

    /**
     * Clears the flag first so a reused view never keeps an old value. The flag is set only when
     * animations are enabled globally, no folder is closing, and the view last showed a different
     * app (different component or user). A view with no AppInfo tag, such as a fresh one, never
     * animates.
     */
    private void enableChangeAnimIfNeed(BubbleTextView view, AppInfo info, boolean isClosing,
            boolean needIconChangeAnim) {
        view.setIsNeedIconChangeAnim(false);
        if (isClosing) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "Fold closing anim is running, disable icon change anim");
            }
            return;
        }
        if (view.getTag() == null || !(view.getTag() instanceof AppInfo)) {
            return;
        }
        if (useSameIcon(info, (AppInfo) view.getTag())) {
            view.setIsNeedIconChangeAnim(false);
        } else if (needIconChangeAnim) {
            view.setIsNeedIconChangeAnim(true);
        }
    }

    /**
     * Chooses by what the tile showed before. No tag means a first bind and no animation. A list
     * tag is handled by handleStacked2Stacked. A single app animates only if it differs from the
     * one new app. A single app turning into a stack animates whenever animations are enabled.
     */
    private void enableStackedChangeAnimIfNeed(BubbleTextView view,
            ArrayList<AppInfo> stackedInfoList, boolean isClosing, boolean needIconChangeAnim) {
        view.setIsNeedIconChangeAnim(false);
        if (isClosing) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "Fold closing anim is running, disable icon change anim");
            }
            return;
        }
        if (view.getTag() == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "Init icon, disable icon change anim");
            }
            return;
        }
        if (view.getTag() instanceof ArrayList) {
            handleStacked2Stacked(view, stackedInfoList, needIconChangeAnim);
        } else {
            if (!(view.getTag() instanceof AppInfo)) {
                return;
            }
            AppInfo tagInfo = (AppInfo) view.getTag();
            if (stackedInfoList.size() == 1) {
                if (!useSameIcon(stackedInfoList.get(0), tagInfo) && needIconChangeAnim) {
                    view.setIsNeedIconChangeAnim(true);
                }
            } else {
                if (needIconChangeAnim) {
                    view.setIsNeedIconChangeAnim(true);
                }
            }
        }
    }

    /**
     * Needs a StackedDrawable icon; otherwise nothing is flagged. When both lists hold at least
     * MAX_NUM apps, only the first MAX_NUM are compared: old [A,B,C,D,E] against new [A,B,X,D]
     * flags at index 2. When either list is shorter, equal sizes are compared item by item.
     * Different sizes flag the view directly, and the preview items too unless the stack grew: old
     * 2 and new 3 flags the view only.
     */
    private void handleStacked2Stacked(BubbleTextView view, ArrayList<AppInfo> stackedInfoList,
            boolean needIconChangeAnim) {
        if (view.getIcon() == null
                || !(view.getIcon() instanceof StackedDrawable)) {
            return;
        }
        ArrayList<AppInfo> oldStackedInfoList = (ArrayList<AppInfo>) view.getTag();
        List<PreviewItemDrawingParams> previewItemsPram = ((StackedDrawable) view.getIcon())
                .getMPreviewItemsPram().getCurrentStackedParams();
        if (oldStackedInfoList.size() >= MAX_NUM && stackedInfoList.size() >= MAX_NUM) {
            if (!needIconChangeAnim) {
                return;
            }
            for (int i = 0; i < MAX_NUM; i++) {
                if (!useSameIcon(stackedInfoList.get(i), oldStackedInfoList.get(i))) {
                    view.setIsNeedIconChangeAnim(true);
                    for (PreviewItemDrawingParams itemParam : previewItemsPram) {
                        itemParam.needIconChangeAnim = true;
                    }
                    return;
                }
            }
        } else {
            if (needIconChangeAnim && oldStackedInfoList.size() == stackedInfoList.size()) {
                for (int i = 0; i < oldStackedInfoList.size(); i++) {
                    if (!useSameIcon(stackedInfoList.get(i), oldStackedInfoList.get(i))) {
                        view.setIsNeedIconChangeAnim(true);
                        if (oldStackedInfoList.size() >= stackedInfoList.size()) {
                            for (PreviewItemDrawingParams itemParam : previewItemsPram) {
                                itemParam.needIconChangeAnim = true;
                            }
                        }
                        return;
                    }
                }
                return;
            } else if (!needIconChangeAnim) {
                return;
            }
            view.setIsNeedIconChangeAnim(true);
            if (oldStackedInfoList.size() >= stackedInfoList.size()) {
                for (PreviewItemDrawingParams itemParam : previewItemsPram) {
                    itemParam.needIconChangeAnim = true;
                }
            }
        }
    }

    /**
     * Two entries share an icon only when both are non-null with equal component and equal user.
     * Any null counts as a change.
     */
    private boolean useSameIcon(AppInfo prevInfo, AppInfo info) {
        return prevInfo != null && info != null && prevInfo.componentName != null
                && prevInfo.componentName.equals(info.componentName)
                && prevInfo.getUser() != null && prevInfo.getUser().equals(info.getUser());
    }

    /**
     * Diffs the previous item against the new one. Only insertions change views; the other
     * callbacks just log. An insertion adds a child before the bind loop, so the loop rebinds the
     * shifted children, and the pushed-out child survives the reconcile step until animateAdd
     * removes it.
     */
    private void onBindSuggestion(BaseAllAppsAdapter.CategoryAdapterItem adapterItem,
            BaseAllAppsAdapter<?> adapter, int maxChildCount, int itemSize) {
        if (mOldItem != null) {
            CategoryDiffCallback callback = new CategoryDiffCallback(mOldItem, adapterItem);
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback);
            diffResult.dispatchUpdatesTo(new ListUpdateCallback() {
                @Override
                public void onChanged(int position, int count, Object payload) {
                    ConfigLogger.log(position, count, "onChanged ", " ", TAG);
                }

                @Override
                public void onInserted(int position, int count) {
                    ConfigLogger.log(position, count, "onInserted ", " count ",
                            TAG);
                    int childCount = getChildCount();
                    // DiffUtil can report a position past the current children; it is clamped so
                    // the child is appended instead of addView failing.
                    if (position > childCount) {
                        if (LogUtils.isLoggableInfo()) {
                            ArrayList<AppInfo> oldInfoList
                                    = getOldItem(OplusCategoryIconContainer.this)
                                    .itemInfoList != null
                                    ? new ArrayList<>(
                                    getOldItem(OplusCategoryIconContainer.this)
                                            .itemInfoList)
                                    : null;
                            ArrayList<AppInfo> categoryInfoList =
                                    adapterItem != null && adapterItem.itemInfoList != null
                                    ? new ArrayList<>(
                                            adapterItem.itemInfoList)
                                    : null;
                            LogUtils.i(TAG,
                                    "onBindSuggestion onInserted newIndex："
                                            + position + " childViewCount:" + childCount
                                            + " old list" + oldInfoList + " category list"
                                            + categoryInfoList);
                        }
                        position = childCount;
                    }
                    callHandleItemAdded(OplusCategoryIconContainer.this, position, count);
                }

                @Override
                public void onMoved(int position, int count) {
                    ConfigLogger.log(position, count, "onMoved ", " ", TAG);
                }

                @Override
                public void onRemoved(int position, int count) {
                    ConfigLogger.log(position, count, "onRemoved ", " count ", TAG);
                }
            });
        }
        // Restores the child count first, because earlier removals by reconcile or the delete
        // animation can leave fewer children than the maximum.
        ensureSuggestionChildCount(maxChildCount);
        int index;
        BubbleTextView btv;
        boolean needIconChangeAnim = AllAppsLoaderHelper.isNeedIconChangeAnim();
        for (index = 0; index < maxChildCount; ++index) {
            btv = (BubbleTextView) getChildAt(index);
            if (btv != null) {
                if (index < itemSize) {
                    btv.setVisibility(VISIBLE);
                    enableChangeAnimIfNeed(btv, adapterItem.itemInfoList.get(index), false,
                            needIconChangeAnim);
                    btv.applyFromApplicationInfo(adapterItem.itemInfoList.get(index));
                    btv.setLongPressTimeoutFactor(1f);
                    btv.setOnFocusChangeListener(mFocusHelper);
                    btv.setOnClickListener(adapter.mOnIconClickListener);
                    // In select state, bound suggestion icons are disabled, which the long-click
                    // handler checks before acting.
                    if (isInAllAppsSelectedState()) {
                        btv.setEnabled(false);
                    }
                } else {
                    // Unused slots are hidden and cleared so a later bind starts from an empty
                    // view.
                    btv.setVisibility(GONE);
                    btv.reset();
                    btv.setOnFocusChangeListener(null);
                    btv.setOnClickListener(null);
                }
            }
        }
        // Runs after the loop so an extra child added by handleItemAdded is trimmed only when no
        // add is pending.
        reconcileSuggestionChildCount(maxChildCount);
        mOldItem = adapterItem;
    }

    /**
     * Appends plain icons until the maximum is reached and logs how many were added.
     */
    private void ensureSuggestionChildCount(int maxChildCount) {
        int addCount = 0;
        while (getChildCount() < maxChildCount) {
            addNewChildView(false);
            addCount++;
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "ensureSuggestionChildCount addNewChildView:" + addCount);
        }
    }

    /**
     * Removes surplus children from the end, clearing any running animation and resetting each one
     * first. It stops if a child is null, which prevents an endless loop.
     */
    private void reconcileSuggestionChildCount(int maxChildCount) {
        // While an item is being added, one extra child is kept until its animation ends.
        if (mPendingAddIndex != -1) {
            ++maxChildCount;
        }
        int removeCount = 0;
        while (getChildCount() > maxChildCount) {
            int index = getChildCount() - 1;
            View child = getChildAt(index);
            if (child == null) {
                break;
            }
            child.clearAnimation();
            if (child instanceof BubbleTextView) {
                ((BubbleTextView) child).reset();
            }
            removeViewAt(index);
            removeCount++;
        }
        if (removeCount > 0 && LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "reconcileSuggestionChildCount removeChildCount:"
                    + removeCount);
        }
    }

    /**
     * Only a single insertion at an index up to getMaxChildCount is accepted; anything else is
     * logged and ignored. Example: with a maximum of 4, newIndex 4 appends a fifth child, and
     * count 2 is dropped.
     */
    private void handleItemAdded(int newIndex, int count) {
        if (newIndex > getMaxChildCount() || count > 1) {
            LogUtils.i(TAG, "handleItemAdded " + "newIndex:" + newIndex + " count:" + count
                    + " getMaxChildCount:" + getMaxChildCount());
            return;
        }
        // The new child is animated in during the next layout.
        mPendingAddIndex = newIndex;
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "handleItemAdded addView newIndex:" + newIndex);
        }
        addView(inflateChildView(false), newIndex);
    }


    /**
     * Consumes the pending index once, so later layouts do not repeat the animation. It animates
     * the new child and, if the children now exceed the maximum, the last one as well. The spring
     * animations are collected in a list, and v() is called on each only after the followers'
     * translations are set.
     */
    private void animateAdd() {
        if (mPendingAddIndex == -1) {
            return;
        }
        int newIndex = mPendingAddIndex;
        mPendingAddIndex = -1;
        final ArrayList<COUISpringAnimation> animations = new ArrayList<>();
        animateAddItem(newIndex, animations);
        if (getChildCount() > getMaxChildCount()) {
            animateDeleteItem(animations);
        } else {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG,
                        "animateAdd newIndex:" + newIndex + " getChildCount: " + getChildCount()
                                + " getMaxChildCount:" + getMaxChildCount());
            }
        }
        // Slide the following children from their previous positions.
        animateTranslateItems(newIndex);

        for (COUISpringAnimation animation : animations) {
            animation.v();
        }
    }

    /**
     * Each child after the new one is offset back to its previous sibling's position, which is
     * where it stood before the insert, then sprung to zero. Example: icons 253 px apart start at
     * translationX -253. A grid wrap gives both an X and a Y offset. The last child within the
     * limit is moved to the end of the draw order with bringToFront.
     */
    private void animateTranslateItems(int newIndex) {
        int i = newIndex;
        while (true) {
            i++;
            if (i >= getMaxChildCount() || i >= getChildCount()) {
                return;
            }
            View child = getChildAt(i);
            View prevChild = getChildAt(i - 1);
            if (i == Math.min(getMaxChildCount(), getChildCount()) - 1) {
                child.bringToFront();
            }
            int deltaX = child.getLeft() - prevChild.getLeft();
            int deltaY = child.getTop() - prevChild.getTop();
            COUISpringAnimation animationY = null;
            COUISpringAnimation animationX;
            if (deltaX != 0) {
                child.setTranslationX(-deltaX);
                animationX = new COUISpringAnimation(child, COUIDynamicAnimation.s, 0.0F);
                animationX.velocity = 0.0F;
                COUISpringForce springForceX = animationX.A;
                springForceX.a(0.15F);
                springForceX.d(0.5F);
            } else {
                animationX = null;
            }
            if (deltaY != 0) {
                child.setTranslationY(-deltaY);
                animationY = new COUISpringAnimation(child, COUIDynamicAnimation.t, 0.0F);
                animationY.velocity = 0.0F;
                COUISpringForce springForceY = animationY.A;
                springForceY.a(0.15F);
                springForceY.d(0.5F);
            }
            if (deltaX != 0 && animationX != null) {
                animationX.v();
            }
            if (deltaY != 0 && animationY != null) {
                animationY.v();
            }
        }
    }

    /**
     * Handles the child pushed past the maximum by the insert. It gets fade and shrink springs
     * whose alpha callback removes it from this container, so removal waits for the animation
     * rather than the next reconcile.
     */
    private void animateDeleteItem(ArrayList<COUISpringAnimation> animations) {
        // animate delete last child
        final int lastIndex = getChildCount() - 1;
        final View child = getChildAt(lastIndex);

        final COUISpringAnimation animationAlpha =
                new COUISpringAnimation(child, COUIDynamicAnimation.z, MIN_ALPHA);
        animationAlpha.m(MAX_ALPHA);
        final COUISpringForce springForceAlpha = animationAlpha.A;
        springForceAlpha.a(BOUNCE_ALPHA);
        springForceAlpha.d(RESPONSE_ALPHA_HIDE);
        animationAlpha.k(0.00390625f);
        animationAlpha.a(
                (animation, canceled, value, velocity) -> {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "animateDeleteItem removeView");
                    }
                    removeView(child);
                });

        final COUISpringAnimation animationScaleX =
                new COUISpringAnimation(child, COUIDynamicAnimation.u, MIN_SCALE_HIDE);
        animationScaleX.m(MAX_SCALE);
        final COUISpringForce springForceScaleX = animationScaleX.A;
        springForceScaleX.a(BOUNCE_SCALE);
        springForceScaleX.d(RESPONSE_SCALE);
        animationScaleX.k(0.002f);

        final COUISpringAnimation animationScaleY =
                new COUISpringAnimation(child, COUIDynamicAnimation.v, MIN_SCALE_HIDE);
        animationScaleY.m(MAX_SCALE);
        final COUISpringForce springForceScaleY = animationScaleY.A;
        springForceScaleY.a(BOUNCE_SCALE);
        springForceScaleY.d(RESPONSE_SCALE);
        animationScaleY.k(0.002f);

        animations.add(animationAlpha);
        animations.add(animationScaleX);
        animations.add(animationScaleY);
    }

    /**
     * Sets the inserted child's alpha to zero before its springs are built with full alpha and
     * full scale, so it does not appear at full opacity before animating.
     */
    private void animateAddItem(int newIndex,
            ArrayList<COUISpringAnimation> animations) {
        final View child = getChildAt(newIndex);
        child.setAlpha(MIN_ALPHA);

        final COUISpringAnimation animationAlpha =
                new COUISpringAnimation(child, COUIDynamicAnimation.z, MAX_ALPHA);
        animationAlpha.m(MIN_ALPHA);
        final COUISpringForce springForceAlpha = animationAlpha.A;
        springForceAlpha.a(BOUNCE_ALPHA);
        springForceAlpha.d(RESPONSE_ALPHA_SHOW);
        animationAlpha.k(0.00390625f);

        final COUISpringAnimation animationScaleX =
                new COUISpringAnimation(child, COUIDynamicAnimation.u, MAX_SCALE);
        animationScaleX.m(MIN_SCALE_SHOW);
        final COUISpringForce springForceScaleX = animationScaleX.A;
        springForceScaleX.a(BOUNCE_SCALE);
        springForceScaleX.d(RESPONSE_SCALE);
        animationScaleX.k(0.002f);

        final COUISpringAnimation animationScaleY =
                new COUISpringAnimation(child, COUIDynamicAnimation.v, MAX_SCALE);
        animationScaleY.m(MIN_SCALE_SHOW);
        final COUISpringForce springForceScaleY = animationScaleY.A;
        springForceScaleY.a(BOUNCE_SCALE);
        springForceScaleY.d(RESPONSE_SCALE);
        animationScaleY.k(0.002f);

        animations.add(animationAlpha);
        animations.add(animationScaleX);
        animations.add(animationScaleY);
    }

    /**
     * Used by category binding, where no layout pass is waited for: v() is called on the springs
     * directly. Each callback sets its property back to the full value so the icon is left fully
     * visible and full size.
     */
    private void animateAddedToLast(BubbleTextView btv) {
        btv.setAlpha(MIN_ALPHA);
        final COUISpringAnimation animationAlpha =
                new COUISpringAnimation(btv, COUIDynamicAnimation.z, MAX_ALPHA);
        animationAlpha.m(MIN_ALPHA);
        final COUISpringForce springForceAlpha = animationAlpha.A;
        springForceAlpha.a(BOUNCE_ALPHA);
        springForceAlpha.d(RESPONSE_ALPHA_SHOW);
        animationAlpha.k(0.00390625f);
        animationAlpha.a(
                (animation, canceled, value, velocity) -> btv.setAlpha(MAX_ALPHA));

        final COUISpringAnimation animationScaleX =
                new COUISpringAnimation(btv, COUIDynamicAnimation.u, MAX_SCALE);
        animationScaleX.m(MIN_SCALE_SHOW);
        final COUISpringForce springForceScaleX = animationScaleX.A;
        springForceScaleX.a(BOUNCE_SCALE);
        springForceScaleX.d(RESPONSE_SCALE);
        animationScaleX.k(0.002f);
        animationScaleX.a(
                (animation, canceled, value, velocity) -> btv.setScaleX(MAX_SCALE));

        final COUISpringAnimation animationScaleY =
                new COUISpringAnimation(btv, COUIDynamicAnimation.v, MAX_SCALE);
        animationScaleY.m(MIN_SCALE_SHOW);
        final COUISpringForce springForceScaleY = animationScaleY.A;
        springForceScaleY.a(BOUNCE_SCALE);
        springForceScaleY.d(RESPONSE_SCALE);
        animationScaleY.k(0.002f);
        animationScaleY.a(
                (animation, canceled, value, velocity) -> btv.setScaleY(MAX_SCALE));

        animationAlpha.v();
        animationScaleX.v();
        animationScaleY.v();
    }

    /**
     * Skips views that are already gone. A view with no icon is hidden and cleared at once.
     * Otherwise its callback checks the index against mOldItem at that moment: still past the list
     * resets the view, but a list that grew back in the meantime (for example 4, then 2, then 4
     * again) only restores alpha, keeping the rebound icon.
     */
    private void animateGone(BubbleTextView btv, int index) {
        if (btv.getVisibility() == GONE) {
            return;
        }
        if (btv.getIcon() == null) {
            btv.setVisibility(GONE);
            btv.reset();
            btv.setOnFocusChangeListener(null);
            btv.setOnClickListener(null);
        } else {
            final COUISpringAnimation animationAlpha =
                    new COUISpringAnimation(btv, COUIDynamicAnimation.z, MIN_ALPHA);
            animationAlpha.m(MAX_ALPHA);
            final COUISpringForce springForceAlpha = animationAlpha.A;
            springForceAlpha.a(BOUNCE_ALPHA);
            springForceAlpha.d(RESPONSE_ALPHA_HIDE);
            animationAlpha.k(0.00390625f);
            animationAlpha.a(
                    (animation, canceled, value, velocity) -> {
                        if (mOldItem != null && index >= mOldItem.itemInfoList.size()) {
                            resetChildAfterAnimation(btv);
                        } else {
                            btv.setAlpha(MAX_ALPHA);
                            if (LogUtils.isLoggableInfo()) {
                                LogUtils.i(TAG,
                                        "resetChildAfterAnimation revert index " + index + " "
                                                + btv.getTag());
                            }
                        }
                    });

            final COUISpringAnimation animationScaleX =
                    new COUISpringAnimation(btv, COUIDynamicAnimation.u, MIN_SCALE_HIDE);
            animationScaleX.m(MAX_SCALE);
            final COUISpringForce springForceScaleX = animationScaleX.A;
            springForceScaleX.a(BOUNCE_SCALE);
            springForceScaleX.d(RESPONSE_SCALE);
            animationScaleX.k(0.002f);
            animationScaleX.a(
                    (animation, canceled, value, velocity) -> btv.setScaleX(MAX_SCALE));

            final COUISpringAnimation animationScaleY =
                    new COUISpringAnimation(btv, COUIDynamicAnimation.v, MIN_SCALE_HIDE);
            animationScaleY.m(MAX_SCALE);
            final COUISpringForce springForceScaleY = animationScaleY.A;
            springForceScaleY.a(BOUNCE_SCALE);
            springForceScaleY.d(RESPONSE_SCALE);
            animationScaleY.k(0.002f);
            animationScaleY.a(
                    (animation, canceled, value, velocity) -> btv.setScaleY(MAX_SCALE));

            animationAlpha.v();
            animationScaleX.v();
            animationScaleY.v();
        }
    }

    /**
     * Leaves the view gone but at full alpha and without tag or listeners, so a later bind can
     * reuse it directly.
     */
    private void resetChildAfterAnimation(BubbleTextView btv) {
        btv.setVisibility(GONE);
        btv.setAlpha(MAX_ALPHA); // In case of btv to be reused..

        // clear tag and other information, in case of reuse views
        btv.reset();
        btv.setOnFocusChangeListener(null);
        btv.setOnClickListener(null);
    }

    /**
     * Applies only to the com.android.launcher.Launcher type. In the two batch animation states
     * tested here, a selectable view stays hidden if it is in the selected list. In other states,
     * or without a batch manager, the single-drag rule decides.
     */
    private boolean shouldKeepHiddenForBatchDrag(Launcher launcher, View btv) {
        if (launcher instanceof com.android.launcher.Launcher) {
            BatchDragViewManager batchDragViewManager =
                    ((com.android.launcher.Launcher) launcher).getAllAppsBatchDragViewManager();
            if (batchDragViewManager == null) {
                return shouldKeepHiddenForSingleDrag(launcher, btv);
            }
            int state = batchDragViewManager.getAnimateState();
            if (state != 4 && state != 8) {
                return shouldKeepHiddenForSingleDrag(launcher, btv);
            }
            if (btv instanceof ISelectable) {
                return batchDragViewManager.getSelectedViewList().contains((ISelectable) btv);
            }
        }
        return false;
    }

    /**
     * True only while a drag is in progress whose original view is this child and the child still
     * belongs to this container.
     */
    private boolean shouldKeepHiddenForSingleDrag(Launcher launcher, View btv) {
        OplusDragController dragController = launcher.getDragController();
        return dragController != null && dragController.isDragging()
                && dragController.getDragObject() != null
                && dragController.getDragObject().originalView == btv
                && btv.getParent() == this;
    }

    /**
     * When the category leaves the list, an open folder is closed through the empty-folder close
     * animation.
     */
    public void onCategoryItemRemoved() {
        LogUtils.d(TAG, "container has been removed, judge need close empty folder");
        if (mFolder != null && mFolder.isOpen()) {
            mFolder.animateCloseForEmpty();
        }
    }

    public int getDisplayType() {
        return mDisplay;
    }

    /**
     * The same maximum serves both display types: MAX_NUM with the new tablet layout or without
     * large display features, otherwise MAX_NUM_UNFOLD.
     */
    public int getMaxChildCount() {
        if (mIsSupportNewTabletLayout) {
            return MAX_NUM;
        }
        return ScreenUtils.hasLargeDisplayFeatures() ? MAX_NUM_UNFOLD : MAX_NUM;
    }

    /**
     * Category grid: 2 columns normally, 4 on large displays, giving 2x2 or 4x2 for the matching
     * child counts. Suggestion row: 4 or 8 columns, one per child. The new tablet layout always
     * uses 2.
     */
    private int getColumn() {
        if (mIsSupportNewTabletLayout) {
            return COLUMN_TWO;
        }
        return mDisplay == DISPLAY_CATEGORY_ICON ? ScreenUtils.hasLargeDisplayFeatures()
                ? COLUMN_FOUR : COLUMN_TWO :
                ScreenUtils.hasLargeDisplayFeatures() ? COLUMN_EIGHT : COLUMN_FOUR;
    }

    public int getCategoryPadding() {
        return mStartPadding;
    }

    public int getIconSize() {
        return mIconWidth;
    }

    /**
     * An open or destroyed folder only gets checkDestroyed. Otherwise the IME hide animation is
     * finished first. Icon surfaces are released unless an app-close animation is running (then
     * the floating icon is hidden instead) or the folder is still closing. The folder then opens
     * with the batch tip view.
     */
    private void onClickFolderIcon(View view, AllAppsBatchTipView batchTipButtonDialog) {
        if (mFolder != null) {
            if (mFolder.isOpen() || mFolder.isDestroyed()) {
                mFolder.checkDestroyed();
                return;
            }
            // The folder's launcher must be the com.android.launcher.Launcher type for this cast
            // to succeed.
            com.android.launcher.Launcher launcher =
                    (com.android.launcher.Launcher) mFolder.getLauncher();
            // Finish hiding the IME before opening the folder.
            if (launcher != null && launcher.getAppsView() != null) {
                SearchUiManager searchUiManager = launcher.getAppsView().getSearchUiManager();
                if (searchUiManager instanceof LauncherAppsSearchContainerLayout) {
                    ((LauncherAppsSearchContainerLayout) searchUiManager)
                            .finishHideImeAnimation();
                }
            }

            if (launcher != null) {
                if (launcher.getAppTransitionManager().isAppCloseAsyncAnimRunning()) {
                    launcher.getFloatingIconContainer().hideFloatingIconView();
                    LogUtils.d(TAG,
                            "onClickFolderIcon called, do not release icon surface due to app "
                                    + "close anim is running");
                } else if (!mFolder.isAnimateClosing()) {
                    IconSurfaceManager.INSTANCE.get()
                            .forceReleaseAllIconSurface(launcher, view, true, true);
                }
            }
            mFolder.animateOpen(batchTipButtonDialog);
        }
    }

    /**
     * Static entry points used by the stacked tile's click lambda and the diff callback in
     * onBindSuggestion.
     */
    public static void forwardFolderIconClick(OplusCategoryIconContainer container, View view) {
        container.onClickFolderIcon(view, container.mBatchTipButtonDialog);
    }

    public static BaseAllAppsAdapter.CategoryAdapterItem getOldItem(
            OplusCategoryIconContainer container) {
        return container.mOldItem;
    }

    public static void callHandleItemAdded(OplusCategoryIconContainer container, int newIndex,
            int count) {
        container.handleItemAdded(newIndex, count);
    }

    public void clickFolder(View view) {
        onClickFolderIcon(view, mBatchTipButtonDialog);
    }

    /**
     * Binds the latest mInfo before storing the folder. On a null folder, mFolder stays null, so
     * the next category bind that has apps requests inflation again.
     */
    @Override
    public void afterInflateFolder(Launcher launcher, CategoryFolder folder) {
        if (folder != null) {
            folder.setFolderIcon(this);
            folder.bind(mInfo);
            mFolder = folder;
        } else {
            LogUtils.i(TAG, "OplusCategoryFolder xml file inflate error this:$this");
        }
    }

    /**
     * Matches entries that are equal or share component and user. Because areContentsTheSame
     * always returns true, the diff reports only insertions, removals and moves, never content
     * changes.
     */
    public static class CategoryDiffCallback extends DiffUtil.Callback {

        private final BaseAllAppsAdapter.CategoryAdapterItem mNewItem;
        private final BaseAllAppsAdapter.CategoryAdapterItem mOldItem;

        public CategoryDiffCallback(BaseAllAppsAdapter.CategoryAdapterItem oldItem,
                BaseAllAppsAdapter.CategoryAdapterItem newItem) {
            mOldItem = oldItem;
            mNewItem = newItem;
        }

        @Override
        public int getOldListSize() {
            return mOldItem.itemInfoList.size();
        }

        @Override
        public int getNewListSize() {
            return mNewItem.itemInfoList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            final AppInfo oldInfo = mOldItem.itemInfoList.get(oldItemPosition);
            final AppInfo newInfo = mNewItem.itemInfoList.get(newItemPosition);

            return oldInfo.equals(newInfo) || (oldInfo.componentName.equals(newInfo.componentName)
                    && oldInfo.user.equals(newInfo.user));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return true;
        }
    }
}
