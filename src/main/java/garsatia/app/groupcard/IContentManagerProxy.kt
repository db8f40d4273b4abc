/*
 * Hands callers a ContentManager through one getter that implementors provide.
 */
package garsatia.app.groupcard

import garsatia.content.ContentManager

/**
 * 通过本接口获取ContentManager.
 */
public interface IContentManagerProxy {
    public fun getContentManager(): ContentManager
}
