package ext

import android.widget.CompoundButton

/** The switch's or box's change listener, as a lambda. */
fun CompoundButton.onCheckedChange(listener: (CompoundButton, Boolean) -> Unit) = setOnCheckedChangeListener(listener)
