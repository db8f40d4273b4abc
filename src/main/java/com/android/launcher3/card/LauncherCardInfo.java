/*
 * Holds the launcher-side record of a card: type, card id, host id, provider, service id, category
 * and grid spans, written to storage by buildContentValues and onAddToDatabase under column keys
 * such as card_type and appWidgetId. resizeSpanXY turns a size code into spans for a target grid.
 * getCardSize supplies that code from the CardManager config, or from the current spans. The size
 * codes are 1 for 2x2, 2 for 4x2, 3 for 4x4 and 5 for 2x1, and asCardConfigInfo and
 * newFromCardConfigInfo convert between this record and CardConfigInfo with the same codes. The
 * class also keeps badge state refreshed from dot info, plus recent-animation callbacks that
 * prepareForRecentAnimReverse stores, clickForRecentAnimReverse consumes once and
 * resetRecentReverseOpts clears.
 */
package com.android.launcher3.card;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;
import android.os.UserHandle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.IntLineAndSizeLog;

import com.android.common.config.DebugLog2;
import com.android.common.config.DumpSizeLogHelper;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LauncherAnimConfig;
import com.android.common.util.ScreenUtils;
import com.android.launcher.CellLayoutHelper;
import com.android.launcher.UiConfig;
import com.android.launcher.badge.BadgeDataProviderCompat;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.card.appsuggestnopadding.AppSuggestNopaddingHelper;
import com.android.launcher3.card.groupcard.GroupCardUtil;
import com.android.launcher3.card.seed.SeedParams;
import com.android.launcher3.dot.OplusDotInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.stack.mode.IMultipleSizeInfo;
import com.android.launcher3.util.CellAndSpan;
import com.android.launcher3.util.ContentWriter;
import com.android.launcher3.util.PackageUserKey;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.card.config.domain.model.CardConfigInfo;
import com.oplus.card.manager.domain.CardManager;

import garsatia.app.groupcard.GroupCardInfo;

import callback.RecentClickCallback;
import callback.RecentTouchCallback;

public class LauncherCardInfo extends ItemInfo implements IMultipleSizeInfo {
    private static final String TAG = "LauncherCardInfo";
    /**
     * Set by prepareForRecentAnimReverse and nulled after it runs, so each preparation triggers
     * the click callback at most once; resetRecentReverseOpts also clears it.
     */
    private RecentClickCallback mClickOptsForRecentReverse;
    private RecentTouchCallback<MotionEvent> mDownTouchOptsForRecentReverse;
    public static final String QUICK_FUNCTION_WIDGET_CLASSNAME = "com.coloros.widget.OldPeopleFriendlyWidgetProvider";
    public static final String QUICK_FUNCTION_WIDGET_PACKNAME = "com.coloros.scenemode";
    public static final String QUICK_FUNCTION_CARD_SERVICE_ID = "536878349";
    /**
     * Size code for a 2x2 card; also used as the one-row spanY of the 2x1 case.
     */
    private static final int CARD_MIN_SIZE = 1;
    private boolean mIsInClosingAnim;
    public static final int QUICK_FUNCTION_CARD_TYPE = 201312;
    /**
     * Size code for a 4x4 card; resetMinWidthAndMinHeightIfNeeded also compares spanX against it.
     */
    public static final int LARGE_CARD_SIZE_THRESHOLD = 3;
    /**
     * Used as both the minimum spanX and the minimum spanY, and as the two-column width of small
     * cards.
     */
    public static final int MIN_SPAN_Y = 2;
    public static final int CELL_COUNT_X_FOUR = 4;
    /**
     * Doubles as the size code 5 (a 2x1 card) in resizeSpanXY.
     */
    public static final int CELL_COUNT_X_FIVE = 5;
    public static final int NON_SQUARE_CARD_GAP = 5;
    /**
     * Also returned by getCardSize when neither the config nor the spans give a size.
     */
    public static final int INVALID_CARD_TYPE = -1;
    public static final int SUGGEST_CARD_TYPE_4X2 = 82;
    public static final int SUGGEST_CARD_TYPE_2X2 = 83;
    public static final int US_CARD_TYPE = 222220070;
    public static final String INNER_CARD_CLASS_NAME = "com.android.launcher.InnerCard";
    /**
     * The four negative types below are the ones isUSBackUpCard recognises.
     */
    public static final int CARD_PRIVACY_PERMISSION_CARD_TYPE = -2;
    public static final int CARD_MASTER_KEY_CARD_TYPE = -3;
    public static final int CARD_MISSING_KEY_PERMISSIONS_CARD_TYPE = -4;
    public static final int CARD_NO_ADVICE_CARD_TYPE = -5;
    public boolean mDragToAssistant;
    public boolean mDragFromAssistant;

    /**
     * Key for the CardManager config lookup in getCardSize; also chosen by isLauncherThemeCard,
     * isUSBackUpCard and the US-card branch of resizeSpanXY.
     */
    public int mCardType = INVALID_CARD_TYPE;

    public int mSourceType = -1;

    /**
     * A value below 1 here or in minHeight makes resetMinWidthAndMinHeightIfNeeded recompute both.
     */
    public int minWidth = -1;

    public int minHeight = -1;

    public int mCardId = -1;

    public float mRoundCornerRadius = 0.0f;

    public boolean isNonSquareCard = false;
    public Intent intent;

    public boolean isThemeCard = false;

    public boolean isEditable = false;

    /**
     * Third part of createCardName and persisted as card_host_id.
     */
    public int mHostId = 1;

    public int dragSource = 2;

    /**
     * Persisted as service_id only when non-null; an empty string is still written.
     */
    public String mServiceId = "";

    public int mCategory = -1;

    public String mChildPackage;

    public String mInitData = "";

    public long mTimeStamp;

    public long mIntentId = -1;
    public String mPolicy = "";

    public ComponentName mProviderName;

    public GroupCardInfo groupCardInfo = null;
    public Object iSeedling = null;

    public SeedParams seedParams;
    public Bitmap cardViewScreenshot = null;
    public boolean isDefaultGroupCardView = false;

    public String mOldCardInfo = "";

    /**
     * mBadgeType and mBadgeNumber are overwritten by updateBadgeInfo whenever dot info exists;
     * otherwise they keep their previous values.
     */
    public int mBadgeType;
    public int mBadgeNumber = 0;
    public View mBadgeView;

    public boolean mIsUseRightAngleCard = false;

    public int targetCardSize = -1;

    public String mOldWidgetCode = "";

    public boolean mIsInflateWhenMorphing = false;

    /**
     * Read once at construction; one of the four conditions in isSupportNoPadding.
     */
    public boolean mIsLauncherSupportNoPadding = AppSuggestNopaddingHelper.isEnabled();

    public boolean mIsCardSupportNoPadding = false;

    /**
     * Stays -1 when the light-OS check disables cards; setInstantEngineVersion fills it only while
     * it is still -1.
     */
    public long mInstantEngineVersion = -1;

    public boolean mIsNeedReCreate = false;

    public boolean mIsLauncherReBind = false;

    public boolean mIsCardInitializedReceived = false;

    public static final int THEME_CARD_TYPE_2X2 = 200334;
    public static final int THEME_CARD_TYPE_4X2 = 200335;
    public static final int THEME_CARD_TYPE_4X4 = 200336;


    @Override
    public ComponentName getTargetComponent() {
        // May be null; asCardConfigInfo dereferences it without a check.
        return mProviderName;
    }

    @Override
    public ItemInfo makeShallowCopy() {
        // The copy carries only the fields obtain sets.
        return obtain();
    }

    @Override
    public void copyFromForItemChangeInWrapMultiSizeViewContainer(ItemInfo info) {
        // Copies the base item, then four card fields; the cast throws ClassCastException if info
        // is a different ItemInfo subclass.
        super.copyFrom(info);
        LauncherCardInfo cardItem = (LauncherCardInfo) info;
        mCardType = cardItem.mCardType;
        mCardId = cardItem.mCardId;
        isThemeCard = cardItem.isThemeCard;
        isEditable = cardItem.isEditable;
    }

    @Override
    public boolean isBigItemFroSqueeze() {
        // Always true for cards.
        return true;
    }

    /**
     * Applies only when LauncherCardUtil marks the target grid as fixed-span: size 2 becomes 4x2,
     * size 3 becomes 4x4, and any other size returns false with the spans untouched.
     */
    public boolean applyFixedSpanIfNeeded(int cardSize, int targetCellCountX, int targetCellCountY) {
        if (cardSize != INVALID_CARD_TYPE && LauncherCardUtil.isFixedSpanXYByLayout(targetCellCountX, targetCellCountY)) {
            if (cardSize == 2) {
                setSpanXY(CELL_COUNT_X_FOUR, MIN_SPAN_Y);
                return true;
            }
            if (cardSize == LARGE_CARD_SIZE_THRESHOLD) {
                setSpanXY(CELL_COUNT_X_FOUR, CELL_COUNT_X_FOUR);
                return true;
            }
        }
        return false;
    }

    @Override
    public ContentValues buildContentValues(Context context) {
        // Adds the card columns to the base values; the two booleans are stored as 1 or 0 and the
        // provider as its flattened string.
        ContentValues values = super.buildContentValues(context);
        values.put("card_type", mCardType);
        values.put("appWidgetId", mCardId);
        values.put("card_host_id", mHostId);
        values.put("editable_attributes", isEditable ? 1 : 0);
        values.put("theme_card_identification", isThemeCard ? 1 : 0);
        values.put("card_category", mCategory);

        if (mProviderName != null) {
            values.put("appWidgetProvider", mProviderName.flattenToString());
        }

        if (mServiceId != null) {
            values.put("service_id", mServiceId);
        }
        return values;
    }

    @Override
    public int getMaxSpanX() {
        // The widest span follows the current column count from UiConfig, while the tallest is
        // fixed at 4 rows and both minimums at 2.
        return UiConfig.getCols();
    }

    @Override
    public int getMaxSpanY() {
        return CELL_COUNT_X_FOUR;
    }

    @Override
    public int getMinSpanX() {
        return MIN_SPAN_Y;
    }

    @Override
    public int getMinSpanY() {
        return MIN_SPAN_Y;
    }

    /**
     * Runs only when either minimum is unset, and then recomputes both from the cell size of a
     * 4-column, 6-row grid. Example: a 100x120 cell, spanX 4 and spanY 2 give minWidth 400 and
     * minHeight 240; a spanX of 2 or 3 gives minWidth 200.
     */
    public void resetMinWidthAndMinHeightIfNeeded(Context context) {
        if (minWidth < 1 || minHeight < 1) {
            Point size = CellLayoutHelper.getCellSize(context, CELL_COUNT_X_FOUR, 6);

            if (getSpanX() > LARGE_CARD_SIZE_THRESHOLD) {
                minWidth = CELL_COUNT_X_FOUR * size.x;
            } else {
                minWidth = MIN_SPAN_Y * size.x;
            }

            minHeight = getSpanY() * size.y;
            LogUtils.d(TAG, "resetMinWidthAndMinHeight point: ", size, ", minWidth: ", minWidth
                    , ", minHeight: ", minHeight, ", spanX: ", getSpanX(), ", spanY: ", getSpanY()
                    , ", cardItem: ", LauncherCardInfo.this);
        }
    }

    @Override
    public void resizeSpanXY(Context context, int cellCountX, int cellCountY) {
        int cardSize = getCardSize();
        LogUtils.d(TAG, IntLineAndSizeLog.lineWithInt(cardSize, "resizeSpanXY start cardSize:", " spanX:").append(getSpanX())
                .append(" spanY:").append(getSpanY())
                .append(" targetCellCountX:").append(cellCountX).append(" targetCellCountY:").append(cellCountY)
                .append(" mCardType:").append(mCardType).append(" item:").append(LauncherCardInfo.this).toString());
        if (isThemeCard && cardSize != INVALID_CARD_TYPE) {
            resizeAdaptiveCardSpanXY(cardSize, cellCountX, cellCountY);
            return;
        }
        // Set before the checks below, so the 2x2 test at the next branches and the spanY == -1
        // test further down both see this value.
        setSpanY(LauncherCardUtil.getSpanY(cardSize));

        // Size 1 is always 2x2, whatever the target grid.
        if (cardSize == CARD_MIN_SIZE) {
            setSpanXY(MIN_SPAN_Y, MIN_SPAN_Y);
            minSpanX = getSpanX();
            minSpanY = getSpanY();
            return;
        }

        // An unknown size that already occupies 2x2 keeps its spans and only records them as
        // minimums.
        if (cardSize == INVALID_CARD_TYPE && getSpanX() == MIN_SPAN_Y && getSpanY() == MIN_SPAN_Y) {
            minSpanX = getSpanX();
            minSpanY = getSpanY();
            return;
        }

        // Size 5 is always two columns by one row.
        if (cardSize == CELL_COUNT_X_FIVE) {
            setSpanXY(MIN_SPAN_Y, CARD_MIN_SIZE);
            minSpanX = getSpanX();
            minSpanY = getSpanY();
            return;
        }

        if (applyFixedSpanIfNeeded(cardSize, cellCountX, cellCountY)) {
            return;
        }

        InvariantDeviceProfile idp = LauncherAppState.getIDP(context);

        // Recompute the minimum height when the target layout uses another row count
        if (idp.getNumRows() != cellCountY) {
            int height = CellLayoutHelper.getCellSize(context, CELL_COUNT_X_FOUR, 6).y;
            minHeight = getSpanY() * height;
        }

        resetMinWidthAndMinHeightIfNeeded(context);

        // A US card on a non-large display spans every column of the target grid and two rows.
        boolean isUSCardOnSmallScreen = mCardType == US_CARD_TYPE && !ScreenUtils.isLargeDisplayDevice();
        if (isUSCardOnSmallScreen) {
            setSpanXY(cellCountX, MIN_SPAN_Y);
        } else {
            Point targetCellSize = idp.getDeviceProfile(context).cellLayout().getCellSize(cellCountX, cellCountY);
            // Rounds the minimum width up to whole target cells, then clamps to the grid. Example:
            // minWidth 400 with 150-pixel cells gives ceil(2.67) = 3, and 3 stays 3 in a 4-column
            // grid. The max with 1 keeps at least one column.
            setSpanX((int) Math.max(1, Math.ceil(minWidth * 1f / targetCellSize.x)));
            setSpanX(Math.min(getSpanX(), cellCountX));
            // spanY is derived from minHeight only when getSpanY for the size left it at -1.
            // Example: minHeight 240 with 100-pixel cells gives 3, clamped to cellCountY.
            if (getSpanY() == -1) {
                setSpanY((int) Math.max(1, Math.ceil(minHeight * 1f / targetCellSize.y)));
                setSpanY(Math.min(getSpanY(), cellCountY));
            }
        }
        // The resolved spans become the minimum spans.
        minSpanX = getSpanX();
        minSpanY = getSpanY();
        LogUtils.d(TAG, "resizeSpanXY end spanX:" + getSpanX() + " spanY:" + getSpanY()
                + " cellX:" + getCellX() + " cellY:" + getCellY() + " item:" + LauncherCardInfo.this);
    }

    private void resizeAdaptiveCardSpanXY(int cardSize, int cellCountX, int cellCountY) {
        // A negative span in the result leaves both the spans and the minimum spans unchanged.
        CellAndSpan cellAndSpan = LauncherCardUtil.sizeToSpanInTargetLayout(cardSize, cellCountX, cellCountY);
        if (cellAndSpan.spanX < 0 || cellAndSpan.spanY < 0) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "resizeAdaptiveCardSpanXY isThemeCard return, spanXY illegal");
            }
            return;
        }
        setSpanXY(cellAndSpan.spanX, cellAndSpan.spanY);

        minSpanX = getSpanX();
        minSpanY = getSpanY();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "resizeAdaptiveCardSpanXY isThemeCard spanX:" + getSpanX() + " spanY:" + getSpanY()
                    + " cardSize:" + cardSize + " targetCellCountX:" + cellCountX + " targetCellCountY:" + cellCountY);
        }
    }

    public int getCardSize() {
        // Theme cards and cards with no config take their size from the current spans, provided
        // both are non-zero. Otherwise the config size is used, or -1 when there is no config.
        CardConfigInfo cardConfigInfo = CardManager.getInstance().getCardConfigInfo(mCardType);
        // Theme cards and cards without config derive their size from the current span
        if ((isThemeCard || cardConfigInfo == null) && (getSpanX() != 0 && getSpanY() != 0)) {
            return LauncherCardUtil.getSizeBySpan(getSpanX(), getSpanY());
        }
        return cardConfigInfo != null ? cardConfigInfo.getSize() : INVALID_CARD_TYPE;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    @Override
    public void setIntent(Intent intent) {
        this.intent = intent;
    }



    public LauncherCardInfo() {
        // Item type 100 marks this record as a card. The engine version is read from CardManager
        // unless the light-OS check disables cards.
        itemType = 100;
        if (AppFeatureUtils.INSTANCE.isLightOSDisableCard()) {
            mInstantEngineVersion = -1;
        } else {
            mInstantEngineVersion = CardManager.getInstance().getInstantCardEngineVersion();
        }
    }

    @Override
    public String dumpProperties() {
        return super.dumpProperties() + ", mCardType = " + mCardType + ", mCardId = " +
                mCardId + ", mHostId = " + mHostId + ", minWidth = " + minWidth +
                ", minHeight = " + minHeight + ", mServiceId = " + mServiceId +
                ", mCategory = " + mCategory + ", mTimeStamp = " + mTimeStamp + " isThemeCard = " + isThemeCard + " mDragFromAssistant:" + mDragFromAssistant;
    }

    /**
     * Maps spans to a size code: 4x4 becomes 3, 2x2 becomes 1, 4x2 becomes 2, 2x1 becomes 5, and
     * any other shape becomes 4 (for example 3x2). A null target component makes the last two
     * setters throw NullPointerException.
     */
    public static CardConfigInfo asCardConfigInfo(LauncherCardInfo info) {
        CardConfigInfo cardConfigInfo = new CardConfigInfo();

        if (info.getSpanX() == CELL_COUNT_X_FOUR && info.getSpanY() == CELL_COUNT_X_FOUR) {
            cardConfigInfo.setSize(LARGE_CARD_SIZE_THRESHOLD);
        } else if (info.getSpanX() == MIN_SPAN_Y && info.getSpanY() == MIN_SPAN_Y) {
            cardConfigInfo.setSize(CARD_MIN_SIZE);
        } else if (info.getSpanX() == CELL_COUNT_X_FOUR && info.getSpanY() == MIN_SPAN_Y) {
            cardConfigInfo.setSize(2);
        } else if (info.getSpanX() == MIN_SPAN_Y && info.getSpanY() == CARD_MIN_SIZE) {
            cardConfigInfo.setSize(5);
        } else {
            cardConfigInfo.setSize(4);
        }
        cardConfigInfo.setMinHeight(info.minHeight);
        cardConfigInfo.setMinWidth(info.minWidth);

        cardConfigInfo.setType(info.mCardType);
        cardConfigInfo.setServiceId(info.mServiceId);
        cardConfigInfo.setCategory(info.mCategory);
        cardConfigInfo.setComponentName(info.getTargetComponent().getClassName());
        cardConfigInfo.setPackageName(info.getTargetComponent().getPackageName());
        return cardConfigInfo;
    }

    public String createCardName() {
        // Joins type, card id and host id with '&', for example 83&12&1.
        return mCardType + "&" + mCardId + "&" + mHostId;
    }

    public String toShortString() {
        // Same form as createCardName with the service id inserted second, for example
        // 83&svc&12&1.
        return mCardType + "&" + mServiceId + "&" + mCardId + "&" + mHostId;
    }

    @Override
    public LauncherCardInfo obtain() {
        // Builds through the constructor, so the engine version is read again rather than copied.
        // Fields not assigned below, such as intent, mChildPackage, the badge state and the recent
        // callbacks, keep their defaults.
        LauncherCardInfo card = new LauncherCardInfo();
        card.id = id;
        card.title = title;
        card.itemType = itemType;
        card.container = container;
        card.screenId = screenId;

        card.setCellAndSpanAndAnother(this);
        card.minWidth = minWidth;
        card.minHeight = minHeight;
        card.minSpanX = minSpanX;
        card.minSpanY = minSpanY;
        card.rank = rank;
        card.user = user;
        card.mCardType = mCardType;
        card.mCardId = mCardId;
        card.mProviderName = mProviderName;
        card.mHostId = mHostId;
        card.mServiceId = mServiceId;
        card.mCategory = mCategory;
        card.dragSource = dragSource;
        card.isThemeCard = isThemeCard;
        card.isEditable = isEditable;
        return card;
    }

    public static LauncherCardInfo newFromCardConfigInfo(CardConfigInfo cardConfigInfo) {
        // A null config yields null, so callers must check the result.
        if (cardConfigInfo == null) {
            LogUtils.d(TAG, "newFromCardConfigInfo, cardConfigInfo == null, return");
            return null;
        }

        LauncherCardInfo cardInfo = new LauncherCardInfo();

        // Size 3 becomes 4x4 and size 1 becomes 2x2. Any other code, including 4 and 5, becomes
        // 4x2; in each case the spans also become the minimum spans.
        if (cardConfigInfo.getSize() == LARGE_CARD_SIZE_THRESHOLD) {
            cardInfo.setSpanXY(CELL_COUNT_X_FOUR, CELL_COUNT_X_FOUR);
            cardInfo.minSpanX = CELL_COUNT_X_FOUR;
            cardInfo.minSpanY = CELL_COUNT_X_FOUR;
        } else if (cardConfigInfo.getSize() == CARD_MIN_SIZE) {
            cardInfo.setSpanXY(MIN_SPAN_Y, MIN_SPAN_Y);
            cardInfo.minSpanX = MIN_SPAN_Y;
            cardInfo.minSpanY = MIN_SPAN_Y;
        } else {
            cardInfo.setSpanXY(CELL_COUNT_X_FOUR, MIN_SPAN_Y);
            cardInfo.minSpanX = CELL_COUNT_X_FOUR;
            cardInfo.minSpanY = MIN_SPAN_Y;
        }
        cardInfo.minHeight = cardConfigInfo.getMinHeight();
        cardInfo.minWidth = cardConfigInfo.getMinWidth();

        cardInfo.mCardType = cardConfigInfo.getType();
        cardInfo.mProviderName = cardConfigInfo.getProvider();
        cardInfo.mCategory = cardConfigInfo.getCategory();
        // Each call asks CardManager for a new card id for this type rather than reusing one from
        // the config.
        cardInfo.mCardId = CardManager.getInstance().allocateCardId(cardInfo.mCardType);
        cardInfo.mServiceId = cardConfigInfo.getServiceId();
        return cardInfo;
    }

    @Override
    public void onAddToDatabase(ContentWriter writer) {
        // A null writer is logged and skipped; otherwise the same columns as buildContentValues
        // are written, plus title.
        if (writer == null) {
            LogUtils.d(TAG, "onAddToDatabase, writer == null, return");
            return;
        }
        super.onAddToDatabase(writer);
        writer.put("card_type", mCardType);
        writer.put("appWidgetId", mCardId);
        writer.put("card_host_id", mHostId);
        writer.put("title", title);

        if (mProviderName != null) {
            writer.put("appWidgetProvider", mProviderName.flattenToString());
        }

        if (mServiceId != null) {
            writer.put("service_id", mServiceId);
        }

        writer.put("editable_attributes", isEditable ? 1 : 0);
        writer.put("theme_card_identification", isThemeCard ? 1 : 0);
        writer.put("card_category", mCategory);
    }

    @Override
    public void onItemChangeInWrapMultiSizeViewContainer(ContentWriter writer) {
        // Writes the base columns and only type, id and the two flags; host id, provider, service
        // id, category and title are not written here.
        if (writer == null) {
            LogUtils.d(TAG, "onItemChangeInWrapMultiSizeViewContainer, writer == null, return");
            return;
        }
        super.onAddToDatabase(writer);
        writer.put("card_type", mCardType);
        writer.put("appWidgetId", mCardId);
        writer.put("editable_attributes", isEditable ? 1 : 0);
        writer.put("theme_card_identification", isThemeCard ? 1 : 0);
    }

    public void showBadge(Context context, boolean show) {
        // Badge info is refreshed first so the type and number checks below use current dot data.
        updateBadgeInfo(context);
        DumpSizeLogHelper.appendAndLog(new StringBuilder("animateDotScale mBadgeType:").append(mBadgeType)
                .append(" mBadgeView:").append(mBadgeView).append(" show:").append(show)
                .append(" mBadgeNumber:"), mBadgeNumber, TAG);
        if (mBadgeView != null) {
            if (show) {
                mBadgeView.setAlpha(1f);
                // Only badge type 1 with a positive count, at animation level A or A+, pops in by
                // scaling from 0 to 1 around its centre; other shown badges just become opaque.
                if (mBadgeType == 1
                        && mBadgeNumber > 0 && LauncherAnimConfig.isLevelAOrAPlus()) {
                    AnimatorSet animatorSet = new AnimatorSet();
                    mBadgeView.setPivotX(mBadgeView.getWidth() / 2.0f);
                    mBadgeView.setPivotY(mBadgeView.getHeight() / 2.0f);
                    animatorSet.playTogether(
                            ObjectAnimator.ofFloat(mBadgeView, "scaleX", 0f, 1f),
                            ObjectAnimator.ofFloat(mBadgeView, "scaleY", 0f, 1f)
                    );
                    animatorSet.start();
                }
            } else {
                mBadgeView.setAlpha(0f);
            }
        }
    }

    private void updateBadgeInfo(Context context) {
        // Looks up dot info for mChildPackage under user 0; a null result keeps the previous badge
        // values.
        OplusDotInfo dotInfo = BadgeDataProviderCompat.getDotInfoWithoutLock(new PackageUserKey(mChildPackage, new UserHandle(0)));
        if (dotInfo != null) {
            mBadgeType = dotInfo.getBadgeType();
            mBadgeNumber = dotInfo.getNumberCount();
        }
    }

    public boolean isLauncherUSContainer() {
        // Without a target component this is false even for the US card type.
        ComponentName targetComponent = getTargetComponent();
        if (targetComponent == null) {
            return false;
        }
        return (US_CARD_TYPE == mCardType);
    }

    /**
     * Returns false when no callback is pending. On the main thread it invokes the callback,
     * clears it and returns its result. From another thread it posts the call to the main executor
     * and returns true at once, without the callback's result.
     */
    public boolean clickForRecentAnimReverse() {
        boolean result;

        if (mClickOptsForRecentReverse == null) {
            return false;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            result = mClickOptsForRecentReverse.test(null);
            LogUtils.d(TAG, "LauncherCardInfo clickForRecentAnimReverse");
            mClickOptsForRecentReverse = null;
        } else {
            // Not on the main thread: post the click to the main executor
            Executors.MAIN_EXECUTOR.execute(this::clickForRecentAnimReverseInternal);
            result = true;
        }

        return result;
    }

    private void clickForRecentAnimReverseInternal() {
        LogUtils.d(TAG, "Async LauncherCardInfo clickForRecentAnimReverse");
        // Checked again because the callback may be consumed or reset before the posted task runs.
        if (mClickOptsForRecentReverse != null) {
            mClickOptsForRecentReverse.test(null);
            mClickOptsForRecentReverse = null;
        }
    }

    public void downTouch(MotionEvent ev) {
        // Forwards the event only while prepareForRecentAnimReverse has left a touch callback in
        // place.
        if (mDownTouchOptsForRecentReverse != null) {
            mDownTouchOptsForRecentReverse.accept(ev);
        }
    }

    public boolean isLauncherThemeCard() {
        return mCardType == THEME_CARD_TYPE_2X2 || mCardType == THEME_CARD_TYPE_4X2 || mCardType == THEME_CARD_TYPE_4X4;
    }

    /**
     * Stores both callbacks. For a launcher AS card, also hands the floating icon to its card
     * container so resetRecentReverseOpts can later clear it.
     */
    public void prepareForRecentAnimReverse(RecentTouchCallback<MotionEvent> touchOpts,
                                            RecentClickCallback clickOpts, View floatingIcon) {
        LogUtils.d(TAG, "prepareForRecentAnimReverse");
        if (GroupCardUtil.isLauncherASCard(floatingIcon)) {
            LauncherCardView cardContainerOfSmartView = LauncherCardUtil.getCardContainerOfSmartView(floatingIcon, 0);
            if (cardContainerOfSmartView != null) {
                cardContainerOfSmartView.setOriginalFloatingIconView(floatingIcon);
            }
        }
        this.mDownTouchOptsForRecentReverse = touchOpts;
        this.mClickOptsForRecentReverse = clickOpts;
    }

    /**
     * Undoes prepareForRecentAnimReverse: clears the container's floating icon, drops both
     * callbacks and clears the closing-animation flag.
     */
    public void resetRecentReverseOpts(View view) {
        LogUtils.d(TAG, "resetRecentReverseOpts");
        if (GroupCardUtil.isLauncherASCard(view)) {
            LauncherCardView cardContainerOfSmartView = LauncherCardUtil.getCardContainerOfSmartView(view, 0);
            if (cardContainerOfSmartView != null) {
                cardContainerOfSmartView.setOriginalFloatingIconView(null);
            }
        }
        this.mDownTouchOptsForRecentReverse = null;
        this.mClickOptsForRecentReverse = null;
        setIsInClosingAnim(false);
    }

    public void setIsInClosingAnim(boolean isInClosingAnim) {
        if (LogUtils.isLoggableDebug()) {
            DebugLog2.logBoolean("setIsInClosingAnim: ", TAG, isInClosingAnim);
        }
        mIsInClosingAnim = isInClosingAnim;
    }

    public boolean getIsInClosingAnim() {
        return mIsInClosingAnim;
    }

    public float getRoundCornerRadius() {
        return mRoundCornerRadius;
    }

    public boolean isSupportNoPadding() {
        // All four conditions must hold. An engine version of -1 (unknown or disabled) always
        // fails the 100500 threshold.
        return LauncherCardUtil.isSuggestCard(this)
                && mIsCardSupportNoPadding
                && mIsLauncherSupportNoPadding
                && mInstantEngineVersion >= 100500L;
    }

    public void setInstantEngineVersion(long instantEngineVersion) {
        // Only fills an unset version; a known version is never replaced.
        if (mInstantEngineVersion == -1) {
            mInstantEngineVersion = instantEngineVersion;
            LogUtils.d(TAG, "setInstantEngineVersion mInstantEngineVersion:" + mInstantEngineVersion);
        }
    }

    public boolean isUSBackUpCard() {
        // True only for the four negative backup card types declared above.
        return mCardType == CARD_NO_ADVICE_CARD_TYPE || mCardType == CARD_MISSING_KEY_PERMISSIONS_CARD_TYPE
                || mCardType == CARD_MASTER_KEY_CARD_TYPE || mCardType == CARD_PRIVACY_PERMISSION_CARD_TYPE;
    }
}
