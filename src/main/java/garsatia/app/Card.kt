package garsatia.app

/** A card the SDK made for the host: a seedling, instant, app or group card. */
interface Card
