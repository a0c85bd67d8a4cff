/*
 * Builds a short plain-text summary of a ProfileDetail and shows it in an AlertDialog whose OK
 * button only closes it.
 */
package utils

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.profile.ProfileDetail

/** Shows the customer's details the order was placed with: name, e-mail and phone. */
object ProfileDetailHelper {
    fun open(context: Context?, profileDetail: ProfileDetail) {
        context ?: return
        // Null parts are dropped before joining, so a missing last name leaves just the first
        // name; a line that ends up blank or null is filtered out below, e.g. no e-mail gives two
        // lines.
        val lines = listOf(
            listOfNotNull(profileDetail.firstName, profileDetail.lastName).joinToString(" "),
            profileDetail.email,
            listOfNotNull(profileDetail.countryCode, profileDetail.contactPhone).joinToString(" ")
        )
        AlertDialog.Builder(context)
            .setTitle(R.string.tracker_profile_detail)
            .setMessage(lines.filterNot { it.isNullOrBlank() }.joinToString("\n"))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
