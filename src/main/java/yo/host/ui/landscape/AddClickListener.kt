package yo.host.ui.landscape

import android.view.View
import yo.host.ui.landscape.viewmodel.CategoryViewModel

/**
 * The "Add..." button: adds a picture as a landscape.
 */
class AddClickListener(private val viewModel: CategoryViewModel) : View.OnClickListener {
  /**
   * Only asks the view model; the picker is started by whoever listens to its pickRequest.
   */
  override fun onClick(view: View) {
    viewModel.add()
  }
}
