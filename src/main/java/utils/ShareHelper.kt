/*
 * Turns a ProfileDetail into up to three lines of text and offers them through the system chooser
 * as a text/plain ACTION_SEND.
 */
package utils

import android.content.Context
import android.content.Intent
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.profile.ProfileDetail

/** Shares the profile's contact details through the apps that take text. */
object ShareHelper {
    fun share(context: Context?, profile: ProfileDetail) {
        context ?: return
        // A line is null when its source is missing, so listOfNotNull drops it: the name when both
        // parts are null or blank, the phone whenever contactPhone is null, even if a country code
        // is set.
        val text = listOfNotNull(
            listOfNotNull(profile.firstName, profile.lastName).joinToString(" ").ifBlank { null },
            profile.email,
            profile.contactPhone?.let { phone -> listOfNotNull(profile.countryCode, phone).joinToString(" ") }
        ).joinToString("\n")
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // The chooser asks for an app on each share.
        context.startActivity(Intent.createChooser(send, context.getString(R.string.share_profile)))
    }
}
