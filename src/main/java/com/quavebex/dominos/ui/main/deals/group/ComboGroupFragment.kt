/*
 * Shows, in a bottom sheet, the combos from the shared MenuController whose group id equals the
 * given group's id. The adapter gets its items and its two click streams when the view is created.
 */
package com.quavebex.dominos.ui.main.deals.group

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quavebex.dominos.io.models.menu.ComboGroup
import combolist.ComboAdapter
import controllers.MenuController
import databinding.ComboFragmentBinding
import org.koin.android.ext.android.inject

/**
 * The deals of one group. Choosing one answers the deals list with result "41"
 * ("selected_group_deal"), which opens it, and closes this sheet.
 */
class ComboGroupFragment(private val group: ComboGroup? = null) : BottomSheetDialogFragment() {
    private val menuStore: MenuController by inject()

    private val adapter: ComboAdapter by lazy { ComboAdapter(menuStore) }

    val className: String get() = javaClass.simpleName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComboFragmentBinding.inflate(inflater, container, false).also { binding ->
            binding.recyclerView.adapter = adapter
            // A null group, or one without an id, gives an empty list, and so do null combos or
            // compos. Null entries never match because a non-null id is required.
            adapter.setItems(menuStore.menu.combos?.compos?.filter { it?.grouId == group?.id && group?.id != null }.orEmpty())
            adapter.comboClicks().doOnNext {
                setFragmentResult("41", bundleOf("selected_group_deal" to it))
                dismiss()
            }.subscribe()
            // A dismiss request closes the sheet without setting any fragment result.
            adapter.dismissRequests().doOnNext { dismiss() }.subscribe()
        }.root
}
