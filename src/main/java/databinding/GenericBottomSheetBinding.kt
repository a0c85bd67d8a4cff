/*
 * Inflates a reusable bottom sheet and keeps its title, message, cancel button and left and right
 * buttons. The caller fills in the text, so one layout serves different prompts.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R

/** Binding of layout/generic_bottom_sheet.xml: a title with a cancel button, a message and two buttons. */
class GenericBottomSheetBinding private constructor(root: View) : ViewDataBinding(root) {
    /**
     * Typed as Button here. The cancel buttons in several other sheet bindings are kept as plain
     * Views.
     */
    val headerCancelButton: Button = root.findViewById(R.id.headerCancelButton)
    val titleText: TextView = root.findViewById(R.id.titleText)
    val messageText: TextView = root.findViewById(R.id.messageText)
    val leftButton: Button = root.findViewById(R.id.leftButton)
    val rightButton: Button = root.findViewById(R.id.rightButton)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            GenericBottomSheetBinding(inflater.inflate(R.layout.generic_bottom_sheet, container, attachToParent))
    }
}
