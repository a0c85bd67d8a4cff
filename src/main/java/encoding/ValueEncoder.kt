package encoding

import android.util.Base64

/**
 * The storage encoding of values kept in preferences: Base64 of the text's UTF-8 bytes.
 */
object ValueEncoder {
    fun encode(value: String): String =
        Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    /** Null for null and for text that is not an encoded value. */
    fun decode(value: String?): String? {
        if (value == null) return null
        return try {
            String(Base64.decode(value, Base64.NO_WRAP), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
