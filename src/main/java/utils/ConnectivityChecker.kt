package utils

import android.content.Context
import android.net.ConnectivityManager
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.quavebex.dominos.io.models.countryCode.CountryCode
import java.util.Locale
import org.koin.core.context.GlobalContext

object ConnectivityChecker {
    private const val HALF_DAY_MS = 12 * 60 * 60 * 1000L

    /**
     * The whole minutes left until deliveryTime ("HH:mm", today's, or tomorrow's when it was more
     * than 12 hours ago), e.g. "25'"; "0'" once it has passed. ParseException when it is no time.
     */
    fun formatRemainingTime(deliveryTime: String?): String {
        val time = java.text.SimpleDateFormat("HH:mm", java.util.Locale.US).apply { isLenient = false }
            .parse(deliveryTime ?: throw java.text.ParseException("No delivery time", 0))
        val now = java.util.Calendar.getInstance()
        val target = (now.clone() as java.util.Calendar).apply {
            val parsed = java.util.Calendar.getInstance().apply { this.time = time }
            set(java.util.Calendar.HOUR_OF_DAY, parsed.get(java.util.Calendar.HOUR_OF_DAY))
            set(java.util.Calendar.MINUTE, parsed.get(java.util.Calendar.MINUTE))
            set(java.util.Calendar.SECOND, 0)
            set(java.util.Calendar.MILLISECOND, 0)
            if (now.timeInMillis - timeInMillis > HALF_DAY_MS) add(java.util.Calendar.DAY_OF_MONTH, 1)
        }
        return "${((target.timeInMillis - now.timeInMillis) / 60_000).coerceAtLeast(0)}'"
    }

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
