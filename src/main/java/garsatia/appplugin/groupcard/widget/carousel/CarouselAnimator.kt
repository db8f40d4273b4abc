/*
 * Animates changes to a stacked card carousel by comparing each new item list with what the
 * adapter holds and turning the difference into a single CarouselAnimation. animateUpdate passes
 * the list to performDiffAnimation, which either loads it at once through updateAllAnim or queues
 * an animation that executePendingAnimations posts to the view inside an AnimationRunnable. The
 * runnable asks the animation for an AnimatorSet, calls onStart when the set starts and onEnd when
 * it ends. The new list reaches the adapter through initItems, in onStart for the silent update
 * and in onEnd for the rest, and every onEnd sets animationType back to NONE. While animationType
 * is not NONE or paused is set, the newest list waits in lastUpdateItems until executeAnimation
 * finds the queue empty and replays it.
 */
package garsatia.appplugin.groupcard.widget.carousel

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.Choreographer
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import animation.AnimationCallback
import animation.AnimatorFactory
import animation.CarouselAnimationType
import animation.CarouselItem
import animation.FadeUpdateListener
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.groupcard.plugin.utils.GCPLog
import kotlin.jvm.internal.Ref
import tracker.AnimationTracker
import com.oplus.wrapper.view.View as ViewWrapper

/**
 * Extends SimpleItemAnimator, yet its overrides at the bottom start nothing; every visible change
 * comes from the CarouselAnimation subclasses run by the queue below.
 */
class CarouselAnimator(val multiCarouselView: MultiCarouselView) : SimpleItemAnimator() {

    /**
     * Receives onStart and onEnd with the running animation's type; updateAllAnim reports INIT for
     * a change applied without motion.
     */
    var animationListener: AnimationCallback? = null
    /**
     * Cast from the carousel in init, so the carousel must already have a CarouselLayoutManager
     * when this object is built, or the cast throws.
     */
    private val layoutManager: CarouselLayoutManager
    /**
     * Set by executePendingAnimations just before posting, and cleared by the runnable after onEnd
     * or by removeRunningAnimation; only its runnable is used, to cancel the post.
     */
    var runningAnimation: CarouselAnimation? = null
    /**
     * Flag given to the latest performDiffAnimation call, kept so that a held-back list is
     * replayed through the same branch.
     */
    private var stackAnim = false
    /**
     * Subtracted from the carousel height to get the travel distance top used by each animation
     * that moves views, e.g. height 600 and offset 24 give top 576.
     */
    var offset = 0
    /**
     * Checked only by performDiffAnimation: while true, incoming lists are stored instead of
     * animated, and a replay through executeAnimation while it is still true just stores the list
     * again.
     */
    var paused = false
    /** The cards' overlap, the same offset the layout manager keeps. */
    var margin: Int
        get() = offset
        set(value) {
            offset = value
        }
    /** While the carousel scrolls, new lists are held back like while paused. */
    var isScrolling: Boolean
        get() = paused
        set(value) {
            paused = value
        }
    /**
     * Anything other than NONE blocks executePendingAnimations and makes performDiffAnimation hold
     * back new lists. Each animation's onEnd, updateAllAnim and removeRunningAnimation set it back
     * to NONE.
     */
    var animationType: CarouselAnimationType = CarouselAnimationType.NONE
    /**
     * Animations waiting to run, taken from the front; every path that adds one calls
     * executePendingAnimations right after, which starts the front entry when nothing is running.
     */
    private val pendingAnimations: MutableList<CarouselAnimation> = ArrayList()
    /**
     * Holds only the newest held-back list: performDiffAnimation clears it on every call before
     * deciding whether to hold, so an earlier held list is dropped when a later one arrives.
     */
    private val lastUpdateItems: MutableList<CarouselItem> = ArrayList<CarouselItem>()
    /**
     * Scene key paired with lastUpdateItems; both are written together, so a replay never mixes a
     * list with another call's key.
     */
    private var lastSceneId = "-1"

    init {
        layoutManager = multiCarouselView.layoutManager as CarouselLayoutManager
    }

    /**
     * Lifecycle shared by all carousel animations: createAnimatorSet runs first and may capture
     * views, onStart runs when the returned set starts, and onEnd runs when it ends, or at once if
     * the set is null. While one runs, its type sits in animationType.
     */
    abstract class CarouselAnimation internal constructor(val type: CarouselAnimationType = CarouselAnimationType.NONE) {
        internal abstract fun onStart()
        internal abstract fun onEnd()
        internal abstract fun createAnimatorSet(carouselViewAdapter: CarouselViewAdapter): AnimatorSet?
        internal var runnable: AnimationRunnable? = null
    }

    /**
     * This update changes no views in motion. Because its animator set is null, the runnable goes
     * straight to onEnd, so createAnimatorSet runs onStart itself before returning.
     */
    internal inner class SilentUpdateAnim constructor(private val itemList: List<CarouselItem>, private val position: Int) :
        CarouselAnimation(
            CarouselAnimationType.SILENT_UPDATE
        ) {
        override fun createAnimatorSet(carouselViewAdapter: CarouselViewAdapter): AnimatorSet? {
            onStart()
            return null
        }

        override fun onStart() {
            GCPLog.d(TAG, "silenceUpdateAll start")
            // With no adapter this returns before anything changes, yet the runnable still calls
            // onEnd, so animationType is still reset.
            val adapter = multiCarouselView.carouselAdapter ?: return

            // update dots
            val oldItems = adapter.items
            // Finds the first index where the old and new lists differ, reading past the shorter
            // list as null; e.g. old [A, B, C] and new [A, C] differ at 1, which becomes the dots'
            // old position, while identical lists leave it null.
            val max = maxOf(oldItems.size, itemList.size)
            var oldPosition: Int? = null
            for (index in 0 until max) {
                val oldItem = oldItems.getOrNull(index)
                val newItem = itemList.getOrNull(index)
                if (newItem != oldItem) {
                    oldPosition = index
                    break
                }
            }
            var wrapper = multiCarouselView
            if (oldPosition != null) {
                wrapper.indicator?.updateDots(position, oldPosition, itemList.size, false)
            } else {
                wrapper.indicator?.updateDots(position, position, itemList.size, false)
            }
            animationListener?.onStart(CarouselAnimationType.SILENT_UPDATE)
            // The current view is invalidated before initItems swaps in the new list and
            // refreshLayout lays it out, all within onStart because this update has no animator to
            // wait for.
            refreshCurrentView(this@CarouselAnimator, true)
            multiCarouselView.carouselAdapter?.initItems(itemList, position)
            wrapper = multiCarouselView
            wrapper.refreshLayout()
        }

        override fun onEnd() {
            GCPLog.d(TAG, "silenceUpdateAll end")
            animationType = CarouselAnimationType.NONE
            // Unlike onStart, this goes through refreshView's frame-callback path instead of a
            // single invalidate; the current view only has to exist.
            refreshCurrentView(this@CarouselAnimator, false)
            animationListener?.onEnd(CarouselAnimationType.SILENT_UPDATE)
        }
    }

    /**
     * Posted to the carousel by executePendingAnimations, so createAnimatorSet runs on a later
     * pass of the main thread, against whatever the adapter holds then.
     */
    internal inner class AnimationRunnable constructor(
        private val animation: CarouselAnimation,

        private val adapter: CarouselViewAdapter
    ) : Runnable {
        override fun run() {
            GCPLog.i(TAG, "${animation.type} run at ${this@CarouselAnimator}")
            // AnimatorSet.start fires onAnimationStart before it returns, so each animation's
            // onStart always runs after its createAnimatorSet has read positions and views.
            animation.createAnimatorSet(adapter)?.run {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animator: Animator) {
                    }

                    // Cleanup order: layout visibility is restored, onEnd loads the final list and
                    // resets animationType, and only then is runningAnimation cleared, so it is
                    // still set while onEnd's listener callbacks run.
                    override fun onAnimationEnd(animator: Animator) {
                        AnimationTracker.end(AnimationTracker.TrackerType.GCP_VIEW_ANIMATION_CAROUSEL)
                        GCPLog.d(TAG, "${animation.type} complete")
                        this@CarouselAnimator.layoutManager.resetVisibility(View.GONE)
                        animation.onEnd()
                        this@CarouselAnimator.runningAnimation = null
                    }

                    // Only logs; a cancelled Animator also reports onAnimationEnd, so the cleanup
                    // above still runs.
                    override fun onAnimationCancel(animator: Animator) {
                        GCPLog.e(TAG, "${animation.type} onAnimationCancel")
                    }

                    override fun onAnimationStart(animator: Animator) {
                        AnimationTracker.start(AnimationTracker.TrackerType.GCP_VIEW_ANIMATION_CAROUSEL)
                        // The layout manager's setVisibility(View.GONE) comes before
                        // animation.onStart, so an onStart that resets its own views, as
                        // DeleteStackItemAboveAnim does, has the last word; it is paired with
                        // resetVisibility(View.GONE) on end.
                        this@CarouselAnimator.layoutManager.setVisibility(View.GONE)
                        animation.onStart()
                    }
                })
                start()
            } ?: let {
                GCPLog.d(TAG, "${animation.type} is empty")
                this@CarouselAnimator.layoutManager.resetVisibility(View.GONE)
                animation.onEnd()
                this@CarouselAnimator.runningAnimation = null
            }
        }
    }

    /**
     * Used for stack updates where the scene key was in the old list and is missing from the new
     * one. If the focused item survives, only the fade driver plays; otherwise the focused card
     * shrinks and fades while the chosen next card moves into place. newItems is never empty,
     * since performDiffAnimation returns on an empty list before building this.
     */
    internal inner class DeleteStackItemAboveAnim constructor(private val newItems: List<CarouselItem>) :
        CarouselAnimation(
            CarouselAnimationType.DELETE_ABOVE
        ) {
        private var currentView: View? = null
        private var nextView: View? = null
        private var currentPosition = 0
        private var newPosition = 0

        override fun createAnimatorSet(carouselViewAdapter: CarouselViewAdapter): AnimatorSet? {
            currentPosition = carouselViewAdapter.currentPosition
            currentView = getViewAtPosition(currentPosition)
            val animatorSets: MutableList<AnimatorSet> = ArrayList<AnimatorSet>()
            var newItem = carouselViewAdapter.currentItem
            // Decides the case: if the focused item, compared with equals, is still in newItems,
            // focus can stay on it.
            val isCurrentFocus = newItems.contains(newItem)
            if (!isCurrentFocus) {
                // Keeps the same slot when the new list is long enough, else wraps to 0; e.g.
                // position 3 with 3 new items gives 0, while position 1 gives 1.
                newPosition = if (currentPosition > newItems.size - 1) {
                    0
                } else {
                    currentPosition
                }
                newItem = newItems[newPosition]
                // The view is looked up by the chosen item's place in the old adapter list, since
                // the adapter has not been given newItems yet.
                nextView = getViewAtPosition(carouselViewAdapter.items.indexOf(newItem))
                var offset = 0F
                currentView?.run {
                    animatorSets.addAll(
                        listOf<AnimatorSet>(
                            AnimatorFactory.scale(this, 1F, 0.9F, 0, 600),
                            AnimatorFactory.fade(this, 1F, 0F, 0, 600)
                        )
                    )
                    // The from value below is measured from this bottom edge.
                    offset = bottom.toFloat()
                }
                val top = multiCarouselView.height.toFloat() - this@CarouselAnimator.offset
                nextView?.run {
                    // From is offset minus the next view's top, and to is that minus top; e.g.
                    // bottom 400, next top 800, height 1000 and margin 40 give from -400 and to
                    // -1360.
                    animatorSets += AnimatorFactory.translate(this, -(this.top - offset), -(this.top - offset) - top, 0, 600)
                }
            } else {
                newPosition = newItems.indexOf(newItem).coerceIn(0, newItems.size - 1)
                // An empty AnimatorSet adds no motion, so only the value animator built by
                // playAnimatorSet plays.
                animatorSets += AnimatorSet()
            }
            val msg = "DeleteStackItemAboveAnim#createItemAnimations, curSize: ${carouselViewAdapter.itemCount}, " +
                "curPos: $currentPosition, newItemsSize: ${newItems.size}, newPos: $newPosition"
            GCPLog.d(TAG, msg)
            // 0.6 is the startFactor handed to FadeUpdateListener, as in the other delete
            // animations; the add and swap animations pass 0.7.
            return playAnimatorSet(this@CarouselAnimator, animatorSets, newItem, 0.6F)
        }

        override fun onStart() {
            // Repeats the runnable's setVisibility(View.GONE), then sets both captured views back
            // to visible, opaque and unscaled so the animators start from known values.
            multiCarouselView.carouselLayoutManager.setVisibility(View.GONE)
            currentView?.run {
                visibility = View.VISIBLE
                alpha = 1f
                scaleX = 1f
                scaleY = 1f
            }
            nextView?.run {
                visibility = View.VISIBLE
                alpha = 1f
                scaleX = 1f
                scaleY = 1f
            }
            GCPLog.d(TAG, "DeleteStackItemAboveAnim#onAnimationStart")
            multiCarouselView.indicator?.updateDots(newPosition, currentPosition, newItems.size, false)
            animationListener?.onStart(CarouselAnimationType.DELETE_ABOVE)
            refreshCurrentView(this@CarouselAnimator, true)
        }

        override fun onEnd() {
            multiCarouselView.carouselLayoutManager.resetVisibility(View.GONE)
            GCPLog.d(TAG, "DeleteStackItemAboveAnim#onAnimationEnd, mNextView=$nextView")
            // The next view is invalidated before the adapter gets newItems, and after
            // animationType is reset refreshView schedules frame-based redraws; the add, swap and
            // delete animations below follow the same order.
            nextView?.run {
                refreshView(this@CarouselAnimator, this, true)
            }
            multiCarouselView.carouselAdapter?.initItems(newItems, newPosition)
            multiCarouselView.refreshLayout()
            // Reset before animationListener.onEnd, so a listener that starts another update from
            // onEnd is not held back by performDiffAnimation.
            animationType = CarouselAnimationType.NONE
            nextView?.run {
                refreshView(this@CarouselAnimator, this, false)
            }
            animationListener?.onEnd(CarouselAnimationType.DELETE_ABOVE)
        }
    }

    /**
     * Runs when the focused item was removed and its nearest surviving neighbour sat after it in
     * the old list (see handleCurrentItemDelete): the focused card shrinks while the next card
     * moves from 0 to -top.
     */
    internal inner class DeleteItemAboveAnim constructor(
        private val currentList: List<CarouselItem>,
        private val updateList: List<CarouselItem>,
        private val index: Int
    ) : CarouselAnimation(
        CarouselAnimationType.DELETE_ABOVE
    ) {
        private var nextView: View? = null
        override fun createAnimatorSet(carouselViewAdapter: CarouselViewAdapter): AnimatorSet? {
            val currentPosition = carouselViewAdapter.currentPosition
            // Positions and views are read from the adapter's old list here, before onStart
            // replaces it with the two-item currentList.
            val nextPosition = carouselViewAdapter.getNextPosition(currentPosition)
            val currentView = getViewAtPosition(currentPosition)
            nextView = getViewAtPosition(nextPosition)
            val animatorSets: MutableList<AnimatorSet> = ArrayList<AnimatorSet>()
            currentView?.run {
                animatorSets.addAll(AnimatorFactory.shrink(this))
            }
            val top = multiCarouselView.height.toFloat() - this@CarouselAnimator.offset
            nextView?.run {
                // E.g. top 576 moves the next view from 0 to -576; the two trailing numbers go to
                // AnimatorFactory as written.
                animatorSets += AnimatorFactory.translate(nextView!!, 0F, -top, 50 + 83, 500 + 50)
            }
            return playAnimatorSet(this@CarouselAnimator, animatorSets, carouselViewAdapter.getItem(nextPosition), 0.6F)
        }

        override fun onStart() {
            GCPLog.d(TAG, "DeleteItemAboveAnim start")
            val adapter = multiCarouselView.carouselAdapter ?: return
            val currentPosition = adapter.currentPosition
            val itemCount = adapter.itemCount

            // The special case maps a two-item list shrinking to one, with focus on position 1, to
            // 0; the other arm reduces to updateList.size, e.g. 5 items shrinking to 4 give 4.
            val currentIndex = when {
                itemCount == 2 && updateList.size == 1 && currentPosition == 1 -> 0
                else -> itemCount - (itemCount - updateList.size)
            }
            multiCarouselView.indicator?.updateDots(index, currentIndex, updateList.size, false)
            animationListener?.onStart(CarouselAnimationType.DELETE_ABOVE)
            refreshCurrentView(this@CarouselAnimator, true)
            // Shows only currentList, the removed focused item followed by its neighbour, with
            // focus at 0 while the animation runs; onEnd then loads updateList at index.
            multiCarouselView.carouselAdapter?.initItems(currentList, 0)
            multiCarouselView.refreshLayout()
        }

        override fun onEnd() {
            GCPLog.d(TAG, "DeleteItemAboveAnim end: nextView=$nextView")
            nextView?.run {
                refreshView(this@CarouselAnimator, this, true)
            }
            multiCarouselView.carouselAdapter?.initItems(updateList, index)
            multiCarouselView.refreshLayout()
            animationType = CarouselAnimationType.NONE
            nextView?.run {
                refreshView(this@CarouselAnimator, this, false)
            }
            animationListener?.onEnd(CarouselAnimationType.DELETE_ABOVE)
        }
    }

    /**
     * Counterpart of DeleteItemAboveAnim for a surviving neighbour found before the focused item,
     * or for the case where none survives and the first new item is used: the next card starts two
     * travel distances away and ends one away.
     */
    internal inner class DeleteItemBelowAnim constructor(
        currentList: List<CarouselItem>,
        private val updateList: List<CarouselItem>,
        private val focusIndex: Int
    ) : CarouselAnimation(
        CarouselAnimationType.DELETE_BELOW
    ) {
        private var currentPosition = 0
        var nextView: View? = null
        /**
         * The constructor list is copied into this one, so later changes to the caller's list do
         * not reach the animation.
         */
        private val currentList: MutableList<CarouselItem> = ArrayList<CarouselItem>()

        init {
            this.currentList += currentList
        }

        override fun createAnimatorSet(carouselViewAdapter: CarouselViewAdapter): AnimatorSet? {
            val currentPosition = carouselViewAdapter.currentPosition
            val nextPosition = carouselViewAdapter.getNextPosition(currentPosition)
            val currentView = getViewAtPosition(currentPosition)
            nextView = getViewAtPosition(nextPosition)
            val animatorSets: MutableList<AnimatorSet> = ArrayList<AnimatorSet>()
            currentView?.run {
                animatorSets.addAll(AnimatorFactory.shrink(this))
            }
            val top = multiCarouselView.height.toFloat() - this@CarouselAnimator.offset
            nextView?.run {
                // Scale is reset before translating, so the entering view is at full size whatever
                // scale it had.
                this.scaleX = 1f
                this.scaleY = 1f
                // E.g. top 576 moves the next view from -1152 to -576.
                animatorSets += AnimatorFactory.translate((nextView!!), -top * 2, -top, 50 + 83, 500 + 50)
            }
            return playAnimatorSet(this@CarouselAnimator, animatorSets, carouselViewAdapter.getItem(nextPosition), 0.6F)
        }

        override fun onStart() {
            GCPLog.d(TAG, "DeleteItemBelowAnim start")
            multiCarouselView.carouselAdapter?.run {
                // The adapter's position is stored before initItems below replaces the list, and
                // is passed as the dots' old position.
                this@DeleteItemBelowAnim.currentPosition = this.currentPosition
                multiCarouselView.indicator?.updateDots(
                    focusIndex,
                    this@DeleteItemBelowAnim.currentPosition,
                    updateList.size,
                    false
                )
                animationListener?.onStart(CarouselAnimationType.DELETE_BELOW)
                refreshCurrentView(this@CarouselAnimator, true)
                multiCarouselView.carouselAdapter?.initItems(this@DeleteItemBelowAnim.currentList, 0)
                multiCarouselView.refreshLayout()
            }
        }

        override fun onEnd() {
            GCPLog.d(TAG, "DeleteItemBelowAnim end: nextView=$nextView")
            nextView?.run {
                refreshView(this@CarouselAnimator, this, true)
            }
            multiCarouselView.carouselAdapter?.initItems(updateList, focusIndex)
            multiCarouselView.refreshLayout()
            animationType = CarouselAnimationType.NONE
            nextView?.run {
                refreshView(this@CarouselAnimator, this, false)
            }
            animationListener?.onEnd(CarouselAnimationType.DELETE_BELOW)
        }
    }

    /**
     * Runs when the updated scene was already in the list, is not the focused item and sits at or
     * before it in the new list. The focused card shrinks to 0.9 and moves from 0 to top, while
     * the other grows from 0.9 and moves from -2·top to -top.
     */
    internal inner class SwapItemAboveAnim constructor(
        currentList: List<CarouselItem>,
        private val updateList: List<CarouselItem>,
        private val focusIndex: Int
    ) : CarouselAnimation(
        CarouselAnimationType.SWAP_ABOVE
    ) {
        private var currentView: View? = null
        private var nextView: View? = null
        private val currentList: MutableList<CarouselItem> = ArrayList<CarouselItem>()

        init {
            this.currentList += currentList
        }

        override fun createAnimatorSet(carouselViewAdapter: CarouselViewAdapter): AnimatorSet? {
            val currentPosition = carouselViewAdapter.currentPosition
            val nextPosition = carouselViewAdapter.getNextPosition(currentPosition)
            currentView = getViewAtPosition(currentPosition)
            nextView = getViewAtPosition(nextPosition)
            val animatorSets: MutableList<AnimatorSet> = ArrayList<AnimatorSet>()
            val top = multiCarouselView.height.toFloat() - this@CarouselAnimator.offset
            currentView?.run {
                animatorSets += listOf(
                    AnimatorFactory.scale(currentView!!, 1f, 0.9f, 0, 600),
                    AnimatorFactory.translate(currentView!!, 0F, top, 0, 800)
                )
            }
            nextView?.run {
                animatorSets += listOf<AnimatorSet>(
                    AnimatorFactory.scale(this, 0.9F, 1F, 0, 600),
                    AnimatorFactory.translate(this, -top * 2, -top, 0, 800)
                )
            }
            return playAnimatorSet(this@CarouselAnimator, animatorSets, carouselViewAdapter.getItem(nextPosition), 0.7F)
        }

        override fun onStart() {
            GCPLog.d(TAG, "SwapItemAboveAnim start")
            multiCarouselView.indicator?.updateDots(focusIndex, updateList.size, updateList.size, false)
            animationListener?.onStart(CarouselAnimationType.SWAP_ABOVE)
            refreshCurrentView(this@CarouselAnimator, true)
            // During the motion the adapter shows only [focused, changed]; onEnd then loads
            // updateList with focus on focusIndex.
            multiCarouselView.carouselAdapter?.initItems(currentList, 0)
            multiCarouselView.refreshLayout()
        }

        override fun onEnd() {
            GCPLog.d(TAG, "SwapItemAboveAnim end")
            nextView?.run {
                refreshView(this@CarouselAnimator, this, true)
            }
            multiCarouselView.carouselAdapter?.initItems(updateList, focusIndex)
            multiCarouselView.refreshLayout()
            animationType = CarouselAnimationType.NONE
            nextView?.run {
                refreshView(this@CarouselAnimator, this, false)
            }
            // Both captured views get the frame-based refresh here, unlike the delete animations,
            // which refresh only the next view.
            currentView?.run {
                refreshView(this@CarouselAnimator, this, false)
            }
            animationListener?.onEnd(CarouselAnimationType.SWAP_ABOVE)
        }
    }

    /**
     * Runs when the scene key is new and lands before the focused item in the new list: the
     * focused card moves from 0 to top, and the new one enters through AnimatorFactory.slideIn
     * with the same distance.
     */
    internal inner class AddItemAboveAnim constructor(
        currentList: List<CarouselItem>,
        private val updateList: List<CarouselItem>,
        private val focusIndex: Int
    ) : CarouselAnimation(
        CarouselAnimationType.ADD_ABOVE
    ) {
        private var currentView: View? = null
        private var nextView: View? = null
        private val currentList: MutableList<CarouselItem> = ArrayList<CarouselItem>()

        init {
            this.currentList += currentList
        }

        override fun createAnimatorSet(carouselViewAdapter: CarouselViewAdapter): AnimatorSet? {
            val currentPosition = carouselViewAdapter.currentPosition
            val nextPosition = carouselViewAdapter.getNextPosition(currentPosition)
            currentView = getViewAtPosition(currentPosition)
            nextView = getViewAtPosition(nextPosition)
            val animatorSets: MutableList<AnimatorSet> = ArrayList<AnimatorSet>()
            val top = multiCarouselView.height.toFloat() - this@CarouselAnimator.offset
            currentView?.run {
                animatorSets += AnimatorFactory.translate(this, 0F, top, 0, 800)
            }
            nextView?.run {
                animatorSets.addAll(AnimatorFactory.slideIn(top, this))
            }
            return playAnimatorSet(this@CarouselAnimator, animatorSets, carouselViewAdapter.getItem(nextPosition), 0.7F)
        }

        override fun onStart() {
            GCPLog.d(TAG, "AddItemAboveAnim start")
            multiCarouselView.indicator?.updateDots(focusIndex, focusIndex, updateList.size, false)
            animationListener?.onStart(CarouselAnimationType.ADD_ABOVE)
            refreshCurrentView(this@CarouselAnimator, true)
            multiCarouselView.carouselAdapter?.initItems(currentList, 0)
            multiCarouselView.refreshLayout()
        }

        override fun onEnd() {
            GCPLog.d(TAG, "AddItemAboveAnim end: nextView=$nextView")
            nextView?.run {
                refreshView(this@CarouselAnimator, this, true)
            }
            multiCarouselView.carouselAdapter?.initItems(updateList, focusIndex)
            multiCarouselView.refreshLayout()
            animationType = CarouselAnimationType.NONE
            nextView?.run {
                refreshView(this@CarouselAnimator, this, false)
            }
            currentView?.run {
                refreshView(this@CarouselAnimator, this, false)
            }
            animationListener?.onEnd(CarouselAnimationType.ADD_ABOVE)
        }
    }

    /**
     * Mirror of AddItemAboveAnim for a new scene after the focused item, or for any new scene when
     * the focused item left the list; the focused card moves from 0 to -top.
     */
    internal inner class AddItemBelowAnim constructor(
        currentList: List<CarouselItem>,
        private val updateList: List<CarouselItem>,
        private val focusIndex: Int
    ) : CarouselAnimation(
        CarouselAnimationType.ADD_BELOW
    ) {
        private var currentView: View? = null
        private var nextView: View? = null
        private val currentList: MutableList<CarouselItem> = ArrayList<CarouselItem>()

        init {
            this.currentList += currentList
        }

        override fun createAnimatorSet(carouselViewAdapter: CarouselViewAdapter): AnimatorSet? {
            val currentPosition = carouselViewAdapter.currentPosition
            val nextPosition = carouselViewAdapter.getNextPosition(currentPosition)
            currentView = getViewAtPosition(currentPosition)
            nextView = getViewAtPosition(nextPosition)
            val animatorSets: MutableList<AnimatorSet> = ArrayList<AnimatorSet>()
            val top = multiCarouselView.height.toFloat() - this@CarouselAnimator.offset
            currentView?.run {
                animatorSets += AnimatorFactory.translate(this, 0F, -top, 0, 800)
            }
            nextView?.run {
                animatorSets.addAll(AnimatorFactory.slideIn(top, this))
            }
            return playAnimatorSet(this@CarouselAnimator, animatorSets, carouselViewAdapter.getItem(nextPosition), 0.7F)
        }

        override fun onStart() {
            GCPLog.d(TAG, "AddItemBelowAnim start")
            multiCarouselView.indicator?.updateDots(focusIndex, focusIndex, updateList.size, false)
            animationListener?.onStart(CarouselAnimationType.ADD_BELOW)
            refreshCurrentView(this@CarouselAnimator, true)
            multiCarouselView.carouselAdapter?.initItems(currentList, 0)
            multiCarouselView.refreshLayout()
        }

        override fun onEnd() {
            GCPLog.d(TAG, "AddItemBelowAnim end: nextView=$nextView")
            nextView?.run {
                refreshView(this@CarouselAnimator, this, true)
            }
            multiCarouselView.carouselAdapter?.initItems(updateList, focusIndex)
            multiCarouselView.refreshLayout()
            animationType = CarouselAnimationType.NONE
            nextView?.run {
                refreshView(this@CarouselAnimator, this, false)
            }
            currentView?.run {
                refreshView(this@CarouselAnimator, this, false)
            }
            animationListener?.onEnd(CarouselAnimationType.ADD_BELOW)
        }
    }

    /**
     * Swap case for a scene after the focused item, or for any scene when the focused item is
     * gone: both cards move from 0 to -top while one shrinks to 0.9 and the other grows to 1.
     */
    internal inner class SwapItemBelowAnim constructor(
        currentList: List<CarouselItem>,
        private val updateList: List<CarouselItem>,
        private val focusIndex: Int
    ) : CarouselAnimation(
        CarouselAnimationType.SWAP_BELOW
    ) {
        private var currentView: View? = null
        private var nextView: View? = null
        private val currentList: MutableList<CarouselItem> = ArrayList<CarouselItem>()

        init {
            this.currentList += currentList
        }

        override fun createAnimatorSet(carouselViewAdapter: CarouselViewAdapter): AnimatorSet? {
            val currentPosition = carouselViewAdapter.currentPosition
            val nextPosition = carouselViewAdapter.getNextPosition(currentPosition)
            currentView = getViewAtPosition(currentPosition)
            nextView = getViewAtPosition(nextPosition)
            val top = multiCarouselView.height.toFloat() - this@CarouselAnimator.offset
            val animatorSets: MutableList<AnimatorSet> = ArrayList<AnimatorSet>()
            currentView?.run {
                animatorSets += listOf<AnimatorSet>(
                    AnimatorFactory.scale(this, 1F, 0.9F, 0, 600),
                    AnimatorFactory.translate(this, 0F, -top, 0, 800)
                )
            }
            nextView?.run {
                animatorSets += listOf<AnimatorSet>(
                    AnimatorFactory.scale(this, 0.9F, 1F, 0, 600),
                    AnimatorFactory.translate(this, 0F, -top, 0, 800)
                )
            }
            return playAnimatorSet(this@CarouselAnimator, animatorSets, carouselViewAdapter.getItem(nextPosition), 0.7F)
        }

        override fun onStart() {
            GCPLog.d(TAG, "SwapItemBelowAnim start")
            multiCarouselView.indicator?.updateDots(focusIndex, updateList.size, updateList.size, false)
            animationListener?.onStart(CarouselAnimationType.SWAP_BELOW)
            refreshCurrentView(this@CarouselAnimator, true)
            multiCarouselView.carouselAdapter?.initItems(currentList, 0)
            multiCarouselView.refreshLayout()
        }

        override fun onEnd() {
            GCPLog.d(TAG, "SwapItemBelowAnim end")
            nextView?.run {
                refreshView(this@CarouselAnimator, this, true)
            }
            multiCarouselView.carouselAdapter?.initItems(updateList, focusIndex)
            multiCarouselView.refreshLayout()
            animationType = CarouselAnimationType.NONE
            nextView?.run {
                refreshView(this@CarouselAnimator, this, false)
            }
            currentView?.run {
                refreshView(this@CarouselAnimator, this, false)
            }
            animationListener?.onEnd(CarouselAnimationType.SWAP_BELOW)
        }
    }

    /**
     * Public entry point; it always asks for the stack branch of performDiffAnimation.
     */
    fun animateUpdate(sceneKey: String, list: List<CarouselItem>) {
        GCPLog.i(TAG, "animateUpdateCarouselView sceneId:$sceneKey at$this")
        performDiffAnimation(sceneKey, list, true)
    }

    /**
     * Picks the card that takes focus when the focused item is gone: the nearest old item above it
     * that survives, else the nearest below. E.g. with old [A, B, C, D] focused on C and new [A,
     * D], A survives at 0, so DeleteItemBelowAnim([C, A], new, 0) is queued; with new [D], only
     * the downward scan finds D, and DeleteItemAboveAnim([C, D], [D], 0) is queued.
     */
    private fun handleCurrentItemDelete(list: List<CarouselItem>, currentView: CarouselItem) {
        val adapter = multiCarouselView.carouselAdapter ?: return
        var index = -1
        val oldItems = adapter.items
        // If the focused item is not in the old list, this is -1: the upward loop is empty and the
        // downward scan starts at 0.
        val currentPosition = oldItems.indexOf(currentView)
        for (i in currentPosition - 1 downTo 0) {
            if (list.contains(oldItems[i])) {
                index = i
                break
            }
        }
        if (index < 0) {
            for (i in currentPosition + 1 until oldItems.size) {
                if (list.contains(oldItems[i])) {
                    index = i
                    break
                }
            }
        }
        val currentList = arrayListOf<CarouselItem>(currentView)
        if (index < 0) {
            GCPLog.i(TAG, "handleCurrentItemDelete: current view not found in list")
            // list is never empty here, since performDiffAnimation returns on an empty list, so
            // list[0] exists.
            currentList += list[0]
            pendingAnimations += DeleteItemBelowAnim(currentList, list, 0)
            executePendingAnimations()
        } else {
            val nextItem = oldItems[index]
            currentList += nextItem
            // The neighbour's index in the new list becomes the focus passed to the animation; it
            // survived, so this is never -1.
            val nextItemCurrentIndex = list.indexOf(nextItem)
            GCPLog.i(
                TAG,
                "handleCurrentItemDelete: currentIndex=" + currentPosition + ", old focusIndex=" +
                    index + ",focusIndex=" + nextItemCurrentIndex
            )
            if (index < currentPosition) {
                pendingAnimations += DeleteItemBelowAnim(currentList, list, nextItemCurrentIndex)
                executePendingAnimations()
            } else {
                pendingAnimations += DeleteItemAboveAnim(currentList, list, nextItemCurrentIndex)
                executePendingAnimations()
            }
        }
    }

    /**
     * Returns null when no view holder is laid out at that position, and each animation then skips
     * that view.
     */
    fun getViewAtPosition(position: Int): View? {
        return (this.multiCarouselView.findViewHolderForLayoutPosition(position)?.itemView)
    }

    /**
     * Starts at most one animation per call, and the order of checks matters. An empty queue
     * triggers the replay of a held list, a running animation blocks, a missing adapter leaves the
     * queue untouched, and a detached carousel drops the front entry without animating.
     */
    private fun executePendingAnimations() {
        if (pendingAnimations.isEmpty()) {
            GCPLog.d(TAG, "animation list empty")
            if (lastUpdateItems.isNotEmpty()) {
                val list = ArrayList<CarouselItem>(lastUpdateItems.size)
                for (item in lastUpdateItems) {
                    list.add(item)
                }
                val sceneId = lastSceneId
                GCPLog.i(TAG, "executeAnimationPendingList lastUpdateItems=$list, lastSceneId = $sceneId")
                // A copy is passed because performDiffAnimation clears lastUpdateItems first;
                // handing over the field itself would empty the list being applied.
                val items = lastUpdateItems.toMutableList()
                lastUpdateItems.clear()
                performDiffAnimation(lastSceneId, items, stackAnim)
            }
            return
        }
        if (animationType != CarouselAnimationType.NONE) {
            GCPLog.w(TAG, "executeAnimatePendingList is animating:$animationType", stackDepth = 5)
            return
        }
        val carouselAdapter = multiCarouselView.carouselAdapter ?: return
        GCPLog.d(TAG, "executeAnimatePendingList start")
        val animation = pendingAnimations.removeAt(0)
        if (multiCarouselView.isAttachedToWindow) {
            animationType = animation.type
            GCPLog.i(TAG, "executeAnimateExecutor animationType:$animationType")
            animation.runnable = AnimationRunnable(
                animation,
                carouselAdapter
            )
            runningAnimation = animation
            // The runnable runs on a later pass of the view's message queue; animationType is
            // already set, so updates arriving in between are held back.
            multiCarouselView.post(animation.runnable)
        } else {
            GCPLog.w(TAG, "executeAnimation fail: multiCarouselView not attached window")
        }
    }

    /** Starts the next queued animation, or replays the last held-back update. */
    fun executeAnimation() {
        executePendingAnimations()
    }

    /** Drops the animation that is posted but not started yet. */
    fun removeRunningAnimation() {
        // removeCallbacks only helps before the runnable has run; once its animator set has
        // started, that set goes on, and its own end callback still runs onEnd.
        runningAnimation?.runnable?.let { multiCarouselView.removeCallbacks(it) }
        animationType = CarouselAnimationType.NONE
        runningAnimation = null
    }

    private fun handleCurrentItemStackDelete(list: List<CarouselItem>) {
        pendingAnimations += DeleteStackItemAboveAnim(list)
        executePendingAnimations()
    }

    /**
     * Even an update with no motion goes through the queue, so it waits its turn and holds
     * animationType while pending.
     */
    private fun silenceUpdateAll(focusIndex: Int, list: List<CarouselItem>) {
        val updateAnimation = SilentUpdateAnim(list, focusIndex)
        pendingAnimations += updateAnimation
        executePendingAnimations()
    }

    /**
     * Applies the list immediately, without the queue, a runnable or any animator, and brackets it
     * with INIT callbacks; the dots start and end at focusIndex.
     */
    private fun updateAllAnim(focusIndex: Int, itemList: List<CarouselItem>) {
        GCPLog.d(TAG, "updateAllAnim start")
        var wrapper: MultiCarouselView = multiCarouselView
        wrapper.indicator?.updateDots(focusIndex, focusIndex, itemList.size, false)
        animationListener?.onStart(CarouselAnimationType.INIT)
        wrapper.carouselAdapter?.initItems(itemList, focusIndex)
        wrapper = multiCarouselView
        wrapper.refreshLayout()
        animationType = CarouselAnimationType.NONE
        animationListener?.onEnd(CarouselAnimationType.INIT)
        GCPLog.d(TAG, "updateAllAnim end")
    }

    /**
     * Chooses how to show a new list. Empty lists are ignored, and while busy or paused the list
     * is stored. Otherwise the focused item, the scene's item in the new list and the scene's item
     * in the old list decide the case: stack mode handles a missing focus, a removed scene and
     * everything else, while the other mode tells apart full refresh, add, swap and delete.
     */
    private fun performDiffAnimation(sceneId: String, items: List<CarouselItem>, stackAnim: Boolean) {
        if (items.isEmpty()) {
            GCPLog.e(TAG, "performDiffAnimation: list is empty!")
            return
        }
        val carouselAdapter = multiCarouselView.carouselAdapter ?: return
        this.stackAnim = stackAnim
        // Clears on every call, so any held list that has not been replayed is dropped in favour
        // of this one.
        lastUpdateItems.clear()
        if (animationType != CarouselAnimationType.NONE || paused) {
            lastUpdateItems += items
            lastSceneId = sceneId
            GCPLog.i(TAG, "performDiffAnimation in anim: animationType=$animationType,scrollState=${multiCarouselView.scrollState}," +
                "lastUpdateItems=$lastUpdateItems,lastSceneId=$lastSceneId,stackAnim=$stackAnim")
            return
        }
        val currentItem = multiCarouselView.carouselAdapter?.currentItem
        // Both lookups match on sceneKey; a null newSceneView means the scene is absent from the
        // new list, and a null oldSceneView means the adapter did not have it.
        val newSceneView = items.firstOrNull { it.sceneKey == sceneId }
        val oldSceneView = carouselAdapter.items.firstOrNull { it.sceneKey == sceneId }
        GCPLog.i(TAG,
            "performDiffAnimation sceneId=$sceneId,currentView=$currentItem,newSceneView=$newSceneView, oldSceneView=$oldSceneView,stackAnim:$stackAnim")
        if (stackAnim) {
            // With no focused item, the list is loaded directly, focusing the scene's entry or 0.
            if (currentItem == null) {
                val focusIndex = items.indexOfFirst { it.sceneKey == sceneId }
                val newFocusIndex = if (focusIndex >= 0) focusIndex else 0
                if (LogUtilsConfig.DEBUG_STACK) {
                    GCPLog.i(TAG, "performDiffAnimationStackImpl updateAllAnim focusIndex=$focusIndex, newFocusIndex=$newFocusIndex")
                }
                updateAllAnim(newFocusIndex, items)
            } else if (newSceneView == null && oldSceneView != null) {
                if (LogUtilsConfig.DEBUG_STACK) {
                    GCPLog.i(TAG, "performDiffAnimationStackImpl handleCurrentItemStackDelete")
                }
                handleCurrentItemStackDelete(items)
            } else {
                // Focus goes to the scene's item, else to the focused item if still present, else
                // to 0; e.g. items [A, B] with the scene absent and focus on B give 1.
                val focusIndex = when {
                    (newSceneView != null && items.contains(newSceneView)) -> {
                        items.indexOf(newSceneView)
                    }

                    (items.contains(currentItem)) -> {
                        items.indexOf(currentItem)
                    }

                    else -> {
                        0
                    }
                }
                val newFocusIndex = if (focusIndex >= 0) focusIndex else 0
                if (LogUtilsConfig.DEBUG_STACK) {
                    GCPLog.i(TAG, "performDiffAnimationStackImpl silenceUpdateAll focusIndex=$focusIndex, newFocusIndex=$newFocusIndex")
                }
                silenceUpdateAll(newFocusIndex, items)
            }
        } else if (currentItem == null || !ViewWrapper(multiCarouselView).isVisibleToUser()) {
            val focusIndex = items.indexOfFirst { it.sceneKey == sceneId }
            val newFocusIndex = if (focusIndex < 0) {
                items.indexOfFirst { it.sceneKey == currentItem?.sceneKey }
            } else {
                focusIndex
            }
            GCPLog.i(TAG,
                "performDiffAnimationImpl updateAllAnim focusIndex=$focusIndex, newFocusIndex=$newFocusIndex")
            updateAllAnim(if (newFocusIndex >= 0) newFocusIndex else 0, items)
        } else if (sceneId == NOTIFY_SYNC_ALL && items.contains(currentItem)) {
            // 全量刷但焦点列表存在
            silenceUpdateAll(items.indexOf(currentItem), items)
        } else if (sceneId == NOTIFY_SYNC_ALL) {
            // 全量刷焦点列表不在
            handleCurrentItemDelete(items, currentItem)
        } else if (newSceneView != null && currentItem == newSceneView) {
            // 正常增量，同组件刷新
            silenceUpdateAll(items.indexOf(newSceneView), items)
        } else if (newSceneView != null && oldSceneView == null) {
            // 正常增量，响应添加
            val newIndex = items.indexOf(newSceneView)
            val currentList = arrayListOf<CarouselItem>(currentItem)
            currentList += newSceneView
            // E.g. items [A, N, B] focused on B put N at 1 < 2, so the new card comes from above;
            // if the focused item left the list, its index is -1 and the below variant is used.
            val animation: CarouselAnimation = if (newIndex < items.indexOf(currentItem)) {
                AddItemAboveAnim(currentList, items, newIndex)
            } else {
                AddItemBelowAnim(currentList, items, newIndex)
            }
            pendingAnimations += animation
            executePendingAnimations()
        } else if (newSceneView != null) {
            // 正常增量，响应交换
            val newIndex = items.indexOf(newSceneView)
            val currentList = arrayListOf(currentItem)
            currentList += newSceneView
            // Reached when the scene was present before and after and is not the focused item.
            val animation: CarouselAnimation = if (newIndex <= items.indexOf(currentItem)) {
                SwapItemAboveAnim(currentList, items, newIndex)
            } else {
                SwapItemBelowAnim(currentList, items, newIndex)
            }
            pendingAnimations += animation
            executePendingAnimations()
        } else if (oldSceneView != null && currentItem == oldSceneView) {
            // 焦点删除
            handleCurrentItemDelete(items, currentItem)
        } else if (oldSceneView != null) {
            // 非焦点删除
            GCPLog.i(TAG,
                "handleNonCurrentItemDelete: currentView=" + currentItem + ", otherView=" + oldSceneView)
            // Another scene was removed; if the focused item is still present, only a silent
            // update is needed.
            if (items.contains(currentItem)) {
                silenceUpdateAll(items.indexOf(currentItem), items)
            } else {
                handleCurrentItemDelete(items, currentItem)
            }
        } else if (items.contains(currentItem)) {
            // 焦点仍在列表中，静默刷新
            silenceUpdateAll(items.indexOf(currentItem), items)
        } else {
            // Neither list has the scene and the focused item is gone, so focus is moved as for a
            // deletion.
            handleCurrentItemDelete(items, currentItem)
        }
    }

    /**
     * All item-animator hooks below are inert: the animate methods return true, which asks
     * RecyclerView to call runPendingAnimations, and that does nothing; isRunning always reports
     * false.
     */
    override fun runPendingAnimations() {
        // 空实现
    }

    override fun isRunning(): Boolean {
        return false
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        return true
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        return true
    }

    override fun animateMove(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        return true
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {}

    override fun endAnimations() {}

    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder,
        newHolder: RecyclerView.ViewHolder,
        fromLeft: Int,
        fromTop: Int,
        toLeft: Int,
        toTop: Int
    ): Boolean {
        return true
    }

    companion object {
        private const val TAG = "CarouselAnimator"
        /**
         * A sceneId equal to this value marks a full refresh in the non-stack branches of
         * performDiffAnimation.
         */
        private const val NOTIFY_SYNC_ALL = "-1"

        /**
         * Combines the given sets with a linear 0-to-1 ValueAnimator whose FadeUpdateListener gets
         * startFactor, the target item and this animator. Each part is added through its own
         * playTogether call, which starts it at the set's start, so all parts run in parallel; the
         * set is returned unstarted for AnimationRunnable.
         */
        internal fun playAnimatorSet(
            carouselAnimator: CarouselAnimator,
            animatorSets: List<AnimatorSet>,
            currentItem: CarouselItem?,
            startFactor: Float
        ): AnimatorSet? {
            val animatorSet = AnimatorSet()
            val valueAnimator = ValueAnimator.ofFloat(0F, 1F)
            valueAnimator.interpolator = LinearInterpolator()
            // Mutable box starting at true, shared with the listener across frames.
            val firstFrame = Ref.BooleanRef()
            firstFrame.element = true
            valueAnimator.addUpdateListener(
                FadeUpdateListener(
                    startFactor,
                    firstFrame,
                    currentItem,
                    carouselAnimator
                )
            )
            animatorSet.playTogether(valueAnimator)
            for (inner in animatorSets) {
                animatorSet.playTogether(inner)
            }
            return animatorSet
        }

        /**
         * Refreshes the view at the adapter's current position; nothing happens without an adapter
         * or a laid-out view there.
         */
        private fun refreshCurrentView(carouselAnimator: CarouselAnimator, invalidateNow: Boolean) {
            val item = carouselAnimator.multiCarouselView.carouselAdapter ?: return
            refreshView(carouselAnimator, carouselAnimator.getViewAtPosition(item.currentPosition), invalidateNow)
        }

        // Either redraws the view right away or lets the carousel redraw over the next frames
        private fun refreshView(
            carouselAnimator: CarouselAnimator,
            view: View?,
            invalidateNow: Boolean
        ) {
            view ?: return
            if (invalidateNow) {
                view.invalidate()
            } else {
                val multiCarouselView = carouselAnimator.multiCarouselView
                // Sets the carousel's refreshFrameCount to 16 before posting its frameCallback to
                // the Choreographer for the next frame.
                multiCarouselView.refreshFrameCount = 16
                Choreographer.getInstance().postFrameCallback(multiCarouselView.frameCallback)
            }
        }
    }
}
