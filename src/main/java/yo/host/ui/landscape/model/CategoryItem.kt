package yo.host.ui.landscape.model

/**
 * A category of landscapes on the landscape screen: the ones it shows and the ones the user
 * removed from it, which can be restored.
 */
class CategoryItem(val landscapeIds: MutableList<String>, val removedLandscapeIds: MutableList<String>) {
  var canAdd = false

  /**
   * True once anything was removed; restore() empties the list and turns it false again.
   */
  val canRestore: Boolean
    get() = removedLandscapeIds.isNotEmpty()
}
