package garsatia.content

/**
 * 路由方式
 * @see FLAG_VIA_CARD_SERVICE 通过 CARD_SERVICE 路由
 * @see FLAG_DIRECTLY_TO_CARD_CONFIG 直连 CARD_CONFIG
 */
object CardConfigRouteFlag {
    /**
     * Passed as the routeFlag of the V2 config callback methods; the two values are distinct so a
     * caller picks exactly one route.
     */
    const val FLAG_VIA_CARD_SERVICE = 1
    const val FLAG_DIRECTLY_TO_CARD_CONFIG = 2
}
