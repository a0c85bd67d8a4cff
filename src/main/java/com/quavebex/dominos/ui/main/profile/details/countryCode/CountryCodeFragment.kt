/*
 * Shows a bottom sheet where the user picks a country code from a list loaded by
 * ConnectivityChecker. Typing in the search bar filters that list after a 500 ms pause, either
 * rebuilding the adapter or showing an empty placeholder. A touch on the search bar's right-hand
 * drawable restores the full list. Tapping a row hands the country to the listener, dismisses the
 * sheet and hides the keyboard. The listener must be set through setOnCountrySelectedListener
 * before a row is tapped, or the choice reaches no one.
 */
package com.quavebex.dominos.ui.main.profile.details.countryCode

import decoration.ItemDividerDecoration

import databinding.CountryCodeFragmentBinding

import utils.ClickUtils
import utils.ConnectivityChecker

import android.view.LayoutInflater
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import app.ui.dialog.BaseBottomSheetDialogFragment

import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.countryCode.CountryCode
import com.quavebex.dominos.ui.base.MvpView

import adapters.CountryCodeAdapter

import org.koin.androidx.viewmodel.ext.android.viewModel

import java.util.Locale
import java.util.concurrent.TimeUnit

class CountryCodeFragment : BaseBottomSheetDialogFragment<CountryCodeFragmentBinding, MvpView, CountryCodeViewModel>(), MvpView {

    interface OnCountrySelectedListener {
        fun onCountrySelected(selectedCountry: CountryCode?)
    }

    /**
     * When null, a tapped row still dismisses the sheet but notifies nobody.
     */
    private var listener: OnCountrySelectedListener? = null

    private val viewModel: CountryCodeViewModel by viewModel()
    /**
     * The full list that every search filters from; it is replaced on each onViewReady.
     */
    private var countries: MutableList<CountryCode> = ArrayList()
    private var adapter: CountryCodeAdapter? = null

    override fun createPresenter(): CountryCodeViewModel {
        return viewModel
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): CountryCodeFragmentBinding {
        return CountryCodeFragmentBinding.inflate(inflater, container, false)
    }

    fun setOnCountrySelectedListener(listener: OnCountrySelectedListener) {
        this.listener = listener
    }

    /**
     * textChanges emits the current text on subscribe, and that passes through the 500 ms
     * debounce. So the initial empty query is handled after countries is assigned below, and it
     * builds the full list once more and hides the keyboard.
     */
    override fun onViewReady() {
        super.onViewReady()
        setupViewModel()
        // Clears whatever adapter a previous view setup left behind before the list is rebuilt.
        adapter?.clear()
        clearSearchText()
        bindSearch()
        countries = ConnectivityChecker.loadCountryCodes(requireContext())
        showCountries(countries)
    }

    override fun shouldExpandOnDrag(): Boolean = true

    /**
     * createPresenter returns the lazily injected view model, so this call makes Koin resolve it
     * now.
     */
    private fun setupViewModel() {
        createPresenter()
    }

    private fun clearSearchText() {
        binding?.countrySearchBar?.setText("")
    }

    private fun showCountries(countries: MutableList<CountryCode>) {
        // Every call builds a new adapter and click subscription; the list gets its divider
        // decoration once.
        adapter = CountryCodeAdapter()
        adapter?.let {
            // toMutableList copies the list, so the adapter never shares a list with countries or
            // a search result.
            it.setItems(countries.toMutableList())
            it.clicks()
                .doOnNext { country ->
                    listener?.onCountrySelected(country)
                    // The listener gets the country before the sheet is dismissed and the keyboard
                    // hidden.
                    this@CountryCodeFragment.dismiss()
                    binding?.countrySearchBar?.let {
                        hideKeyboardFor(it)
                    }
                }
                .subscribe()
        }
        binding?.let { binding ->
            binding.listCountry.adapter = adapter
            val dividerDecoration = ItemDividerDecoration(
                binding.listCountry.context,
                ContextCompat.getColor(binding.listCountry.context, R.color.colorDecorator),
                1f
            )
            // showCountries runs on every search, and this check stops dividers from piling up on
            // the list.
            if (binding.listCountry.itemDecorationCount == 0) binding.listCountry.addItemDecoration(dividerDecoration)
        }
    }

    private fun bindSearch() {
        val fragmentBinding = binding ?: return
        // The debounce waits for a 500 ms pause in typing, and distinctUntilChanged skips a query
        // equal to the previous one. The subscription goes into pendingActions with the base
        // class's other subscriptions.
        pendingActions.add(
            RxTextView.textChanges(fragmentBinding.countrySearchBar)
                .map { it.toString() }
                .debounce(500, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe { query ->
                    if (query == null || query.isEmpty()) {
                        showList()
                        showCountries(countries)
                        hideKeyboardFor(fragmentBinding.countrySearchBar)
                    } else {
                        // Only the name is a substring match, and case-sensitive. For input "in",
                        // a row matches if its name contains "IN", its country equals "IN", or its
                        // code equals "in" exactly.
                        val results = countries.filter {
                            (it.name?.contains(query.uppercase(Locale.ROOT)) == true) ||
                                (it.code == query) ||
                                (it.country == query.uppercase(Locale.ROOT))
                        } as MutableList<CountryCode>
                        // With no match, the previous adapter stays attached but hidden behind the
                        // placeholder.
                        if (results.isNotEmpty()) {
                            showList()
                            showCountries(results)
                        } else {
                            showEmptyState()
                        }
                    }
                }
        )

        // compoundDrawables[2] is the right-hand drawable. A touch-down within its width of the
        // right edge shows the full list again but leaves the typed text in place.
        val drawableListener = View.OnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN &&
                fragmentBinding.countrySearchBar.compoundDrawables[2] != null &&
                event.rawX >= (
                    fragmentBinding.countrySearchBar.right -
                        fragmentBinding.countrySearchBar.compoundDrawables[2].bounds.width()
                    )
            ) {
                showList()
                showCountries(countries)
            }
            // Returning false lets the EditText handle the touch as usual, for focus and cursor
            // placement.
            false
        }
        fragmentBinding.countrySearchBar.setOnTouchListener(drawableListener)

        // Cancelling dismisses without notifying the listener.
        ClickUtils.bindClick(fragmentBinding.headerCancelButton) {
            dismiss()
        }
    }

    /**
     * showList and showEmptyState toggle the placeholder and the list opposite to each other, so
     * exactly one is visible.
     */
    private fun showList() {
        binding?.let {
            it.emptyPlaceholder.visibility = View.GONE
        }

        binding?.let {
            it.listCountry.visibility = View.VISIBLE
        }
    }

    private fun showEmptyState() {
        binding?.let {
            it.emptyPlaceholder.visibility = View.VISIBLE
        }

        binding?.let {
            it.listCountry.visibility = View.GONE
        }
    }
}
