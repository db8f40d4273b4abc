/*
 * Collects animated values into ChannelData objects by channel index instead of by key.
 * initAnimators always hands the base class this class's own update and pop hooks. After the
 * animators exist, initBuiltinAnimMap walks each parameter's animation lines, and initBuiltin
 * gives each line its own update and pop hooks. Lines whose keys map to the same builtin name
 * share one ChannelData, which is kept in builtinAnimMap.
 */
package com.oplus.vfxsdk.common

import com.oplus.vfxsdk.common.parameter.IPop
import com.oplus.vfxsdk.common.parameter.IUpdate

class AnimatorNative(coeData: COEData, layerIndex: Int = 0) : AbsAnimator(coeData, layerIndex) {

    companion object {
        const val TAG = "VFX:AnimatorNative"
    }

    override var animator: AnimatorNative = this
    val builtinAnimMap: HashMap<String, ChannelData> = HashMap()
    var update: IUpdate = object : IUpdate {
        // Keyed updates are ignored, so only indexed updates reach a channel.
        override fun updateValue(key: String, value: Any) {
        }

        override fun updateValueIndex(channelData: ChannelData?, key: String, value: Any, index: Int) {
            channelData ?: return
            channelData.addChannel(value, index)
        }
    }
    val pop: IPop = object : IPop {
        override fun popValue(channelData: ChannelData?, key: String, index: Int): Any {
            // A null channel yields a fresh Object instead of null, so callers always get a
            // non-null value.
            return channelData?.getChannel(index) ?: Object()
        }
    }

    override fun initAnimators(_update: IUpdate, _pop: IPop): HashMap<String, Animator> {
        // The passed-in hooks are ignored in favour of this class's own update and pop.
        return super.initAnimators(update, pop)
    }

    // 注册处理内建动画参数
    fun initBuiltin(animator: Animator, animeLine: AnimLine, builtinUpdate: IUpdate) {
        // Lines whose key is not in builtinAnimLineMap get no channel and no hooks.
        val name = COEParse.builtinAnimLineMap[animeLine.key] ?: return
        // Reusing the ChannelData stored under the same name lets several lines write into one
        // channel, each at its own index, for example indices 0 and 2.
        val channelData = if (builtinAnimMap.containsKey(name)) {
            builtinAnimMap[name]!!
        } else {
            ChannelData()
        }
        channelData.name = name
        channelData.type = animeLine.type
        // Seeds the line's slot with its first keyframe value, or 0f when the line has no keys.
        channelData.addChannel(animeLine.animKeys.getOrNull(0)?.value ?: 0f, animeLine.index)
        animeLine.channelData = channelData
        // Hooks are keyed by the line's hashCode, and each writes into the shared channel at this
        // line's index.
        animator.setAnimLineUpdate(animeLine.hashCode(), object : IUpdate {
            override fun updateValue(key: String, value: Any) {
                channelData.addChannel(value, animeLine.index)
            }
        })
        animator.setAnimLinePop(animeLine.hashCode(), object : IPop {
            // Reads from the ChannelData passed to the hook, not the one captured above.
            override fun popValue(channelData: ChannelData?, key: String, index: Int): Any {
                return channelData?.getChannel(index) ?: Object()
            }
        })
        builtinAnimMap[channelData.name] = channelData
        channelData.update = builtinUpdate
    }

    // 注册处理内建动画参数
    fun initBuiltinAnimMap(animParams: HashMap<String, AnimatorValue>, update: IUpdate) {
        for (item in animParams) {
            // Skips any parameter without a matching animator; the remaining parameters are still
            // registered.
            val anim = animators?.get(item.key) ?: continue
            item.value.animLines.forEach {
                initBuiltin(anim, it, update)
            }
        }
    }
}
