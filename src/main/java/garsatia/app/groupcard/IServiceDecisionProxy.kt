/*
 * Hands callers an IServiceDecision through one getter that implementors provide.
 */
package garsatia.app.groupcard

import garsatia.decision.IServiceDecision

/**
 * 通过本接口获取IServiceDecision.
 */
public interface IServiceDecisionProxy {
    public fun getServiceDecision(): IServiceDecision
}
