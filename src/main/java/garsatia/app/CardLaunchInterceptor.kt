package garsatia.app

import android.content.Intent
import android.view.View

import garsatia.app.bean.CardCategory

/**
 * Returning true means the interceptor handles every intent in intentList itself. Returning false
 * lets the card start them as usual.
 */
interface CardLaunchInterceptor {
    /**
     * 当卡片即将拉起应用时回调。
     *
     * @param view 点击的View。
     * @param cardCategory 卡片的分类。
     * @param cardName 卡片名字。
     * @param intentList 卡片将要拉起的Activity意图集合。
     * @param originCard 卡片实例。
     *
     * @return 如果希望接管跳转, 那么返回true, 其他情况返回false。
     */
    fun onStartActivity(
        view: View?,
        cardCategory: CardCategory,
        cardName: String?,
        intentList: List<Intent>,
        originCard: Card?
    ): Boolean
}
