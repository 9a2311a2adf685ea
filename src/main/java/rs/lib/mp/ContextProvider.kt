package rs.lib.mp

import android.content.Context

/**
 * The application's context, set once the application starts.
 */
object ContextProvider {
    private var context: Context? = null

    @JvmStatic
    fun setContext(context: Context) {
        this.context = context
    }

    @JvmStatic
    fun getContext(): Context = context ?: throw IllegalStateException("ContextProvider: no context yet")
}
