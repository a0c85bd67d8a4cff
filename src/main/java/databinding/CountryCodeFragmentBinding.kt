/*
 * Inflates the country-code picker and keeps its cancel button, search field, empty placeholder
 * and country list. Each one is looked up by id once, while the binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R

/** Binding of layout/country_code_fragment.xml. */
class CountryCodeFragmentBinding private constructor(root: View) : ViewDataBinding(root) {
    val headerCancelButton: View = root.findViewById(R.id.headerCancelButton)
    val countrySearchBar: EditText = root.findViewById(R.id.countrySearchBar)
    val emptyPlaceholder: View = root.findViewById(R.id.emptyPlaceholder)
    val listCountry: RecyclerView = root.findViewById(R.id.listCountry)

    companion object {
        // Inflation and all four lookups happen in this one call, so every field is ready when it
        // returns. If attachToParent is true and a container is given, LayoutInflater returns the
        // container itself, which then becomes the root that is searched.
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            CountryCodeFragmentBinding(inflater.inflate(R.layout.country_code_fragment, container, attachToParent))
    }
}
