package com.quavebex.dominos.custom.viewgroup.timepicker

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.address.stores.StoreTime

/**
 * A time field: a hint above the chosen time. [showTimes] lists the slots to choose from; the
 * chosen one becomes the field's text.
 */
class TimePickerSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val hintText = TextView(context)
    private val pickerText = TextView(context).apply { textSize = 20f }

    init {
        orientation = VERTICAL
        isClickable = true
        isFocusable = true
        addView(hintText)
        addView(pickerText)
    }

    fun setPickerHint(hint: String) {
        hintText.text = hint
    }

    fun setPickerText(text: String) {
        pickerText.text = text
    }

    fun getPickerText(): CharSequence = pickerText.text

    /** Lists the slots' times; picking one sets it as this field's text, then runs onSelected. */
    fun showTimes(view: TimePickerSelectionView, times: List<StoreTime?>, onSelected: () -> Unit) {
        val labels = times.mapNotNull { it?.time }.toTypedArray()
        AlertDialog.Builder(view.context, R.style.AlertDialogTheme)
            .setTitle(hintText.text)
            .setItems(labels) { dialog, which ->
                view.setPickerText(labels[which])
                dialog.dismiss()
                onSelected()
            }
            .show()
    }
}
