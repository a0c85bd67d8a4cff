// Temporary placeholder: stands in for the real class until its own file joins the build; delete it then.
package com.quavebex.dominos.placeholder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A screen not in the build yet: it shows its own name. */
open class PlaceholderFragment : Fragment() {
    val screenName: String get() = javaClass.simpleName

    open fun onBackStackResumed() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply { text = screenName }
}

/** A bottom sheet not in the build yet: it shows its own name. */
open class PlaceholderSheet : BottomSheetDialogFragment() {
    val className: String get() = javaClass.simpleName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply { text = className }
}
