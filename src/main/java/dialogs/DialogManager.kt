package dialogs

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.quavebex.dominos.io.models.address.stores.Store
import com.quavebex.dominos.io.models.banners.BannerLink

/**
 * The dialogs an activity has open, and what its screens hand each other through them: the
 * stores last loaded, the store picked from the list and a banner link waiting for the menu.
 */
class DialogManager(private val activity: FragmentActivity) {
    var stores: List<Store?>? = null

    /** True once a store list was handed over (even an empty one). */
    fun hasStores() = stores != null

    var selectedStore: Store? = null

    private var pendingLink: BannerLink? = null

    /** Dismisses every dialog fragment the activity shows. */
    fun clearDialogs() {
        activity.supportFragmentManager.fragments
            .filterIsInstance<DialogFragment>()
            .forEach { it.dismissAllowingStateLoss() }
    }

    fun onStoreSelected(store: Store) {
        selectedStore = store
    }

    /** Keeps a banner's link until the menu opens and shows what it points at. */
    fun openLink(link: BannerLink) {
        pendingLink = link
    }

    fun getPendingLink(): BannerLink? = pendingLink

    fun clearPendingLink() {
        pendingLink = null
    }
}
