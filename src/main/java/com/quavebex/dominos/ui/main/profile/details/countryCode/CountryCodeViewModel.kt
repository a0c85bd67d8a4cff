/*
 * Gives CountryCodeFragment the presenter its base class requires, adding no logic or state of its
 * own.
 */
package com.quavebex.dominos.ui.main.profile.details.countryCode

import android.content.Context

import com.quavebex.dominos.ui.base.BaseViewModel
import com.quavebex.dominos.ui.base.MvpView

class CountryCodeViewModel(private val context: Context) : BaseViewModel<MvpView>()
