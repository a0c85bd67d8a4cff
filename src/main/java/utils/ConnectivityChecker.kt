package utils

import android.content.Context
import android.net.ConnectivityManager
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.quavebex.dominos.io.models.countryCode.CountryCode
import java.util.Locale
import org.koin.core.context.GlobalContext

object ConnectivityChecker {
    /** Whether the device has a connected network; false before the app has started. */
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val context = GlobalContext.getOrNull()?.getOrNull<Context>() ?: return false
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** Every country with its dialling code, by name in the device's language. */
    fun loadCountryCodes(context: Context): MutableList<CountryCode> {
        val phones = PhoneNumberUtil.getInstance()
        return phones.supportedRegions.map { region ->
            // A flag emoji is the region's two letters as regional indicator symbols.
            val flag = region.uppercase(Locale.ROOT).map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }.joinToString("")
            CountryCode("+${phones.getCountryCodeForRegion(region)}", flag, Locale("", region).displayCountry.uppercase(Locale.ROOT), region)
        }.sortedBy { it.name }.toMutableList()
    }

    fun getCountryCode(context: Context, country: String): CountryCode? =
        loadCountryCodes(context).firstOrNull { it.country == country }

    /** A phone number valid in Greece, or in the country its leading +code names. */
    fun isValidPhone(phone: String): Boolean = try {
        val phones = PhoneNumberUtil.getInstance()
        phones.isValidNumber(phones.parse(phone, "GR"))
    } catch (e: NumberParseException) {
        false
    }
}
