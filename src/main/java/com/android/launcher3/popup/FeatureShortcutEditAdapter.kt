/*
 * Splits a flat list of app shortcuts into rows of three cards for a popup. Releasing a card
 * forwards its item through a pipe and fades the card out so it cannot be picked again.
 * Construction wires this adapter into the container's pipe array, chooses which tip is visible,
 * and queues icon loading on a background handler that later asks the main thread to rebind. Full
 * binds show text-only cards until a row's icons exist. Payload binds from pipe events re-enable
 * one card or a whole row. Each decision re-reads the container's showing list rather than caching
 * its size.
 */
package com.android.launcher3.popup

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ShortcutInfo
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.launcher.backup.util.ShortcutUtils
import com.android.launcher3.LauncherAppState
import com.android.launcher3.R
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.icons.IconCache
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.shortcuts.DeepShortcutView
import com.android.launcher3.util.FeatureGroundUtil
import com.android.launcher3.viewcontainer.ShortcutContainer
import com.garberex.appcompat.animation.COUIEaseInterpolator
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs
import kotlin.math.ceil

/**
 * Takes the shortcuts to offer, the container they are added to, and the two tip views whose alpha
 * this adapter sets in init and then cross-fades through textAnimation.
 */
class FeatureShortcutEditAdapter(
    private val mShortcutInfoList: List<ShortcutInfo>,
    private val mContext: Context,
    private val mPopupContainer: PopupContainerWithArrow<*>,
    private val mViewBigContainer: ShortcutContainer,
    private val mTipsAdd: TextView,
    private val mTipsRemove: TextView,
) :
    RecyclerView.Adapter<FeatureShortcutEditAdapter.ItemViewHolder>(),
    FeatureShortCutPipe,
    View.OnTouchListener {

    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * Rows of at most SHORTCUT_NUMS shortcuts, built once in init. Its size is the item count, and
     * every row index used by the other lists refers to it.
     */
    private val mShortCutList: List<List<ShortcutInfo>>
    /**
     * Count threshold derived in init as spanX + spanY - 1, or -1 when either span is null because
     * add then returns 0. A showing count equal to it makes the next release the last allowed add,
     * and a count above it disables every card at bind time.
     */
    private val mMaxShortcutInContainer: Int
    private val mCache: IconCache = LauncherAppState.getInstance(mContext).iconCache
    /**
     * Slot 0 of the container's pipe array, read once in init. onTouch forwards each released
     * card's item to it.
     */
    private val mFeatureEventPipe: FeatureShortCutPipe?
    private val mItemInfoList = CopyOnWriteArrayList<List<WorkspaceItemInfo>>()
    /**
     * Parallel to mItemInfoList. Null entries keep a column slot when no bitmap was produced.
     */
    private val mBitmapList = CopyOnWriteArrayList<List<BitmapInfo?>>()
    /**
     * Full card width in pixels. The label fallback subtracts the text view's horizontal padding
     * from it.
     */
    private var mShortcutWidth: Int = mPopupContainer.resources
        .getDimensionPixelSize(R.dimen.deep_shortcut_icon_text_width)
    /**
     * Time of the last accepted ACTION_DOWN. It starts at 0 so the first press passes isFastClick.
     */
    private var mFastClickTimestamp: Long = 0
    /**
     * Cached result of allShortcutAdded. It is set on release when every offered shortcut is in
     * the container, and cleared by the next pipe event, which may also flip the tip.
     */
    private var mAllAdded: Boolean
    /**
     * Holds only the most recently started press or fade animator. onTouch cancels it before
     * starting a new one.
     */
    private var mShortcutAnimationRecoder: ValueAnimator? = null

    /**
     * Matches on id, activity, user id and label. Because of the safe calls, two null arguments
     * compare equal, while a null against a non-null shortcut does not.
     */
    private fun isSameShortcut(first: ShortcutInfo?, second: ShortcutInfo?): Boolean {
        return first?.id == second?.id
            && first?.activity == second?.activity
            && first?.userId == second?.userId
            && first?.label == second?.label
    }

    init {
        // Example: spans 4 and 2 give 4 + 2 - 1 = 5.
        mMaxShortcutInContainer =
            add(mViewBigContainer.shortcutContainerInfo?.spanX,
                mViewBigContainer.shortcutContainerInfo?.spanY) - 1
        mShortCutList = getAdapterList(mShortcutInfoList)
        // Slot 0 is kept as the outgoing pipe, and this adapter is written into slot 1 of the same
        // array before allShortcutAdded runs.
        mFeatureEventPipe = mViewBigContainer.getPipe()[0]
        mViewBigContainer.getPipe()[1] = this
        mAllAdded = allShortcutAdded()
        val showingList = mViewBigContainer.shortcutContainerInfo?.getShowingList(mViewBigContainer)
        val showingListCount = showingList?.size ?: 0
        LogUtils.d(
            TAG,
            "showingListCount: $showingListCount , " +
                "max count: $mMaxShortcutInContainer all shortcut added: $mAllAdded"
        )
        // show the add tip while shortcuts can still be added, otherwise the remove tip
        if (showingListCount <= mMaxShortcutInContainer && !mAllAdded) {
            // Example with a maximum of 5: a showing count of 3 with not all added shows the add
            // tip, while a count of 6 shows the remove tip.
            mTipsRemove.alpha = DISAPPEAR_ALPHA
            mTipsAdd.alpha = APPEAR_ALPHA
        } else {
            mTipsRemove.alpha = APPEAR_ALPHA
            mTipsAdd.alpha = DISAPPEAR_ALPHA
        }
        LogUtils.i(TAG, "show popup, loading icon begins")
        // The handler belongs to the model executor, not the main thread, so initLoadIcons runs in
        // the background. Posting at the front of the queue puts it ahead of work already queued
        // there.
        val mainHandler = OplusExecutors.MODEL_EXECUTOR.handler
        mainHandler.postAtFrontOfQueue { initLoadIcons(this) }
    }

    /**
     * True only when the offered list has exactly one element fewer than the showing list and each
     * offered shortcut matches some showing entry after the first; the first entry is never
     * compared. Example: 3 offered and 4 showing, whose last three match them, gives true. Missing
     * container info gives false.
     */
    private fun allShortcutAdded(): Boolean {
        val showingList = mViewBigContainer.shortcutContainerInfo?.getShowingList(mViewBigContainer) ?: return false
        return mShortcutInfoList.size == showingList.size - 1 &&
            mShortcutInfoList.all { info ->
                showingList.drop(1).any { item ->
                    isSameShortcut(info, item?.shortcutInfo)
                }
            }
    }

    /**
     * Skips the first showing entry, like allShortcutAdded. Returns false when the container has
     * no info.
     */
    private fun containsShortcutInfo(shortcutInfo: ShortcutInfo?): Boolean {
        val showingList = mViewBigContainer.shortcutContainerInfo?.getShowingList(mViewBigContainer) ?: return false
        return showingList.drop(1).any { isSameShortcut(it?.shortcutInfo, shortcutInfo) }
    }

    /**
     * A press within FAST_CLICK_THRESHOLD ms of the last accepted one is rejected without moving
     * the timestamp. Example: after a press accepted at 1000, a press at 1300 is rejected and the
     * stamp stays 1000, so a press at 1500 is accepted. abs lets a backwards clock step larger
     * than the threshold count as a long gap.
     */
    private fun isFastClick(): Boolean {
        return if (abs(System.currentTimeMillis() - mFastClickTimestamp) > FAST_CLICK_THRESHOLD) {
            mFastClickTimestamp = System.currentTimeMillis()
            false
        } else {
            LogUtils.d(TAG, "Click too fast, ignore...")
            true
        }
    }

    /**
     * Runs a 0-to-1 animator for PRESS_ANIMATION_DURATION. On each frame, shortcutAnimationUpdate
     * maps the changeScale and changeAlpha mode codes to the icon's scale and the card's alpha.
     * Starting overwrites mShortcutAnimationRecoder without cancelling its previous value.
     */
    private fun shortcutAnimation(
        iconView: View, shortcutView: View,
        changeScale: Int, changeAlpha: Int,
    ) {
        mShortcutAnimationRecoder = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = PRESS_ANIMATION_DURATION
            interpolator = PRESS_FEEDBACK_INTERPOLATOR

            addUpdateListener {
                shortcutAnimationUpdate(changeScale, iconView, changeAlpha, shortcutView, it)
            }
            start()
        }
    }

    /**
     * Applies a row-wide enable (true) or disable (false) only to cards whose shortcut is not yet
     * in the container, fading them between 0.4 and 1 alpha. Cards already added keep their state.
     * The row's card views and its shortcuts share indices.
     */
    private fun stateChangeAnimation(
        holder: ItemViewHolder,
        position: Int,
        enable: Boolean,
    ) {
        mShortCutList[position].forEachIndexed { index, item ->
            val view = holder.mShortcutViewList[index] as DeepShortcutView
            if (!containsShortcutInfo(item)) {
                LogUtils.d(TAG, "${item.label} does not add to shortcutContainer, state $enable")
                if (enable) {
                    shortcutAnimation(
                        view.getIconView(), view, PRESS_ANIMATION_NO_SCALE, PRESS_ANIMATION_ALPHA_UP,
                    )
                    view.isEnabled = ENABLE
                    view.setOnTouchListener(this)
                } else {
                    shortcutAnimation(
                        view.getIconView(), view, PRESS_ANIMATION_NO_SCALE, PRESS_ANIMATION_ALPHA_DOWN,
                    )
                    view.isEnabled = DISABLE
                    view.setOnTouchListener(null)
                }
            }
        }
    }

    /**
     * Cross-fades the tips. addable true fades the remove tip out and the add tip in; false does
     * the reverse. Both fades run 200 ms and the appearing one is delayed 100 ms, so they overlap
     * from 100 to 200 ms and the set ends at 300 ms.
     */
    private fun textAnimation(addable: Boolean) {
        val disAppearText = if (addable) mTipsRemove else mTipsAdd
        val appearText = if (addable) mTipsAdd else mTipsRemove
        // Starts from fixed alpha values, not from the views' current alpha.
        val disAppearAnimator = ObjectAnimator.ofFloat(
            disAppearText, "alpha", APPEAR_ALPHA, DISAPPEAR_ALPHA
        )
        disAppearAnimator.apply {
            duration = TEXT_ANIMATION_DURATION.toLong()
            interpolator = COUIEaseInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    LogUtils.d(TAG, "textAnimation disappear start")
                }
            })
        }

        val appearAnimator = ObjectAnimator.ofFloat(
            appearText, "alpha", DISAPPEAR_ALPHA, APPEAR_ALPHA
        )
        appearAnimator.apply {
            duration = TEXT_ANIMATION_DURATION.toLong()
            interpolator = COUIEaseInterpolator()
            startDelay = TEXT_ANIMATION_APPEAR_DEALY.toLong()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    LogUtils.d(TAG, "textAnimation appear start")
                }
            })
        }

        AnimatorSet().apply {
            playTogether(disAppearAnimator, appearAnimator)
            start()
        }
    }

    /**
     * Handles an event arriving through the pipe with a shortcut. If all were marked added, the
     * flag is cleared and the add tip returns, unless the count equals the maximum, where the next
     * branch shows it instead. At the maximum, every row is rebound with payload true so all cards
     * not yet added re-enable. Otherwise only the card matching data is rebound, with its column
     * as an Int payload.
     */
    override fun clickEventFormFeatureShortcut(data: ShortcutInfo?) {
        val showingList = mViewBigContainer.shortcutContainerInfo?.getShowingList(mViewBigContainer)
        val showingListCount = showingList?.size ?: 0
        LogUtils.d(TAG, "clickEventFormFeatureShortcut, shortcut lable: ${data?.label}, showingListCount: $showingListCount")
        if (mAllAdded) {
            mAllAdded = false
            LogUtils.d(TAG, "change mAllAdded status")
            if (showingListCount != mMaxShortcutInContainer) {
                LogUtils.d(TAG, "not all added, need change text state")
                textAnimation(true)
            }
        }
        if (showingListCount == mMaxShortcutInContainer) {
            this.textAnimation(true)
            this.notifyItemRangeChanged(0, mShortCutList.size, true)
        } else {
            // A shortcut found in no row yields null, and nothing is rebound.
            val postion = findPositionWithCustomRule(mShortCutList, data, ::isSameShortcut)
            if (postion != null) {
                LogUtils.d(TAG, "find item in $postion")
                // first is the row position and second the column, which arrives in
                // onBindViewHolder as the Int payload.
                this.notifyItemChanged(postion.first, postion.second)
            }
        }
    }

    override fun getItemCount(): Int = mShortCutList.size

    override fun getItemViewType(position: Int): Int {
        // if position is the last page, tag last page as TYPE_END
        return if (position == mShortCutList.size - 1) TYPE_END else TYPE_NORMAL
    }

    /**
     * Consumes every event it receives and acts only on pointer id 0. DOWN shrinks the icon unless
     * the press comes too soon after the last one. UP forwards the card's item, disables the card,
     * and animates it back to full scale while fading it to 0.4. CANCEL only restores the scale.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(
        view: View,
        event: MotionEvent,
    ): Boolean {
        // Id of the pointer the action refers to. It is compared to 0 below to drop any finger but
        // the first.
        val fingerId = event.getPointerId(event.actionIndex)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> { // finger touched on screen
                if (fingerId > 0) {  // ignore multi-finger touch
                    LogUtils.d(TAG, "do not reapply event when fingers more than one")
                    return true
                }
                if (isFastClick()) { // ignore fast click
                    LogUtils.d(TAG, "FastClick")
                    return true
                }
                // Cancelling leaves the view at whatever scale and alpha the cancelled animator
                // last set. The new animator then computes from its own fixed ranges.
                if (mShortcutAnimationRecoder != null) { // terminate animation when another down occurs
                    mShortcutAnimationRecoder?.cancel()
                    mShortcutAnimationRecoder = null
                }
                shortcutAnimation(
                    (view as DeepShortcutView).getIconView(), view, PRESS_ANIMATION_SCALE_DOWN, PRESS_ANIMATION_NO_ALPHA
                )
            }
            MotionEvent.ACTION_UP -> { // finger leaved from screen
                if (fingerId > 0) {  // ignore multi-finger touch
                    LogUtils.d(TAG, "do not reapply event when fingers more than one")
                    return true
                }
                if (mShortcutAnimationRecoder != null) {
                    mShortcutAnimationRecoder?.cancel()
                    mShortcutAnimationRecoder = null
                }
                if (view is DeepShortcutView) {
                    // Read before the click is forwarded, so every comparison below uses the count
                    // from before the click.
                    val showingList = mViewBigContainer.shortcutContainerInfo?.getShowingList(mViewBigContainer)
                    val showingListCount = showingList?.size ?: 0
                    LogUtils.d(
                        TAG, "click up, showingListCount is $showingListCount, shortcut lable : " +
                            "${(view as DeepShortcutView).mInfo?.shortcutInfo?.label}")
                    // A count equal to the maximum means this release fills the container. The
                    // remove tip is shown and every row gets payload false.
                    if (showingListCount == mMaxShortcutInContainer) {
                        textAnimation(false)
                        notifyItemRangeChanged(0, mShortCutList.size, false)
                    }
                    // When slot 0 held no pipe, nothing is forwarded, but the card is still
                    // disabled below.
                    mFeatureEventPipe?.clickEventFromPopupContainer(view.mInfo)
                    // Checked after forwarding so it sees the container as it is after this click.
                    if (allShortcutAdded()) {
                        mAllAdded = true
                        LogUtils.d(TAG, "all added")
                    }
                    // Skipped at the maximum because the remove tip was already animated above.
                    if (mAllAdded && showingListCount != mMaxShortcutInContainer) {
                        LogUtils.d(TAG, "all added, need change text state")
                        textAnimation(false)
                    }
                    // Without a listener the card ignores touches until a payload bind or a full
                    // bind re-enables it.
                    view.isEnabled = DISABLE
                    view.setOnTouchListener(null)
                    shortcutAnimation(
                        view.getIconView(), view, PRESS_ANIMATION_SCALE_UP, PRESS_ANIMATION_ALPHA_DOWN
                    )
                }
            }
            MotionEvent.ACTION_CANCEL -> { // touch has been cancelled
                if (fingerId > 0) {  // ignore multi-finger touch
                    LogUtils.d(TAG, "do not reapply event when fingers more than one")
                    return true
                }
                if (mShortcutAnimationRecoder != null) {
                    mShortcutAnimationRecoder?.cancel()
                    mShortcutAnimationRecoder = null
                }
                // Scale returns from the pressed 0.85 to 1, and alpha is left as it is.
                if (view is DeepShortcutView) {
                    shortcutAnimation(
                        view.getIconView(), view, PRESS_ANIMATION_SCALE_UP, PRESS_ANIMATION_NO_ALPHA
                    )
                }
            }
        }
        return true
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ItemViewHolder {
        // Rows and cards are inflated with attach set to false. Cards are attached to the row only
        // in onBindViewHolder.
        val materialView = mInflater.inflate(R.layout.popup_feature_shortcut_weight_linearlayout, parent, false)
        val shortcutViewList = ArrayList<View>(SHORTCUT_NUMS)
        if (materialView is ViewGroup) {
            // Each row gets SHORTCUT_NUMS cards, even a short last row; unused cards stay
            // detached.
            for (i in 0 until SHORTCUT_NUMS) {
                val shortcutView = mInflater.inflate(R.layout.popup_feature_deep_shortcut_card_add, materialView, false)
                val bubbleTextView = (shortcutView as? DeepShortcutView)?.getBubbleText()
                bubbleTextView?.setFallbackLineSpacing(true)
                shortcutViewList.add(shortcutView)
            }
        }
        return ItemViewHolder(materialView, shortcutViewList)
    }

    override fun onBindViewHolder(
        holder: ItemViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        // Only the first payload is read. An Int is a column to re-enable, and a Boolean is a
        // row-wide state passed to stateChangeAnimation.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            when (val payload = payloads[0]) {
                is Int -> {
                    // Restores the listener and fades the card from 0.4 to 1.
                    val shortcutView = holder.mShortcutViewList[payload] as DeepShortcutView
                    shortcutView.isEnabled = ENABLE
                    shortcutView.setOnTouchListener(this)
                    shortcutAnimation(
                        shortcutView.getIconView(),
                        shortcutView, PRESS_ANIMATION_NO_SCALE, PRESS_ANIMATION_ALPHA_UP
                    )
                }
                is Boolean -> {
                    stateChangeAnimation(holder, position, payload)
                }
            }
        }
    }

    override fun onBindViewHolder(
        holder: ItemViewHolder,
        position: Int,
    ) {
        val shortcutList = mShortCutList[position]
        // Null until initLoadIcons has appended this row, which sends the bind to the label-only
        // branch.
        val itemInfoList = safeGet(mItemInfoList, position)
        val bitmapList = safeGet(mBitmapList, position)

        val showingList = mViewBigContainer.shortcutContainerInfo?.getShowingList(mViewBigContainer)
        val showingListCount = showingList?.size ?: 0
        holder.itemView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        for (index in shortcutList.indices) {
            if (holder.mShortcutViewList[index] is DeepShortcutView) {
                val shortcutView = holder.mShortcutViewList[index] as DeepShortcutView
                // Attaches each card once; a recycled holder's cards already have their parent.
                if (shortcutView.parent == null) {
                    (holder.itemView as ViewGroup).addView(shortcutView)
                }
                if (itemInfoList != null && safeGet(itemInfoList, index) != null) {
                    val itemInfo = safeGet(itemInfoList, index)
                    // The replaced bitmap overrides the item's icon only when one was produced;
                    // otherwise the cached icon stays.
                    if (bitmapList != null && safeGet(bitmapList, index) != null && itemInfo != null) {
                        itemInfo.bitmap = safeGet(bitmapList, index)
                    }
                    shortcutView.applyShortcutInfo(itemInfo, shortcutList[index], mPopupContainer)
                } else {
                    // icon not loaded yet, show the label only
                    var shortcutLabel: CharSequence? = shortcutList[index].longLabel
                    // Example: a width of 200 px with 12 px of padding on each side leaves 176 px,
                    // so a long label measuring 190 px falls back to the short label. An empty
                    // long label falls back the same way.
                    val measureWidth = mShortcutWidth - shortcutView.bubbleText.paddingLeft -
                        shortcutView.bubbleText.paddingRight
                    if (TextUtils.isEmpty(shortcutLabel) ||
                        shortcutView.bubbleText.paint.measureText(shortcutLabel.toString()) > measureWidth
                    ) {
                        shortcutLabel = shortcutList[index].shortLabel
                    }
                    shortcutView.bubbleText.text = shortcutLabel
                    LogUtils.i(TAG, "show blank, loading shortcut icon : ${shortcutList[index].label}")
                }
                // Touches are handled in onTouch, so clicking and long clicking are turned off.
                // The card, not its text, is the accessibility node and takes the text's
                // description.
                shortcutView.isClickable = false
                shortcutView.contentDescription = shortcutView.bubbleText.contentDescription
                shortcutView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                shortcutView.bubbleText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                // A card is faded to 0.4 and disabled when its shortcut is already in the
                // container or when the count is above the maximum. Otherwise it is enabled at
                // full alpha.
                if (containsShortcutInfo(shortcutList[index]) || showingListCount > mMaxShortcutInContainer) {
                    shortcutView.setOnTouchListener(null)
                    shortcutView.isEnabled = DISABLE
                    shortcutView.alpha = PRESS_ANIMATION_ALPHA_MIN
                } else {
                    shortcutView.isEnabled = ENABLE
                    shortcutView.setOnTouchListener(this)
                    shortcutView.alpha = PRESS_ANIMATION_ALPHA_MAX
                }
                shortcutView.isLongClickable = false
            }
        }
    }

    /**
     * Holds a row view and its SHORTCUT_NUMS card views, indexed by column.
     */
    class ItemViewHolder(
        card: View,
        val mShortcutViewList: List<View>,
    ) : RecyclerView.ViewHolder(card)

    companion object {

        private const val TAG = "FeatureShortcutEditAdapter"
        /**
         * Row view types; only the last row is TYPE_END.
         */
        private const val TYPE_NORMAL = 0
        private const val TYPE_END = 1
        /**
         * Cards per row, and also the split size used by getAdapterList.
         */
        const val SHORTCUT_NUMS = 3
        private val PRESS_FEEDBACK_INTERPOLATOR: Interpolator = PathInterpolator(0.4f, 0f, 0.2f, 1f)
        /**
         * Mode codes for shortcutAnimationUpdate. Scale: 0 none, 1 grows 0.85 to 1, 2 shrinks 1 to
         * 0.85. Alpha: 0 none, 1 fades 0.4 to 1, 2 fades 1 to 0.4.
         */
        private const val PRESS_ANIMATION_NO_SCALE = 0
        private const val PRESS_ANIMATION_NO_ALPHA = 0
        private const val PRESS_ANIMATION_SCALE_UP = 1
        private const val PRESS_ANIMATION_SCALE_DOWN = 2
        private const val PRESS_ANIMATION_ALPHA_UP = 1
        private const val PRESS_ANIMATION_ALPHA_DOWN = 2
        private const val PRESS_ANIMATION_DURATION = 200L
        private const val PRESS_ANIMATION_SCALE_MAX = 1f
        private const val PRESS_ANIMATION_SCALE_MIN = 0.85f
        private const val PRESS_ANIMATION_ALPHA_MAX = 1f
        private const val PRESS_ANIMATION_ALPHA_MIN = 0.4f
        private const val DISAPPEAR_ALPHA = 0.0f
        private const val APPEAR_ALPHA = 1.0f
        private const val TEXT_ANIMATION_DURATION = 200
        private const val TEXT_ANIMATION_APPEAR_DEALY = 100
        /**
         * Minimum gap in milliseconds between accepted presses.
         */
        private const val FAST_CLICK_THRESHOLD = 450L
        private const val ENABLE = true
        private const val DISABLE = false

        /**
         * Returns the (row, column) position of the first item that matches [target], or null.
         */
        private fun <T> findPositionWithCustomRule(list: List<List<T>>, target: T, compare: (T, T) -> Boolean): Pair<Int, Int>? {
            // Scans rows in order and returns the first match. The return inside the inline
            // forEachIndexed leaves the whole function.
            list.forEachIndexed { outerIndex, innerList ->
                innerList.forEachIndexed { innerIndex, item ->
                    if (compare(item, target)) {
                        return Pair(outerIndex, innerIndex)
                    }
                }
            }
            return null
        }

        /**
         * Splits the shortcut list into rows of at most [SHORTCUT_NUMS] items.
         */
        private fun getAdapterList(shortcutInfoList: List<ShortcutInfo>): List<List<ShortcutInfo>> {
            // Example: 7 shortcuts give ceil(7 / 3) = 3 rows of 3, 3 and 1. An empty list gives no
            // rows, so the adapter has no items.
            val listCount = shortcutInfoList.size
            val shortcutInfoLists = ArrayList<List<ShortcutInfo>>(
                ceil(listCount.toDouble() / SHORTCUT_NUMS)
                    .toInt()
            )
            LogUtils.d(TAG, "shortcut info list size: $listCount")
            var index = 0
            for (i in 0 until ceil(listCount.toDouble() / SHORTCUT_NUMS).toInt()) {
                val list = ArrayList<ShortcutInfo>()
                var j = 0
                while (j < SHORTCUT_NUMS && index < listCount) {
                    list.add(shortcutInfoList[index])
                    LogUtils.d(TAG, "shortcut label: ${shortcutInfoList[index].label}")
                    j++
                    index++
                }
                shortcutInfoLists.add(list)
            }
            return shortcutInfoLists
        }

        private fun add(a: Int?, b: Int?): Int {
            // Returns a + b, or 0 if either is null.
            return b?.let { a?.plus(it) } ?: 0
        }

        private fun <T> safeGet(list: List<T>, index: Int): T? {
            // Returns null for any out-of-range index, negative ones included. A stored null also
            // returns null, so the two cases look the same to callers.
            return if (index >= 0 && index < list.size) list[index] else null
        }

        /**
         * Runs on the model executor's handler. Each row's item infos and bitmaps are built fully
         * and then appended, bitmaps first, so both lists keep the row order of mShortCutList.
         * Rows become visible to binds one at a time, but the adapter is told to refresh only
         * once, after the last row.
         */
        private fun initLoadIcons(adapter: FeatureShortcutEditAdapter) {
            val resources = adapter.mContext.resources
            val shortcutUIConfig = ShortcutUtils.getShortcutUIConfig(adapter.mContext, resources)
            for (infoIndex in adapter.mShortCutList.indices) {
                val shortcutInfoList = adapter.mShortCutList[infoIndex]
                val itemInfoList: MutableList<WorkspaceItemInfo> = ArrayList()
                val bitmapList = mutableListOf<BitmapInfo?>()
                for (shortcutInfo in shortcutInfoList) {
                    val itemInfo = WorkspaceItemInfo(shortcutInfo, adapter.mContext)
                    // Fills the item's icon from the cache before replaceBitmap builds a bitmap
                    // with the config's foreground colour, background colour and size.
                    adapter.mCache.getShortcutIcon(itemInfo, shortcutInfo)
                    itemInfo.container = -107
                    val bitmap = FeatureGroundUtil.replaceBitmap(
                        adapter.mContext,
                        itemInfo,
                        shortcutUIConfig.iconFgColor,
                        shortcutUIConfig.iconBgColor,
                        shortcutUIConfig.iconSize,
                    )
                    if (bitmap == null) {
                        LogUtils.d(TAG, "no bitmap for ${shortcutInfo.label}")
                    }
                    // A null is still appended so the column indices line up with the row's
                    // shortcuts.
                    bitmapList.add(bitmap)
                    itemInfoList.add(itemInfo)
                }
                // Counted only for the log line.
                var bitmapCount = 0
                if (bitmapList.isNotEmpty()) {
                    for (bitmap in bitmapList) {
                        bitmapCount += if (bitmap != null) 1 else 0
                    }
                }
                LogUtils.d(TAG, "get $bitmapCount bitmap in index $infoIndex")
                adapter.mBitmapList.add(bitmapList)
                adapter.mItemInfoList.add(itemInfoList)
            }
            LogUtils.i(TAG, "load all icon")
            // Adapter notifications must run on the main thread, so the refresh is posted there.
            Executors.MAIN_EXECUTOR.execute { refreshAdapter(adapter) }
        }

        private fun shortcutAnimationUpdate(
            changeScale: Int, iconView: View, changeAlpha: Int,
            shortcutView: View, it: ValueAnimator,
        ) {
            // Progress is the animator's 0-to-1 value after the interpolator. Example at progress
            // 0.5: grow gives 0.85 + 0.5 * 0.15 = 0.925, and fade-up gives 0.4 + 0.5 * 0.6 = 0.7.
            if (it.animatedValue == null) {
                return
            }
            val progress = it.animatedValue as Float
            // Mode 0 keeps the current value, so only the other property changes.
            val scale = when (changeScale) {
                PRESS_ANIMATION_SCALE_UP -> PRESS_ANIMATION_SCALE_MIN + progress * (
                    PRESS_ANIMATION_SCALE_MAX - PRESS_ANIMATION_SCALE_MIN
                    )
                PRESS_ANIMATION_SCALE_DOWN -> PRESS_ANIMATION_SCALE_MAX - progress * (
                    PRESS_ANIMATION_SCALE_MAX - PRESS_ANIMATION_SCALE_MIN
                    )
                else -> iconView.scaleX
            }
            val alpha = when (changeAlpha) {
                PRESS_ANIMATION_ALPHA_UP -> PRESS_ANIMATION_ALPHA_MIN + progress * (
                    PRESS_ANIMATION_ALPHA_MAX - PRESS_ANIMATION_ALPHA_MIN
                    )
                PRESS_ANIMATION_ALPHA_DOWN -> PRESS_ANIMATION_ALPHA_MAX - progress * (
                    PRESS_ANIMATION_ALPHA_MAX - PRESS_ANIMATION_ALPHA_MIN
                    )
                else -> shortcutView.alpha
            }
            // Scale applies to the icon only; alpha applies to the whole card.
            iconView.scaleX = scale
            iconView.scaleY = scale
            shortcutView.alpha = alpha
        }

        /**
         * Rebinds all rows so those whose icons have loaded leave the label-only branch.
         */
        private fun refreshAdapter(adapter: FeatureShortcutEditAdapter) {
            LogUtils.i(TAG, "refresh popupcontainer")
            adapter.notifyDataSetChanged()
        }
    }
}
