/*
 * Arranges COUIChip children in rows that wrap at the available width, with a single-line mode and
 * a collapsable mode that caps rows at collapsedMaxRows and adds an expand or collapse button.
 * onMeasure walks the chips list, decides which chips fit and queues views into chipsToAdd and
 * chipsToRemove. onLayout then attaches or detaches them, positions every child, moves chips
 * through their animators and plays show or hide animations before clearing the queues. Two spring
 * animations write the group's animatingHeight and animatingWidth. A pass-through hierarchy
 * listener registers attached regular chips with a COUICheckableGroup that holds the check state.
 */
package com.garberex.appcompat.chip;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import com.android.launcher.batchdrag.SpringForceFactory;
import com.android.launcher3.HeightAnimationEndListener;
import com.android.launcher3.WidthAnimationEndListener;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce;
import com.garberex.appcompat.log.COUILog;
import com.support.chip.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class COUIChipGroup extends ViewGroup {
   /**
    * Default style resource, passed both to the superclass constructor and to
    * obtainStyledAttributes as the fallback style.
    */
   public static final int DEF_STYLE_RES;
   /**
    * The collapse and expand buttons are created lazily by setIsCollapsable(true) and never enter
    * the chips list; onMeasure queues them into chipsToAdd or chipsToRemove, and onLayout attaches
    * them at the end of the children.
    */
   public COUIChip collapseButton;
   public COUIChip expandButton;
   /**
    * Chips removed with removeViewInLayout but still drawn through startViewTransition while they
    * animate out; created on first use and emptied entry by entry in endChipTransition.
    */
   public ArrayList<View> transitioningViews;
   public OnCheckedStateChangeListener onCheckedStateChangeListener;
   public ChipGroupLayoutAnimationCallback layoutAnimationCallback;
   public OnChipGroupCollapsableButtonClickListener collapsableButtonClickListener;
   public int chipSpacingVertical;
   public int chipSpacingHorizontal;
   /**
    * Number of rows found by the last onLayout, plus one when the collapsable button would not fit
    * after the last child; reported as the row count of the accessibility collection info.
    */
   public int rowCount;
   public int collapsedMaxRows;
   /**
    * Sizes from the previous onMeasure while animations were enabled; the springs are only
    * retargeted when the new measured size differs from these.
    */
   public int lastMeasuredWidth;
   public int lastMeasuredHeight;
   public boolean isCollapsable;
   public boolean isCollapsed;
   public boolean singleLine;
   public final PassThroughHierarchyChangeListener passThroughListener = new PassThroughHierarchyChangeListener();
   /**
    * Scratch array written by getChipWidth: index 0 holds the estimated width and index 1 the chip
    * height.
    */
   public final int[] chipSize = new int[2];
   /**
    * Every chip in display order, including chips hidden by the collapsed state and not attached
    * as children, so child indices and chips indices differ whenever any chip is hidden.
    */
   public final ArrayList<COUIChip> chips = new ArrayList<>();
   // chips kept out of the layout while the group is collapsed
   public final HashSet<COUIChip> hiddenChips = new HashSet<>();
   /**
    * Queues filled during onMeasure and consumed by onLayout, which attaches or detaches the
    * queued views, animates their visibility and then clears both lists.
    */
   public final ArrayList<COUIChip> chipsToRemove = new ArrayList<>();
   public final ArrayList<COUIChip> chipsToAdd = new ArrayList<>();
   public final COUICheckableGroup<COUIChip> checkableGroup = new COUICheckableGroup<>();
   /**
    * Current values driven by the springs; -1 means not yet set, and the first animated measure
    * writes the measured size directly instead of animating from -1.
    */
   public int animatingHeight = -1;
   public int animatingWidth = -1;
   /**
    * Index in chips of the last chip that fits on the final collapsed row, recomputed in every
    * onMeasure; chips after it are kept hidden, and -1 means no cut-off applies.
    */
   public int collapsedLastIndex = -1;
   /**
    * Integer.MAX_VALUE marks that no custom icon tint or background color has been set, so created
    * buttons keep their style defaults.
    */
   public int collapsableButtonIconTint = Integer.MAX_VALUE;
   public int collapsableButtonBackgroundColor = Integer.MAX_VALUE;
   /**
    * Set by onWidthAnimationEnd and onHeightAnimationEnd and cleared at the start of onLayout;
    * while either is set, onMeasure reports the plain measured size rather than holding the larger
    * current size.
    */
   public boolean widthAnimationDone = false;
   public boolean heightAnimationDone = false;
   /**
    * Whether each button is currently a child, kept up to date by onViewAdded and onViewRemoved.
    */
   public boolean collapseButtonAttached = false;
   public boolean expandButtonAttached = false;
   public boolean chipGroupAnimationsEnabled = true;
   /**
    * Raised by onConfigurationChanged and cleared after the next draw; while it is true, measure
    * and layout skip every animation and use final sizes and positions.
    */
   public boolean configurationChanged = false;
   public Configuration lastConfiguration = null;
   /**
    * Resource id of the chip to check after inflation, read from the checkedChip attribute; -1
    * when the attribute is absent.
    */
   public final int checkedChipId;
   public final COUISpringAnimation heightAnimation;
   public final COUISpringAnimation widthAnimation;
   /**
    * Pixel size used as both width and height of the collapsable buttons and as the room reserved
    * for a button on a row.
    */
   public final int collapsableButtonSize;

   static {
      if (!COUILog.debugEnabled) {
         Log.isLoggable("COUIChipGroup", 3);
      }
      DEF_STYLE_RES = R.style.Widget_COUI_COUIChipGroup;
   }

   public COUIChipGroup(Context context) {
      this(context, null);
   }

   /**
    * Called when the width spring ends; a relayout is requested only when the final animated value
    * differs from the current width, and the flag makes the next onMeasure stop holding the group
    * at its larger current width.
    */
   public static void onWidthAnimationEnd(COUIChipGroup group) {
      if (group.getAnimatingWidth() != group.getWidth()) {
         group.widthAnimationDone = true;
         group.requestLayout();
      }
   }

   /**
    * Same rule as onWidthAnimationEnd, applied to height; when the spring's value already equals
    * getHeight() nothing happens.
    */
   public static void onHeightAnimationEnd(COUIChipGroup group) {
      if (group.getAnimatingHeight() != group.getHeight()) {
         group.heightAnimationDone = true;
         group.requestLayout();
      }
   }

   /**
    * Static bridges let AnimatingHeightProperty and AnimatingWidthProperty reach the private
    * animated-size getters and setters.
    */
   public static float readAnimatingHeight(COUIChipGroup group) {
      return group.getAnimatingHeight();
   }

   public static void writeAnimatingHeight(COUIChipGroup group, float value) {
      group.setAnimatingHeight(value);
   }

   public static float readAnimatingWidth(COUIChipGroup group) {
      return group.getAnimatingWidth();
   }

   public static void writeAnimatingWidth(COUIChipGroup group, float value) {
      group.setAnimatingWidth(value);
   }

   private float getAnimatingHeight() {
      return animatingHeight;
   }

   private float getAnimatingWidth() {
      return animatingWidth;
   }

   /**
    * Returns -1 when the layout direction value is 1 (right-to-left) and 1 otherwise.
    */
   private int getRtlCoefficient() {
      return getLayoutDirection() == 1 ? -1 : 1;
   }

   /**
    * Truncates the spring value to whole pixels and only redraws; the group's measured size
    * changes only on a later measure.
    */
   private void setAnimatingHeight(float value) {
      int height = animatingHeight = (int) value;
      if (layoutAnimationCallback != null) {
         Math.max(height, getHeight());
      }
      invalidate();
   }

   private void setAnimatingWidth(float value) {
      animatingWidth = (int) value;
      if (layoutAnimationCallback != null) {
         getRtlCoefficient();
         Math.max(animatingWidth, getWidth());
      }
      invalidate();
   }

   /**
    * Accepts only COUIChip views not already in chips, and an index outside 0..size is treated as
    * an append. The chip always goes into chips, but is attached as a child only when it is not
    * past the collapsed cut-off.
    */
   @Override
   public final void addView(View view, int index, ViewGroup.LayoutParams params) {
      if (!(view instanceof COUIChip)) {
         COUILog.error("COUIChipGroup", "Child must be a COUIChip!");
         return;
      }
      if (chips.contains(view)) {
         COUILog.error("COUIChipGroup", "addView: chip already exists!");
         return;
      }
      if (index > chips.size() || index < 0) {
         index = chips.size();
      }
      COUIChip chip = (COUIChip) view;
      chips.add(index, chip);
      chip.attachChipGroup(this);
      // For a chip still marked hidden while collapsed, the index moves to the chips position of
      // the first attached child at or after it. Example: chips A,B,C,D after inserting C at 2,
      // with only A and D attached: A sits at 0, below 2, then D is found at 3, so index becomes
      // 3.
      if (hiddenChips.contains(view) && isCollapsable && isCollapsed && !hiddenChips.isEmpty()) {
         int childIndex = 0;
         int chipIndex = 0;
         while (true) {
            if (childIndex < getChildCount()) {
               for (; chipIndex < chips.size() && chips.get(chipIndex) != getChildAt(childIndex); chipIndex++) {}
               // No further attached child is found in chips, so the index ends as chips.size().
               if (chipIndex == chips.size()) {
                  break;
               }
               if (chipIndex < index) {
                  childIndex++;
                  continue;
               }
            }
            if (chipIndex != index) {
               COUILog.debug("COUIChipGroup", "addView index changed from " + index + " to " + chipIndex);
            }
            break;
         }
         index = chipIndex;
      }
      // Chips past the last index that fits on the final collapsed row are recorded as hidden and
      // keep their params but are not attached; onMeasure can queue them for attaching in a later
      // pass.
      int lastIndex = this.collapsedLastIndex;
      if (lastIndex != -1 && index > lastIndex) {
         hiddenChips.add(chip);
         view.setLayoutParams(params);
         return;
      }
      super.addView(view, index, params);
   }

   @Override
   public final boolean checkLayoutParams(ViewGroup.LayoutParams params) {
      // Only COUIChipGroup.LayoutParams pass, so other params given to addView are converted
      // through generateLayoutParams.
      return super.checkLayoutParams(params) && params instanceof COUIChipGroup.LayoutParams;
   }

   @Override
   public final void draw(Canvas canvas) {
      // configurationChanged is cleared only after drawing, so every measure and layout pass that
      // follows a configuration change, up to the next draw, skips animations.
      super.draw(canvas);
      configurationChanged = false;
   }

   /**
    * Builds a button from the collapsable chip style, with its id, icon and click listener chosen
    * by role. The stored tint (applied SRC_IN) and background color are used only when set. The
    * button is linked to the group with attachChipGroup but is not added as a child here.
    */
   public final COUIChip createCollapsableButton(boolean collapse) {
      COUIChip chip = new COUIChip(getContext(), null, R.attr.couiChipStyle,
            R.style.Widget_COUI_Chip_Suggestion_Collapsable);
      chip.setId(collapse ? R.id.coui_chip_group_collapse_button : R.id.coui_chip_group_expand_button);
      Resources resources = getResources();
      int iconRes = collapse ? R.drawable.ic_chip_collapse : R.drawable.ic_chip_expand;
      Resources.Theme theme = getContext().getTheme();
      Drawable icon = resources.getDrawable(iconRes, theme);
      if (icon != null) {
         int tint = this.collapsableButtonIconTint;
         if (tint != Integer.MAX_VALUE) {
            icon.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
         }
      }
      int backgroundColor = this.collapsableButtonBackgroundColor;
      if (backgroundColor != Integer.MAX_VALUE) {
         chip.setUncheckedBackgroundColor(backgroundColor);
      }
      chip.setChipIcon(icon);
      chip.setChipIconVisible(true);
      chip.attachChipGroup(this);
      chip.setOnClickListener(collapse ? new CollapseButtonClickListener(this) : new ExpandButtonClickListener(this));
      return chip;
   }

   @Override
   public final ViewGroup.LayoutParams generateDefaultLayoutParams() {
      return new COUIChipGroup.LayoutParams(-2, -2);
   }

   @Override
   public final ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
      return new COUIChipGroup.LayoutParams(getContext(), attrs);
   }

   public int getCheckedChipId() {
      return checkableGroup.getCheckedId();
   }

   public List<Integer> getCheckedChipIds() {
      return checkableGroup.getCheckedIds(this);
   }

   public int getChipCount() {
      return chips.size();
   }

   public int getChipSpacingHorizontal() {
      return chipSpacingHorizontal;
   }

   public int getChipSpacingVertical() {
      return chipSpacingVertical;
   }

   public int getCollapsedMaxRows() {
      return collapsedMaxRows;
   }

   public EditText getEdittext() {
      return null;
   }

   public int getRowCount() {
      return rowCount;
   }

   /**
    * Ends the transition started when the chip was detached, so it is no longer drawn as a
    * disappearing view; onLayout calls this before re-attaching a chip.
    */
   public final void endChipTransition(COUIChip chip) {
      if (transitioningViews == null) {
         transitioningViews = new ArrayList<>();
      }
      transitioningViews.remove(chip);
      endViewTransition(chip);
   }

   /**
    * Uses the measured width when the params give an explicit non-negative width. Otherwise it
    * estimates the width from the chip drawable: text width, start space (icon space or start
    * padding), both text paddings and end space (close icon space or end padding), rounded and
    * clamped to the drawable's min and max. Example: text 100, no icon, start padding 12, text
    * paddings 4 and 4, no close icon and end padding 12 give 132, kept as is with min 80 and max
    * 200.
    */
   public final int getChipWidth(View view) {
      if (view instanceof COUIChip) {
         ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
         if (layoutParams != null && layoutParams.width >= 0) {
            return view.getMeasuredWidth();
         }
         COUIChipDrawable chipDrawable = ((COUIChip) view).getChipDrawable();
         int[] size = this.chipSize;
         if (chipDrawable != null) {
            float start = (chipDrawable.showsChipIcon() ? chipDrawable.getChipIconSpace() : chipDrawable.chipStartPadding)
                  + chipDrawable.textStartPadding;
            size[0] = Math.min(Math.max(Math.round(chipDrawable.getTextWidth() + start + chipDrawable.textEndPadding
                  + (chipDrawable.showsCloseIcon() ? chipDrawable.getCloseIconSpace() : chipDrawable.chipEndPadding)),
                  chipDrawable.minChipWidth), chipDrawable.maxChipWidth);
            size[1] = (int) chipDrawable.chipHeight;
         }
         return size[0];
      }
      // Views other than chips use their measured width.
      return view.getMeasuredWidth();
   }

   /**
    * Compares with the previous configuration; with no previous one the diff is 0 and nothing is
    * flagged. Either of the two checked diff bits sets configurationChanged, so the next measure
    * and layout skip animations.
    */
   @Override
   public final void onConfigurationChanged(Configuration configuration) {
      Configuration previous = lastConfiguration;
      int diff;
      if (previous != null) {
         diff = previous.diff(configuration);
      } else {
         diff = 0;
      }
      if ((diff & 0x80) != 0 || (diff & 0x400) != 0) {
         configurationChanged = true;
      }
      super.onConfigurationChanged(configuration);
      // The new configuration becomes the baseline for the next diff.
      lastConfiguration = configuration;
   }

   /**
    * The XML checked chip can only be applied after inflation, because chips join checkableGroup
    * only when they are attached as children. When the check succeeds, the owner's
    * OnCheckedStateChangeListener, if any, is notified.
    */
   @Override
   public final void onFinishInflate() {
      super.onFinishInflate();
      int checkedId = this.checkedChipId;
      if (checkedId != -1) {
         COUICheckableGroup<COUIChip> group = this.checkableGroup;
         COUICheckable checkable = (COUICheckable) group.checkables.get(checkedId);
         if (checkable != null && group.check(checkable)) {
            CheckableGroupListener stateListener = group.stateListener;
            if (stateListener != null) {
               new HashSet<>(group.checkedIds);
               COUIChipGroup owner = (COUIChipGroup) stateListener.owner;
               OnCheckedStateChangeListener listener = owner.onCheckedStateChangeListener;
               if (listener != null) {
                  owner.checkableGroup.getCheckedIds(owner);
                  listener.onCheckedStateChanged();
               }
            }
         }
      }
   }

   /**
    * Reports rowCount rows. Columns equal the chip count only in single-line mode and are -1
    * otherwise, and the selection-mode value is 1 for single selection and 2 otherwise.
    */
   @Override
   public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
      super.onInitializeAccessibilityNodeInfo(info);
      int columnCount = singleLine ? getChipCount() : -1;
      info.setCollectionInfo(AccessibilityNodeInfo.CollectionInfo.obtain(getRowCount(), columnCount, false,
            checkableGroup.singleSelection ? 1 : 2));
   }

   @Override
   public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
      // Both done flags are cleared so a later onMeasure goes back to holding the larger current
      // size while springs run.
      heightAnimationDone = false;
      widthAnimationDone = false;
      // rowCount starts at 1 when any child exists and grows as rows wrap.
      if (getChildCount() == 0) {
         rowCount = 0;
      } else {
         rowCount = 1;
      }
      boolean isRtl;
      if (getLayoutDirection() == 1) {
         isRtl = true;
      } else {
         isRtl = false;
      }
      // A queued view is attached only when it is a detached button or a chip found in
      // hiddenChips, which is removed from that set here. It is inserted at its chips index after
      // any removal transition is ended, and it stays queued for its show animation; every other
      // view leaves the queue. Buttons are not in chips, so indexOf gives -1 and they go at the
      // end.
      if (chipsToAdd != null && !chipsToAdd.isEmpty()) {
         Iterator<COUIChip> iterator = chipsToAdd.iterator();
         while (iterator.hasNext()) {
            COUIChip chip = iterator.next();
            int indexOf = chips.indexOf(chip);
            ViewGroup.LayoutParams layoutParams = chip.getLayoutParams();
            if (chip == collapseButton && !collapseButtonAttached || chip == expandButton && !expandButtonAttached
                  || hiddenChips.remove(chip)) {
               endChipTransition(chip);
               addViewInLayout(chip, indexOf, layoutParams, true);
               continue;
            }
            iterator.remove();
         }
      }
      // Before detaching, each queued view is resized to its estimated chip width, anchored at its
      // right edge in RTL and its left edge otherwise. An attached button, or a chip not yet in
      // hiddenChips (which the add then marks hidden), keeps drawing through a view transition and
      // is removed from the layout; a chip that is already hidden leaves the queue instead.
      if (chipsToRemove != null && !chipsToRemove.isEmpty()) {
         Iterator<COUIChip> iterator = chipsToRemove.iterator();
         while (iterator.hasNext()) {
            COUIChip view = iterator.next();
            if (isRtl) {
               view.layout(view.getRight() - getChipWidth(view), view.getTop(), view.getRight(), view.getBottom());
            } else {
               int viewLeft = view.getLeft();
               int viewTop = view.getTop();
               int viewLeft1 = view.getLeft();
               view.layout(viewLeft, viewTop, getChipWidth(view) + viewLeft1, view.getBottom());
            }
            if (view == collapseButton && collapseButtonAttached || view == expandButton && expandButtonAttached
                  || hiddenChips.add(view)) {
               if (transitioningViews == null) {
                  transitioningViews = new ArrayList<>();
               }
               if (!transitioningViews.contains(view)) {
                  transitioningViews.add(view);
                  startViewTransition(view);
               }
               removeViewInLayout(view);
               continue;
            }
            iterator.remove();
         }
      }
      // Positions run from the start edge in start-relative coordinates; for RTL the start padding
      // is the right padding and x values are mirrored against the width.
      int startPadding;
      if (isRtl) {
         startPadding = getPaddingRight();
      } else {
         startPadding = getPaddingLeft();
      }
      int endPadding = isRtl ? getPaddingLeft() : getPaddingRight();
      int childTop = getPaddingTop();
      int width = right - left;
      int maxEnd = width - endPadding;
      int childCount = getChildCount();
      int childStart = startPadding;
      int childBottom = childTop;
      for (int index = 0; index < childCount; index++) {
         View child = getChildAt(index);
         if (child != null) {
            // Children with visibility 8 get row tag -1 and take no space in the row.
            if (child.getVisibility() == 8) {
               child.setTag(R.id.row_index_key, Integer.valueOf(-1));
            } else {
               ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
               int marginStart;
               int marginEnd;
               if (layoutParams instanceof COUIChipGroup.LayoutParams) {
                  ViewGroup.MarginLayoutParams params = (COUIChipGroup.LayoutParams) layoutParams;
                  marginStart = params.getMarginStart();
                  marginEnd = params.getMarginEnd();
               } else {
                  marginEnd = 0;
                  marginStart = 0;
               }
               int start = childStart + marginStart;
               int end = getChipWidth(child) + start;
               // A row wraps when the estimated end passes maxEnd, except in single-line mode.
               // Example: width 400 with 16 padding on each side gives maxEnd 384; a chip of width
               // 100 starting at 300 ends at 400, so it moves to a new row at the previous bottom
               // plus the vertical spacing.
               if (!singleLine && end > maxEnd) {
                  childTop = childBottom + chipSpacingVertical;
                  rowCount++;
                  childStart = startPadding;
               }
               // Row tags are zero-based.
               child.setTag(R.id.row_index_key, Integer.valueOf(rowCount - 1));
               int childLeft = childStart + marginStart;
               int childRight = child.getMeasuredWidth() + childLeft;
               childBottom = child.getMeasuredHeight() + childTop;
               // RTL mirrors the computed span: with width 400, left 16 and measured width 100,
               // the child is placed from 284 to 384.
               if (isRtl) {
                  child.layout(width - childRight, childTop, width - childStart - marginStart, childBottom);
               } else {
                  child.layout(childLeft, childTop, childRight, childBottom);
               }
               if (child instanceof COUIChip) {
                  COUIChip chip = (COUIChip) child;
                  int chipLeft = chip.getLeft();
                  int chipTop = chip.getTop();
                  int chipRight = chip.getRight();
                  int chipBottom = chip.getBottom();
                  // Position animation runs only when animations are enabled and no configuration
                  // change is pending.
                  boolean animate = configurationChanged ? false : chipGroupAnimationsEnabled;
                  COUIChip.ChipGroupAnimatorImpl animator = chip.chipGroupAnimator;
                  // When the new bounds differ from the animator's currentBounds, the chip either
                  // springs from startBounds to its new position or snaps there. Left-to-right, x
                  // animates to the new left; right-to-left, x starts at startBounds.right minus
                  // the new width, so the right edge stays put; y animates to the new top. With
                  // empty currentBounds or the chip's own animation switched off, startBounds
                  // takes the new bounds and the target is placed there directly.
                  if (animator != null) {
                     RectF currentBounds = animator.currentBounds;
                     float currentLeft = currentBounds.left;
                     float leftValue = chipLeft;
                     if (currentLeft != leftValue || (currentBounds.top != chipTop || currentBounds.right != chipRight
                           || currentBounds.bottom != chipBottom)) {
                        RectF startBounds = animator.startBounds;
                        if (animate) {
                           boolean empty = currentBounds.isEmpty();
                           View target = animator.target;
                           if (!empty && chip.chipGroupAnimationEnabled) {
                              float startLeft;
                              if (target.getLayoutDirection() != 1 && currentBounds.left != leftValue
                                    && (startLeft = startBounds.left) != leftValue) {
                                 target.setX(startLeft);
                                 animator.xAnimation.animateToFinalPosition(leftValue);
                              } else if (target.getLayoutDirection() == 1) {
                                 float currentRight = currentBounds.right;
                                 float rightValue = chipRight;
                                 if (currentRight != rightValue) {
                                    float startRight = startBounds.right;
                                    if (startRight != rightValue) {
                                       COUIDynamicAnimation xAnimation = animator.xAnimation;
                                       float chipWidth = chipRight - chipLeft;
                                       xAnimation.setStartValue(startRight - chipWidth);
                                       target.setX(startBounds.right - chipWidth);
                                       animator.xAnimation.animateToFinalPosition(leftValue);
                                    }
                                 }
                              }
                              float currentTop = currentBounds.top;
                              float topValue = chipTop;
                              if (currentTop != topValue && startBounds.top != topValue) {
                                 animator.yAnimation.animateToFinalPosition(topValue);
                                 target.setY(startBounds.top);
                              }
                           } else {
                              startBounds.set(leftValue, chipTop, chipRight, chipBottom);
                              target.setX(startBounds.left);
                              target.setY(startBounds.top);
                           }
                           // startBounds keeps its anchored edge and takes the new width on the
                           // far side, so the next move starts from a rectangle of the chip's
                           // current size.
                           if (target.getLayoutDirection() == 1) {
                              startBounds.left = startBounds.right - (chipRight - chipLeft);
                           } else {
                              startBounds.right = startBounds.left + (chipRight - chipLeft);
                           }
                        } else {
                           // Without animation only the bounds are recorded, so a later animated
                           // move starts from here.
                           startBounds.set(leftValue, chipTop, chipRight, chipBottom);
                        }
                        // currentBounds ends as the laid-out bounds, which the next layout
                        // compares against.
                        currentBounds.set(leftValue, chipTop, chipRight, chipBottom);
                     }
                  }
               }
               int margins = marginStart + marginEnd;
               // The cursor advances by the estimated chip width rather than the measured width,
               // plus margins and horizontal spacing, matching the step onMeasure uses.
               childStart = getChipWidth(child) + margins + chipSpacingHorizontal + childStart;
            }
         }
      }
      // When the collapsable button would not fit after the last child, one more row is counted
      // for it.
      if (isCollapsable && childStart + this.collapsableButtonSize > maxEnd) {
         rowCount++;
      }
      // Show and hide animations run after positioning, so attached chips animate in at their
      // laid-out bounds; both queues are then cleared for the next measure.
      if (chipsToAdd != null && !chipsToAdd.isEmpty()) {
         for (COUIChip chip : chipsToAdd) {
            chip.animateVisibility(true, configurationChanged ? false : chipGroupAnimationsEnabled);
         }
         chipsToAdd.clear();
      }
      if (chipsToRemove != null && !chipsToRemove.isEmpty()) {
         for (COUIChip chip : chipsToRemove) {
            chip.animateVisibility(false, configurationChanged ? false : chipGroupAnimationsEnabled);
         }
         chipsToRemove.clear();
      }
   }

   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
      int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
      int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
      int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
      // The width is bounded by the spec size only for the two checked measure modes; any other
      // mode leaves it unbounded.
      int maxWidth = widthMode != Integer.MIN_VALUE && widthMode != 1073741824 ? Integer.MAX_VALUE : widthSize;
      int childLeft = getPaddingLeft();
      int childTop = getPaddingTop();
      int maxRight = maxWidth - getPaddingRight();
      // Reset on each pass and set again only if a chip fits on the last collapsed row.
      this.collapsedLastIndex = -1;
      int chipCount = getChipCount();
      int row = 1;
      // Finds the last chip whose visibility is not 8, or null when no chip qualifies, so that
      // chip is the one exempt from reserving button room on the final collapsed row.
      int lastVisibleIndex = chipCount - 1;
      COUIChip lastVisibleChip;
      while (true) {
         if (lastVisibleIndex < 0) {
            lastVisibleChip = null;
            break;
         }
         lastVisibleChip = chips.get(lastVisibleIndex);
         if (lastVisibleChip.getVisibility() != 8) {
            break;
         }
         lastVisibleIndex--;
      }
      int contentBottom = childTop;
      int index = 0;
      int overflow = 0;
      int contentWidth = 0;
      int collapsedRowWidth = 0;
      while (true) {
         if (index >= getChipCount()) {
            break;
         }
         COUIChip chip = chips.get(index);
         if (chip.getVisibility() != 8) {
            // forceLayout makes the chip run a fresh measure even when its spec is unchanged.
            chip.forceLayout();
            measureChild(chip, widthMeasureSpec, heightMeasureSpec);
            ViewGroup.LayoutParams layoutParams = chip.getLayoutParams();
            int leftMargin;
            int rightMargin;
            if (layoutParams instanceof COUIChipGroup.LayoutParams) {
               ViewGroup.MarginLayoutParams params = (COUIChipGroup.LayoutParams) layoutParams;
               leftMargin = params.leftMargin;
               rightMargin = params.rightMargin;
            } else {
               rightMargin = 0;
               leftMargin = 0;
            }
            // on the last collapsed row, leave room for the expand button
            if (isCollapsable && isCollapsed && row == collapsedMaxRows) {
               int start = childLeft + leftMargin;
               // The last visible chip only needs to fit itself, while any other chip also needs
               // its right margin, the spacing and the button. Example: maxRight 384, start 250,
               // spacing 8 and button 40: a chip of width 80 needs 378 and fits, one of width 90
               // needs 388, so overflow is set and measuring stops.
               if (chip == lastVisibleChip ? getChipWidth(chip) + start > maxRight
                     : getChipWidth(chip) + start + rightMargin + chipSpacingHorizontal + collapsableButtonSize > maxRight) {
                  overflow = 1;
                  break;
               }
               // collapsedRowWidth is the row start before this chip plus the button size.
               this.collapsedLastIndex = index;
               collapsedRowWidth = childLeft + collapsableButtonSize;
            }
            int start = childLeft + leftMargin;
            // Wrapping past collapsedMaxRows sets overflow, which the expanded collapsable state
            // uses to show the collapse button.
            if (getChipWidth(chip) + start > maxRight && !singleLine) {
               row++;
               if (row > collapsedMaxRows) {
                  overflow = 1;
               }
               childLeft = getPaddingLeft();
               childTop = chipSpacingVertical + contentBottom;
            }
            int chipStart = childLeft + leftMargin;
            int chipEnd = getChipWidth(chip) + chipStart;
            contentBottom = Math.max(chip.getMeasuredHeight() + childTop, contentBottom);
            if (chipEnd > contentWidth) {
               contentWidth = chipEnd;
            }
            int margins = leftMargin + rightMargin;
            // Advances by estimated width, margins and horizontal spacing, the same step onLayout
            // uses.
            childLeft = getChipWidth(chip) + margins + chipSpacingHorizontal + childLeft;
            // At the last entry of chips, reached here only when that chip is visible, expanded
            // mode with overflow places the collapse button on the same row when it fits;
            // otherwise the content grows by a row of button height plus spacing.
            if (index == getChipCount() - 1) {
               if (isCollapsable && !isCollapsed && overflow != 0) {
                  int withButton = childLeft + collapsableButtonSize;
                  if (withButton <= maxRight) {
                     childLeft += chipSpacingHorizontal + collapsableButtonSize;
                     contentWidth = withButton;
                  } else {
                     contentWidth = Math.max(contentWidth + rightMargin, collapsableButtonSize);
                     contentBottom += chipSpacingVertical + collapsableButtonSize;
                     childLeft = getPaddingLeft() + collapsableButtonSize + chipSpacingHorizontal;
                  }
               } else {
                  contentWidth += rightMargin;
               }
            }
            // A hidden chip that now fits is queued for attach, including after collapsable mode
            // is switched off.
            if (indexOfChild(chip) == -1 && hiddenChips.contains(chip) && !chipsToAdd.contains(chip)) {
               chipsToAdd.add(chip);
            }
         }
         index++;
      }
      // Picks the button. Expanded with overflow shows the collapse button and queues out the
      // expand button; collapsed with overflow shows the expand button and queues out the collapse
      // button; every other case queues out whichever button is attached. A button without params
      // gets square params of collapsableButtonSize.
      boolean collapsable = this.isCollapsable;
      if (collapsable && (!collapsable || !isCollapsed) && overflow != 0) {
         if (collapseButton.getLayoutParams() == null) {
            collapseButton.setLayoutParams(new COUIChipGroup.LayoutParams(collapsableButtonSize, collapsableButtonSize));
         }
         measureChild(collapseButton, widthMeasureSpec, heightMeasureSpec);
         if (expandButtonAttached && !chipsToRemove.contains(expandButton)) {
            chipsToRemove.add(expandButton);
         }
         if (!collapseButtonAttached && !chipsToAdd.contains(collapseButton)) {
            chipsToAdd.add(collapseButton);
         }
      } else if (collapsable && collapsable && isCollapsed && overflow != 0) {
         if (expandButton.getLayoutParams() == null) {
            expandButton.setLayoutParams(new COUIChipGroup.LayoutParams(collapsableButtonSize, collapsableButtonSize));
         }
         measureChild(expandButton, widthMeasureSpec, heightMeasureSpec);
         if (!expandButtonAttached && !chipsToAdd.contains(expandButton)) {
            chipsToAdd.add(expandButton);
         }
         if (collapseButtonAttached && !chipsToRemove.contains(collapseButton)) {
            chipsToRemove.add(collapseButton);
         }
      } else {
         if (expandButtonAttached && !chipsToRemove.contains(expandButton)) {
            chipsToRemove.add(expandButton);
         }
         if (collapseButtonAttached && !chipsToRemove.contains(collapseButton)) {
            chipsToRemove.add(collapseButton);
         }
      }
      // index becomes the first chip after the collapsed cut-off; without a cut-off it stays where
      // the loop stopped, which is the chip count unless the loop broke early.
      int lastIndex = this.collapsedLastIndex;
      if (lastIndex != -1) {
         index = lastIndex + 1;
      }
      // Width is the widest chip end or the collapsed row width with its button, plus right
      // padding; height is the lowest chip bottom plus bottom padding.
      int max = Math.max(contentWidth, collapsedRowWidth);
      int measuredWidth = getPaddingRight() + max;
      int measuredHeight = getPaddingBottom() + contentBottom;
      // The Integer.MIN_VALUE mode clamps the content size to the spec size, the other checked
      // mode takes the spec size itself, and any other mode keeps the content size.
      if (widthMode != Integer.MIN_VALUE) {
         if (widthMode == 1073741824) {
            measuredWidth = widthSize;
         }
      } else {
         measuredWidth = Math.min(measuredWidth, widthSize);
      }
      if (heightMode != Integer.MIN_VALUE) {
         if (heightMode == 1073741824) {
            measuredHeight = heightSize;
         }
      } else {
         measuredHeight = Math.min(measuredHeight, heightSize);
      }
      // With animations on, the first measure sets the animated values directly, and later size
      // changes retarget the springs from their current values.
      if (configurationChanged ? false : chipGroupAnimationsEnabled) {
         if (getAnimatingHeight() == -1.0F) {
            setAnimatingHeight(measuredHeight);
         } else if (lastMeasuredHeight != measuredHeight) {
            COUISpringAnimation animation = heightAnimation;
            float target = measuredHeight;
            animation.animateToFinalPosition(target);
            if (layoutAnimationCallback != null && target > getAnimatingHeight()) {
               Math.max(animatingHeight, measuredHeight);
            }
         }
         lastMeasuredHeight = measuredHeight;
         if (getAnimatingWidth() != -1.0F) {
            if (lastMeasuredWidth != measuredWidth) {
               COUISpringAnimation animation = widthAnimation;
               float target = measuredWidth;
               animation.animateToFinalPosition(target);
               if (layoutAnimationCallback != null && target > getAnimatingWidth()) {
                  getRtlCoefficient();
                  Math.max(animatingWidth, measuredWidth);
               }
            }
         } else {
            setAnimatingWidth(measuredWidth);
         }
         lastMeasuredWidth = measuredWidth;
      }
      // Unless a spring just ended, visible chips from index onward that are not already hidden
      // are queued at the front of chipsToRemove; the reverse walk keeps them in chips order.
      if (!heightAnimationDone && !widthAnimationDone) {
         for (int i = getChipCount() - 1; i >= index; i--) {
            COUIChip chip = chips.get(i);
            if (chip.getVisibility() != 8 && !hiddenChips.contains(chip)) {
               chipsToRemove.add(0, chip);
            }
         }
         if (configurationChanged ? true : !chipGroupAnimationsEnabled) {
            setMeasuredDimension(measuredWidth, measuredHeight);
            return;
         }
         // While animations run, the reported size never drops below the current size, so the
         // group shrinks only after an end callback sets a done flag and the next measure reports
         // the plain size.
         int height = measuredHeight < getHeight() ? getHeight() : measuredHeight;
         setMeasuredDimension(measuredWidth < getWidth() ? getWidth() : measuredWidth, height);
         return;
      }
      // With a done flag set, both the removal queueing and the floor at the current size are
      // skipped.
      setMeasuredDimension(measuredWidth, measuredHeight);
   }

   @Override
   public final void onViewAdded(View view) {
      super.onViewAdded(view);
      if (view == collapseButton) {
         collapseButtonAttached = true;
      }
      if (view == expandButton) {
         expandButtonAttached = true;
      }
   }

   /**
    * Chips in hiddenChips stay in chips when detached, so they keep their position and can return;
    * any other removed chip leaves chips.
    */
   @Override
   public final void onViewRemoved(View view) {
      super.onViewRemoved(view);
      if (view instanceof COUIChip && !hiddenChips.contains(view)) {
         chips.remove(view);
      }
      if (view == collapseButton) {
         collapseButtonAttached = false;
      }
      if (view == expandButton) {
         expandButtonAttached = false;
      }
   }

   public void setChipGroupAnimationsEnabled(boolean enabled) {
      chipGroupAnimationsEnabled = enabled;
   }

   public void setChipGroupLayoutAnimationCallback(ChipGroupLayoutAnimationCallback callback) {
      layoutAnimationCallback = callback;
   }

   public void setChipSpacing(int spacing) {
      setChipSpacingHorizontal(spacing);
      setChipSpacingVertical(spacing);
   }

   /**
    * Relayout happens only on an actual change; the vertical setter follows the same rule.
    */
   public void setChipSpacingHorizontal(int spacing) {
      if (this.chipSpacingHorizontal != spacing) {
         this.chipSpacingHorizontal = spacing;
         requestLayout();
      }
   }

   public void setChipSpacingHorizontalResource(int id) {
      setChipSpacingHorizontal(getResources().getDimensionPixelOffset(id));
   }

   public void setChipSpacingResource(int id) {
      setChipSpacing(getResources().getDimensionPixelOffset(id));
   }

   public void setChipSpacingVertical(int spacing) {
      if (this.chipSpacingVertical != spacing) {
         this.chipSpacingVertical = spacing;
         requestLayout();
      }
   }

   public void setChipSpacingVerticalResource(int id) {
      setChipSpacingVertical(getResources().getDimensionPixelOffset(id));
   }

   /**
    * Stores the color for buttons created later and applies it to any existing ones.
    */
   public void setCollapsableButtonBackgroundColor(int color) {
      this.collapsableButtonBackgroundColor = color;
      COUIChip chip = expandButton;
      if (chip != null) {
         chip.setUncheckedBackgroundColor(color);
      }
      COUIChip chip1 = collapseButton;
      if (chip1 != null) {
         chip1.setUncheckedBackgroundColor(this.collapsableButtonBackgroundColor);
      }
   }

   /**
    * Same pattern for the icon tint, applied with SRC_IN to the icon of each existing button that
    * has one.
    */
   public void setCollapsableButtonIconTint(int tint) {
      this.collapsableButtonIconTint = tint;
      COUIChip chip = expandButton;
      if (chip != null && chip.getChipIcon() != null) {
         expandButton.getChipIcon().setColorFilter(this.collapsableButtonIconTint, PorterDuff.Mode.SRC_IN);
      }
      COUIChip chip1 = collapseButton;
      if (chip1 != null && chip1.getChipIcon() != null) {
         collapseButton.getChipIcon().setColorFilter(this.collapsableButtonIconTint, PorterDuff.Mode.SRC_IN);
      }
   }

   /**
    * Zero or negative counts throw; a change triggers relayout only in collapsable mode.
    */
   public void setCollapsedMaxRows(int maxRows) {
      if (maxRows <= 0) {
         throw new IllegalArgumentException("collapsedMaxRows must be greater than 0");
      }
      if (this.collapsedMaxRows != maxRows) {
         this.collapsedMaxRows = maxRows;
         if (isCollapsable) {
            requestLayout();
         }
      }
   }

   /**
    * Refused in single-line mode. Enabling creates the two buttons on first use; disabling keeps
    * them, and onMeasure then queues any attached button for removal.
    */
   public void setIsCollapsable(boolean collapsable) {
      if (singleLine) {
         COUILog.error("COUIChipGroup", "Single line mode! Cannot set collapsable mode!");
         return;
      }
      if (this.isCollapsable != collapsable) {
         this.isCollapsable = collapsable;
         if (collapsable) {
            if (expandButton == null) {
               expandButton = createCollapsableButton(false);
            }
            if (collapseButton == null) {
               collapseButton = createCollapsableButton(true);
            }
         }
         requestLayout();
      }
   }

   /**
    * Changes the state only when collapsable; each refused or repeated call is just logged. The
    * constructor calls this after setIsCollapsable, so the XML isCollapsed attribute takes effect
    * only together with isCollapsable.
    */
   public void setIsCollapsed(boolean collapsed) {
      boolean wasCollapsed = this.isCollapsed;
      if (collapsed != wasCollapsed) {
         String notCollapsable = "Not collapsable!";
         if (collapsed) {
            boolean collapsable = this.isCollapsable;
            if (collapsable && !wasCollapsed) {
               this.isCollapsed = true;
               requestLayout();
            } else {
               COUILog.debug("COUIChipGroup", "ChipGroup can not collapse: ".concat(collapsable ? "Already collapse!" : notCollapsable));
            }
         } else {
            boolean collapsable = this.isCollapsable;
            if (collapsable && wasCollapsed) {
               this.isCollapsed = false;
               requestLayout();
            } else {
               COUILog.debug("COUIChipGroup", "ChipGroup can not expand: ".concat(collapsable ? "Already expanded!" : notCollapsable));
            }
         }
      } else {
         COUILog.debug("COUIChipGroup", "ChipGroup already ".concat(wasCollapsed ? "collapsed!" : "expanded"));
      }
   }

   public void setOnCheckedStateChangeListener(OnCheckedStateChangeListener listener) {
      onCheckedStateChangeListener = listener;
   }

   public void setOnChipGroupCollapsableButtonClickListener(OnChipGroupCollapsableButtonClickListener listener) {
      collapsableButtonClickListener = listener;
   }

   /**
    * The caller's listener becomes the delegate, so the group's own listener, installed in the
    * constructor through super, stays in place and forwards each event.
    */
   @Override
   public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
      this.passThroughListener.delegate = listener;
   }

   public void setSelectionRequired(boolean required) {
      checkableGroup.selectionRequired = required;
   }

   /**
    * Refused in collapsable mode, mirroring setIsCollapsable. The constructor applies singleLine
    * before isCollapsable, so when XML sets both, collapsable mode is the one refused.
    */
   public void setSingleLine(boolean singleLine) {
      if (isCollapsable) {
         COUILog.error("COUIChipGroup", "collapsable mode!");
         return;
      }
      if (this.singleLine != singleLine) {
         this.singleLine = singleLine;
         requestLayout();
      }
   }

   /**
    * On a change of mode, every registered chip is unchecked through uncheckInternal. The listener
    * is notified only when something was checked before, because emptiness is captured before
    * unchecking.
    */
   public void setSingleSelection(boolean singleSelection) {
      COUICheckableGroup<COUIChip> group = this.checkableGroup;
      if (group.singleSelection != singleSelection) {
         group.singleSelection = singleSelection;
         HashSet checkedIds = group.checkedIds;
         boolean empty = checkedIds.isEmpty();
         for (COUICheckable checkable : (Collection<COUICheckable>) group.checkables.values()) {
            group.uncheckInternal(checkable, false);
         }
         if (!empty) {
            CheckableGroupListener stateListener = group.stateListener;
            if (stateListener != null) {
               new HashSet<>(checkedIds);
               COUIChipGroup owner = (COUIChipGroup) stateListener.owner;
               OnCheckedStateChangeListener listener = owner.onCheckedStateChangeListener;
               if (listener != null) {
                  owner.checkableGroup.getCheckedIds(owner);
                  listener.onCheckedStateChanged();
               }
            }
         }
      }
   }

   public COUIChipGroup(Context context, AttributeSet attrs) {
      this(context, attrs, R.attr.couiChipGroupStyle);
   }

   @Override
   public final ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
      return new COUIChipGroup.LayoutParams(params);
   }

   /**
    * chipSpacing is the fallback for both axis-specific spacings. The setters run in attribute
    * order, which decides the single-line and collapsable conflicts. The springs are created
    * afterwards with identical forces and end listeners, and the initial configuration becomes the
    * diff baseline.
    */
   public COUIChipGroup(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr, DEF_STYLE_RES);
      TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.COUIChipGroup, defStyleAttr, DEF_STYLE_RES);
      int chipSpacing = array.getDimensionPixelSize(R.styleable.COUIChipGroup_chipSpacing, 0);
      setChipSpacingVertical(array.getDimensionPixelSize(R.styleable.COUIChipGroup_chipSpacingVertical,
            chipSpacing));
      setChipSpacingHorizontal(array.getDimensionPixelSize(R.styleable.COUIChipGroup_chipSpacingHorizontal,
            chipSpacing));
      setSingleLine(array.getBoolean(R.styleable.COUIChipGroup_singleLine, false));
      setSingleSelection(array.getBoolean(R.styleable.COUIChipGroup_singleSelection, false));
      setSelectionRequired(array.getBoolean(R.styleable.COUIChipGroup_selectionRequired, false));
      this.checkedChipId = array.getResourceId(R.styleable.COUIChipGroup_checkedChip, -1);
      setIsCollapsable(array.getBoolean(R.styleable.COUIChipGroup_isCollapsable, false));
      setIsCollapsed(array.getBoolean(R.styleable.COUIChipGroup_isCollapsed, false));
      setCollapsedMaxRows(array.getInteger(R.styleable.COUIChipGroup_collapsedMaxRows, 3));
      array.recycle();
      AnimatingHeightProperty heightProperty = new AnimatingHeightProperty("ChipGroupAnimatorImpl");
      COUISpringForce heightSpring = SpringForceFactory.create(0.35F, 0.0F);
      heightAnimation = new COUISpringAnimation(this, heightProperty);
      heightAnimation.spring = heightSpring;
      heightAnimation.addEndListener(new HeightAnimationEndListener(this, 1));
      AnimatingWidthProperty widthProperty = new AnimatingWidthProperty("ChipGroupAnimatorImpl");
      COUISpringForce widthSpring = SpringForceFactory.create(0.35F, 0.0F);
      widthAnimation = new COUISpringAnimation(this, widthProperty);
      widthAnimation.spring = widthSpring;
      widthAnimation.addEndListener(new WidthAnimationEndListener(this, 1));
      collapsableButtonSize = getResources().getDimensionPixelSize(R.dimen.coui_chip_group_collapsable_button_size);
      checkableGroup.stateListener = new CheckableGroupListener(this);
      // The superclass setter is used because the overridden one only swaps the delegate.
      super.setOnHierarchyChangeListener(this.passThroughListener);
      setImportantForAccessibility(1);
      setForceDarkAllowed(false);
      setWillNotDraw(false);
      // Children are not clipped to the group's bounds or padding, so chips that are moving, or
      // still drawn during a removal transition, stay visible outside them.
      setClipChildren(false);
      setClipToPadding(false);
      lastConfiguration = getResources().getConfiguration();
   }

   public interface IChipGroupAnimator {
   }

   public interface ChipGroupLayoutAnimationCallback {
   }

   public interface OnChipGroupCollapsableButtonClickListener {
   }

   public interface OnCheckedStateChangeListener {
      void onCheckedStateChanged();
   }

   /**
    * Registers each attached regular chip (not the two buttons) with checkableGroup. A chip with
    * id -1 gets a generated id, a chip that is already checked is checked through the group, and
    * its internal checked listener is wired. Removal undoes the registration and drops the chip's
    * id from the checked set. Since onLayout detaches and re-attaches hidden chips, hiding a chip
    * also drops it from the group. Every event is forwarded to the delegate.
    */
   public class PassThroughHierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
      public ViewGroup.OnHierarchyChangeListener delegate;

      @Override
      public final void onChildViewAdded(View parent, View child) {
         COUIChipGroup group = COUIChipGroup.this;
         if (parent == group && child instanceof COUIChip && child != group.collapseButton && child != group.expandButton) {
            if (child.getId() == -1) {
               child.setId(View.generateViewId());
            }
            COUIChip chip = (COUIChip) child;
            COUICheckableGroup<COUIChip> checkables = group.checkableGroup;
            checkables.checkables.put(chip.getId(), chip);
            if (chip.isChecked()) {
               checkables.check(chip);
            }
            chip.setInternalOnCheckedChangeListener(new InternalCheckedChangeListener(checkables));
         }
         ViewGroup.OnHierarchyChangeListener delegate = this.delegate;
         if (delegate != null) {
            delegate.onChildViewAdded(parent, child);
         }
      }

      @Override
      public final void onChildViewRemoved(View parent, View child) {
         COUIChipGroup group = COUIChipGroup.this;
         if (parent == group && child instanceof COUIChip && child != group.collapseButton && child != group.expandButton) {
            COUICheckable checkable = (COUIChip) child;
            COUICheckableGroup<COUIChip> checkables = group.checkableGroup;
            checkable.setInternalOnCheckedChangeListener(null);
            checkables.checkables.remove(Integer.valueOf(checkable.getId()));
            checkables.checkedIds.remove(checkable.getId());
         }
         ViewGroup.OnHierarchyChangeListener delegate = this.delegate;
         if (delegate != null) {
            delegate.onChildViewRemoved(parent, child);
         }
      }
   }

   /**
    * Margin params read by onMeasure (left and right margins) and onLayout (start and end
    * margins); checkLayoutParams accepts only this type.
    */
   public static class LayoutParams extends ViewGroup.MarginLayoutParams {
      public LayoutParams(Context context, AttributeSet attrs) {
         super(context, attrs);
      }

      public LayoutParams(int width, int height) {
         super(width, height);
      }

      public LayoutParams(ViewGroup.LayoutParams source) {
         super(source);
      }
   }
}
