package yo.host.ui.landscape

import android.view.View
import yo.host.ui.landscape.viewmodel.CategoryViewModel

/**
 * The "Restore..." button: brings back the category's removed landscapes.
 */
class FindClickListener(private val viewModel: CategoryViewModel) : View.OnClickListener {
  /**
   * The clicked view is not used; restore moves every removed landscape back at once.
   */
  override fun onClick(view: View) {
    viewModel.restore()
  }
}
