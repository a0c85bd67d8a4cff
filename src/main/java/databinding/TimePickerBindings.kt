/*
 * Binds the two steps of the time picker. The first step has close, back and confirm buttons; the
 * second has a close button, the store's attention text, the slot selector view, and reorder and
 * confirm buttons. Both steps use the ids closeButton and confirmButton, so if both are attached
 * under one parent with attachToParent true, a lookup searches the shared parent and can return
 * the other step's button.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R
import com.quavebex.dominos.custom.viewgroup.timepicker.TimePickerSelectionView

/** Binding of layout/time_picker_step_one.xml: order now, or go on to choose a later time. */
class TimePickerStepOneBinding private constructor(root: View) : ViewDataBinding(root) {
    val closeButton: Button = root.findViewById(R.id.closeButton)
    val backButton: Button = root.findViewById(R.id.backButton)
    val confirmButton: Button = root.findViewById(R.id.confirmButton)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            TimePickerStepOneBinding(inflater.inflate(R.layout.time_picker_step_one, container, attachToParent))
    }
}

/** Binding of layout/time_picker_step_two.xml: the store's notice and its time slots. */
class TimePickerStepTwoBinding private constructor(root: View) : ViewDataBinding(root) {
    val closeButton: Button = root.findViewById(R.id.closeButton)
    val attentionText: TextView = root.findViewById(R.id.attentionText)
    /**
     * Typed as the custom TimePickerSelectionView, so the timePicker id must name that view class
     * in the layout, or building the binding throws ClassCastException.
     */
    val timePicker: TimePickerSelectionView = root.findViewById(R.id.timePicker)
    val reorderButton: Button = root.findViewById(R.id.reorderButton)
    val confirmButton: Button = root.findViewById(R.id.confirmButton)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            TimePickerStepTwoBinding(inflater.inflate(R.layout.time_picker_step_two, container, attachToParent))
    }
}
