package garsatia.app.groupcard.defaultImpl

//半径权重系数
internal const val RADIUS_WEIGHT = 0.99f
