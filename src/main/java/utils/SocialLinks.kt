/*
 * Opens external pages and apps from a Context, each through start, which reports whether some
 * activity took the intent. Instagram and Twitter first try an app-specific intent and fall back
 * to a web address in the browser; the other methods go straight to a view or mail intent.
 */
package utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the app's pages: in the network's own app when it is installed, else in the browser.
 */
object SocialLinks {
    fun openUrl(context: Context, url: String) {
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun openInstagram(context: Context, user: String) {
        val app = Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/_u/$user")).setPackage("com.instagram.android")
        // setPackage limits the intent to the Instagram app, so when that app is missing start
        // fails without logging and the web profile opens instead.
        if (!start(context, app, logMissing = false)) openUrl(context, "https://instagram.com/$user")
    }

    fun openTwitter(context: Context, user: String) {
        if (!start(context, Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=$user")), logMissing = false))
            openUrl(context, "https://twitter.com/$user")
    }

    fun openYoutube(context: Context, channel: String) {
        openUrl(context, "https://www.youtube.com/$channel")
    }

    fun openEmail(context: Context, address: String) {
        start(context, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address")))
    }

    fun openWebsite(context: Context, url: String) {
        openUrl(context, url)
    }

    fun openTerms(context: Context, url: String) = openUrl(context, url)

    fun openPrivacy(context: Context, url: String) = openUrl(context, url)

    fun openLegal(context: Context, url: String) = openUrl(context, url)

    /** The page on Facebook. */
    fun openSocialPage(context: Context, page: String) {
        openUrl(context, "https://www.facebook.com/$page")
    }

    /**
     * True once startActivity returns; a missing handler is logged unless logMissing is false, and
     * any other exception reaches the caller.
     */
    private fun start(context: Context, intent: Intent, logMissing: Boolean = true): Boolean =
        try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            if (logMissing) logging.LogUtil.log(e)
            false
        }
}
