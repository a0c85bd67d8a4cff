package locale

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * The language the user chose, kept across starts and applied to each activity's context.
 */
object LocaleHelper {
    private const val PREFS = "locale"
    private const val KEY_LANGUAGE = "language"

    /** The chosen language, or the device's when none was chosen. */
    fun getLanguage(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null)
            ?: Locale.getDefault().language

    fun setLocale(context: Context, lang: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LANGUAGE, lang).commit()
    }

    /** The context with the chosen language; unchanged when none was chosen. */
    fun wrapContext(context: Context): Context {
        val lang = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null)
            ?: return context
        val locale = Locale(lang)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
