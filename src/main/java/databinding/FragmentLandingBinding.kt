/*
 * Inflates the landing screen and gathers its parts: an error banner with a dismiss button, a
 * banner pager, and a motion layout with delivery and carry-out toggles. It also keeps one layout,
 * card and confirm button for each mode, an order-history list and a loading overlay. The two
 * cards and the overlay are nested bindings built over child views found by id, so their own
 * lookups search only inside those views. All lookups run once, in field order, during
 * construction.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.quavebex.dominos.R

/** Binding of layout/fragment_landing.xml: the landing screen. */
class FragmentLandingBinding private constructor(root: View) : ViewDataBinding(root) {
    val errorLayout: View = root.findViewById(R.id.errorLayout)
    val errorText: TextView = root.findViewById(R.id.errorText)
    val dismissErrorButton: Button = root.findViewById(R.id.dismissErrorButton)
    val bannerPager: ViewPager2 = root.findViewById(R.id.bannerPager)
    val motionLayout: MotionLayout = root.findViewById(R.id.motionLayout)
    val deliveryToggle: View = root.findViewById(R.id.deliveryToggle)
    val carryoutToggle: View = root.findViewById(R.id.carryoutToggle)
    val deliveryLayout: View = root.findViewById(R.id.deliveryLayout)
    val carryoutLayout: View = root.findViewById(R.id.carryoutLayout)
    /**
     * Both cards use LandingCardBinding over different roots. Their child ids, such as titleText,
     * can therefore repeat in the two cards, and each binding still finds its own.
     */
    val deliveryCard = LandingCardBinding(root.findViewById(R.id.deliveryCard))
    val carryoutCard = LandingCardBinding(root.findViewById(R.id.carryoutCard))
    val addressConfirmButton: Button = root.findViewById(R.id.addressConfirmButton)
    val storeConfirmButton: Button = root.findViewById(R.id.storeConfirmButton)
    val historyLayout: View = root.findViewById(R.id.historyLayout)
    val historyList: RecyclerView = root.findViewById(R.id.historyList)
    /**
     * The overlay is the view with id statusBinding. It is wrapped so that loadingView is looked
     * up only inside that view.
     */
    val statusBinding = LandingLoadingBinding(root.findViewById(R.id.statusBinding))

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            FragmentLandingBinding(inflater.inflate(R.layout.fragment_landing, container, attachToParent))
    }
}

/** Binding of layout/landing_card.xml: the delivery or the carry-out card. */
class LandingCardBinding(root: View) : ViewDataBinding(root) {
    val cardContainer: View = root.findViewById(R.id.cardContainer)
    val cardLayout: View = root.findViewById(R.id.cardLayout)
    val icon: ImageView = root.findViewById(R.id.icon)
    val titleText: TextView = root.findViewById(R.id.titleText)
    val addressText: TextView = root.findViewById(R.id.addressText)
    val distanceText: TextView = root.findViewById(R.id.distanceText)
}

/** Binding of layout/landing_loading.xml: the landing's loading overlay. */
class LandingLoadingBinding(root: View) : ViewDataBinding(root) {
    val loadingView: View = root.findViewById(R.id.loadingView)
}
