package cardconfig

/** The config of a card the card service marks as abnormal (in maintenance), for its fallback UI. */
class AbnormalCardConfigInfo
