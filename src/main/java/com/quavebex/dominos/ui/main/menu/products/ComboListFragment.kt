/*
 * Shows the menu's combos as a list in which each combo group appears as a placeholder combo ahead
 * of the ungrouped combos, and routes a tap either to the group screen or to the deal detail.
 * setupViews builds the list, feeds the adapter's click and dismiss streams into
 * viewSubscriptions, which onDestroyView clears, and then opens any combo the menu controller
 * holds as pending. A combo delivered under fragment result key "41" goes through the same
 * selectCombo path.
 */
package com.quavebex.dominos.ui.main.menu.products

import databinding.ComboFragmentBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.setFragmentResultListener
import com.quavebex.dominos.io.models.menu.Combo
import base.BaseBindingFragment
import org.koin.android.ext.android.inject
import combolist.ComboAdapter
import io.reactivex.disposables.CompositeDisposable
import controllers.MenuController

class ComboListFragment : BaseBindingFragment<ComboFragmentBinding>() {
    private val menuStore: MenuController by inject()

    // A combo without an id but with a group id stands for a whole group
    private fun selectCombo(combo: Combo?) {
        // Placeholders built in setupList have a grouId and no id, so they take this branch. A
        // real combo with an id goes to the deal detail even when it also has a grouId.
        if (combo?.id == null && combo?.grouId != null) {
            // With an empty group list, takeIf yields null, so the navigator is handed a null
            // group.
            var group =
                menuStore.menu.combos?.groups?.takeIf { it.isNotEmpty() }?.filter { it?.id == combo.grouId }?.get(0)
            getScreenNavigator()?.showComboGroup(group)
        } else {
            // A null combo opens nothing.
            combo?.let { getScreenNavigator()?.showDealDetail(targetFragment, it) }
        }
    }

    private fun setupList() {
        currentBinding()?.recyclerView?.adapter = adapter
        // Groups are listed as placeholder combos, followed by the combos that belong to no group
        val comboList = mutableListOf<Combo?>().apply {
            val combos = menuStore.menu.combos
            if (!combos?.groups.isNullOrEmpty()) {
                for (group in combos?.groups!!) {
                    val combo = Combo()
                    combo.grouId = group?.id
                    combo.title = group?.name
                    combo.terms = group?.terms
                    combo.imageUrl = group?.imageUrl
                    combo.description = group?.description
                    combo.promo = group?.promo
                    add(combo)
                }
                // Grouped combos are left out here because they are reached through their group's
                // placeholder. For example, groups A and B with combos c1 (grouId A) and c2 (no
                // grouId) give the list [A, B, c2].
                addAll(combos?.compos?.filter { it?.grouId == null }.orEmpty())
            } else {
                // With no groups, every combo is listed, whatever its grouId.
                addAll(combos?.compos.orEmpty())
            }
        }
        adapter.setItems(comboList)
        // The adapter outlives the view: its subscriptions go with the view and come again with the next.
        adapter.comboClicks().doOnNext {
            selectCombo(it)
        }.subscribe().let(viewSubscriptions::add)
        adapter.dismissRequests().doOnNext {
            getScreenNavigator()?.closeSheet()
        }.subscribe().let(viewSubscriptions::add)

        // The pending combo is cleared once opened, so a later view build does not open it again.
        if (menuStore.pendingCombo() != null) {
            selectCombo(menuStore.pendingCombo())
            menuStore.setPendingCombo(null)
        }
    }

    override fun setupViews() {
        super.setupViews()
        setupList()
    }

    private val adapter: ComboAdapter by lazy { ComboAdapter(menuStore) }
    private val viewSubscriptions = CompositeDisposable()

    override fun onDestroyView() {
        // clear rather than dispose keeps the composite usable, so the next view's subscriptions
        // can still be added to it.
        viewSubscriptions.clear()
        super.onDestroyView()
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ComboFragmentBinding =
        ComboFragmentBinding.inflate(inflater, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFragmentResultListener("41") { _, bundle ->
            val combo = getParcelableOrDefault(bundle, "selected_group_deal", Combo()) as Combo
            selectCombo(combo)
        }
    }
}
