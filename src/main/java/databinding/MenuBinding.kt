/*
 * Inflates the menu screen. It keeps a content layout, a toolbar, category tabs over a page pager,
 * a basket bar with its container, a filter button in its own container, and a banner with text
 * and a button. Every field is looked up once, during construction.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.quavebex.dominos.R

/** Binding of layout/menu.xml: the category tabs and pages, the basket bar, the filter button and the banner. */
class MenuBinding private constructor(root: View) : ViewDataBinding(root) {
    val contentLayout: ConstraintLayout = root.findViewById(R.id.contentLayout)
    val defaultToolbar: View = root.findViewById(R.id.defaultToolbar)
    val tabLayout: TabLayout = root.findViewById(R.id.tabLayout)
    /**
     * The tabs and this pager are separate fields. This binding does not link them.
     */
    val pager: ViewPager2 = root.findViewById(R.id.pager)
    /**
     * The view with id basketBar is passed to BasketBarBinding.bind instead of being kept as a
     * plain View.
     */
    val basketBar: BasketBarBinding = BasketBarBinding.bind(root.findViewById(R.id.basketBar))
    val basketContainer: View = root.findViewById(R.id.basketContainer)
    val filterContainer: View = root.findViewById(R.id.filterContainer)
    val filterFab: View = root.findViewById(R.id.filterFab)
    val bannerView: View = root.findViewById(R.id.bannerView)
    val bannerText: TextView = root.findViewById(R.id.bannerText)
    val bannerFab: View = root.findViewById(R.id.bannerFab)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            MenuBinding(inflater.inflate(R.layout.menu, container, attachToParent))
    }
}
