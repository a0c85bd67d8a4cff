// Temporary placeholder: stands in for the real class until its own file joins the build; delete it then.
package com.quavebex.dominos.ui.main.dialog

import com.quavebex.dominos.placeholder.PlaceholderSheet
import io.reactivex.subjects.PublishSubject

/** A two-button sheet; the placeholder shows its name and reports no clicks. */
class GenericBottomSheetDialog : PlaceholderSheet() {
    val rightButtonClicks: PublishSubject<Boolean> = PublishSubject.create()

    companion object {
        const val TAG = "GenericBottomDialog"

        fun newInstance(title: String, message: String, leftButton: String, rightButton: String) = GenericBottomSheetDialog()
    }
}
