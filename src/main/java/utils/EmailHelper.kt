package utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

object EmailHelper {
    /** Opens the device's e-mail app on its inbox; does nothing when there is none. */
    fun openEmailApp(context: Context) {
        val intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            logging.LogUtil.log(e)
        }
    }
}
