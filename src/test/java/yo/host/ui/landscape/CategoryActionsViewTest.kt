/*
 * Checks that `CategoryActionsView` shows the find button, the add button and the divider
 * according to a `CategoryItem`'s state, and that clicks reach the `CategoryViewModel`. `bind`
 * builds an item with one landscape "a" and `removed` ids "r0", "r1" and so on, then binds it at
 * position 0.
 */
package yo.host.ui.landscape

import android.content.Intent
import android.view.View
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yo.app.R
import yo.host.ui.landscape.model.CategoryItem
import yo.host.ui.landscape.viewmodel.CategoryViewModel

@RunWith(RobolectricTestRunner::class)
class CategoryActionsViewTest {
    private val view = CategoryActionsView(RuntimeEnvironment.getApplication())
    /**
     * A getter, because `onOrientationChanged` replaces the buttons and a cached reference would
     * go stale.
     */
    private val find get() = view.findViewById<Button>(R.id.find_button)
    private val add get() = view.findViewById<Button>(R.id.add_button)
    private val divider get() = view.findViewById<View>(R.id.category_buttons_divider)

    private fun bind(canAdd: Boolean, removed: Int): CategoryViewModel {
        val item = CategoryItem(mutableListOf("a"), MutableList(removed) { "r$it" })
        item.canAdd = canAdd
        return CategoryViewModel(item).also { view.bind(0, item, it) }
    }

    private fun visibilities() = listOf(find.visibility, add.visibility, divider.visibility)

    @Test
    fun showsButtonsByTheItemsState() {
        bind(canAdd = true, removed = 1)
        // With removed ids and `canAdd`, all three views are visible. Without removed ids, find
        // turns invisible and the divider is gone. Without `canAdd` as well, all three are gone.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), visibilities())
        assertEquals(listOf("Restore...", "Add..."), listOf(find.text.toString(), add.text.toString()))
        assertNotNull(find.compoundDrawables[0])
        assertNotNull(add.compoundDrawables[0])
        bind(canAdd = true, removed = 0)
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.GONE), visibilities())
        bind(canAdd = false, removed = 0)
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), visibilities())
    }

    @Test
    fun clicksReachTheViewModel() {
        // Unbinding a view that was never bound must not throw.
        CategoryActionsView(RuntimeEnvironment.getApplication()).unbind()
        val viewModel = bind(canAdd = true, removed = 2)
        val picks = ArrayList<Intent>()
        viewModel.pickRequest.add { picks.add(it) }
        find.performClick()
        // Find moves the removed ids back after "a", in order. With none left, find hides itself.
        assertEquals(listOf("a", "r0", "r1"), viewModel.item.landscapeIds)
        assertEquals(View.INVISIBLE, find.visibility)
        add.performClick()
        assertEquals(listOf(Intent.ACTION_GET_CONTENT to "image/*"), picks.map { it.action to it.type })
        val oldFind = find
        view.onOrientationChanged()
        // After an orientation change, `find` is a new button whose text is empty.
        assertEquals(true, oldFind !== find && find.text.isEmpty())
        view.unbind()
        // `unbind` removes the view's listener from the item-change signal.
        assertEquals(false, viewModel.getItemChange().hasListeners())
    }
}
