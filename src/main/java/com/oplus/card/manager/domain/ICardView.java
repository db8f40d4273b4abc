/*
 * Declares what a launcher card view can be asked to do: load, pause, resume and destroy its
 * content, take part in drags, supply screenshots and bitmaps for previews and animations, show
 * and update its name and text, and bind to a card model. Every method has a default, so an
 * implementation overrides only what it supports. The void defaults do nothing, and the others
 * return neutral values: null, false, -1, empty strings, a new empty Rect or Path, and the Normal
 * view type. The title-drawing flag defaults to true, and the two animation-radius methods are the
 * only defaults that compute a value, from the launcher's icon size.
 */
package com.oplus.card.manager.domain;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import com.android.common.util.IconUtils;
import com.android.launcher3.BaseQuickstepLauncher;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;
import com.android.launcher3.card.CardModelWrapper;
import com.android.launcher3.card.DefaultCardView;
import com.android.launcher3.card.LauncherCardView;
import com.android.launcher3.util.CellAndSpan;
import com.google.gson.JsonElement;
import com.oplus.card.config.domain.model.CardConfigInfo;
import com.oplus.card.helper.EngineManner;
import com.oplus.card.manager.domain.model.CardModel;
import com.oplus.card.manager.domain.model.CardViewType;

import java.util.List;

import javax.annotation.Nullable;

import garsatia.app.bean.GarsatiaUIData;

public interface ICardView {
  /**
   * Neither constant is read inside this interface; they are values that implementers and callers
   * share.
   */
  public static final long SHOW_CARD_DURATION = 300L;
  
  public static final long WAIT_USER_UNLOCK_TIME = 4000L;
  
  /**
   * A null result means no card view was found for the given cell.
   */
  default LauncherCardView findCardView(int[] emptyCell) {
    return null;
  }
  
  /**
   * Null, not an empty list, signals that the card declares no morph sizes, so callers must check
   * for null.
   */
  @Nullable
  default List<Integer> getSupportedMorphSizeList() {
    return null;
  }
  
  @Nullable
  default CellAndSpan getCellAndSpanBySize(int cardSize) {
    return null;
  }
  
  /**
   * -1 is the sentinel for a card that has no known size.
   */
  default int getCurrentCardSize() {
    return -1;
  }
  
  default boolean isAdaptiveCard() {
    return false;
  }
  
  default boolean supportSyncDataWhenDrag() {
    return false;
  }
  
  default void cacheCardElement() {}
  
  default void clearCardCachedElement() {}
  
  /**
   * Defaults to true, unlike the other flag-like defaults, so the title is drawn while dragging
   * unless an implementation turns it off.
   */
  default boolean getDrawTitleFlgWhenDrag() {
    return true;
  }
  
  default void setDrawTitleFlgWhenDrag(boolean flag) {}
  
  default boolean isShowCardName() {
    return false;
  }
  
  default void onUpdateCardConfig(CardConfigInfo cardConfigInfo) {}
  
  default void resetUiData() {}
  
  /**
   * An empty string stands for no UI data to carry into a drag.
   */
  default String getUiDataForDrag() {
    return "";
  }
  
  default void loadCard() {}
  
  default void loadCard(GarsatiaUIData garsatiaUiData, boolean needRefresh) {}
  
  default void loadInstantCard(String cardData) {}
  
  default void executeCardDestroy(boolean removeData) {}
  
  default void pauseCard() {}
  
  default void showLoadingIfNeed() {}
  
  default void resumeCard(boolean firstStart, boolean needRefreshImmediate) {}
  
  default void setCardViewType(CardViewType cardViewType) {}
  
  default void getCardPadding(Rect rect) {}
  
  default void refreshViewScreenshot(@Nullable Paint paint) {}
  
  default void refreshViewScreenshot() {}
  
  default void markDrawWithPic(boolean drawWithPic) {}
  
  /**
   * Cards report the Normal type unless an implementation tracks a different one.
   */
  default CardViewType getCardViewType() {
    return CardViewType.Normal;
  }
  
  default void setForceDrawPic(boolean forceDrawPictures) {}
  
  default void setCardPopupItem(JsonElement json) {}
  
  default void setCardName(String cardName) {}
  
  default void setCardNameAndUpdateDb(String cardName) {}
  
  default void updateTextSize(Launcher launcher, float fontSize) {}
  
  default void setTextVisible(boolean screenshotVisible) {}
  
  default void setTextAlpha(float alpha) {}
  
  /**
   * Derives the corner radius from the device profile's icon size in pixels; the cast to int
   * truncates any fractional part.
   */
  default int getAppTransAnimRadius(BaseQuickstepLauncher launcher) {
    return (int)IconUtils.getBigFolderOrCardRadius(launcher, (launcher.getDeviceProfile()).icon().getIconSizePx());
  }
  
  /**
   * Same derivation as above, but through the separate helper for this card variant.
   */
  default int getOnePlusTwoAppTransAnimRadius(BaseQuickstepLauncher launcher) {
    return (int)IconUtils.getOnePlusTwoCardRadius(launcher, (launcher.getDeviceProfile()).icon().getIconSizePx());
  }
  
  default boolean isViewScreenshotValid() {
    return false;
  }
  
  default void setSmartView(View view) {}
  
  default View getSmartView() {
    return null;
  }
  
  default void markUnsubscribedOnDetach() {}
  
  default void markKeepResumedStateOnDetach(boolean isKeep) {}
  
  default void markUnbindViewMark(boolean isUnBindView) {}
  
  default void setIsCancelLongClick(boolean isCancel) {}
  
  default boolean needSameScreenData() {
    return false;
  }
  
  default void setPreviewUiData(String cardScreenshot) {}
  
  default Bitmap getPreviewBitmap() {
    return null;
  }
  
  default Bitmap getCardViewBitmap() {
    return null;
  }
  
  /**
   * Returns a new Rect on each call, so a caller can modify it without affecting anyone else.
   */
  default Rect getLastCardBound() {
    return new Rect();
  }
  
  default void sendMessage(String message) {}
  
  default void setCardModel(CardModel cardModel) {}
  
  default CardModelWrapper getCardModel() {
    return null;
  }
  
  default void onCardCategoryGet(int category) {}
  
  /**
   * Returns a non-null Boolean false, so callers that unbox the result do not meet null by
   * default.
   */
  default Boolean handleGetViewCallback(View child, int requestType) {
    return Boolean.valueOf(false);
  }
  
  default void onUpdateData() {}
  
  default void refreshForPermissionChanged(boolean resetFlag, boolean loadCard) {}
  
  default void executeCardOnDragStart() {}
  
  default void executeCardOnDragEnd(Boolean visible) {}
  
  default DefaultCardView getDefaultCard() {
    return null;
  }
  
  default void setEngineManner(EngineManner em) {}
  
  default void setDrawPicForParentReplace(boolean isReplace) {}
  
  default void setDrawPicForDrag(boolean isReplace) {}
  
  default String logCardInfo() {
    return "";
  }
  
  /**
   * A new empty path means no clipping shape is supplied during a drag by default.
   */
  default Path getCardDragClipPath(Rect pathRect, float clipRadius) {
    return new Path();
  }
  
  default void refreshForConfigLoad() {}
  
  default void onSurfaceAllAnimEnd(int type) {}
  
  default void onSurfaceAllAnimStart(int type) {}
  
  /**
   * Null means the card has no separate name view.
   */
  default BubbleTextView getCardName() {
    return null;
  }
  
  default void playSmartCardAnimator(View fromCardView, View toCardView) {}
}
