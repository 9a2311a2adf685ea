package yo.lib.model.repository

import android.content.Context
import android.content.SharedPreferences
import rs.lib.mp.ContextProvider

/**
 * The app's options, kept in its preferences. Changes gather in one writer until its apply().
 */
object Options {
    private var writer: SharedPreferences.Editor? = null

    fun read(): SharedPreferences = ContextProvider.getContext().getSharedPreferences("options", Context.MODE_PRIVATE)

    /**
     * One editor is reused across calls, so puts add up until apply(); nothing here resets it.
     */
    fun getWrite(): SharedPreferences.Editor = writer ?: read().edit().also { writer = it }
}
