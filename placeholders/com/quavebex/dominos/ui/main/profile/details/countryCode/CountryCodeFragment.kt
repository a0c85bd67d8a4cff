// Temporary placeholder: stands in for the real class until its own file joins the build; delete it then.
package com.quavebex.dominos.ui.main.profile.details.countryCode

import com.quavebex.dominos.io.models.countryCode.CountryCode
import com.quavebex.dominos.placeholder.PlaceholderSheet

class CountryCodeFragment : PlaceholderSheet() {
    interface OnCountrySelectedListener {
        fun onCountrySelected(selectedCountry: CountryCode?)
    }

    private var listener: OnCountrySelectedListener? = null

    fun setOnCountrySelectedListener(listener: OnCountrySelectedListener) {
        this.listener = listener
    }
}
