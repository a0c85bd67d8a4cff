/*
 * Inflates two profile screens, each with its own binding. The first is an information page with a
 * pages list, a nutrition button, a social block with four icon views and three legal links. The
 * second is a store locator, where only a close button and a location button are kept. Both
 * classes have a private constructor that only inflate reaches, and each does every lookup once.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R

/** Binding of layout/profile_information.xml: the pages, the allergens button, social and legal links. */
class ProfileInformationBinding private constructor(root: View) : ViewDataBinding(root) {
    val rvPages: RecyclerView = root.findViewById(R.id.rvPages)
    val btNutritionInformation: Button = root.findViewById(R.id.btNutritionInformation)
    val vlSocial: View = root.findViewById(R.id.vlSocial)
    val tvSocialMediaTitle: TextView = root.findViewById(R.id.tvSocialMediaTitle)
    /**
     * The four icons are plain Views, so click handling and visibility are all that can be set on
     * them without a cast.
     */
    val ivFacebook: View = root.findViewById(R.id.ivFacebook)
    val ivInstagram: View = root.findViewById(R.id.ivInstagram)
    val ivCall: View = root.findViewById(R.id.ivCall)
    val ivShare: View = root.findViewById(R.id.ivShare)
    /**
     * The three legal entries are also plain Views, not TextViews.
     */
    val tStoresTerms: View = root.findViewById(R.id.tStoresTerms)
    val tStoresPrivacy: View = root.findViewById(R.id.tStoresPrivacy)
    val tStoresLegal: View = root.findViewById(R.id.tStoresLegal)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            ProfileInformationBinding(inflater.inflate(R.layout.profile_information, container, attachToParent))
    }
}

/** Binding of layout/profile_stores.xml: the store locator's map, close and my-location buttons. */
class ProfileStoresBinding private constructor(root: View) : ViewDataBinding(root) {
    /**
     * These two buttons are the only views of profile_stores that have a field.
     */
    val closeButton: Button = root.findViewById(R.id.closeButton)
    val locationButton: Button = root.findViewById(R.id.locationButton)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            ProfileStoresBinding(inflater.inflate(R.layout.profile_stores, container, attachToParent))
    }
}
