package utils

import android.content.Context
import com.quavebex.dominos.io.models.countryCode.CountryCode

object CountryCodeUtils {
    /** The country with the dialling code ("+30") or the region ("GR") given, or null. */
    fun findCountry(context: Context, code: String): CountryCode? =
        ConnectivityChecker.loadCountryCodes(context).firstOrNull { it.code == code || it.country == code }
}
