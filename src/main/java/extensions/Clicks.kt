package extensions

import android.view.View
import utils.ClickUtils

/** The app's click helper ([ClickUtils.bindClick]) under the names the screens call it by. */
fun View.setOnDebouncedClick(action: () -> Unit) = ClickUtils.bindClick(this, action)

fun View.setDebouncedClick(action: () -> Unit) = ClickUtils.bindClick(this, action)
