// Backend stand-in: the addresses the Places and Geocoding stand-ins know (the data file
// places.tsv beside this one), looked up by text, by id and by position.
package backend

import java.io.File
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object AddressBook {
    class Entry(val id: String, val street: String, val number: String, val postcode: String, val area: String, val city: String, val latitude: Double, val longitude: Double) {
        val text: String get() = "$street $number, $postcode $area, $city"
    }

    /** A position is reverse-geocoded to the nearest address up to this far away. */
    private const val NEAREST_KM = 1.0

    val entries: List<Entry> by lazy {
        File(System.getProperty("user.dir"), "stubs/backend/places.tsv").readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }
            .map { it.split("\t") }
            .map { Entry(it[0], it[1], it[2], it[3], it[4], it[5], it[6].toDouble(), it[7].toDouble()) }
    }

    /** The addresses whose text holds every word typed. */
    fun search(typed: String): List<Entry> {
        val words = typed.lowercase().split(Regex("[\\s,]+")).filter { it.isNotEmpty() }
        return entries.filter { entry -> words.isNotEmpty() && words.all { entry.text.lowercase().contains(it) } }
    }

    fun byId(id: String?): Entry? = entries.firstOrNull { it.id == id }

    /** The address written as "street number ...": its street named and its number a word of the text. */
    fun byText(text: String): Entry? {
        val words = text.lowercase().split(Regex("[\\s,]+")).toSet()
        return entries.firstOrNull { text.lowercase().contains(it.street.lowercase()) && it.number in words }
    }

    fun nearest(latitude: Double, longitude: Double): Entry? =
        entries.map { it to km(latitude, longitude, it.latitude, it.longitude) }
            .filter { it.second <= NEAREST_KM }.minByOrNull { it.second }?.first

    /** The great-circle distance in kilometres. */
    fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
        return 2 * 6371.0 * asin(sqrt(a))
    }
}
