/*
 * Hands a number to whatever app handles ACTION_DIAL, so the user still places the call.
 */
package utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object PhoneDialer {
    /** Opens the dialer with the number filled in. */
    fun call(context: Context, number: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
        } catch (e: ActivityNotFoundException) {
            // With no dialer installed, the failure is only logged and nothing opens.
            logging.LogUtil.log(e)
        }
    }
}
