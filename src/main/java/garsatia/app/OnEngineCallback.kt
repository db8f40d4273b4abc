/*
 * Reports engine initialization failure with a code and message, or success with a code.
 */
package garsatia.app

public interface OnEngineCallback {

    public fun onInitFailed(code: Int, message: String)

    public fun onInitSuccess(code: Int)
}
