package adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.quavebex.dominos.ui.main.menu.products.ComboListFragment
import com.quavebex.dominos.ui.main.menu.products.ProductListFragment
import controllers.MenuController

/**
 * The menu's pages: the deals list first when the menu has deals, then one product list per
 * category. The pages live in the activity's fragment manager, beside the sheets they open, and
 * report to target (the menu screen).
 */
class MenuPagerAdapter(
    private val target: Fragment,
    private val menuController: MenuController,
    activity: FragmentActivity
) : FragmentStateAdapter(activity) {

    private val offset: Int
        get() = if (menuController.hasCombos()) 1 else 0

    override fun getItemCount(): Int = offset + (menuController.menu.menuCategories?.size ?: 0)

    private var attachedTo: RecyclerView? = null

    /** The menu keeps this adapter for its next view: the pager of the view that went lets it go first. */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        attachedTo?.let { super.onDetachedFromRecyclerView(it) }
        attachedTo = recyclerView
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        attachedTo = null
    }

    @Suppress("DEPRECATION")
    override fun createFragment(position: Int): Fragment {
        val page = if (position < offset) ComboListFragment() else ProductListFragment(position - offset)
        return page.apply { setTargetFragment(target, 0) }
    }
}
