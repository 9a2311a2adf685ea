/*
 * A FrameLayout that shows the "Restore..." (find) and "Add..." buttons for a landscape category.
 * bind stores the item and view model, styles both buttons with tinted icons and translated
 * labels, and wires their clicks to the view model. It also subscribes once to the view model's
 * item changes so that button visibility follows canAdd and canRestore. Child views are looked up
 * by id on each access, which lets onOrientationChanged re-inflate the layout. unbind drops the
 * subscription and runs on detach.
 */
package yo.host.ui.landscape

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import core.android.ui.drawable.DrawableUtil
import core.android.ui.view.util.ViewUtil
import rs.lib.mp.Logger
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.EventListeners
import rs.lib.mp.locale.Translator
import yo.app.R
import yo.host.ui.landscape.model.CategoryItem
import yo.host.ui.landscape.viewmodel.CategoryViewModel

class CategoryActionsView
@JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  // Set only by bind, so calling updateButtons before bind throws.
  private lateinit var viewModel: CategoryViewModel
  private var itemSubscription: EventListener<CategoryItem>? = null
  var onCloseCallback: (() -> Unit)? = null
  // -1 means never bound; unbind uses it to avoid touching the uninitialised viewModel.
  private var categoryIndex: Int = -1
  private lateinit var categoryItem: CategoryItem

  init {
    inflateButtons()
  }

  private fun inflateButtons() {
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    inflater.inflate(R.layout.landscape_category_bottom_buttons_section, this, true)
  }

  fun bind(position: Int, item: CategoryItem, viewModel: CategoryViewModel) {
    this.categoryIndex = position
    this.categoryItem = item
    this.viewModel = viewModel

    // The divider is hidden first and shown only when the item supports both add and restore.
    categoryButtonsDivider?.visibility = View.GONE

    updateButtons()

    val drawable =
      DrawableUtil.tinted(context, R.drawable.ic_search_grey_24dp, R.color.yobrand_text_color)
    find.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    find.setCompoundDrawablePadding(context.resources.getDimensionPixelSize(R.dimen.half_content_margin))
    find.setOnClickListener(FindClickListener(viewModel))
    find.text = Translator.translate("Restore") + "..."

    val addDrawable =
      DrawableUtil.tinted(context, R.drawable.ic_add_grey_24dp_v, R.color.yobrand_text_color)
    add.setCompoundDrawablesWithIntrinsicBounds(addDrawable, null, null, null)
    add.compoundDrawablePadding = context.resources.getDimensionPixelSize(R.dimen.half_content_margin)
    add.setOnClickListener(AddClickListener(viewModel))
    add.text = Translator.translate("Add") + "..."
    if (item.canAdd && item.canRestore) {
      categoryButtonsDivider?.visibility = View.VISIBLE
    }

    // Subscribes only while no subscription exists, so calling bind again adds no second listener.
    if (itemSubscription == null) {
      itemSubscription = EventListeners.create {
        updateButtons()
      }
      viewModel.getItemChange().add(itemSubscription!!)
    }

  }

  // Each access calls findViewById, so after re-inflation these return the new children.
  private val add: Button
    get() = findViewById<Button>(R.id.add_button)

  private val categoryButtonsDivider: View?
    get() = findViewById<View>(R.id.category_buttons_divider)

  private val find: Button
    get() = findViewById<Button>(R.id.find_button)

  // The fresh buttons have no icons, labels or listeners until bind runs again.
  fun onOrientationChanged() {
    Logger.log("CategoryActionsView", "onOrientationChanged")
    removeAllViews()
    inflateButtons()
  }


  private fun updateButtons() {
    // find is VISIBLE when restore is allowed. Otherwise it is INVISIBLE when add is allowed,
    // keeping its space beside add, or GONE when neither is allowed.
    val visibility = if (categoryItem.canAdd) View.INVISIBLE else View.GONE
    find.setVisibility(if (categoryItem.canRestore) View.VISIBLE else visibility)
    ViewUtil.setVisible(add, categoryItem.canAdd)
  }

  override fun onDetachedFromWindow() {
    unbind()
    super.onDetachedFromWindow()
  }

  // onCloseCallback is always cleared; the subscription is removed only if bind has run.
  fun unbind() {
    onCloseCallback = null
    if (categoryIndex == -1) {
      return
    }
    itemSubscription?.let {
      viewModel.getItemChange().remove(it)
      itemSubscription = null
    }
  }

  fun getEdit(): Button {
    return findViewById<Button>(R.id.edit_button)
  }
}
