/*
 * Runs a group of StackEditAnimationWrapper animations as a dependency graph and exposes the group
 * as an Animator. The Builder calls, and the playTogether and playSequentially helpers, map each
 * wrapper to one Node and link nodes as parents, children or siblings. On start,
 * createDependencyGraph gives every with-group the same parents and attaches parentless nodes to a
 * hidden root. The set then plays in waves: the root's children start together, and the children
 * of a wave start only after every animation in that wave has ended. Listeners hear start, end and
 * cancel, and an optional trace section runs from start until finish or cancel.
 */
package com.android.launcher3.stack.view.edit

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.os.Debug
import android.os.Looper
import android.util.AndroidRuntimeException
import android.util.ArrayMap
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.quickstep.utils.TracePrintUtil
import com.oplus.quickstep.utils.TracePrintUtil.Type
import logging.DebugLogHelper

class StackEditAnimationSet : Animator() {
    
    /**
     * Passed to cancel listeners; it is set only during cancel(Int) and reset to 0 afterwards.
     */
    private var mCancelFlag: Int = 0
    /**
     * True while cancel() stops the playing animations, so any end callbacks they raise neither
     * start the next wave nor report the set as ended.
     */
    private var mCancelling: Boolean = false
    /**
     * Re-entrancy guard: end callbacks that arrive while a wave is being started must not launch
     * another wave from inside that loop.
     */
    private var mIsCheckingNodes: Boolean = false
    private var mListeners: ArrayList<Listener>? = null
    private var mStarted: Boolean = false
    private var mTraceType: Type? = null
    
    /**
     * Nodes of the current wave still running; the next wave starts only when this empties.
     */
    private val mPlayingSet: ArrayList<Node> = ArrayList()
    /**
     * Nodes queued for the next wave, each at most once.
     */
    private val mToPlaySet: ArrayList<Node> = ArrayList()
    /**
     * One node per wrapper, so repeated Builder calls with the same wrapper extend the same node.
     */
    private val mNodeMap: ArrayMap<StackEditAnimationWrapper, Node> = ArrayMap()
    private val mNodes: ArrayList<Node> = ArrayList()
    /**
     * Hidden root whose animation is never started; it is index 0 of mNodes, has no map entry and
     * no end listener, and its children form the first wave.
     */
    private val mRootNode: Node = Node(StackEditAnimationWrapper(ValueAnimator()))
    init {
        mNodes.add(mRootNode)
    }
    
    /**
     * A wrapper that was never added through the Builder has no node here and is treated as an
     * error.
     */
    private val mAnimationEndListener: (StackEditAnimationWrapper) -> Unit = { animationWrapper ->
        if (mNodeMap[animationWrapper] == null) {
            throw AndroidRuntimeException("Error: animation ended is not in the node map")
        }
        mNodeMap[animationWrapper]?.let {
            finishAnimAndCheckNodes(it)
        }
    }
    
    /**
     * Starts at index 1 to skip the root, which never ends.
     */
    private fun addAnimationEndListener() {
        val size = mNodes.size
        for (i in 1 until size) {
            mNodes[i].mAnimation.addEndListener(mAnimationEndListener)
        }
    }
    
    /**
     * Every node in one with-group, including groups joined only through chains such as a with b
     * and b with c, gets the union of the group's parents, so the whole group lands in one wave.
     * Example: with play(a).with(b) and play(c).after(a), a and b have no parents, so both get the
     * root and start first; c, a child of a, starts after a and b have both ended.
     */
    private fun createDependencyGraph() {
        val size = mNodes.size
        for (i in 0 until size) {
            mNodes[i].mParentsAdded = false
        }
        
        // mParentsAdded marks nodes already merged as part of an earlier node's group.
        for (i in 0 until size) {
            val node = mNodes[i]
            if (node.mParentsAdded) continue
            
            node.mParentsAdded = true
            if (node.mSiblings != null) {
                node.mSiblings?.let { siblings ->
                    findSiblings(node, siblings)
                    siblings.remove(node)
                    val siblingsSize = siblings.size
                    for (j in 0 until siblingsSize) {
                        node.addParents(siblings[j].mParents)
                    }
                    for (j in 0 until siblingsSize) {
                        val sibling = siblings[j]
                        sibling.addParents(node.mParents)
                        sibling.mParentsAdded = true
                    }
                }
            }
        }
        
        // A node without parents could not be reached from the root, so it is attached there and
        // plays in the first wave.
        for (i in 0 until size) {
            val node = mNodes[i]
            if (node != mRootNode && node.mParents == null) {
                node.addParent(mRootNode)
            }
        }
    }
    
    /**
     * Walks sibling links depth first; the caller passes the node's own mSiblings as the
     * accumulator, so that list grows to the full group, and the contains check stops the walk at
     * two-way links.
     */
    private fun findSiblings(node: Node, siblings: ArrayList<Node>) {
        if (!siblings.contains(node)) {
            siblings.add(node)
            if (node.mSiblings == null) return
            
            node.mSiblings?.let { nodeSiblings ->
                val size = nodeSiblings.size
                for (i in 0 until size) {
                    findSiblings(nodeSiblings[i], siblings)
                }
            }
        }
    }
    
    /**
     * Called with the root to start the first wave and with each ended node afterwards; removing
     * the root is harmless because it is never in mPlayingSet.
     */
    private fun finishAnimAndCheckNodes(node: Node) {
        if (mCancelling) return
        
        mPlayingSet.remove(node)
        // Acts only once the whole wave has ended: a non-empty mToPlaySet means another wave, and
        // an empty one means the set is done.
        if (mPlayingSet.isEmpty() && !mIsCheckingNodes) {
            if (!mToPlaySet.isEmpty()) {
                mIsCheckingNodes = true
                val playNowSet = ArrayList(mToPlaySet)
                mPlayingSet.addAll(playNowSet)
                mToPlaySet.clear()
                
                // The next wave is gathered before any animation starts.
                for (nextNode in playNowSet) {
                    if (nextNode.mChildNodes != null && !nextNode.mChildNodes!!.isEmpty()) {
                        nextNode.mChildNodes!!.filterTo(mToPlaySet) { !mToPlaySet.contains(it) }
                    }
                }
                
                for (nextNode in playNowSet) {
                    nextNode.mAnimation.start()
                }
                
                // If every animation of the wave reported its end during the start loop, the guard
                // swallowed those callbacks, so the wave advances here by rerunning the check with
                // the root.
                mIsCheckingNodes = false
                if (mStarted && mPlayingSet.isEmpty()) {
                    finishAnimAndCheckNodes(mRootNode)
                }
            } else {
                onAnimFinished()
            }
        }
    }
    
    /**
     * A plain ValueAnimator lasting delay ms acts as a pause; its children start only after it
     * ends.
     */
    private fun generateDelayAnim(delay: Long): StackEditAnimationWrapper {
        val anim = ValueAnimator().setDuration(delay)
        val wrapper = StackEditAnimationWrapper(anim)
        return wrapper
    }
    
    /**
     * A new node joins mNodes, so it becomes part of the graph built at start.
     */
    private fun getNodeForAnimation(anim: StackEditAnimationWrapper): Node {
        var node = mNodeMap[anim]
        if (node == null) {
            node = Node(anim).also {
                mNodeMap[anim] = it
                mNodes.add(it)
            }
        }
        return node
    }
    
    private fun initAnimation() {
        createDependencyGraph()
    }
    
    /**
     * The list is copied before iterating, so a listener may remove itself from inside its
     * callback.
     */
    private fun notifyCancelListeners() {
        mListeners?.let { listeners ->
            for (listener in listeners.toList()) {
                listener.onAnimationCancel(this, mCancelFlag)
            }
        }
    }
    
    private fun notifyEndListeners() {
        mListeners?.let { listeners ->
            for (listener in listeners.toList()) {
                listener.onAnimationEnd(this)
            }
        }
    }
    
    private fun notifyStartListeners() {
        mListeners?.let { listeners ->
            for (listener in listeners.toList()) {
                listener.onAnimationStart(this)
            }
        }
    }
    
    /**
     * Clearing mStarted allows the set to start again; the trace section is closed only once.
     */
    private fun onAnimFinished() {
        mStarted = false
        notifyEndListeners()
        
        mTraceType?.let {
            TracePrintUtil.asyncTraceEnd(it)
            mTraceType = null
        }
    }
    
    /**
     * End listeners are attached before any node starts, so every node's end reaches
     * finishAnimAndCheckNodes.
     */
    private fun startAnimation() {
        addAnimationEndListener()
        mPlayingSet.clear()
        mToPlaySet.clear()
        
        mRootNode.mChildNodes?.let { children ->
            mToPlaySet.addAll(children)
        }
        
        finishAnimAndCheckNodes(mRootNode)
    }
    
    fun addListener(listener: Listener) {
        if (mListeners == null) {
            mListeners = ArrayList()
        }
        mListeners?.add(listener)
    }
    
    /**
     * Every listener receives the flag during this call; afterwards a plain cancel() reports 0.
     */
    fun cancel(cancelFlag: Int = 0) {
        mCancelFlag = cancelFlag
        cancel()
        mCancelFlag = 0
    }
    
    /**
     * The set has no timing of its own; durations come from the wrapped animations and delay
     * nodes, which is why the setters below are ignored.
     */
    override fun getDuration(): Long = 0L
    
    override fun getStartDelay(): Long = 0L
    
    fun getTraceType(): Type? = mTraceType
    
    /**
     * False before start; true until the last wave ends or cancel clears both sets.
     */
    override fun isRunning(): Boolean {
        return mPlayingSet.isNotEmpty() || mToPlaySet.isNotEmpty()
    }
    
    fun play(anim: StackEditAnimationWrapper): Builder {
        return Builder(anim)
    }
    
    /**
     * A single item is still registered so that it plays in the first wave; an empty call does
     * nothing.
     */
    fun playSequentially(vararg items: StackEditAnimationWrapper) {
        if (items.size == 1) {
            play(items[0])
            return
        }
        
        for (i in 0 until items.size - 1) {
            play(items[i]).before(items[i + 1])
        }
    }
    
    /**
     * Needs at least one item; the remaining items become siblings of the first, so all of them
     * start in one wave.
     */
    fun playTogether(vararg items: StackEditAnimationWrapper) {
        val builder = play(items[0])
        for (i in 1 until items.size) {
            builder.with(items[i])
        }
    }
    
    override fun removeAllListeners() {
        mListeners?.clear()
        mListeners = null
        super.removeAllListeners()
    }
    
    fun removeListener(listener: Listener) {
        if (mListeners == null) return
        
        mListeners?.remove(listener)
        if (mListeners?.size == 0) {
            mListeners = null
        }
    }
    
    override fun setDuration(duration: Long): Animator {
        return this
    }
    
    override fun setInterpolator(value: TimeInterpolator?) {
        // No-op
    }
    
    override fun setStartDelay(startDelay: Long) {
        // No-op
    }
    
    /**
     * Affects only the given wrappers and leaves the set's wave state unchanged.
     */
    fun skipToEnd(items: List<StackEditAnimationWrapper>) {
        if (items.isEmpty()) return
        
        val size = items.size
        for (i in 0 until size) {
            items[i].skipToEnd()
        }
    }
    
    /**
     * A non-null traceType opens an async trace section, which onAnimFinished or cancel closes.
     */
    fun start(traceType: Type?) {
        traceType?.let {
            mTraceType = it
            TracePrintUtil.asyncTraceBegin(it)
        }
        start()
    }
    
    /**
     * The returned Builder is anchored on the delay node, not on anim.
     */
    fun play(delay: Long, anim: StackEditAnimationWrapper): Builder {
        val delayAnim = generateDelayAnim(delay)
        return Builder(delayAnim).before(anim)
    }
    
    /**
     * Wraps a platform listener in the set's own Listener; the cancel flag is dropped.
     */
    override fun addListener(listener: Animator.AnimatorListener?) {
        addListener(object : Listener {
            override fun onAnimationCancel(set: StackEditAnimationSet, flag: Int) {
                listener?.onAnimationCancel(this@StackEditAnimationSet)
            }
            
            override fun onAnimationEnd(set: StackEditAnimationSet) {
                listener?.onAnimationEnd(this@StackEditAnimationSet)
            }
            
            override fun onAnimationStart(set: StackEditAnimationSet) {
                listener?.onAnimationStart(this@StackEditAnimationSet)
            }
        })
    }
    
    override fun cancel() {
        if (LogUtilsConfig.DEBUG_STACK) {
            DebugLogHelper.log("cancel ,callers: ", Debug.getCallers(15), TAG)
        }
        
        // Set before the children are cancelled so that any end callbacks they raise return early
        // instead of changing mPlayingSet while it is being iterated.
        mCancelling = true
        for (node in mPlayingSet) {
            node.mAnimation.cancel()
        }
        
        mPlayingSet.clear()
        mToPlaySet.clear()
        notifyCancelListeners()
        mStarted = false
        mCancelling = false
        
        mTraceType?.let {
            TracePrintUtil.asyncTraceEnd(it)
            mTraceType = null
        }
    }
    
    /** Null entries (animations a layout did not need) are skipped. */
    fun playTogether(allItems: List<StackEditAnimationWrapper?>) {
        val items = allItems.filterNotNull()
        if (items.isEmpty()) return
        
        val builder = play(items[0])
        for (i in 1 until items.size) {
            builder.with(items[i])
        }
    }
    
    /**
     * The graph is built before start listeners run and before the first wave; a second call while
     * mStarted is true is ignored.
     */
    override fun start() {
        if (Looper.myLooper() == null) {
            throw AndroidRuntimeException("Animators may only be run on Looper threads")
        }
        
        if (mStarted) return
        mStarted = true
        
        initAnimation()
        notifyStartListeners()
        startAnimation()
    }
    
    fun playSequentially(items: List<StackEditAnimationWrapper>) {
        if (items.size == 1) {
            play(items[0])
        } else if (items.isNotEmpty()) {
            for (i in 0 until items.size - 1) {
                play(items[i]).before(items[i + 1])
            }
        }
    }
    
    /**
     * One shared delay node is the parent of every item, so all items start together once the
     * delay ends.
     */
    fun playTogether(delay: Long, items: List<StackEditAnimationWrapper>) {
        if (items.isEmpty()) return
        
        val delayAnim = generateDelayAnim(delay)
        val builder = play(delayAnim)
        for (item in items) {
            builder.before(item)
        }
    }
    
    /**
     * The delay node comes before items[0], and each later item waits for the one before it.
     */
    fun playSequentially(delay: Long, items: List<StackEditAnimationWrapper>) {
        if (items.isEmpty()) return
        
        val baseAnim = generateDelayAnim(delay)
        val builder = play(baseAnim)
        builder.before(items[0])
        for (i in 0 until items.size - 1) {
            play(items[i]).before(items[i + 1])
        }
    }
    
    companion object {
        const val TAG = "StackEditAnimationSet"
    }
    
    /**
     * Each call links one more wrapper to the anchor node and returns the same Builder, so calls
     * can be chained.
     */
    inner class Builder(anim: StackEditAnimationWrapper) {
        private val mCurrentNode: Node = getNodeForAnimation(anim)
        
        /**
         * The anchor becomes a child of anim and so plays in a later wave.
         */
        fun after(anim: StackEditAnimationWrapper): Builder {
            val node = getNodeForAnimation(anim)
            mCurrentNode.addParent(node)
            return this
        }
        
        /**
         * anim becomes a child of the anchor and plays in a later wave.
         */
        fun before(anim: StackEditAnimationWrapper): Builder {
            val node = getNodeForAnimation(anim)
            mCurrentNode.addChild(node)
            return this
        }
        
        /**
         * Siblings share parents after the merge at start, so the anchor and anim begin in the
         * same wave.
         */
        fun with(anim: StackEditAnimationWrapper): Builder {
            val node = getNodeForAnimation(anim)
            mCurrentNode.addSibling(node)
            return this
        }
    }
    
    interface Listener {
        open fun onAnimationCancel(set: StackEditAnimationSet, flag: Int) {}
        open fun onAnimationEnd(set: StackEditAnimationSet) {}
        open fun onAnimationStart(set: StackEditAnimationSet) {}
    }
    
    /**
     * Parent, child and sibling links are stored on both ends; each list is created on first use
     * and holds no duplicates.
     */
    class Node(var mAnimation: StackEditAnimationWrapper) {
        var mChildNodes: ArrayList<Node>? = null
        var mLatestParent: Node? = null
        var mParents: ArrayList<Node>? = null
        var mParentsAdded: Boolean = false
        var mSiblings: ArrayList<Node>? = null
        
        /**
         * The contains check ends the mutual addChild and addParent calls.
         */
        fun addChild(node: Node) {
            if (mChildNodes == null) {
                mChildNodes = ArrayList()
            }
            mChildNodes?.let {
                if (!it.contains(node)) {
                    it.add(node)
                    node.addParent(this)
                }
            }
        }
        
        fun addParent(node: Node) {
            if (mParents == null) {
                mParents = ArrayList()
            }
            mParents?.let {
                if (!it.contains(node)) {
                    it.add(node)
                    node.addChild(this)
                }
            }
        }
        
        fun addParents(parents: ArrayList<Node>?) {
            if (parents == null) return
            
            val size = parents.size
            for (i in 0 until size) {
                addParent(parents[i])
            }
        }
        
        fun addSibling(node: Node) {
            if (mSiblings == null) {
                mSiblings = ArrayList()
            }
            mSiblings?.let {
                if (!it.contains(node)) {
                    it.add(node)
                    node.addSibling(this)
                }
            }
        }
    }
}
