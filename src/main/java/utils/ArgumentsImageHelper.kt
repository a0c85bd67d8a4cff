package utils

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.quavebex.dominos.R

object ArgumentsImageHelper {
    /**
     * Shows the header of a screen opened with these arguments: the loyalty header when opened
     * from loyalty ("open_from_loyalty"), else the default header, or none when showDefault is false.
     */
    fun loadFromArguments(view: ImageView, arguments: Bundle?, showDefault: Boolean) {
        val fromLoyalty = arguments?.getBoolean("open_from_loyalty") == true
        view.visibility = if (fromLoyalty || showDefault) View.VISIBLE else View.GONE
        view.setImageResource(if (fromLoyalty) R.drawable.img_header_loyalty else R.drawable.img_header_auth)
    }
}
