package rs.lib.mp

/**
 * Build flags of the app and its libraries; a release build keeps them all off but touch.
 */
object LibConfig {
    /**
     * These are plain mutable fields read at use, so set them before the code that checks them
     * runs.
     */
    @JvmField
    var isDebug = false

    /**
     * Extra thread and argument checks.
     */
    @JvmField
    var assert = false

    @JvmField
    var touchEnabled = true
}
