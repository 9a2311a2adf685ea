package yo.host.ui.landscape.viewmodel

import android.content.Intent
import rs.lib.mp.event.Signal
import yo.host.ui.landscape.model.CategoryItem

/**
 * The actions on a category: restore its removed landscapes, or add a picture of the user's as
 * a landscape, which the screen is asked to pick through pickRequest.
 */
class CategoryViewModel(val item: CategoryItem) {
  private val itemChange = Signal<CategoryItem>()
  val pickRequest = Signal<Intent>()

  fun getItemChange(): Signal<CategoryItem> = itemChange

  fun restore() {
    // Order matters: the removed ids are copied over before the list is cleared, or they would be
    // lost. Listeners then see the item already updated.
    item.landscapeIds.addAll(item.removedLandscapeIds)
    item.removedLandscapeIds.clear()
    itemChange.dispatch(item)
  }

  fun add() {
    // Asks for any image type; the screen starts the picker on this intent.
    pickRequest.dispatch(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"))
  }
}
