package extensions

import android.content.Context
import android.content.res.ColorStateList
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

/** Tints the icon with the colour; the active icon is the selected one. */
fun AppCompatImageView.applyTint(context: Context, @ColorRes color: Int, isActiveIcon: Boolean) {
    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, color)))
    isSelected = isActiveIcon
}
