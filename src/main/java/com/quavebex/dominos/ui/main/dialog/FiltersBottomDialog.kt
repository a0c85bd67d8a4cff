/*
 * Shows a bottom sheet of filter items under a title, lets the user toggle them, and reports the
 * outcome on three subjects. newInstance packs the title and list into arguments; onViewCreated
 * wires the buttons, then readArguments unpacks them, sorts the list and hands it to the adapter.
 * Each tap toggles an item, remembers it as selectedData and emits it on selectionSubject. Apply
 * emits selectedData as it is; cancelling flips its flag back and emits it on dismissSubject.
 */
package com.quavebex.dominos.ui.main.dialog

import com.quavebex.dominos.R
import databinding.FiltersBottomBinding
import utils.ClickUtils
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quavebex.dominos.io.models.menu.Data
import io.reactivex.subjects.PublishSubject
import adapters.FilterAdapter

class FiltersBottomDialog : BottomSheetDialogFragment() {

    companion object {
        val tag get() = TAG
        
        private var TITLE_KEY = "title"
        private var FILTERS_KEY = "filters"
        private var TAG = "FiltersBottomDialog"

        fun newInstance(filters: ArrayList<Data>?, title: String): FiltersBottomDialog = FiltersBottomDialog().apply {
            arguments = Bundle().apply {
                putString(TITLE_KEY, title)
                putParcelableArrayList(FILTERS_KEY, filters)
            }
        }
    }

    /**
     * Orders items by their sorting value with compareValues, which puts a null item or null
     * sorting before any non-null one; two null items compare equal.
     */
    private class SortingComparator : Comparator<Data> {
        override fun compare(lhs: Data?, rhs: Data?): Int = when {
            lhs != null || rhs != null -> compareValues(lhs?.sorting, rhs?.sorting)
            else -> 0
        }
    }

    /**
     * setStyle runs on every call so the bottom-sheet style is set before the base class reports
     * the theme.
     */
    override fun getTheme(): Int {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyBottomSheetModal)
        return super.getTheme()
    }

    private lateinit var binding: FiltersBottomBinding

    private val adapter: FilterAdapter by lazy { FilterAdapter() }

    private var selectedData: Data? = null

    val applySubject = PublishSubject.create<Data>()
    val dismissSubject = PublishSubject.create<Data>()
    val selectionSubject = PublishSubject.create<Data?>()

    fun refreshAdapter() {
        adapter.notifyDataSetChanged()
    }

    private fun bindFilters(filters: ArrayList<Data>) {
        binding.filtersRecycler.adapter = adapter

        when {
            // Lists of zero or one item need no sorting; sortWith is stable, so items with equal
            // sorting keep their given order.
            filters.size > 1 -> {
                filters.sortWith(Comparator { p0, p1 -> SortingComparator().compare(p0, p1) })
            }
        }

        adapter.setItems(filters)
        adapter.selectionEvents()
            .doOnNext(::onItemSelected)
            .subscribe()
    }

    private fun onItemSelected(data: Data?) {
        // A null or false flag becomes true and true becomes false, so a second tap on the same
        // item deselects it.
        data?.isSelected = data?.isSelected != true
        selectedData = data
        selectedData?.let { selectionSubject.onNext(it) }
    }

    private fun setupButtons() {
        ClickUtils.bindClick(binding.headerCancelButton) { onCancelClicked() }
        ClickUtils.bindClick(binding.filterApplyButton) { onApplyClicked() }
    }

    private fun onCancelClicked() {
        // Only the most recently tapped item is flipped back: tapping item A sets it true, and
        // Cancel returns it to false before emitting it.
        selectedData?.isSelected = selectedData?.isSelected != true
        selectedData?.let { dismissSubject.onNext(it) }
        dismiss()
    }

    private fun onApplyClicked() {
        selectedData?.let { applySubject.onNext(it) }
        dismiss()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        selectedData?.isSelected = selectedData?.isSelected != true
        selectedData?.let { dismissSubject.onNext(it) }
        dismiss()
    }

    /**
     * Must run after inflation because it writes into binding; without a filters argument the
     * recycler gets no adapter.
     */
    private fun readArguments() {
        val title = arguments?.getString(TITLE_KEY, "")
        binding.headerTitle.text = title

        val filters: ArrayList<Data>? = arguments?.getParcelableArrayList(FILTERS_KEY)
        filters?.let(::bindFilters)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isCancelable = false

        binding = FiltersBottomBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupButtons()
        readArguments()
    }
}
