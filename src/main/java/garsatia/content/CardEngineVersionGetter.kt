/*
 * Lets each card engine report its own card description file version.
 */
package garsatia.content

interface CardEngineVersionGetter {
    /**
     * 不同引擎在这里返回自己的卡片描述文件版本
     */
    fun getCardEngineVersion(): Long
}
