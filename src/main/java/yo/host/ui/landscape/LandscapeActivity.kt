package yo.host.ui.landscape

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import yo.host.ui.landscape.model.CategoryItem
import yo.host.ui.landscape.viewmodel.CategoryViewModel

/**
 * The landscape screen: the actions on the user's own category of landscapes. A picture to add
 * is picked by the system's picker.
 */
class LandscapeActivity : Activity() {
  lateinit var actionsView: CategoryActionsView
    private set
  private lateinit var viewModel: CategoryViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Starts empty on both sides, so canRestore is false until ids are removed.
    val item = CategoryItem(ArrayList(), ArrayList())
    item.canAdd = true
    viewModel = CategoryViewModel(item)
    // The picker's result comes back tagged with the request code PICK_PICTURE.
    viewModel.pickRequest.add { startActivityForResult(it, PICK_PICTURE) }
    actionsView = CategoryActionsView(this)
    actionsView.bind(0, item, viewModel)
    setContentView(actionsView)
  }

  /**
   * Rebinds the same item after the orientation change, so the view shows the state the view model
   * kept.
   */
  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    actionsView.onOrientationChanged()
    actionsView.bind(0, viewModel.item, viewModel)
  }

  companion object {
    private const val PICK_PICTURE = 1
  }
}
